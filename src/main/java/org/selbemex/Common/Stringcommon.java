package org.selbemex.Common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selbemex.asynctask.MyTask;
import org.selbemex.bean.Videoinfo;

/**
 * 字符串工具与上传队列
 */
public class Stringcommon {
	/** 正在上传的视频队列（启动时从数据库读出） */
	public static List<Videoinfo> upvideos = new ArrayList<Videoinfo>();
	/** 上传任务，以视频名称为键 */
	public static Map<String, MyTask> ths = new HashMap<String, MyTask>();

	/** null、空串或只有空白 */
	public static boolean isblank(String _str) {
		return _str == null || _str.trim().length() == 0;
	}

	public static boolean isNotblank(String _str) {
		return !isblank(_str);
	}

	/** null 或空串 */
	public static boolean isEmpty(String _str) {
		return _str == null || _str.length() == 0;
	}

	/** URL 编码（UTF-8），null 编为空串 */
	public static String toURLEncoded(String _str) {
		if (_str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(_str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return _str;
		}
	}

	/** 毫秒时间戳转为 yyyy-MM-dd HH:mm:ss */
	public static String cuototime(String _ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(_ms.trim())));
	}

	/** 毫秒时间戳转为 yyyy.MM.dd */
	public static String cuototimebyday(String _ms) {
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date(Long.parseLong(_ms.trim())));
	}
}
