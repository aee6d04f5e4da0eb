package com.miterex.sdk;

import com.miterex.sdk.model.res.UserInfo;

/**
 * Implemented by the game to hear what the SDK did.
 */
public interface MiteRexSDKListener {
	void onLoggedIn(UserInfo userInfo, String token);

	void onLoggedOut();

	void onPaymentResult(boolean success);

	void onShouldResumeGame();

	void onDetectUtmSource(String utmSource);
}
