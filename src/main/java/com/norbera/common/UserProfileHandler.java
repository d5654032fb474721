package com.norbera.common;

/**
 * Listeners registered with UserProfile: told of items received from the server and of the sync result.
 */
public interface UserProfileHandler
{
	void UserProfileUpdate(UserProfileItem item);
	void UserProfileSyncSuccess();
	void UserProfileSyncFailure(int errCode, String errMsg);
}
