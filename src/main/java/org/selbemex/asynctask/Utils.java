package org.selbemex.asynctask;

/**
 * 下载位：同时下载的视频，每一位记下视频 ID（空串为空位）、下载地址和已下载的字节数
 */
public class Utils {
	public static String[] vid = { "", "", "" };
	public static String[] url = { "", "", "" };
	public static int[] downloadPosition = new int[vid.length];
}
