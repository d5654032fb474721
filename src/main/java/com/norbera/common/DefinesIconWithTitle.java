/*
 * Builds a horizontal row with an icon and a two-line title beside it, both centred vertically,
 * using the foreground and background colours inherited from DefinesView. The icon string picks
 * the source: a string containing a slash is loaded as an asset bitmap, and anything else is
 * looked up as a drawable resource name. A failed lookup shows a short toast and leaves the icon
 * empty. The setters must be called before BuildView, which reads the fields once.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DefinesIconWithTitle extends DefinesView{
	String title = "";
	String icon = "";
	/**
	 * Used as both the width and the height of the icon view, so the icon box is square. The value
	 * is in raw pixels.
	 */
	int    width = 30;
	public DefinesIconWithTitle(Context context) {
		super(context);	
	}
	public void SetTitle(String title)
	{
		this.title = title;
	}
	public void SetIcon(String icon)
	{
		this.icon = icon;
	}
	public void SetWidth(int width)
	{
		this.width = width;
	}
	@Override
	public View BuildView(Context context) {		
	   LinearLayout ll  = new LinearLayout(context);
	   ll.setOrientation(LinearLayout.HORIZONTAL);		
	   ll.setGravity(Gravity.CENTER_VERTICAL);
	   ImageView img = new ImageView(context);		
	   img.setMinimumWidth(width);
	   img.setPadding(10, 5, 10, 5);
	   img.setLayoutParams(new ViewGroup.LayoutParams(width, width));
	   //*** check if icon contains / for asset path
	   if (icon.contains("/"))
	   {//main asset folder path 
	      // A null bitmap is treated as a missing asset.
	      Bitmap bmp = EPUtility.CreateBitmapFromAssets(context, icon);
	      if (bmp != null)
	         img.setImageBitmap(bmp);
	      else //handle error
	         Toast.makeText(context, "Asset Error, unable to find asset: " + icon, Toast.LENGTH_SHORT).show();
	   }//else - uses res/drawable folder path
	   else 
      { 
         // A result of 0 means no drawable of that name was found, which takes the error branch.
         int resID = ApplicationData.GetResourceByName(icon, "drawable", context);
         if (resID != 0)		 
            img.setImageResource(resID);
         else //handle error
            Toast.makeText(context, "Resource Error, unable to find resource: " + icon, Toast.LENGTH_SHORT).show();
      }
	   ll.addView(img); //first icon
	   TextView listLabel = new TextView(ll.getContext()); //second title
	   listLabel.setPadding(5, 0, 0, 0);
      listLabel.setTextColor(this.fgColor);
	   listLabel.setGravity(Gravity.CENTER_VERTICAL);
	   listLabel.setText(title);
	   // A fixed two lines, with the end ellipsized, keeps every row the same height however long
	   // the title is.
	   listLabel.setLines(2); //specify 2 lines
	   listLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18); //override textSize
	   listLabel.setEllipsize(TextUtils.TruncateAt.END); //end with ...		
	   ll.addView(listLabel);
	   ll.setBackgroundColor(this.bgColor);
	   return ll;
	}
}
