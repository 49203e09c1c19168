package org.selbemex.config;

/**
 * 分享与第三方登录平台的应用 key；本工程未配置任何平台 key
 */
public class socialKey {
	public static String TXAppid = "";
	public static String TXAppSecret = "";
	public static String WXAppid = "";
	public static String WXAppSecret = "";
}
