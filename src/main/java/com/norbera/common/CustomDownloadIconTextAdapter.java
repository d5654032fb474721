/*
 * Turns two parallel string lists into list rows, each an optional icon followed by a two-line
 * label. The name list sets the row count, and the URL list, read at the same position, picks the
 * icon. An empty entry means no icon, an entry containing "/" is loaded as an asset bitmap, and
 * any other entry is looked up as a drawable resource by name. Every getView call builds its row
 * anew.
 */
package com.norbera.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class CustomDownloadIconTextAdapter extends BaseAdapter {

	/**
	 * The constructor keeps the caller's lists, not copies. itemUrls needs at least as many
	 * entries as itemNames, because getView reads both at every position below getCount.
	 */
	private List<String> itemNames;
	private List<String> itemUrls;


	public CustomDownloadIconTextAdapter(List<String> listname, List<String> listurls) {
		itemNames = listname;
		itemUrls = listurls;
	}

	@Override
	public int getCount() {
		return itemNames.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the display name; the id is simply the position.
		return itemNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int iPadding5 = EPUtility.PixelSize5();
		int iPadding10 = EPUtility.PixelSize10();


		// convertView is never reused, so each call creates a new row.
		LinearLayout layout = new LinearLayout(parent.getContext());

		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		String itemName = itemNames.get(position);
		String listImageUrl = itemUrls.get(position);

		// An empty URL adds no image view, so the label starts at the row's left edge.
		if (listImageUrl.length() > 0) {

			// Add an image view.
			ImageView imageView = new ImageView(layout.getContext());
			imageView.setPadding(iPadding5, iPadding5, iPadding5, iPadding5);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// A path means an asset, otherwise a drawable resource name.
			Bitmap m_bitmap = null;
			if (listImageUrl.contains("/")) {
				m_bitmap = EPUtility.CreateBitmapFromAssets(parent.getContext(), listImageUrl);
				if (null != m_bitmap) {
					imageView.setImageBitmap(m_bitmap);
				} else {
					// A missing asset or resource produces a toast naming it, and the empty image
					// view is still added.
					Toast.makeText(parent.getContext(), "Asset Error, unable to find asset: " + listImageUrl, Toast.LENGTH_SHORT).show();
				}
			} else {
				int res = ApplicationData.GetResourceByName(listImageUrl, "drawable", parent.getContext());
				// A resource id of 0 is treated as not found.
				if (0 != res) {
					imageView.setImageResource(res);
				} else {
					Toast.makeText(parent.getContext(), "Resource Error, unable to find resource: " + listImageUrl, Toast.LENGTH_SHORT).show();
				}
			}

			layout.addView(imageView);
		}

		// Set up the items text view.
		final TextView listLabel = new TextView(layout.getContext());
		listLabel.setBackgroundColor(Color.TRANSPARENT);
		listLabel.setTextColor(Color.BLACK);

		listLabel.setPadding(iPadding10, iPadding10, iPadding10, iPadding10);
		listLabel.setMinHeight(64);

		listLabel.setGravity(Gravity.CENTER_VERTICAL);
		listLabel.setText(itemName);
		// Two lines with an end ellipsis cap long names; a name needing three lines is cut short
		// with an ellipsis on the second.
		listLabel.setLines(2);
		listLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        listLabel.setEllipsize(TextUtils.TruncateAt.END);

        listLabel.setMinimumHeight(70);

		layout.addView(listLabel);

		return layout;
	}

}
