package org.selbemex.math;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载列表数据库：表 downList，每个视频一行，done=1 表示已下载完成
 */
public class sqlHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "download.db";
	private static final int DB_VERSION = 1;

	public sqlHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// vUrl 为播放地址，position 为已下载的字节数，size 为文件总字节数
		db.execSQL("CREATE TABLE downList (vid TEXT PRIMARY KEY, vname TEXT, uname TEXT, vUrl TEXT, "
				+ "position INTEGER DEFAULT 0, size INTEGER DEFAULT 0, done INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS downList");
		onCreate(db);
	}
}
