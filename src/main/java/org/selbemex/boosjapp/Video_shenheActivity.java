/*
 * Shows a paged list of videos fetched with the current user's head value and lets the user pick
 * some to add to the item named by the "fid" intent extra. onCreate reads the user and fid, then
 * requestSubmit loads the first page on a worker thread. The handler then works on the main
 * thread: message 0 builds the list, 1 appends a page loaded by scrolling, 2 closes the screen
 * after the add call, and 3 rolls back a failed page load. The scroll listener and the handler
 * share currentpage, totalpage, videolook and the finish flag. Leaving through the back controls
 * or the confirm dialog broadcasts a "baoming" action whose "data" extra holds the number of
 * chosen videos, or "0" when leaving without adding.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.adapter.Video_shenhesAdapter;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.bean.VideosLooked;

/**
 * 选择视频添加到发布会页面
 * 
 * */
public class Video_shenheActivity extends Activity{
	private List<Videoinfo> videolist;
	private List<Videoinfo> addvideos;
	private VideosLooked videolook;
	private AlertDialog alertDialog;
	private Video_shenhesAdapter videoadapter;
	private ProgressDialog pd;
	private Context context;
	private Userinfo user;
	private LinearLayout backBtn,all_add,nulldata;
	private Button cecll,add;
	private ListView videos;
	private String headstr="",fid,checkeditemids;
	/**
	 * One-based page number. The scroll listener increments it before a page load starts, and
	 * handler case 3 decrements it again if that load returns null.
	 */
	private int currentpage = 1;
	private int pagesize = 10;
	/**
	 * Stays 0 until a response carries a non-blank total. While it is 0 or 1, the scroll listener
	 * never loads more pages.
	 */
	private int totalpage = 0;
	/**
	 * Loading row that is attached below the list while a further page is being fetched.
	 */
	private View footer;
	/**
	 * True when no page load is in flight. The scroll listener sets it to false, and handler cases
	 * 1 and 3 set it back, so only one extra page loads at a time.
	 */
	private boolean finish = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_shenhe);
		this.context = Video_shenheActivity.this;
		init();
			Commdata app = (Commdata) getApplication();
			user = app.getUser_2();
			headstr = user.getHead();
			fid = getIntent().getStringExtra("fid").toString();
			requestSubmit(currentpage + "", pagesize + "");
			
	}

	/**
	 * 
	 * 初始化控件
	 */
	private void init() {
		videos = (ListView) findViewById(R.id.videos);
		nulldata = (LinearLayout) findViewById(R.id.nulldata);
		backBtn = (LinearLayout)findViewById(R.id.backBtn);
		cecll = (Button)findViewById(R.id.cecll);
		add = (Button)findViewById(R.id.add);
		
		all_add = (LinearLayout) findViewById(R.id.all_add);
		backBtn.setOnClickListener(btnlis);
		cecll.setOnClickListener(btnlis);
		add.setOnClickListener(btnlis);
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",this.alertListener);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",this.alertListener);
		footer = View.inflate(this, R.layout.footmore, null);
		
		// ProgressDialog.show already displays the non-cancelable dialog. It stays up until
		// handler case 0 dismisses it.
		pd = ProgressDialog.show(this, "", "loading...", true, false);
		pd.show();
	}

	/**
	 * 按钮监听事件
	 */
	private View.OnClickListener btnlis = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent ;
			switch (v.getId()) {
			case R.id.backBtn:
				intent = new Intent();
				intent.setAction("baoming");
				intent.putExtra("data","0");
				context.sendBroadcast(intent);
				finish();
				break;
			case R.id.cecll:
				intent = new Intent();
				intent.setAction("baoming");
				intent.putExtra("data","0");
				context.sendBroadcast(intent);
				finish();
				break;
			case R.id.add:
				// A blank string from the adapter's getchecked counts as nothing selected, so the
				// confirm dialog is not shown.
				checkeditemids = videoadapter.getchecked();
				if(Stringcommon.isblank(checkeditemids)){
					Toast.makeText(context, "对不起，您没有任何要添加的视频", Toast.LENGTH_SHORT).show();
					break;
				}else{
					showalert("确定将选中的视频添加到发布会吗?");
					break;
				}
			}
		}
	};
	/**
	 * 请求视频列表
	 */
	private void requestSubmit(String pageNumber, String pageCount) {
			new Thread() {
				public void run() {
					// The result goes into the shared videolook field, and the handler reads it
					// from that field rather than from message.obj.
					videolook = UserService.addVideoByfbh(currentpage+"", pagesize+"",user.getHead());
					Message message = new Message();
					message.what = 0;
					message.obj = videolook;
					handler.sendMessage(message);
				}
			}.start();
	}
	/**
	 * 用线程间通信
	 * 更新界面
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				if (videolook != null) {
					videolist = videolook.getRecords();
					if(videolist.size()!=0){
						nulldata.setVisibility(View.GONE);
						all_add.setVisibility(View.VISIBLE);
						// A blank total leaves totalpage at its earlier value, 0 on the first
						// load, which disables paging.
						if(Stringcommon.isNotblank(videolook.getTotalPage())){
							totalpage = Integer.parseInt(videolook.getTotalPage());
						}
						videoadapter = new Video_shenhesAdapter(context,videolist,user,"look");
						// The footer is added and then removed around setAdapter. This makes the
						// ListView wrap the adapter so the footer can be added again while paging,
						// because on older Android versions footers could not be added after
						// setAdapter otherwise.
						videos.addFooterView(footer);
						videos.setAdapter(videoadapter);
						videos.removeFooterView(footer);
						videos.setOnScrollListener(new MyOnScrollListener());
						if(videolook.getRecords().size() != 0){
							videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
									Videoinfo bean = (Videoinfo)videos.getItemAtPosition(arg2);
									// The loading footer row has no data item, so
									// getItemAtPosition returns null for it.
									if (bean == null) {
										return;// 加载条
									}
									Intent intent = new Intent(getApplication(),playerActivity.class);
									intent.putExtra("vid_key", bean.getVideoid());
									// The progress text has its percent sign removed before it is
									// passed on, so "35%" becomes "35".
									intent.putExtra("v_pre", bean.getJindu().replaceAll("%", ""));
									startActivity(intent);
								}
							});
						}
					}else{
						all_add.setVisibility(View.GONE);
						nulldata.setVisibility(View.VISIBLE);
					}
				}else{
					nulldata.setVisibility(View.VISIBLE);
					all_add.setVisibility(View.GONE);
				}
				
				break;
			case 1:
				// The new page's records are appended to videolist, the list given to the adapter
				// in case 0, and then the adapter is told to redraw.
				addvideos = videolook.getRecords();
				for (int i = 0; i < addvideos.size(); i++) {
					Videoinfo v = addvideos.get(i);
					videolist.add(v);
				}
				videoadapter.notifyDataSetChanged();
				finish = true;
				if (videos.getFooterViewsCount() > 0) 
					videos.removeFooterView(footer);
				break;
			// Sent by addvideo once the add call returns.
			case 2:
				finish();
				break;
			// The next page did not come: the same page is asked for again on the next scroll.
			case 3:
				currentpage--;
				finish = true;
				videos.removeFooterView(footer);
				break;
			}
		}
	};
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// h is one past the last visible row, so it equals totalItemCount when the bottom is
			// on screen. For example, first row 5 with 6 rows visible gives 11, which matches 11
			// items.
			int h = firstVisibleItem + visibleItemCount;
			int t = currentpage + 1;
			// For example, with currentpage 1 and totalpage 3, t is 2, so page 2 loads. When
			// currentpage reaches 3, t is 4 and paging stops.
			if (h == totalItemCount&& t <= totalpage && finish&&totalpage>1) {
				finish = false;
				// The page number is incremented before the thread starts, because the thread
				// reads the field rather than a copy.
				currentpage++;
				videos.addFooterView(footer);
				new Thread() {
					public void run() {
						videolook = UserService.addVideoByfbh(currentpage+"", pagesize+"",user.getHead());
						// A null response goes to case 3, which undoes the page increment and
						// re-enables loading.
						if (videolook != null) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = videolook;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(3);
						}
					}
				}.start();
			}
		}
	}
	private void showalert(String alertstring){
		alertDialog.setMessage(alertstring);
		alertDialog.show();
	}
	private void hidealert(){
		alertDialog.hide();
	}
	/**
	 * Runs the add request off the main thread and then posts message 2 so the handler can close
	 * the screen.
	 */
	private void addvideo(final ArrayList<String> ids){
		new Thread() {
			public void run() {
				UserService.addfbhvideo(fid,ids,user.getHead());
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}.start();
	}
	
	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				ArrayList<String> ids = new ArrayList<String>();
				Map<Integer,Boolean> checkm = videoadapter.getCheckMap();
				int totalc = videoadapter.getCount();
				for(int i = 0;i<totalc;i++){
					int index = i-(totalc-videoadapter.getCount());
					// Positions that were never toggled have no map entry. Unboxing a null entry
					// would throw NullPointerException, so the null check comes first.
					if(checkm.get(i) != null){
						if(checkm.get(i) == true){
							Videoinfo bean = (Videoinfo)videoadapter.getItem(index);
							ids.add(bean.getVideoid());
						}
					}
				}
				// The add request runs only when at least one video is checked. The broadcast and
				// finish below still happen, with the count as "data", so 0 is reported when
				// nothing was checked.
				if(ids.size() > 0){
					addvideo(ids);
				}
				Intent intent = new Intent();
				intent.putExtra("data",""+ids.size());
				intent.setAction("baoming");
				context.sendBroadcast(intent);
				// Finishes right away without waiting for the add thread, which keeps running and
				// later posts message 2.
				Video_shenheActivity.this.finish();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				hidealert();
				break;
			default:
				break;
			}
		}
	};
	// 监听返回键，通知并关闭当前页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here by broadcasting "0" and returning true, so the default back
		// handling is skipped. Every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("data","0");
			intent.setAction("baoming");
			context.sendBroadcast(intent);
			Video_shenheActivity.this.finish();
			return true;
		}
		return false;
	}
}
