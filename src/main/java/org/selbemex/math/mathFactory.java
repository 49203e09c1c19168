package org.selbemex.math;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数值与时间的显示格式：播放次数、文件大小、时长、日期与时间距离
 */
public class mathFactory {

	/** 播放次数：一万以上以“万”为单位，保留一位小数，如 12345 为 1.2万 */
	public static String changeCountFormat(String _count) {
		long count = Long.parseLong(_count.trim());
		if (count >= 10000) {
			return new DecimalFormat("0.0").format(count / 10000.0) + "万";
		}
		return "" + count;
	}

	/** 文件大小，参数单位为 KB：1024 以上为 MB，再 1024 以上为 G，保留一位小数 */
	public static String changeSizeFormat(int _kb) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (_kb >= 1024 * 1024) {
			return df.format(_kb / 1024.0 / 1024.0) + "G";
		} else if (_kb >= 1024) {
			return df.format(_kb / 1024.0) + "MB";
		}
		return _kb + "KB";
	}

	/** 毫秒时长转为 分:秒，一小时以上为 时:分:秒，如 65000 为 01:05 */
	public static String ms2HMS(int _ms) {
		int total = _ms / 1000;
		int h = total / 3600;
		int m = total % 3600 / 60;
		int s = total % 60;
		if (h > 0) {
			return String.format("%02d:%02d:%02d", h, m, s);
		}
		return String.format("%02d:%02d", m, s);
	}

	/** 毫秒时间戳转为日期，如 2015.01.05 */
	public static String ms2DateOnlyDay(long _ms) {
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date(_ms));
	}

	/** 两个时间的距离：刚刚、几分钟前、几小时前、几天前，一个月以上显示开始日期 */
	public static String DateDistance(Date _start, Date _end) {
		long minutes = (_end.getTime() - _start.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return minutes / 60 / 24 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(_start);
	}
}
