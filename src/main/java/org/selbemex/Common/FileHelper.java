package org.selbemex.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传视频缩略图的保存与读取，文件放在 FileManager.getSaveFilePath() 下
 */
public class FileHelper {

	public static void saveBitmap(Bitmap _bitmap, String _name) throws Exception {
		File dir = new File(FileManager.getSaveFilePath());
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, _name));
		_bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	public static Bitmap getDiskBitmap(String _name) {
		return BitmapFactory.decodeFile(FileManager.getSaveFilePath() + _name);
	}
}
