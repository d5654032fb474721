/*
 * Stand-in for the device-pairing service's failure reason (the pairing service is gone).
 * Returned as the "EXTRA_REASON" of a BumpAPI screen that ends without a partner.
 */
package com.bumptech.bumpapi;

public enum BumpConnectFailedReason
{
	FAIL_USER_CANCELED
}
