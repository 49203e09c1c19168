package org.selbemex.Common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.selbemex.bean.Videoinfo;

/**
 * 上传队列的读写；启动页调用 initdata 后使用
 */
public class DBOService {
	private static DBOpenHelper helper;

	public static void initdata(DBOpenHelper _helper) {
		helper = _helper;
	}

	/** 某一状态的全部上传记录 */
	public static List<Videoinfo> getData(String state) {
		return query("state=?", state);
	}

	/** 按文件名查找，没有返回 null */
	public static Videoinfo getVideoByname(String name) {
		List<Videoinfo> list = query("name=?", name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 新的上传记录，状态为正在上传 */
	public static void save(Videoinfo v) {
		ContentValues cv = new ContentValues();
		cv.put("name", v.getVideoName());
		cv.put("path", v.getAddresspath());
		cv.put("title", v.getTitle());
		cv.put("miaoshu", v.getMiaoshu());
		cv.put("biaoqian", v.getBiaoqian());
		cv.put("size", v.getSize());
		cv.put("upstate", v.getUpstate());
		cv.put("upurl", v.getUpurl());
		cv.put("token", v.getToken());
		cv.put("imgurl", v.getVideoImgurl());
		cv.put("state", "2");
		helper.getWritableDatabase().insert("upvideo", null, cv);
		v.setIsok("2");
	}

	public static void updatestate(String name, String state) {
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		helper.getWritableDatabase().update("upvideo", cv, "name=?", new String[] { name });
	}

	public static void deleteupvideobystate(String state) {
		helper.getWritableDatabase().delete("upvideo", "state=?", new String[] { state });
	}

	/** 按文件名删除一条上传记录 */
	public static void delete(String name) {
		helper.getWritableDatabase().delete("upvideo", "name=?", new String[] { name });
	}

	private static List<Videoinfo> query(String selection, String arg) {
		List<Videoinfo> list = new ArrayList<Videoinfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("upvideo", new String[] { "name", "path", "title", "miaoshu", "biaoqian", "size",
				"upstate", "upurl", "token", "imgurl", "state" }, selection, new String[] { arg }, null, null, null);
		while (c.moveToNext()) {
			Videoinfo v = new Videoinfo();
			v.setVideoName(c.getString(0));
			v.setAddresspath(c.getString(1));
			v.setTitle(c.getString(2));
			v.setMiaoshu(c.getString(3));
			v.setBiaoqian(c.getString(4));
			v.setSize(c.getString(5));
			v.setUpstate(c.getString(6));
			v.setUpurl(c.getString(7));
			v.setToken(c.getString(8));
			v.setVideoImgurl(c.getString(9));
			v.setIsok(c.getString(10));
			list.add(v);
		}
		c.close();
		return list;
	}
}
