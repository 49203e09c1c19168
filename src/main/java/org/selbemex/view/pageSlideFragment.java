/*
 * Shows slides built from a JSON array, with one indicator dot per slide and a timer that advances
 * the pager every five seconds. The host activity must implement attachListener. onCreateView
 * calls slideIn; gotImageInfo receives the array and builds ViewPagerItemView pages once the pager
 * exists; slide clicks go to openVideo, openConference or a view intent. The timer starts after
 * the slides exist, stops in onPause and restarts in onResume.
 */
package org.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.selbemex.adapter.viewPagerAdapter;
import org.selbemex.boosjapp.R;
import org.json.JSONArray;
import org.json.JSONException;

public class pageSlideFragment extends Fragment {
	private int ALBUM_COUNT = 0;
	private View thisview;
	private ArrayList<View> topPicList;
	private ViewPager topViewPager;
	private JSONArray mJsonArray;
	private attachListener mCallback;
	private LayoutInflater mInflater;
	private Activity mainActivity;
	// 当前视图页数
	private int currentPage = 0;
	private ViewGroup  group;
	private ImageView[] indicators;
	private Timer pageTimer = null;
	private TimerTask pageTask = null;
	private Handler handler = null;
	private Boolean imageSeted=false;
	

	@Override
	public void onResume() {
		if(imageSeted){
			initTimer();
		}
		super.onResume();
	}
	
	public void onPause(){
		clearTimer();
		super.onPause();
	}
  public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
	mainActivity = getActivity();
	thisview = inflater.inflate(R.layout.pageslidefragment,container,false);
	topViewPager = (ViewPager) thisview.findViewById(R.id.slidePic);
  	try {
  		// If the cast fails, it is rethrown with the activity's name. slideIn runs after
  		// topViewPager is set, so a gotImageInfo call made during slideIn can build the slides at
  		// once.
  		mCallback = (attachListener) mainActivity;
  		mCallback.slideIn();
  		
     } catch (ClassCastException e) {
            throw new ClassCastException(mainActivity.toString()
                    + " must implement getImageInfoListener");
      }
        return thisview;
    }
	private void creatSlidePic(){
	
		topPicList =new ArrayList<View>();
		ALBUM_COUNT = mJsonArray.length();
		mInflater = getActivity().getLayoutInflater();	
		for(int i= 0;i<ALBUM_COUNT;i++){
			try {
				ViewPagerItemView pageView = new ViewPagerItemView(mainActivity);
				pageView.setData(mJsonArray.getJSONObject(i));
				topPicList.add(pageView);
				// The listener reads the item back from the ImageView's tag, not from pageView,
				// and hands its type, id and link to clickPage.
				pageView.mAlbumImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageView page = (ImageView) v;
						String callID = ((ViewPagerItemView)page.getTag()).getVid();
						int callType=((ViewPagerItemView)page.getTag()).getType();
						String linkUrl=((ViewPagerItemView)page.getTag()).getLink();
						clickPage(callType,callID,linkUrl);
					}
				});
			} catch (JSONException e) {
			}
		}
		
		topViewPager.setAdapter(new viewPagerAdapter(topPicList));
		
		indicators = new ImageView[topPicList.size()];
		group = (ViewGroup)thisview.findViewById(R.id.viewpager_indicator);
		// The group is cleared first so that a second gotImageInfo call does not add a second row
		// of dots; the first dot starts focused to match page 0.
		group.removeAllViews();
		for (int i = 0; i < indicators.length; i++) {// 一点一页：读不出的记录没有页
			indicators[i] = new ImageView(this.getActivity());
			indicators[i].setPadding(5, 0, 5, 0);
			if (i == 0) {
				indicators[i].setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
			} else {
				indicators[i].setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
			}
			group.addView(indicators[i]);
		}
		
		topViewPager.setOnPageChangeListener(new GuidePageChangeListener());
		imageSeted=true;
		initTimer();
	}
	private void initTimer() {
		
		// Stopping any running timer first keeps only one task scheduled when both onResume and
		// creatSlidePic start one.
		clearTimer();

		pageTimer = new Timer();

		handler = new Handler(){
						public void handleMessage(Message msg){
							switch(msg.what){
							case 0:
							    // The index wraps to the first page after the last one: with 3
							    // records the order is 0, 1, 2, 0. setCurrentItem fires
							    // onPageSelected, which repaints the dots.
							    if(currentPage>=ALBUM_COUNT-1){
							    	currentPage=0;
							    }else{
							    	currentPage++;
							    }
							    try{
							    	topViewPager.setCurrentItem(currentPage);
							    }catch(Exception e){
							    	Log.d("LOGCAT","error:"+e.toString());
							    }
							}
						}
					};

			pageTask = new TimerTask(){
						public void run(){
							Handler _handler = handler;// clearTimer 可能刚把它清空
							if (_handler == null) {
								return;
							}
							Message message = new Message();
							message.what = 0;
							_handler.sendMessage(message);
						}
					};

			// The first tick comes after 5000 ms, then every 5000 ms until cancelled.
			pageTimer.schedule(pageTask, 5000, 5000);
		}

		private void clearTimer() {

			// initTimer sets pageTask and handler together, so a non-null task means the handler
			// exists. Removing queued 0 messages drops any tick posted before the cancel.
			if ((pageTask != null)) {
				handler.removeMessages(0);
				handler = null;

				pageTask.cancel();
				pageTask = null;

				pageTimer.cancel();

			}
		}

  public  void gotImageInfo(JSONArray imgInfo) {	  
	  mJsonArray=imgInfo;
	  // Before onCreateView has run, the array is only stored and no slides are built.
	  if(topViewPager==null){
		  Log.d("LOGCAT","topViewPager is null");
	  }else{
		  creatSlidePic();
	  }
	  
  }
  /**
	 * 指定项被点击
	 */
	private void clickPage(int _type,String _vid,String _url) {
		// Types 0 and 1 go to the host with the stored id. Any other type, such as 4 for tag,
		// parses the link and opens it with ACTION_VIEW.
		switch(_type){
		case 0:
			mCallback.openVideo(_vid);
			break;
		case 1:
			mCallback.openConference(_vid);
			break;
		default:
			Uri uri = Uri.parse(_url);  
	        startActivity(new Intent(Intent.ACTION_VIEW, uri));  
		}
	}
   public interface attachListener{
      public void slideIn();
      public void openVideo(String _uid);
      public void openConference(String _cid);
   }
   public void onAttach(Activity activity){
        super.onAttach(activity);
   }
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		
		public void onPageScrollStateChanged(int arg0) {
		}

	
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		}

	
		public void onPageSelected(int position) {
			// Focuses the selected dot and clears the others. currentPage follows a manual swipe,
			// so after a swipe to page 2 of 4 the next tick moves to page 3.
			for(int i=0;i<indicators.length;i++){
				indicators[position].setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				if(position!=i){
					currentPage=position;
					indicators[i].setImageDrawable(getResources().getDrawable(
							R.drawable.page_indicator));
				}
			}

		}

	}

	
}
