package org.selbemex.Common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 上传队列数据库：表 upvideo，state 为 "2" 表示正在上传，"1" 表示已结束
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
		super(context, "upload.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE upvideo (name TEXT, path TEXT, title TEXT, miaoshu TEXT, biaoqian TEXT, size TEXT, "
				+ "upstate TEXT, upurl TEXT, token TEXT, imgurl TEXT, state TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS upvideo");
		onCreate(db);
	}
}
