/*
 * Returns the save directory by appending a fixed subfolder to CommonUtil.getRootFilePath(),
 * whether or not hasSDCard() holds.
 */
package org.selbemex.Common;

public class FileManager {
	
	public static String getSaveFilePath() {

		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath()
					+ "com.geniusgithub/files/";
		} else {
			return CommonUtil.getRootFilePath()
					+ "com.geniusgithub/files/";
		}
	}

}
