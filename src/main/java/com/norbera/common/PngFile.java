package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image: a local file (full path) or an asset (relative path).
 */
public class PngFile
{
	private String path;

	public PngFile(String path)
	{
		this.path = path;
	}

	public Bitmap GetBitmap(Context context)
	{
		if (path.startsWith("/"))
			return BitmapFactory.decodeFile(path);
		return EPUtility.CreateBitmapFromAssets(context, path);
	}
}
