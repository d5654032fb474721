/*
 * Shows the user's own contact card as a QR code for another device to scan. Contact entry 0 from
 * the contacts store is copied field by field into an MECard, encoded, and drawn as a square QR
 * bitmap as wide as the screen. The bitmap sits between a banner and a card view of the same
 * entry. The screen is fixed to portrait before the views are built, and encoding failures are
 * only logged, leaving the QR image view empty.
 */
package com.norbera.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.util.Hashtable;

public class QRSendActivity extends NorbeRaActivity implements DefinesBasicViewHandler, NorbeRaLaunchFactoryHandler
{
	DefinesBasicView		   definesBasicView = null;
    private ImageView          qrImageView = null;
	private NorbeRaElement  contactElem;
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    return true;
	}

    /**
     * Encodes contents as a UTF-8 QR code and draws it as an opaque bitmap sized by the returned
     * BitMatrix, which can differ from the requested size. Example: with width 4, module (x=3,
     * y=1) goes to pixels[1*4+3] = pixels[7], black if set and white if not.
     */
    static Bitmap CreateQRCodeBitmapFromString(String contents, int desiredWidth, int desiredHeight) throws WriterException
	{
		Bitmap b = null;

		Hashtable<EncodeHintType,Object> hints = new Hashtable<EncodeHintType,Object>(2);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		MultiFormatWriter writer = new MultiFormatWriter();

		BitMatrix result = writer.encode(contents, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hints);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) 
		{
			int offset = y * width;
			for (int x = 0; x < width; x++) 
			{
				pixels[offset + x] = result.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.setPixels(pixels, 0, width, 0, 0, width, height);
		return b;
	}
	
	@Override
	public View DefinesBasicViewItemView() 
	{
		Context context = this.getBaseContext();
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setBackgroundColor(Color.WHITE);
		linLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));			
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setGravity(Gravity.LEFT);

		LinearLayout bannerLayout = new LinearLayout(context);
		bannerLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));		
		bannerLayout.setGravity(Gravity.LEFT);
		ImageView bannerImgView = new ImageView(context);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
        AdjustAndSetBannerImage(context, metrics, bannerImgView, bannerLayout);				        
        
        bannerLayout.addView(bannerImgView);
		linLayout.addView(bannerLayout);
				
		RelativeLayout relLayout = new RelativeLayout(context);						
		relLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));			
		qrImageView = new ImageView(context);
		qrImageView.setBackgroundColor(Color.TRANSPARENT);
		
		if(ApplicationData.EP_DEBUG)
		{
			Log.i("QRActivity", "send");
		}
		Bitmap bmp = null;
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		
		// The screen width is used for both QR dimensions, so the code is a square spanning the
		// display.
		int screenWidth = display.getWidth();
		
		ContactsXml contactsXml = ApplicationData.GetContactsXml(context);
		// Only entry 0 is used, and only when it has sub-items. Otherwise no bitmap is built and
		// the image view stays blank.
		if(contactsXml.GetNumSubItems(0) > 0)
		{
			NorbeRaElement personContact = contactsXml.GetElement(0);
			if(personContact != null)
			{			
				try
				{
					// The entry's XML is serialised only so its length can be logged; speakerData
					// is overwritten with the MECard text below.
					String speakerData = NorbeRaXml.getStringFromNode(personContact.elem);
					if(ApplicationData.EP_DEBUG)
					{
						Log.i("QRSendActivity", "SpeakerXml size = " + speakerData.length());
					}
					MECard meCard = new MECard();
					meCard.SetFirstName(contactsXml.GetFirstName(0));
					meCard.SetLastName(contactsXml.GetLastName(0));					
					meCard.SetOrg(contactsXml.GetOrg(0));
					meCard.SetEmail(contactsXml.GetEmail(0));
					meCard.SetPhone(contactsXml.GetPhone(0));
					meCard.SetTitle(contactsXml.GetTitle(0));					
					meCard.SetURL(contactsXml.GetURL(0));				
					
					speakerData = meCard.Encode();
						
					if(ApplicationData.EP_DEBUG)
					{
						Log.i("QRSendACtivity", "MECard size = " + speakerData.length());
					}			
					if(ApplicationData.EP_DEBUG)
					{
						Log.i("QRActivity", "Sending: " + speakerData);
					}
					// A writer failure leaves bmp null, and the check below then leaves the image
					// view without a bitmap.
					bmp = CreateQRCodeBitmapFromString(speakerData, screenWidth, screenWidth);
				} 
				catch (IOException e) 
				{
					Log.e("QRActivity", "IOException: " + e.getLocalizedMessage());
				} 
				catch (WriterException e) 
				{
					Log.e("QRActivity", "WriterException: " + e.getLocalizedMessage());
				}									
			}
		}
		if(bmp != null)
		{
			qrImageView.setVisibility(ImageView.VISIBLE);
			qrImageView.setImageBitmap(bmp);   
		}
		
		relLayout.addView(qrImageView);		
		linLayout.addView(relLayout);		
		// The card view shows the same entry 0 under the code, even when no bitmap could be built.
		DefinesContactCardView dcc = new DefinesContactCardView(this, contactsXml, 0, false, this);
		View view = dcc.BuildView(context);
		linLayout.addView(view);
		return linLayout;
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}
	
	@Override
	protected boolean HasHandler() {
		return true;
	}	
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		definesBasicView = (DefinesBasicView) definesView;
		definesBasicView.SetHandler(this);
		return definesView;
	}

	/**
	 * Shows the tip stored under the "mapDidYouKnow" key.
	 */
	@Override
	public void CallDidYouKnow(Context context, int page) 
	{
		String tip = "Did you know?  You can zoom out/in by long-presing then moving up or down.";
		NorbeRaBaseMain2.DidYouKnow(context, "mapDidYouKnow", tip);
	}
	
	@Override
	public void onClick(View v) {
	}

 }
