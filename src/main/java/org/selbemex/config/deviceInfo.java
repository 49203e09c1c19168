package org.selbemex.config;

import org.json.JSONObject;

/**
 * 当前设备信息：系统版本、机型、外部存储与运营商（ip.json）信息
 */
public class deviceInfo {
	private static int sdkVer;
	private static String phoneModel = "";
	private static Boolean sdcard = false;
	private static JSONObject ipInfo;

	public static void setSdkVer(int _ver) {
		sdkVer = _ver;
	}
	public static String getPhoneModel() {
		return phoneModel;
	}
	public static void setPhoneModel(String _model) {
		phoneModel = _model;
	}
	public static Boolean getSdcard() {
		return sdcard;
	}
	public static void setSdcard(Boolean _sdcard) {
		sdcard = _sdcard;
	}
	public static JSONObject getIpInfo() {
		return ipInfo;
	}
	public static void setIpInfo(JSONObject _ipInfo) {
		ipInfo = _ipInfo;
	}
}
