/*
 * Shows a downloaded slide deck one image at a time. BeforeActivityCreated reads the address and
 * title and registers with the download library. BuildActivityAfterViewsCreated shows the slides
 * at once when the item is already local; otherwise it downloads it behind a progress bar, and
 * DownloadLibraryUpdate shows the slides when that address finishes. ShowSlides collects the slide
 * file paths, curIndex marks the one shown, Back and Next move it within bounds, and onDestroy
 * unregisters from the library.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Shows the slides of an xpub (extra "url"; "uid" = its media id): a zip holding
 * OEBPS/images/slide1.jpg, slide2.jpg, ... The document library fetches and unpacks it (an item of
 * type "xpub" whose items are its files); the slides are shown one at a time with Back and Next.
 */
public class SlidesActivity extends NorbeRaActivity implements DefinesBasicViewHandler, View.OnClickListener,
		DownloadLibraryHandler
{
	/**
	 * The library key for the deck; download callbacks for any other address are ignored by
	 * comparing with it.
	 */
	private String url = "";
	private String title = "";
	private DownloadLibrary downloadLibrary = null;
	private ArrayList<String> slideList = new ArrayList<String>();
	/**
	 * Index into slideList; onClick keeps it between 0 and size minus 1.
	 */
	private int curIndex = 0;
	private ImageView slideView = null;
	private TextView pageView = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			if (extras.getString("url") != null)
				url = extras.getString("url");
			MediaData mediaData = new MediaData();
			// The header title is the media item's name when the uid is found in the media table;
			// otherwise it stays empty.
			if (extras.getString("uid") != null && ApplicationData.GetTable(this, "media").GetTableData(extras.getString("uid"), mediaData))
				title = mediaData.GetName();
		}
		downloadLibrary = ApplicationData.Get(this).GetDownloadLibrary(this);
		// Registering here is what makes the download callbacks arrive; onDestroy undoes it.
		downloadLibrary.Register(this);
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		DownloadLibraryItem item = downloadLibrary.GetItem(url);
		// Three cases: an item that is already local is shown at once, a known item that is not
		// local is downloaded again, and an unknown address is added to the library.
		if (item != null && item.GetLocal())
			ShowSlides(item);
		else
		{
			CreateProgressBar();
			if (item == null)
				downloadLibrary.AddItem(url);
			else
				item.Download();
		}
		return true;
	}

	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		Context context = getBaseContext();
		DefinesLinearView verLayout = new DefinesLinearView(context, false);
		verLayout.SetWidthWrap(false);

		DefinesTitleButtonHeaderView headerView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		headerView.SetText(title);
		verLayout.AddDefinesView(headerView, context);

		DefinesBasicView basicView = new DefinesBasicView(context);
		basicView.SetHandler(this);
		basicView.SetBackgroundColor(Color.BLACK);
		verLayout.AddDefinesView(basicView, context);
		return verLayout;
	}

	@Override
	public View DefinesBasicViewItemView()
	{
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		slideView = new ImageView(this);
		// Height 0 with weight 1 lets the image take all the height that the button row leaves.
		slideView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(slideView);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setGravity(Gravity.CENTER);
		Button back = new Button(this);
		back.setText("Back");
		back.setTag("back");
		back.setOnClickListener(this);
		buttons.addView(back);
		pageView = new TextView(this);
		pageView.setTextColor(Color.WHITE);
		pageView.setPadding(20, 0, 20, 0);
		buttons.addView(pageView);
		Button next = new Button(this);
		next.setText("Next");
		next.setTag("next");
		next.setOnClickListener(this);
		buttons.addView(next);
		layout.addView(buttons);
		return layout;
	}

	/**
	 * Lists the slides of the unpacked xpub in order.
	 */
	private void ShowSlides(DownloadLibraryItem item)
	{
		slideList.clear();
		if (item != null && item.GetType().equals("xpub"))
		{
			DownloadLibraryItem slide;
			// Walks slide1.jpg, slide2.jpg, and so on, and stops at the first number that is
			// missing or not local, so a gap ends the deck: slides 1, 2 and 4 give two slides.
			for (int n = 1; (slide = ((DownloadLibrary) item).GetItem(url + "/OEBPS/images/slide" + n + ".jpg")) != null
					&& slide.GetLocal(); n++)
				slideList.add(slide.GetFilePath());
		}
		// With no slides the image stays empty and curIndex is not reset; only a short message is
		// shown.
		if (slideList.size() == 0)
		{
			Toast.makeText(this, "Unable to open the slides.", Toast.LENGTH_SHORT).show();
			return;
		}
		curIndex = 0;
		ShowSlide();
	}

	private void ShowSlide()
	{
		// The views exist only after DefinesBasicViewItemView has run; before that, or with no
		// slides, nothing is drawn.
		if (slideView == null || slideList.size() == 0)
			return;
		slideView.setImageBitmap(BitmapFactory.decodeFile(slideList.get(curIndex)));
		// The page counter is one-based: curIndex 0 of 5 slides shows "1 / 5".
		pageView.setText((curIndex + 1) + " / " + slideList.size());
	}

	@Override
	public void onClick(View v)
	{
		if (v.getTag() == null)
			return;
		// Next does nothing on the last slide and Back nothing on the first; with no slides, size
		// minus 1 is -1, so Next never moves.
		if (v.getTag().equals("next") && curIndex < slideList.size() - 1)
		{
			curIndex++;
			if (ApplicationData.EP_DEBUG) Log.i("SlidesActivity", "NEXT: curIndex = " + curIndex);
			ShowSlide();
		}
		else if (v.getTag().equals("back") && curIndex > 0)
		{
			curIndex--;
			if (ApplicationData.EP_DEBUG) Log.i("SlidesActivity", "BACK: curIndex = " + curIndex);
			ShowSlide();
		}
		else if (v.getTag().equals("HomeButton"))
			super.onClick(v);
	}

	@Override
	public void CallDidYouKnow(Context context, int index)
	{
	}

	//
	// DownloadLibraryHandler
	//
	@Override
	public void DownloadLibraryUpdate(String url)
	{
		// The shared library reports every download, so only this deck's address closes the
		// progress bar and shows the slides.
		if (this.url.equals(url))
		{
			DismissProgressBar();
			ShowSlides(downloadLibrary.GetItem(url));
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent)
	{
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace)
	{
		if (this.url.equals(url))
		{
			DismissProgressBar();
			Toast.makeText(this, "Unable to download the slides.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url)
	{
		// An authentication error is handled like any other failure, with the no-space flag false.
		DownloadLibraryUpdateFailed(url, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregistering stops callbacks from reaching this activity after it is destroyed.
		downloadLibrary.UnRegister(this);
	}
}
