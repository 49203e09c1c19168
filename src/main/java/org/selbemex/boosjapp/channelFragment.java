/*
 * Channel page. Each category tile sends a fixed channel name to the host activity through
 * channelAct.openLevel2, and the live tile sends "livePage". onAttach casts the host to
 * channelAct, and it runs before onCreateView builds the view, so the click listener can rely on
 * mCallback being set. The live entry starts hidden and becomes visible only when
 * videoInfoU.liveShow equals "on".
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.selbemex.vUtils.videoInfoU;

/**
 * Page one     频道
 * 
 * 
 */
public class channelFragment extends Fragment {
	/**
	 * Host activity cast in onAttach. Every tile click goes through it.
	 */
	private channelAct mCallback;
	private Activity mainActivity;
	private Context context;
	private View thisview;
	private LinearLayout liveBtn;
	private ImageView channel_live;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainActivity = getActivity();
		this.context = mainActivity;
		thisview = inflater.inflate(R.layout.channel, container, false);
		init();
		return thisview;
	}
	/**
	 * 初始化控件
	 */
	private void init() {
		thisview.findViewById(R.id.channel_gcw).setOnClickListener(changePage);
		thisview.findViewById(R.id.channel_jw).setOnClickListener(changePage);
		thisview.findViewById(R.id.channel_hw).setOnClickListener(changePage);
		thisview.findViewById(R.id.channel_ly).setOnClickListener(changePage);
		thisview.findViewById(R.id.channel_qc).setOnClickListener(changePage);
		thisview.findViewById(R.id.channel_tq).setOnClickListener(changePage);
		thisview.findViewById(R.id.channel_yx).setOnClickListener(changePage);
		thisview.findViewById(R.id.channel_yj).setOnClickListener(changePage);
		liveBtn=(LinearLayout) thisview.findViewById(R.id.liveBtn); //直播入口
		// Hidden first, then showLive decides the final visibility from the shared setting.
		liveBtn.setVisibility(View.INVISIBLE);
		channel_live=(ImageView) thisview.findViewById(R.id.channel_live);
		channel_live.setOnClickListener(changePage);
		showLive();
	}
	
	//打开频道二级页面
	private View.OnClickListener changePage = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.channel_gcw:
				mCallback.openLevel2("广场舞");
				break;
			case R.id.channel_jw:
				mCallback.openLevel2("街舞");
				break;
			case R.id.channel_tq:
				mCallback.openLevel2("童趣");
				break;
			case R.id.channel_yx:
				mCallback.openLevel2("游戏");
				break;
			case R.id.channel_ly:
				mCallback.openLevel2("旅游");
				break;
			case R.id.channel_qc:
				mCallback.openLevel2("汽车");
				break;
			case R.id.channel_hw:
				mCallback.openLevel2("户外");
				break;
			case R.id.channel_yj:
				mCallback.openLevel2("瑜伽");
				break;
			case R.id.channel_live:
				mCallback.openLevel2("livePage");
				break;
			}
			
		}
	};
	
	/*
	 *直播点播设置显示
	 * */
	public void showLive(){
		// equals is called on liveShow itself, so a null setting would throw. INVISIBLE keeps the
		// entry's layout space, unlike GONE.
		if(videoInfoU.liveShow.equals("on")){
			liveBtn.setVisibility(View.VISIBLE);
		}else{  
			liveBtn.setVisibility(View.INVISIBLE);
		}
		
	}
	/**
	 * Container Activity must implement this interface
	 */
	public interface channelAct {
		/**
		 * flag is either a channel name or "livePage" for the live tile.
		 */
		public void openLevel2(String flag);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallback = (channelAct) activity;
		} catch (ClassCastException e) {
			// Rethrows with the host's name, so a host lacking the interface fails at attach time
			// rather than at the first click.
			throw new ClassCastException(activity.toString()+ " must implement getImageInfoListener");
		}
	}
	
}
