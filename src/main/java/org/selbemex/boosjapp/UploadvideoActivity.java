/*
 * Lets a logged-in user start a video upload by recording a new clip or picking one from the media
 * store, then hands the chosen file to UploadvideoinfoActivity as a Videoinfo extra. Each button
 * click checks that a network exists and that fewer than two rows come back from
 * DBOService.getData("2"). Off wifi, a shared confirmation dialog is shown first, and its positive
 * button resumes the path chosen earlier through the uptype field. Results come back through
 * onActivityResult: request code 1 is a media-store pick and 2 is a camera recording, whose file
 * name is kept in upfilename and survives re-creation through the saved instance state.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.DBOService;
import org.selbemex.Common.Stringcommon;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;

public class UploadvideoActivity extends Activity {
	// 开始录制
	private LinearLayout chuanbtn;
	private LinearLayout chuanbtnb;
	private LinearLayout jin;
	private Context context;
	private LinearLayout headli;
	// 提示框
	private AlertDialog alertDialog;
	private LayoutInflater inflater;
	// 弹出菜单
	private PicPopupWindow menuWindow;
	// 拍摄/本地选择菜单
	private SelectPicPopupWindow selectMenuWindow;
	// 个人登陆信息
	private Userinfo user;
	// 个人头像
	private String headstr = "f40132ab35f4d67328ea01fdcc478b3603742e246ec43ee3f02c60c09105e02431e011381c6f973427cf4c810daead3582eaf2e5d0c6f12ffc10418663b3dd7ebbd165d0ae27a9854e1bb6928b5cecac545f4856b7bb1b054d13da85a8e50c014824a8e8358d59ea867a4333e5452139";
	// 拍摄味一的名字
	private String upfilename = "";
	// 录制还是拍摄标记
	private String uptype = "";
	// AlertDialog点击事件监听
	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: // 确定按钮被点击了
				// The limit is checked again here because the count may have changed while the
				// dialog was open; two or more rows stop the flow with a toast.
				if (DBOService.getData("2").size() >= 2) {
					Toast.makeText(context, "您最多只能同时上传两个视频", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				// uptype is set by the button click before showalert, so the dialog has no source
				// choice of its own; "bendi" picks from the media store, any other value records.
				if (uptype.equals("bendi")) {
					Log.d("ddd", "www==本地视频");
					Intent i = new Intent(Intent.ACTION_PICK, null);
					i.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
					startActivityForResult(i, 1);
				} else {
					Log.d("ddd", "www==录制视频");
					Intent intent = new Intent(
							"android.media.action.VIDEO_CAPTURE");
					// The output name is the current time in milliseconds plus ".mp4", for example
					// 1234567 gives "1234567.mp4" in the external storage root; case 2 of
					// onActivityResult rebuilds the same path from this field.
					upfilename = new Date().getTime() + ".mp4";
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(), upfilename)));
					startActivityForResult(intent, 2);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE: // 取消按钮被点击了
				// hide keeps the dialog instance, which is reused by every later showalert call.
				alertDialog.hide();
				break;
			}
		}
	};

	// 页面事件监听
	private View.OnClickListener btnlis = new View.OnClickListener() {
		@Override
		public void onClick(View btn) {
			Intent intent;
			switch (btn.getId()) {
			case R.id.headli:
				UploadvideoActivity.this.finish();
				break;
			case R.id.chuanbtn:// 点击上传按钮
				// uptype must be set before the dialog can appear, since the positive button reads
				// it to resume this path.
				uptype = "paishe";
				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
				// No active network of any kind stops the flow here with a toast; no dialog is
				// shown.
				if (null == activeNetwork) {
					Toast.makeText(context, "网络连接失败!请检查网络是否打开",
							Toast.LENGTH_SHORT).show();
				} else {
					// wifi网络状态
					NetworkInfo.State mobile = manager.getNetworkInfo(
							ConnectivityManager.TYPE_WIFI).getState();
					// A wifi state other than CONNECTED or CONNECTING (for example DISCONNECTED)
					// means another network is active, so the user must confirm first; otherwise
					// the limit check and launch run at once.
					if (mobile != NetworkInfo.State.CONNECTED
							&& mobile != NetworkInfo.State.CONNECTING) {
						showalert("当前非wifi网络环境,确定继续上传吗?");
					} else {
						// The break leaves the switch, so nothing is launched once two or more
						// rows exist.
						if (DBOService.getData("2").size() >= 2) {
							Toast.makeText(context, "最多上传两个视频",
									Toast.LENGTH_SHORT).show();
							break;
						}
						Log.d("ddd", "www==录制视频");
						Intent luzhiintent = new Intent(
								"android.media.action.VIDEO_CAPTURE");
						upfilename = new Date().getTime() + ".mp4";
						Uri videoUri = Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), upfilename));
						luzhiintent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
						startActivityForResult(luzhiintent, 2);
					}
				}
				break;
			case R.id.chuanbtnb:// 点击上传按钮
				uptype = "bendi";
				ConnectivityManager b_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo b_activeNetwork = b_manager.getActiveNetworkInfo();
				if (null == b_activeNetwork) {
					Toast.makeText(context, "网络连接失败!请检查网络是否打开",
							Toast.LENGTH_SHORT).show();
				} else {
					// wifi网络状态
					NetworkInfo.State mobile = b_manager.getNetworkInfo(
							ConnectivityManager.TYPE_WIFI).getState();
					if (mobile != NetworkInfo.State.CONNECTED
							&& mobile != NetworkInfo.State.CONNECTING) {
						showalert("当前非wifi网络环境,确定继续上传吗?");
					} else {
						if (DBOService.getData("2").size() >= 2) {
							Toast.makeText(context, "您最多只能同时上传两个视频", Toast.LENGTH_SHORT)
									.show();
							break;
						}
						Log.d("ddd", "www==本地视频");
						Intent lui = new Intent(Intent.ACTION_PICK, null);
						lui.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
						startActivityForResult(lui, 1);
					}
				}
				break;
			// Opens UploadListActivity; it runs no network or limit check.
			case R.id.jin:
				intent = new Intent();
				intent.setClass(context, UploadListActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	// 弹出菜单点击事件监听
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed before any action, so it closes even for ids not handled
			// below.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.change_usepic:
				selectMenuWindow = new SelectPicPopupWindow(UploadvideoActivity.this,
						selectItemsOnClick);
				// 显示在页面底部
				selectMenuWindow.showAtLocation((View) findViewById(R.id.chuanre),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				selectMenuWindow.hideopaizhao();
				break;
			}
		}
	};

	// 拍摄/本地选择菜单点击事件监听
	private View.OnClickListener selectItemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The capture and pick branches below start the same intents, with the same request
			// codes 1 and 2, as the main buttons, but skip the network and limit checks.
			selectMenuWindow.dismiss();
			switch (v.getId()) {
			case R.id.take_usepic:
				Log.d("ddd", "www==录制视频");
				Intent intent = new Intent(
						"android.media.action.VIDEO_CAPTURE");
				upfilename = new Date().getTime() + ".mp4";
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(), upfilename)));
				startActivityForResult(intent, 2);
				break;
			case R.id.pick_usepic:
				Log.d("ddd", "www==本地视频");
				Intent i = new Intent(Intent.ACTION_PICK, null);
				i.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
				startActivityForResult(i, 1);
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadvideo);
		// The logged-in user is read from the shared application object; when it is null, headstr
		// keeps its default value and init wires no buttons.
		Commdata comd = (Commdata) getApplication();
		user = comd.getUser_2();
		if (user != null) {
			headstr = user.getHead();
		}
		// context must be set before init, which uses it to get the layout inflater.
		this.context = UploadvideoActivity.this;
		if (savedInstanceState != null) {
			// 录像时本页被重建，录像文件名从保存的状态取回
			upfilename = savedInstanceState.getString("upfilename", "");
		}
		init();
		// 清理无效数据
		DBOService.deleteupvideobystate("1");
	}

	// 控件初始化的方法
	private void init() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without a user the four buttons get no listeners, so the page cannot start an upload or
		// open the list.
		if (user != null) {
			chuanbtn = (LinearLayout) findViewById(R.id.chuanbtn);
			chuanbtnb = (LinearLayout) findViewById(R.id.chuanbtnb);
			jin = (LinearLayout) findViewById(R.id.jin);
			headli = (LinearLayout) findViewById(R.id.headli);
			headli.setOnClickListener(btnlis);
			chuanbtn.setOnClickListener(btnlis);
			chuanbtnb.setOnClickListener(btnlis);
			jin.setOnClickListener(btnlis);
		}
		// 创建AlertDialog
		alertDialog = new AlertDialog.Builder(this).create();
		// 设置确定按钮
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", alertListener);
		// 设置取消按钮
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", alertListener);
	}

	// 弹出框的方法
	private void showalert(String alertmsg) {
		// The same dialog is reused, so each call replaces the previous message before showing it.
		alertDialog.setMessage(alertmsg);
		alertDialog.show();
	}

	/**
	 * 取得录制视屏文件的路径然后设置到视频的path中 path是必须不能为空的 SDCard中
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent datal) {
		switch (requestCode) {
		case 1:
			/** 选择视频 */
			if (resultCode != RESULT_OK || datal == null) {
				return;
			}

			// The chosen URI is first resolved through the media store; if that throws, its own
			// path is tried and accepted only when a file exists there.
			Uri fileUri = datal.getData();
			String filePath = null;
			try {
				filePath = getPath(fileUri);
			} catch (Exception e) {
				try {
					filePath = fileUri.getPath();
					File file = new File(filePath);
					if (!file.exists()) {
						Toast.makeText(context, "该视频不支持上传", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				} catch (Exception e1) {
					Toast.makeText(context, "该视频不支持上传", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			// 文件名称
			String name = filePath.substring(filePath.lastIndexOf("/") + 1)
					.trim();
			// The name is the text after the last slash, so "/a/b/clip.mp4" gives "clip.mp4", and
			// a path with no slash is used whole because lastIndexOf returns -1.
			try {
				Videoinfo tempv = DBOService.getVideoByname(name);
				if (tempv != null) {
					// A stored video with this name and isok "2" blocks a second upload of the
					// same file.
					if (tempv.getIsok().equals("2")) {
						Toast.makeText(context, "该视频正在上传", Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						// Only the first in-memory entry with this name is changed: it gets isok
						// "ok" and the suffix "rnm" on its name, so no entry in upvideos keeps the
						// bare name.
						for (int i = 0; i < Stringcommon.upvideos.size(); i++) {
							if (Stringcommon.upvideos.get(i).getVideoName()
									.equals(name)) {
								Stringcommon.upvideos.get(i).setIsok("ok");
								Stringcommon.upvideos.get(i).setVideoName(
										name + "rnm");
								break;
							}
						}
					}
				}
				// The Videoinfo carries only the name and path; UploadvideoinfoActivity receives
				// it through the "videoinfo" extra.
				Videoinfo selectvideo = new Videoinfo();
				selectvideo.setVideoName(name.trim());
				selectvideo.setAddresspath(filePath);
				Intent intent = new Intent();
				intent.setClass(context,
						UploadvideoinfoActivity.class);
				intent.putExtra("videoinfo", selectvideo);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, "对不起，路径选择不正确..", Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}

			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// upfilename holds the name set when the recorder was started, kept across a
				// re-creation by onSaveInstanceState; both sides must use the external storage root.
				String fileName = upfilename;
				String filePath2 = Environment.getExternalStorageDirectory()
						+ "/" + fileName;
				try {
					Videoinfo selectvideo = new Videoinfo();
					selectvideo.setVideoName(fileName.trim());
					selectvideo.setAddresspath(filePath2);
					Intent intent2 = new Intent();
					intent2.setClass(context,
							UploadvideoinfoActivity.class);
					intent2.putExtra("videoinfo", selectvideo);
					startActivity(intent2);
				} catch (Exception e) {
					Log.d("path", "path==" + "系统错误");
					e.printStackTrace();
					return;
				}
			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled recording and any other non-OK result get different messages;
				// neither starts the info page.
				Toast.makeText(UploadvideoActivity.this, "你取消视频录制", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(UploadvideoActivity.this, "视频录制失败请重新录制", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, datal);
	}

	// 获取文件路径的方法
	public String getPath(Uri uri) throws Exception {
		// Reads the DATA column of the first cursor row; a null cursor, an empty result or a null
		// value all end in an exception that is logged and passed to the caller.
		String filePath = null;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
			if (filePath == null) {
				throw new Exception("no file path for " + uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception, also for a row without a file path, is rethrown so the caller can
			// fall back to the URI path.
			throw e;
		}
		return filePath;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate, or a recording finished after
		// re-creation would be saved under an empty file name.
		outState.putString("upfilename", upfilename);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 获取视频缩略图
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		// A frame thumbnail is made first and then cropped and scaled to width by height;
		// OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap.
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return bitmap;
	}
	/**
	 * 监听back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity instead of only closing this page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			startActivity(intent);
		}
		// false is returned for every key, including back, so none is reported as consumed.
		return false;
	}

}
