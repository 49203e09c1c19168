/*
 * Shows a growing list of video previews for one category, chosen by the name passed in the
 * launching intent. onCreate builds a main-thread Handler, and init then maps the name to a type
 * key, shows the empty view and requests page 1. searchVideo runs the HTTP request on a pool
 * thread, stores the JSON in videoListJS and posts a message code, and the handler turns that JSON
 * into preview views in resultListPan. The scroll view's touch listener requests the next page
 * when a drag reaches far enough down, then detaches itself until that page is handled, so one
 * drag loads at most one page.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.httpData;
import org.selbemex.view.RefreshableView;
import org.selbemex.view.userPre2View;
import org.selbemex.view.videoPre2View;
import org.json.JSONArray;
import org.json.JSONObject;

public class level2Activity extends Activity implements View.OnTouchListener{
	private LinearLayout resultListPan;
	private ScrollView mScrollView;
	/**
	 * Scroll offset at the last move event that did not start a page load; onTouch compares the
	 * current offset with it.
	 */
	private int scrollViewY=0;
	/**
	 * resoultView holds resultListPan; switchView swaps it or noResoultView into resultPlan.
	 */
	private View resoultView,noResoultView,buffingView;
	private ProgressBar progressBar;
	private LinearLayout resultPlan;
	private TextView titleName;
	private long totalCount;
	private Intent intent;
	private int pagesize = 20;
	/**
	 * totalPage comes from each response and is 0 until the first page arrives, so getNextPage
	 * requests nothing before then; currentpage is 1-based.
	 */
	private int totalPage,currentpage=1;
	/**
	 * Written on the pool thread and read by the handler only after the matching message arrives.
	 */
	private JSONObject videoListJS;
	private Handler mHandle;
	private String levelName;
	private String typeKey;
	private View backBtn;
	private RefreshableView refreshableView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level2_layout);
		intent = getIntent();
        // Runs on the main thread: what 4 builds video previews, 5 builds user previews, and 6 (a
        // null response) hides the progress bar; after a next page it puts the page number back
        // and lets the next swipe at the bottom ask for it again.
        mHandle = new Handler(){
    		@Override
    		public void handleMessage(Message msg){
    			if(msg.what == 4){
    				creatPreVideo();
    			}else if(msg.what == 6){
    				progressBar.setVisibility(View.GONE);
    				if(currentpage > 1){
    					currentpage--;
    					mScrollView.setOnTouchListener(level2Activity.this);
    				}
    			}else if(msg.what == 5){
    				creatPreUser();
    			}
    		}
        };
        init();
        
	}
	private void init(){
		mScrollView = (ScrollView) findViewById(R.id.videoPreSroll);
		backBtn = findViewById(R.id.titleBar);
		backBtn.setOnClickListener(clickBtn);
		resultPlan = (LinearLayout)findViewById(R.id.resultPlan);
		resoultView = getLayoutInflater().inflate(R.layout.searchresult_l, null);
		noResoultView = getLayoutInflater().inflate(R.layout.searchnoresult_l, null);
		buffingView = getLayoutInflater().inflate(R.layout.searchbuffing_l, null);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		resultListPan = (LinearLayout)resoultView.findViewById(R.id.resultBody);
		titleName = (TextView)findViewById(R.id.nameText);
		// The intent must carry a "name_key" string; it becomes the title and selects typeKey.
		levelName = intent.getStringExtra("name_key");
		setType(levelName);
		// Each of the eight names sets its own key; any other name leaves typeKey null, and
		// searchVideo's typeKey.equals then throws into its empty catch after the progress bar is
		// shown, so no request goes out.
		if(levelName.equals("广场舞")){
			typeKey = "1362";
		}else if(levelName.equals("街舞")){
			typeKey = "3402";
		}else if(levelName.equals("户外")){
			typeKey = "3950";
		}else if(levelName.equals("旅游")){
			typeKey = "462";
		}else if(levelName.equals("汽车")){
			typeKey = "402";
		}else if(levelName.equals("童趣")){
			typeKey = "3362";
		}else if(levelName.equals("游戏")){
			typeKey = "34";
		}else if(levelName.equals("瑜伽")){
			typeKey = "3410";
		}
		// The empty view stays up until the first page comes back; searchVideo shows the progress
		// bar over it.
		switchView(0);
		searchVideo("type",typeKey,pagesize,currentpage,"");
	}
	public void setType(String pageType){
		titleName.setText(pageType);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Paging needs the offset to have moved by 0 or 1 pixel since the last move and to exceed
		// list height minus view height; for a 3000 px list in an 800 px view, the offset must
		// reach at least 2201.
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			if(mScrollView.getScrollY() - scrollViewY < 2
					&& mScrollView.getScrollY() >= scrollViewY
					&& mScrollView.getScrollY() > resultListPan.getHeight() - mScrollView.getHeight()){
				getNextPage();
				// Detached so that later moves cannot request the same page again; creatPreVideo
				// or the failure branch reattaches it.
				mScrollView.setOnTouchListener(null);
			}else{
				scrollViewY = mScrollView.getScrollY();
			}
		}
		// Returning false leaves the scroll view to handle the gesture as usual.
		return false;
	}
	
	
	private void getNextPage(){
		// The number is raised before the request, and the failure branch lowers it again; on the
		// last page nothing is requested, and the listener that onTouch removed stays off.
		if(currentpage < totalPage){
			currentpage++;
			searchVideo("type",typeKey,pagesize,currentpage,"");
		}
		
	}
	
	
	private void searchVideo(String _type,String _key,int _pageSize,int _currentPage,String _sort){
		switchView(2);
		// Parameters are copied into locals so the anonymous Runnables can capture them.
		String sKey = _key;
		String sType = _type;
		int sPageSize = _pageSize;
		try{
			int sCurrentPage = _currentPage;
			String sSort = _sort;
			// Key "96" switches to the user-recommendation request, which takes no paging
			// arguments and answers with code 5 instead of 4; both paths post 6 on a null result.
			if(!typeKey.equals("96")){
				Runnable searchVideoRun = new Runnable(){
					@Override
					public void run(){
						videoListJS = httpData.getSearchInfo(sType, sKey, sPageSize, sCurrentPage, sSort);
						if(videoListJS!=null){
							Message msg = new Message();
							msg.what = 4;
							mHandle.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 6;
							mHandle.sendMessage(msg);					
						}
					}
				};
				ThreadPoolUtils.execute(searchVideoRun);
			}else{
				Runnable searchUserRun = new Runnable(){
					@Override
					public void run(){
						videoListJS = httpData.getUserRecommendInfo();
						if(videoListJS != null){
							Message msg = new Message();
							msg.what = 5;
							mHandle.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 6;
							mHandle.sendMessage(msg);						
						}
					}
				};
				ThreadPoolUtils.execute(searchUserRun);
			}
			
		}catch(Exception e){}
	}
	
	
	
	/**
	 * Expects body.resources plus totalCount and totalPage, and any missing key ends in the empty
	 * catch. Each resource becomes a videoPre2View appended below earlier pages, so a first page
	 * of 20 followed by page 2 shows 40 previews.
	 */
	private void creatPreVideo(){
		try{
			JSONObject _vListinfo = videoListJS.getJSONObject("body");
			JSONArray vJsList = _vListinfo.getJSONArray("resources");
			totalCount = _vListinfo.getLong("totalCount");
			totalPage = _vListinfo.getInt("totalPage");
			
			if(vJsList.length()>0){
				// Must run before the first preview is added, because switchView(1) only swaps
				// resoultView in while resultListPan is still empty.
				switchView(1);
				for(int i=0;i<vJsList.length();i++){
					videoPre2View preIcon = new videoPre2View(this);
					JSONObject _vInfo = vJsList.getJSONObject(i);
					preIcon.setInfo(_vInfo);
					resultListPan.addView(preIcon);
					preIcon.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							// The vid is read from the tapped view itself, so each item's listener
							// has the same body.
							videoPre2View _icon = (videoPre2View)v;
							String callID = _icon.getVid();
							openPlayerView(callID);
						}
					
					});
				}
			// Reattached only when the page had items; an empty page leaves paging off.
			mScrollView.setOnTouchListener(this);
			}
		}catch(Exception e){}
	}
	/**
	 * Here body is an array of users; no page counts are read and no touch listener is attached,
	 * so this list never pages.
	 */
	private void creatPreUser(){
		try{
			JSONArray uJsList = videoListJS.getJSONArray("body");
			if(uJsList.length()>0){
				switchView(1);
				for(int i=0;i<uJsList.length();i++){
					JSONObject iconInfo = uJsList.getJSONObject(i);
					userPre2View preIcon = new userPre2View(this);
					resultListPan.addView(preIcon);
					preIcon.setInfo(iconInfo);
				}
			}
		}catch(Exception e){}
	}
	private void openPlayerView(String _vid){
		Intent intent = new Intent(getApplication(),playerActivity.class);
		intent.putExtra("vid_key", _vid);
		startActivity(intent);
	}
	
	private void switchView(int _index){
		switch(_index){
		case 0:
			resultPlan.removeAllViews();
			resultPlan.addView(noResoultView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			progressBar.setVisibility(View.GONE);
			break;
		case 1:
			// Only the first page swaps resoultView in; later pages keep it in place and just hide
			// the progress bar.
			if(resultListPan.getChildCount()==0){
				resultPlan.removeAllViews();
				resultPlan.addView(resoultView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			}
			progressBar.setVisibility(View.GONE);
			break;
		case 2:
			progressBar.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	
	private View.OnClickListener clickBtn = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch(v.getId()){
			case R.id.titleBar:
				finish();
				break;
			}
		
		}
	};
	
	
	private void initRefView(){
		refreshableView = (RefreshableView)findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh(){
				refershPage();
			}
		},0);
	
	}
	/**
	 * Requests currentpage again through the same searchVideo path, and creatPreVideo appends
	 * whatever comes back.
	 */
	private void refershPage(){
		searchVideo("type",typeKey,pagesize,currentpage,"");
	}
}
