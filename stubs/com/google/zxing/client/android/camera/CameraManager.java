/*
 * Stand-in for the barcode scanner's camera manager (a camera is a device this build cannot have).
 * It has no picture: no preview frame and no focus event ever arrive; the driver calls do nothing.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager
{
	private static final CameraManager cameraManager = new CameraManager();

	public static void init(Context context)
	{
	}

	public static CameraManager get()
	{
		return cameraManager;
	}

	public void setOrientation(int degrees)
	{
	}

	public void openDriver(SurfaceHolder holder) throws IOException
	{
	}

	public void closeDriver()
	{
	}

	public void startPreview()
	{
	}

	public void stopPreview()
	{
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
