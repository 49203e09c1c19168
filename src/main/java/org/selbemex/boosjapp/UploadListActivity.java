package org.selbemex.boosjapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.DBOService;
import org.selbemex.Common.Stringcommon;
import org.selbemex.adapter.ListItemClickHelp;
import org.selbemex.adapter.UploadAdapter;
import org.selbemex.asynctask.MyTask;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;

/**
 * 上传列表：Stringcommon.upvideos 中每个上传的状态与进度，每秒刷新；
 * 点状态图标暂停或继续（继续时从服务器已收到的位置续传；已上传完成的不再变化），点删除移除该上传
 */
public class UploadListActivity extends Activity implements ListItemClickHelp {
	private static final int REFRESH = 1000;
	private UploadAdapter adapter;
	private LinearLayout nulldata;
	private final Handler handler = new Handler();
	private final Runnable refresh = new Runnable() {
		public void run() {
			adapter.givedata(Stringcommon.upvideos);
			adapter.notifyDataSetChanged();
			nulldata.setVisibility(Stringcommon.upvideos.isEmpty() ? View.VISIBLE : View.GONE);
			handler.postDelayed(this, REFRESH);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_layout);
		nulldata = (LinearLayout) findViewById(R.id.nulldata);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new UploadAdapter(this, true, Stringcommon.upvideos, this);
		((ListView) findViewById(R.id.videos)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refresh);
	}

	@Override
	public void onClick(View item, View widget, int position, int id) {
		Videoinfo video = Stringcommon.upvideos.get(position);
		MyTask task = Stringcommon.ths.get(video.getVideoName());
		if (id == R.id.cell) {
			if (task != null) {
				task.cancel(true);
			}
			Stringcommon.ths.remove(video.getVideoName());
			Stringcommon.upvideos.remove(position);
			DBOService.delete(video.getVideoName());
		} else if (id != R.id.state || "1".equals(video.getIsok())) {
			return;
		} else if (Stringcommon.isNotblank(video.getUpstate())) {
			if (task != null) {
				task.cancel(true);
			}
			video.setUpstate("");
		} else {
			Userinfo user = ((Commdata) getApplication()).getUser_2();
			if (user == null) {
				return;
			}
			video.setUpstate("new");
			task = new MyTask();
			task.execute(new String[] { video.getVideoName(), video.getSize(), user.getHead(), video.getAddresspath(),
					position + "", video.getUpurl(), video.getToken(), user.getId(), user.getName() });
			Stringcommon.ths.put(video.getVideoName(), task);
		}
		refresh.run();
	}
}
