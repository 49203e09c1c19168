package org.selbemex.vUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 播放页与直播页共用的数据：相关视频列表与直播节目信息
 */
public class videoInfoU {
	/** 当前播放视频的相关视频 */
	public static JSONArray _relateList;
	/** 直播入口是否显示："on" 显示 */
	public static String liveShow = "";
	/** 直播网页地址与名称（在线参数） */
	public static String liveWeb = "";
	public static String liveName = "";
	/** 直播节目列表 */
	public static ArrayList<JSONObject> liveJsons;
	public static ArrayList<String> liveUrls;
	public static ArrayList<String> liveImgUrls;
	public static ArrayList<String> liveNames;
}
