package org.selbemex.values;

/**
 * 屏幕尺寸与相对 640x960 设计稿的缩放比例，启动页写入
 */
public class dimens {
	public static int curWidth = 0;
	public static int curHeight = 0;
	public static int topBarHeight = 0;
	public static double appScale = 1;
	public static double appScaleH = 1;
}
