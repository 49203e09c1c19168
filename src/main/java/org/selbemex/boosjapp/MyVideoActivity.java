package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.selbemex.Common.Commdata;
import org.selbemex.Service.UserService;
import org.selbemex.adapter.VideosAdapter;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.bean.VideosLooked;

/**
 * 我上传的视频：分页列表，滚到底加载下一页，点一项打开播放页
 */
public class MyVideoActivity extends Activity {
	protected ListView videos;
	protected LinearLayout nulldata;
	protected final List<Videoinfo> videolist = new ArrayList<Videoinfo>();
	protected VideosAdapter videoadapter;
	protected Userinfo user;
	protected int currentpage = 1;
	protected final int pagesize = 10;
	private int total = 0;
	private boolean finish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		user = ((Commdata) getApplication()).getUser_2();
		videos = (ListView) findViewById(R.id.videos);
		nulldata = (LinearLayout) findViewById(R.id.nulldata);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		videoadapter = new VideosAdapter(this, videolist, user, "");
		videos.setAdapter(videoadapter);
		videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openVideo(videolist.get(position));
			}
		});
		videos.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int first, int visible, int count) {
				if (finish && count > 0 && first + visible == count && videolist.size() < total) {
					requestPage(currentpage + 1);
				}
			}
		});
		requestPage(1);
	}

	protected int layout() {
		return R.layout.myvideo;
	}

	protected VideosLooked loadPage(int page) {
		return UserService.myvideo(page + "", pagesize + "", "all", user.getHead());
	}

	protected void openVideo(Videoinfo v) {
		Intent intent = new Intent(getApplication(), playerActivity.class);
		intent.putExtra("vid_key", v.getVideoid());
		startActivity(intent);
	}

	/** 第 1 页重新开始，其余页接在后面 */
	protected void requestPage(final int page) {
		finish = false;
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = page;
				msg.obj = loadPage(page);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			VideosLooked page = (VideosLooked) msg.obj;
			if (page != null) {
				if (msg.arg1 == 1) {
					videolist.clear();
				}
				currentpage = msg.arg1;
				total = Integer.parseInt(page.getTotalCount());
				videolist.addAll(page.getRecords());
				videoadapter.configCheckMap(false);
				videoadapter.notifyDataSetChanged();
			}
			nulldata.setVisibility(videolist.isEmpty() ? View.VISIBLE : View.GONE);
			finish = true;
		}
	};
}
