/*
 * Stand-in for the online-config SDK, which no registry serves here.
 * Only the members that the app calls; it holds no parameters and never calls back.
 */
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
