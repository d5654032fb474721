/*
 * Stand-in for the device-pairing service's disconnect reason (the pairing service is gone).
 */
package com.bumptech.bumpapi;

public enum BumpDisconnectReason
{
	END_USER_QUIT,
	END_OTHER_USER_QUIT
}
