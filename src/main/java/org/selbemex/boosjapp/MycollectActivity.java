package org.selbemex.boosjapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.bean.Videoinfo;
import org.selbemex.bean.VideosLooked;

/**
 * 我的收藏：同我的视频的分页列表，另有编辑模式，选中的收藏在服务器上删除后重新加载
 */
public class MycollectActivity extends MyVideoActivity {
	private TextView bianji;
	private LinearLayout all_de;
	private Button all;
	private boolean isbianji = true;
	private boolean isall = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bianji = (TextView) findViewById(R.id.bianji);
		all_de = (LinearLayout) findViewById(R.id.all_de);
		all = (Button) findViewById(R.id.all);
		all_de.setVisibility(View.GONE);
		bianji.setOnClickListener(btnlis);
		all.setOnClickListener(btnlis);
		findViewById(R.id.delete).setOnClickListener(btnlis);
	}

	@Override
	protected int layout() {
		return R.layout.mycollect;
	}

	@Override
	protected VideosLooked loadPage(int page) {
		return UserService.mycollect(page + "", pagesize + "", user.getHead());
	}

	@Override
	protected void openVideo(Videoinfo v) {
		if (isbianji) {
			super.openVideo(v);
		}
	}

	private View.OnClickListener btnlis = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bianji:
				isbianji = !isbianji;
				bianji.setText(isbianji ? "编辑" : "取消");
				all_de.setVisibility(isbianji ? View.GONE : View.VISIBLE);
				videoadapter.configCheckMap(false);
				videoadapter.hidedeiamge(isbianji);
				videoadapter.notifyDataSetChanged();
				break;
			case R.id.all:
				isall = !isall;
				all.setText(isall ? "全不选" : "全选");
				videoadapter.configCheckMap(isall);
				videoadapter.notifyDataSetChanged();
				break;
			case R.id.delete:
				final String ids = videoadapter.getchecked();
				if (Stringcommon.isblank(ids)) {
					Toast.makeText(MycollectActivity.this, "对不起，你没有任何要删除的视频", Toast.LENGTH_SHORT).show();
					break;
				}
				new Thread() {
					public void run() {
						if (UserService.delecollect(ids, user.getHead())) {
							requestPage(1);
						}
					}
				}.start();
				break;
			default:
				break;
			}
		}
	};
}
