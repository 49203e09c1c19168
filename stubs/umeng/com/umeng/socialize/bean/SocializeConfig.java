/*
 * Stand-in for the share and third-party sign-in SDK, which no registry serves here.
 * Only the members that the app calls; no platform can be reached from here.
 */
package com.umeng.socialize.bean;

import java.util.Arrays;
import java.util.List;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private List<SHARE_MEDIA> platforms;

	/** The platforms that the share board lists. */
	public void setPlatforms(SHARE_MEDIA... _platforms) {
		platforms = Arrays.asList(_platforms);
	}

	/** No platform's sign-in page can hand an activity result back here, so no handler takes it. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
