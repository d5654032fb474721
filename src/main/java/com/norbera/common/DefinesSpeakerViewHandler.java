package com.norbera.common;

/**
 * Told when the photo of a DefinesSpeakerView has been downloaded, or could not be.
 */
public interface DefinesSpeakerViewHandler {
	void OnDefinesSpeakerViewUpdate(String url);
	void OnDefinesSpeakerViewUpdateFailed(String url);
}
