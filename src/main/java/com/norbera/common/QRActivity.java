/*
 * Scans QR codes with the camera and acts on what they hold: a contact card is offered for saving
 * with a note, and a URN or web link is launched. BeforeActivityCreated turns the launch extras
 * into the receive-only and send-only flags and finishes early when no camera is usable.
 * DefinesBasicViewItemView then builds the preview surface, the overlay and the optional send
 * button, and creates the camera handler. The camera follows the surface lifecycle: onResume or
 * surfaceCreated opens the driver, StartReceiveViewer starts preview and decoding, and onPause
 * closes it. Decoded text reaches onDecode, which stores it in the meCard and url fields that the
 * save dialog and mRunInUI read later.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class QRActivity extends NorbeRaActivity implements DefinesBasicViewHandler, View.OnClickListener, NorbeRaLaunchFactoryHandler, SurfaceHolder.Callback
{
	DefinesBasicView		   definesBasicView = null;
    private SurfaceHolder      holder = null;
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether onResume opens the
     * camera at once or waits for the surface callback, and whether StartReceiveViewer starts
     * decoding.
     */
    private boolean            hasSurface = false;
    private QRActivityHandler  handler = null;
    private ImageView          qrImageView = null;
    private TextView           tv = null;
    private String             url = "";
    public final int           AUTO_FOCUS = 10;
    public final int           RESTART    = 11;
    public final int           SUCCESS    = 12;
    public final int           FAILURE    = 13;
    public final int           RESULT     = 14;
    public final int           DECODE     = 15;
    public final int           QUIT       = 16;
    private MECard             meCard;
	private NorbeRaElement  contactElem;
	
    /**
     * Cleared for one device model in BeforeActivityCreated; when false, the activity finishes
     * before any scanning.
     */
    private boolean            bCameraAvailable = true;
    /**
     * Set only when the launch URN yields a single "receive" type value; it hides the bottom
     * button row.
     */
    private boolean            bReceiveOnly = false;
    /**
     * Stays true only when neither a url nor a urn extra arrives. In that case the send button is
     * shown, and without a camera the send activity is launched instead.
     */
    private boolean            bSendOnly = true;
	
    
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		try 
		{
			// Either extra key may carry the address, and "url" is tried first. A missing extras
			// bundle throws into the catch below, which leaves both flags at their defaults
			// (send-only, not receive-only).
			String urn = getIntent().getExtras().getString("url");
			if(urn == null)
				urn = getIntent().getExtras().getString("urn");
			if(urn != null)
			{
				bSendOnly = false;
				ArrayList<String> valueList = new ArrayList<String>();
				// Example: a URN whose qr type parses to exactly ["receive"] makes the activity
				// receive-only; any other value, or more than one value, keeps the button row.
				if(EPUtility.ParseURN(urn, "qr", "type", valueList))
				{
					if(valueList.size() == 1)
					{
						if(valueList.get(0).equals("receive"))
						{
							bReceiveOnly = true;
						}
					}
				}			
			}	
		} 
		catch (Exception e) 
		{
			Log.e("SessinoViewActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}
		
		// The camera flag is switched off for one device model, matched by its exact model name.
		if(Build.MODEL.equals("Kindle Fire"))
		{
			bCameraAvailable = false;
		}
		Context context = getBaseContext();
		if(bCameraAvailable == false)
		{
			Toast.makeText(this, "No Camera available, send QR Code available only.",
		            Toast.LENGTH_SHORT).show();
			if(bSendOnly)
			{
				NorbeRaLaunchFactory.LaunchQRSendActivity(this, context);
			}
			// The activity finishes even when not send-only, so a scan request on a device without
			// a camera just closes after the toast.
			finish();
		}
		else
		{
			Toast.makeText(this, "Scan QR Code", Toast.LENGTH_LONG).show();
		}
		// A blank card exists before the first scan, so meCard is not null before onDecode
		// replaces it.
		meCard = new MECard();
        return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}

	public Handler getHandler() {
		return handler;
	}
	
    /**
     * Encodes contents as a UTF-8 QR code and renders it into an opaque bitmap. The size comes
     * from the returned BitMatrix rather than the requested width and height, because the writer
     * can return a different size. Pixels are stored row by row: in a 3-wide matrix, module (x=1,
     * y=2) lands at index 2*3+1 = 7. Set modules become opaque black and unset ones opaque white.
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
	
	/**
	 * Builds a vertical layout whose weighted top area stacks the camera SurfaceView under a
	 * centered frame image, with an optional bottom button row. It also captures the surface
	 * holder, sets up the camera manager with a 90-degree orientation and creates the handler.
	 * onResume, the surface callbacks and StartReceiveViewer all rely on these later.
	 */
	@Override
	public View DefinesBasicViewItemView() 
	{
		Context context = this.getBaseContext();
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));			
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setGravity(Gravity.CENTER);
				
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));

		final SurfaceView surface = new SurfaceView(context);
		holder = surface.getHolder();		
		CameraManager.init(getApplication());
		CameraManager.get().setOrientation(90);		
        handler = new QRActivityHandler(this);
        relLayout.addView(surface);
		linLayout.addView(relLayout);
		
		LinearLayout ivLayout = new LinearLayout(context);
		ivLayout.setBackgroundColor(Color.TRANSPARENT);
		ivLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ivLayout.setGravity(Gravity.CENTER);	
		qrImageView = new ImageView(context);
		qrImageView.setBackgroundColor(Color.TRANSPARENT);
		qrImageView.setImageBitmap(ApplicationData.GetBitmapFromAssetImages("images/qr_rect", context));
		ivLayout.addView(qrImageView);
		// The overlay is added after the surface, so the relative layout draws it on top of the
		// preview.
		relLayout.addView(ivLayout);
					
		// The row is added whenever the activity is not receive-only, but it holds the send button
		// only in send-only mode.
		if(!bReceiveOnly)
		{
			LinearLayout btnLayout = new LinearLayout(context);
			btnLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
			btnLayout.setGravity(Gravity.BOTTOM);
			
			if(bSendOnly)
			{
				Button b = new Button(context);
				b.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1));
				b.setText(EPLocal.GetString(104));
				// onClick dispatches on this tag string.
				b.setTag("send");			
				b.setOnClickListener(this);
				btnLayout.addView(b);
			}
			linLayout.addView(btnLayout);						
		}
		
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
	 * Opens the camera driver on the given surface. An IOException or RuntimeException shows a
	 * message and finishes the activity, but the method still returns normally, so surfaceCreated
	 * goes on to call StartReceiveViewer.
	 */
	public void InitCamera(SurfaceHolder holder)
	{
		try 
		{
			CameraManager.get().openDriver(holder);
		} 
		catch (IOException ioe) 
		{
			Log.w("QRActivity", "IOException" + ioe.getLocalizedMessage());
			Toast.makeText(this, "Camera could not be opened.", Toast.LENGTH_LONG).show();
			finish();
		} 
		catch (RuntimeException e) 
		{
			Log.w("QRActivity", "Unexpected error initializating camera", e);
			Toast.makeText(this, "Camera could not be opened.", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * Hands the handler to the camera manager for autofocus and starts the preview. Decoding
	 * starts only once the surface exists, so a call from onResume before surfaceCreated skips it,
	 * and the later call from surfaceCreated starts it.
	 */
	public void StartReceiveViewer()
	{
		CameraManager.get().requestAutoFocus(handler, 1000);
		CameraManager.get().startPreview();
		if(ApplicationData.EP_DEBUG)
		{
			Log.i("QRActivity", "receive");
		}
		
        if (hasSurface) 
        {
        	handler.StartDecoding();
        } 
	}

	/**
	 * Dispatches on the view's string tag. "receive" restarts scanning, "send" opens the send
	 * screen and "HomeButton" goes to the base activity's handler; any other tag is ignored.
	 */
	@Override
	public void onClick(View v) 
	{
		if(ApplicationData.EP_DEBUG)
		{
			Log.i("QRActivity", "onClick");
		}
		
		if(v.getTag().equals("receive"))
		{
			StartReceiveViewer();
		}
		else if(v.getTag().equals("send"))
		{
			NorbeRaLaunchFactory.LaunchQRSendActivity(this, v.getContext());
		}
		else if(v.getTag().equals("HomeButton"))
		{
			super.onClick(v);			
		}
	}
	
	/**
	 * Asks for a note before saving the scanned card as a contact. The card fields are read from
	 * the meCard field when OK is pressed, not when the dialog opens. Both buttons finish the
	 * activity afterwards, whether the save succeeded or not.
	 */
	public void CreateReceiveNoteDialog(String name)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(name + EPLocal.GetString(221));
		final EditText input = new EditText(this);
        input.setId(100);
		alert.setView(input);
        input.setHint(EPLocal.GetString(206));
		alert.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() 
		{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) 
		{
			// Every card field is passed together with the typed note. A true result opens the
			// contact list before the activity finishes; false shows a localized failure message.
			ContactsXml contactsXml = ApplicationData.GetContactsXml(getBaseContext());
			if(contactsXml.AddContactData(meCard.GetFirstName(), meCard.GetLastName(), meCard.GetTitle(), 
			    	  					  meCard.GetOrg(), meCard.GetPhone(), meCard.GetEmail(), meCard.GetURL(),
			    	  					  input.getText().toString(), true))
			{
				NorbeRaLaunchFactory.LaunchContactListActivity(QRActivity.this, getBaseContext());
			}
			else
			{
				Toast.makeText(QRActivity.this, EPLocal.GetString(222),
			            Toast.LENGTH_SHORT).show();
			}
			finish();
		}});
		
		alert.setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				Toast.makeText(QRActivity.this, "Canceled Contact Save!",
			            Toast.LENGTH_SHORT).show();
				finish();
			}
		});	
		
		alert.show();
	}
	
	
	/**
	 * Classifies decoded text in a fixed order: contact card first, then URN, then any text
	 * starting with "http" in any letter case, and otherwise an unrecognised-code message. Links
	 * are stored in url and launched through mRunInUI on the UI thread.
	 */
	public void onDecode(final Result rawResult, Bitmap barcode) 
	{
		final Context context = this.getBaseContext();

		if(ApplicationData.EP_DEBUG)
		{
			Log.i("QRActivity", "handleDecode - ***************************************");
		}
		String msg = rawResult.getText();
		meCard = new MECard();
		if(meCard.Decode(msg))
		{
			ContactsXml contactsXml = ApplicationData.GetContactsXml(context);
			// A card is offered for saving only when the contacts store already has at least one
			// item; with zero items, only a message is shown.
			if(contactsXml.GetNumItems() > 0)
			{
				if(ApplicationData.EP_DEBUG)
				{
					Log.i("ShareActivity", "ValidateContact: success");
				}
				
				// Duplicates are detected by first and last name only; a matching contact gets a
				// toast instead of the dialog.
				if(!contactsXml.CheckIfContactExists(meCard.GetFirstName(), meCard.GetLastName()))
				{
					String name = meCard.GetFirstName();
					CreateReceiveNoteDialog(name);
				}
				else
				{
					Toast.makeText(QRActivity.this, meCard.GetFirstName() + "'s " + EPLocal.GetString(15),
				            Toast.LENGTH_SHORT).show();				
				}
			}
			else
			{
				Toast.makeText(QRActivity.this, EPLocal.GetString(86),
			            Toast.LENGTH_SHORT).show();				
			}
		}
		else if(EPUtility.IsURN(msg))
		{
			url = msg;
            Log.i("QRActivity", "URN Found: " + msg);						
			runOnUiThread(mRunInUI);				    				
		}
		else if(msg.toLowerCase().startsWith("http"))
		{
			url = msg;
			runOnUiThread(mRunInUI);				    
		}
		else
		{
			Toast.makeText(QRActivity.this, EPLocal.GetString(129),
		            Toast.LENGTH_SHORT).show();						
		}
		
		if(ApplicationData.EP_DEBUG)
		{
			Log.i("QRActivity", "Message received: " + msg);
		}
	}
	
	/**
	 * Stops the preview and releases the camera whenever the activity leaves the foreground;
	 * onResume opens it again.
	 */
	@Override
	public void onPause() 
    {
        super.onPause();
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
    }
	
	@Override
	public void onResume() 
	{
		super.onResume();
		if (hasSurface) 
		{
			// The activity was paused but not stopped, so the surface still exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			InitCamera(holder);
			CameraManager.get().startPreview();
		} 
		else 
		{
			// Install the callback and wait for surfaceCreated() to init the camera.
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}		
		// Called on both paths. While the surface is still pending, decoding is skipped here, and
		// surfaceCreated repeats the call after opening the camera.
		StartReceiveViewer();
	}
	
	/**
	 * Launches whatever the url field holds when it runs: URNs go to the URN launcher, and web
	 * links are normalised and opened in the web activity. A newer decode that lands before it
	 * runs changes what opens.
	 */
	final Runnable mRunInUI = new Runnable() {
	    public void run() {
	    	if(EPUtility.IsURN(url))
	    	{
	            Log.i("QRActivity", "Launching URN: " + url);	
				NorbeRaLaunchFactory.LaunchURN(QRActivity.this, url, QRActivity.this);
	    	}
	    	else if(EPUtility.IsHTTP(url))
	    	{
		    	// now launch the mobile web view
		    	Context context = QRActivity.this.getBaseContext();
		    	if(url.startsWith("HTTP"))
		    		url = "http" + url.substring(4);
		    	String userName = ApplicationData.GetUsername(QRActivity.this, "urn:norbera:udent:oso");
		    	// The event and the user are filled in only for a link to the event's own server.
		    	if(url.startsWith(ApplicationData.Get(QRActivity.this).GetDomain(QRActivity.this)))
		    	{
		    		url = url.replace("##CONFID##", ApplicationData.GetCurrentConfid(QRActivity.this));
		    		url = url.replace("##USERNAME##", userName);
		    	}
		    	NorbeRaLaunchFactory.LaunchWebActivity(QRActivity.this, context, url);
	    	}
	    }
	};	
 	
	@Override
	public void CallDidYouKnow(Context context, int page) {		
	}

	/**
	 * Opens the camera only on the first creation, while hasSurface is still false, then starts
	 * the viewer.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			InitCamera(holder);
		}
		StartReceiveViewer();
	}

	/**
	 * Clearing the flag makes the next onResume register this callback again instead of opening
	 * the camera directly.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

}
