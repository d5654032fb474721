/*
 * Stand-in for the barcode scanner's camera manager (a camera is a device this build cannot have).
 * It keeps the driver state that QRActivity drives (open, preview, orientation) and has no picture:
 * no preview frame and no focus event ever arrive. Every call is harmless while the driver is closed.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager
{
	private static final CameraManager cameraManager = new CameraManager();

	private boolean open = false;
	private boolean previewing = false;
	private int orientation = 0;

	public static void init(Context context)
	{
	}

	public static CameraManager get()
	{
		return cameraManager;
	}

	public void setOrientation(int degrees)
	{
		orientation = degrees;
	}

	public void openDriver(SurfaceHolder holder) throws IOException
	{
		open = true;
	}

	public void closeDriver()
	{
		stopPreview();
		open = false;
	}

	public void startPreview()
	{
		if (open)
			previewing = true;
	}

	public void stopPreview()
	{
		previewing = false;
	}

	/**
	 * No lens to focus: the handler gets no message.
	 */
	public void requestAutoFocus(Handler handler, int message)
	{
	}

	/**
	 * No picture: the handler gets no frame.
	 */
	public void requestPreviewFrame(Handler handler, int message)
	{
	}
}
