/*
 * Stand-in for the share and third-party sign-in SDK, which no registry serves here.
 * Only the members that the app calls; no platform can be reached from here.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMVideo;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, String> webSites = new HashMap<SHARE_MEDIA, String>();
	private String shareContent;
	private UMVideo shareMedia;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		webSites.put(platform, url);
	}

	/** Share keeps the text and media it is given. */
	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMVideo media) {
		shareMedia = media;
	}

	/** The share board would open the platforms' apps; none is here, so nothing opens. */
	public void openShare(Activity activity, boolean forceSso) {
	}

	/** Sign-in starts, then fails: no platform can be reached from here. */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		listener.onError(new SocializeException(platform + " can't be reached"), platform);
	}

	/** Only reached after a verified sign-in, which never happens here. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		// Both lookups report 404 and null at once, while the SDK's getPlatformInfo and
		// getUserInfo give the fetched data with status 200 on success.
		listener.onComplete(404, null);
	}

	public void getUserInfo(Context context, SocializeListeners.FetchUserListener listener) {
		listener.onStart();
		listener.onComplete(404, null);
	}
}
