/*
 * Stand-in for the share and third-party sign-in SDK, which no registry serves here.
 * Only the members that the app calls; no platform can be reached from here.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	RENREN, QQ, QZONE, SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE
}
