/*
 * Stand-in for the online-config SDK, which no registry serves here.
 * Only the members that the app calls; it holds no parameters and never calls back.
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
	private static final OnlineConfigAgent instance = new OnlineConfigAgent();
	private UmengOnlineConfigureListener listener;

	public static OnlineConfigAgent getInstance() {
		return instance;
	}

	/** Kept, but never called: no online parameters arrive here. */
	public void setOnlineConfigListener(UmengOnlineConfigureListener _listener) {
		listener = _listener;
	}

	public void removeOnlineConfigListener() {
		listener = null;
	}

	/** No parameter is held, so every key reads as empty. */
	public String getConfigParams(Context context, String key) {
		return "";
	}
}
