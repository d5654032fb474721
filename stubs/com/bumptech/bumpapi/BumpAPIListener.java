/*
 * Stand-in for the device-pairing service's listener interface (the pairing service is gone).
 * Told, on the UI thread, what the paired phone sent and when the connection ends.
 */
package com.bumptech.bumpapi;

public interface BumpAPIListener
{
	void bumpDataReceived(byte[] data);
	void bumpDisconnect(BumpDisconnectReason reason);
}
