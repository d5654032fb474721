package com.norbera.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Decodes the camera's preview frames for QRActivity: a DECODE message carries one frame (obj =
 * its luminance bytes, arg1 = width, arg2 = height). A frame holding a QR code goes to
 * QRActivity.onDecode; otherwise the next frame is asked for.
 */
public class QRActivityHandler extends Handler
{
	private final QRActivity activity;
	private boolean decoding = false;

	QRActivityHandler(QRActivity activity)
	{
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	void StartDecoding()
	{
		if (!decoding)
		{
			decoding = true;
			CameraManager.get().requestPreviewFrame(this, activity.DECODE);
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == activity.DECODE && msg.obj instanceof byte[])
		{
			Result result = Decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			if (result != null)
			{
				decoding = false;
				activity.onDecode(result, null);
			}
			else if (decoding)
			{
				CameraManager.get().requestPreviewFrame(this, activity.DECODE);
			}
		}
	}

	private Result Decode(byte[] data, int width, int height)
	{
		try
		{
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		}
		catch (ReaderException e)
		{
			return null;
		}
		catch (IllegalArgumentException e)
		{
			Log.e("QRActivityHandler", "Bad frame: " + e.getLocalizedMessage());
			return null;
		}
	}
}
