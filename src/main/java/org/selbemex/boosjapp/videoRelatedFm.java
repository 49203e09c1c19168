package org.selbemex.boosjapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.selbemex.view.videoPre2View;

/**
 * 相关视频页：每个视频一块，点开交给宿主 openVideo；列出的少于总数时显示“更多”，交给宿主 getMore。
 * 类型 1000 读 body.resources（播放页），6000 读 body.records（发布会）。
 */
public class videoRelatedFm extends Fragment {
	private attachListener mCallback;
	private View thisview;
	private LinearLayout resultBody;
	private Button moreBtn;
	private int _type = 1000;
	private JSONObject pending;
	private int pendingTotal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisview = inflater.inflate(R.layout.videorelated_l, container, false);
		resultBody = (LinearLayout) thisview.findViewById(R.id.resultBody);
		moreBtn = (Button) thisview.findViewById(R.id.moreBtn);
		moreBtn.setVisibility(View.GONE);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moreBtn.setVisibility(View.GONE);
				mCallback.getMore();
			}
		});
		if (pending != null) {
			gotListInfo(pending, pendingTotal);
		}
		return thisview;
	}

	public void setType(int _t) {
		_type = _t;
	}

	/** 接上一页视频；_total 为可列出的总数 */
	public void gotListInfo(JSONObject _info, int _total) {
		if (resultBody == null) {
			pending = _info;
			pendingTotal = _total;
			return;
		}
		pending = null;
		try {
			JSONArray list = _info.getJSONArray(_type == 1000 ? "resources" : "records");
			for (int i = 0; i < list.length(); i++) {
				videoPre2View preIcon = new videoPre2View(getActivity());
				preIcon.setType(_type);
				preIcon.setInfo(list.getJSONObject(i));
				preIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mCallback.openVideo(((videoPre2View) v).getVid());
					}
				});
				resultBody.addView(preIcon);
			}
		} catch (Exception e) {
		}
		moreBtn.setVisibility(resultBody.getChildCount() < _total ? View.VISIBLE : View.GONE);
	}

	public interface attachListener {
		public void openVideo(String _vid);

		public void getMore();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallback = (attachListener) activity;
	}
}
