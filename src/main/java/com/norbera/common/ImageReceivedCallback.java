package com.norbera.common;

/**
 * Told by an ImageReceiver when its image has arrived; called on the receiver's thread, so the
 * displayer (a Runnable) is to be run on the UI thread.
 */
public interface ImageReceivedCallback {
	void onImageReceived(ImageDisplayer displayer);
}
