package com.norbera.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Sets an image that an ImageReceiver fetched into its view; run on the UI thread.
 */
public class ImageDisplayer implements Runnable {
	Bitmap bitmap = null;
	ImageView imageView = null;

	public ImageDisplayer(Bitmap bitmap, ImageView imageView)
	{
		this.bitmap = bitmap;
		this.imageView = imageView;
	}

	public ImageView GetCurrentImageView()
	{
		return imageView;
	}

	@Override
	public void run()
	{
		if (bitmap != null && imageView != null)
			imageView.setImageBitmap(bitmap);
	}
}
