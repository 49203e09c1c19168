/*
 * Stand-in for the share and third-party sign-in SDK, which no registry serves here.
 * Only the members that the app calls; no platform can be reached from here.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

/** A platform's sign-in handler, holding the app id and secret it was given. */
public abstract class UMSsoHandler {
	protected final String appId;
	protected final String appSecret;

	protected UMSsoHandler(String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	/** Registers the platform with the SDK; there is nothing to register with here. */
	public void addToSocialSDK() {
	}

	/** Takes the platform's sign-in result; no platform hands one back here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
