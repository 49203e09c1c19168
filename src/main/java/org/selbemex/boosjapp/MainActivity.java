/*
 * Hosts the app's three tab fragments (home, channel, user) inside R.id.mainBody and switches
 * between them by hiding all and then showing or adding one. Home listing, live list and update
 * info are each fetched on a pool thread; the worker stores its JSON in a field and posts message
 * 1, 2 or 3 to mhandler, which hands that field to gotPicInfo, gotLiveInfo or gotUpDateInfo on the
 * main thread. Fragments call back through the listener interfaces: homePageAdded captures the
 * home fragment's child manager, then slideIn paints placeholder data, starts the requests and
 * registers a connectivity receiver. One AlertDialog serves both the exit confirmation and the
 * update prompt, with alertCode choosing what its positive button does.
 */
package org.selbemex.boosjapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.util.ArrayList;

import org.selbemex.Common.Commdata;
import org.selbemex.bean.Userinfo;
import org.selbemex.math.sqlHelper;
import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.httpData;
import org.selbemex.net.imageLoader;
import org.selbemex.net.streamDownLoadManager;
import org.selbemex.vUtils.videoInfoU;
import org.selbemex.view.pageSlideFragment;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the fragments' callback interfaces, so the fragments reach this activity through them
 * rather than through the activity type.
 */
public class MainActivity extends FragmentActivity implements homeFragment.updataInfoListener,pageSlideFragment.attachListener,channelFragment.channelAct,userFragment.userAct{
    private Userinfo user;
	
	/**
	 * Set by homePageAdded; slideIn looks up the slider fragment through it, so slideIn needs
	 * homePageAdded to have run first.
	 */
	private FragmentManager homeFmChildFragmentManager;
    private FragmentManager fragmentManager;
    private TextView netInfo;
    private pageSlideFragment topSlide;
    private homeFragment homeFm;
    private channelFragment channelFm;
    private userFragment userFm;
    private View homebtn;
    private View channelbtn;
    private View userbtn;
    /**
     * Last tab chosen in setTabSelection, always 0, 1 or 3; onResume passes it to checkFragment.
     */
    private int pageIndex;
    private JSONObject homeInfoJS;
    private JSONObject liveInfoJS;
    private JSONObject upDateInfoJS;
    /**
     * Starts at 1 and nothing in this class changes it, so openLevel2("livePage") opens
     * playerLiveActivity.
     */
    private int liveType=1;
    private AlertDialog alertDialog;
    private String apkUrl;
    private RelativeLayout noNetAlert;
    private LinearLayout mainLp;
    private BroadcastReceiver ConnectionChangeReceiver;
    /**
     * Connectivity seen by the previous broadcast; starting at true means a first broadcast that
     * reports a connection does not trigger another fetch.
     */
    private Boolean netReady=true;
    private Context context;
    /**
     * Selects the positive-button action of the shared dialog: 0 quits the app, 1 opens apkUrl.
     */
    private int alertCode=0;
	/**
	 * Created in onCreate on the main thread; the worker runnables post to it, so onCreate must
	 * run before any fetch starts.
	 */
	private Handler mhandler;
	
	//_----------------------------------------------
	//私有常量
	private final String homeDefault="{\"body\":[{\"title\":\"推荐\",\"results\":[{\"summary\":\"\",\"id\":\"\",\"duration\":0,\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"duration\":0,\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"duration\":0,\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"duration\":0,\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"duration\":0,\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"duration\":0,\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"}],\"is_slider\":true,\"box_id\":0,\"cid\":0},{\"title\":\"公开课\",\"results\":[{\"summary\":\"\",\"id\":\"0\",\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"}],\"is_slider\":false,\"box_id\":0,\"cid\":0},{\"title\":\"分解教程\",\"results\":[{\"summary\":\"\",\"id\":\"0\",\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"}],\"is_slider\":false,\"box_id\":0,\"cid\":0},{\"title\":\"原创舞曲\",\"results\":[{\"summary\":\"\",\"id\":\"0\",\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"},{\"summary\":\"\",\"id\":\"0\",\"title\":\"\",\"total_pv\":0,\"subtitle\":\"\",\"user_id\":0,\"type\":\"video\",\"user\":{\"fansCount\":0,\"id\":0,\"imageUrl\":\"\",\"integral\":0,\"link\":\"\",\"name\":\"\",\"subjectCount\":0,\"support\":0,\"videoCount\":0,\"videoPlayTotal\":0,\"visited\":0},\"thumb\":\"\"}],\"is_slider\":false,\"box_id\":0,\"cid\":0}],\"code\":0,\"msg\":\"\"}";
	//_----------------------------------------------
	
	public void homePageAdded() {
		try{
			// With no home fragment yet, selecting tab 0 creates one; otherwise its child manager
			// is kept for slideIn. Any exception is swallowed.
			if(homeFm==null){setTabSelection(0);}else{homeFmChildFragmentManager=homeFm.getChildFragmentManager();}
		}catch(Exception e){
			
		}
		
	}

	public void goGetPicInfo() {
		// Re-issues the home, update and live requests, for example on a refresh request from a
		// fragment.
		askPicInfo();
	}

	public void slideIn() {
		Log.d("LOGCAT","slideIn");
		// Throws if homeFmChildFragmentManager is still null, that is, if homePageAdded has not
		// captured it.
		topSlide=(pageSlideFragment)homeFmChildFragmentManager.findFragmentById(R.id.topPicSlide);
		try {
			// Paints the homeDefault skeleton first so the list has layout before the network
			// answers; its sections are titled 推荐, 公开课, 分解教程 and 原创舞曲, none matching "首页滚动", so
			// the slider receives nothing from it while the list gets four empty sections.
			gotPicInfo(new JSONObject(homeDefault));
		} catch (Exception e) {
		}
		// The real request follows the placeholder; its reply replaces the skeleton through
		// gotPicInfo.
		askPicInfo();
		regNetReceiver();
	}
	
	public void openVideo(String _vid) {
		// The video id travels as the "vid_key" extra; playerActivity reads it from there.
		Intent intent = new Intent(getApplication(), playerActivity.class);
		//我们的数据是这样传送到下一个activity中去的，单独把该数据提取出来，就转变成了String了
		intent.putExtra("vid_key", _vid);
		startActivity(intent);
	}
	
	public void openConference(String _vid) {
		// Same pattern as openVideo, but the id goes under "pid_key" to playerPartyActivity.
		Intent intent = new Intent(getApplication(), playerPartyActivity.class);
		//我们的数据是这样传送到下一个activity中去的，单独把该数据提取出来，就转变成了String了
		intent.putExtra("pid_key", _vid);
		startActivity(intent);
	}
	
	//请求首页数据
	private void askPicInfo(){
		// The loading notice is shown both as a toast and in netInfo; it stays in netInfo until
		// another message replaces it.
		Toast.makeText(getApplicationContext(),"资源加载中，如长期无响应可尝试下拉刷新。", Toast.LENGTH_SHORT).show();
		netInfo.setText("资源加载中，如长期无响应可尝试下拉刷新。");
		Runnable homeInfoRunnable=new Runnable(){
			public void run(){
				// Runs on a pool thread and writes the shared field; message 1 makes the handler
				// read it on the main thread. A null reply posts nothing, so the loading text
				// simply remains.
				homeInfoJS=httpData.homeInfo();
				if(homeInfoJS!=null){
					Message msg=new Message();
					msg.what=1;
					mhandler.sendMessage(msg);
				}
			}
		};
		ThreadPoolUtils.execute(homeInfoRunnable);
		// The preference defaults to 1, so the update check runs unless "autoUpdata" has been
		// stored as 0.
		if(getSharedPreferences("SelbemexPlayerSetting", MODE_PRIVATE).getInt("autoUpdata", 1)!=0){//自动检查更新
			askUpDateInfo();
		}
		// The live list is requested on every call, regardless of the update setting.
		askLiveInfo();
	}
	
	private void askLiveInfo(){
		Runnable homeInfoRunnable=new Runnable(){
			public void run(){
				// Same hand-off as the home request, signalled with message 2.
				liveInfoJS=httpData.liveInfo();
				if(liveInfoJS!=null){
					Message msg=new Message();
					msg.what=2;
					mhandler.sendMessage(msg);
				}
			}
		};
		ThreadPoolUtils.execute(homeInfoRunnable);
	}
	
	private void askUpDateInfo(){
		Runnable homeInfoRunnable=new Runnable(){
			public void run(){
				// Same hand-off again, signalled with message 3.
				upDateInfoJS=httpData.getUpDateInfo();
				if(upDateInfoJS!=null){
					Message msg=new Message();
					msg.what=3;
					mhandler.sendMessage(msg);
				}
			}
		};
		ThreadPoolUtils.execute(homeInfoRunnable);
	}
	
	//动态加载图片内容
	public void gotPicInfo(JSONObject _info){
		// A null reply changes nothing on screen.
		if(_info!=null){
			try{
				JSONArray jsonArray=_info.getJSONArray("body");
				int listLength=jsonArray.length();
				try{
					int i=0;
					// Every section is scanned; each one titled "首页滚动" passes its "results" array
					// to the slider, so with two such sections the later one is applied last.
					while(i<listLength){
						if(jsonArray.getJSONObject(i).getString("title").equals("首页滚动")){
							//获取图片信息数组
		        			JSONArray infoListJson = jsonArray.getJSONObject(i).getJSONArray("results");
		        			//刷新滚动页
		        			if(topSlide!=null){topSlide.gotImageInfo(infoListJson);}
						}
						i++;
					}
				}catch(Exception e){
				}
				// Any reply with a "body" array hides the no-network overlay, including the
				// placeholder.
				noNetAlert.setVisibility(View.INVISIBLE);
				if(homeFm!=null){
					// The home fragment gets the whole array, slider section included.
					homeFm.getListInfo(jsonArray);
				}
			}catch(Exception e){
			}
		}
	}
	
	//获取直播链接	
	private void gotLiveInfo(JSONObject _info){
		try{
			if(_info!=null){
				JSONArray jsonArray=_info.getJSONArray("body");
				int listLength=jsonArray.length();
				// An empty body leaves the live state untouched, so liveShow keeps whatever
				// setLiveConfig stored.
				if(listLength>0){
					// liveShow is set to "on" and the channel fragment refreshed before the lists
					// are filled.
					videoInfoU.liveShow="on";
					if(channelFm!=null){channelFm.showLive();}
					// The four lists are rebuilt together so index i in each refers to the same
					// entry; with two entries each list holds two items.
					videoInfoU.liveJsons=new ArrayList<JSONObject>();
					videoInfoU.liveUrls=new ArrayList<String>();
					videoInfoU.liveImgUrls=new ArrayList<String>();
					videoInfoU.liveNames=new ArrayList<String>();
					for(int i=0;i<listLength;i++){
						videoInfoU.liveJsons.add(jsonArray.getJSONObject(i));
						// A missing "liveUrl", "imageUrl" or "title" throws, leaving the lists
						// partly filled and no live button, while liveShow is already "on".
						videoInfoU.liveUrls.add(jsonArray.getJSONObject(i).getString("liveUrl"));
						videoInfoU.liveImgUrls.add(jsonArray.getJSONObject(i).getString("imageUrl"));
						videoInfoU.liveNames.add(jsonArray.getJSONObject(i).getString("title"));
					}
					if(homeFm!=null){
						// Only the first entry, at index 0, gets a button on the home page.
						homeFm.creatLiveBtn(videoInfoU.liveNames.get(0), 0);
					}
				}
			}
		}catch(Exception e){
		}
	}
	
	private void gotUpDateInfo(JSONObject _info){
		if(_info!=null){
			try{
				// Expects body.android to carry vcode, vname, download and updatelog; any missing
				// key throws and no prompt appears.
				JSONObject _jo=_info.getJSONObject("body").getJSONObject("android");
				int vcode=_jo.getInt("vcode");
				String vname=_jo.getString("vname");
				apkUrl=_jo.getString("download");
				String upDateLog = _jo.getString("updatelog");
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// The prompt appears only for a strictly higher code: server 12 against installed
				// 11 prompts, 11 against 11 does not.
				if(vcode>pi.versionCode){
					String _msg = "检测到新版本 "+vname+"\n\n更新详情：\n"+upDateLog+"\n\n您要现在下载更新包吗？";
					// Set before showing so the positive button opens the download instead of
					// quitting.
					alertCode=1;
					showalert(_msg);
				}
			}catch(Exception e){
			}
		}
	}
	
	//打开设置页面
	public void openSetting() {
		Intent intent = new Intent(getApplication(), settingActivity.class);
		startActivity(intent);
	}

	public void openLevel2(String _type) {
		// "livePage" is handled apart; every other type opens level2Activity with the type as
		// "name_key".
		if (_type.equals("livePage")){
			Intent intent;
			if(liveType==0){
				intent = new Intent(getApplication(), liveActivity.class);
			}else{
				intent = new Intent(getApplication(), playerLiveActivity.class);
			}
			startActivity(intent);
		}else{
			Intent intent = new Intent(getApplication(), level2Activity.class);
			//我们的数据是这样传送到下一个activity中去的，单独把该数据提取出来，就转变成了String了
			intent.putExtra("name_key", _type);
			startActivity(intent);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("LOGCAT","main onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// The download manager's database is set up before anything can start a download or
		// quitApp can close it.
		streamDownLoadManager.initSqlManager(new sqlHelper(this));
		
		// Kept for gotUpDateInfo and setLiveConfig, which need a Context outside lifecycle
		// callbacks.
		context=this;
		
		Commdata app=(Commdata)getApplication();
		user=app.getUser_2();
		
		//内部线程刷新用
		mhandler = new Handler(){
            @Override  
            public void handleMessage(Message msg) {  
                // Each code maps to one reply field written by its worker; other codes are
                // ignored.
                switch(msg.what){  
                	case 1:gotPicInfo(homeInfoJS);break;
                	case 2:gotLiveInfo(liveInfoJS);break;
                	case 3:gotUpDateInfo(upDateInfoJS);break;
                }  
                super.handleMessage(msg);  
            }  
        };
		
		// Must be set before setTabSelection runs at the end of onCreate.
		fragmentManager = getSupportFragmentManager();
		// initViews creates alertDialog, so the buttons below can only be set after it.
		initViews();
		//为页面控制按钮添加监听事件
		homebtn.setOnClickListener(changePage);
		channelbtn.setOnClickListener(changePage);
		userbtn.setOnClickListener(changePage);
		
		// Both buttons share one listener, which tells them apart by the which argument.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", alertListener);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", alertListener);
		
		Runnable LocalIpRunnable=new Runnable(){
			public void run(){
				// Fire-and-forget on a pool thread; nothing here reads the result.
				httpData.getLocalIp();
			}
		};
		ThreadPoolUtils.execute(LocalIpRunnable);
		// The listener removes itself after the first delivery, so setLiveConfig runs at most once
		// per registration.
		OnlineConfigAgent.getInstance().setOnlineConfigListener(UmengConfigureListener);
		
		// On first launch this creates homeFm and adds it to mainBody.
		setTabSelection(0);
	}
	
	//ONLINECONFIG的回调
	UmengOnlineConfigureListener UmengConfigureListener=new UmengOnlineConfigureListener(){
		@Override
        public void onDataReceived(JSONObject data) {
			setLiveConfig();
			// Detaching here keeps later config deliveries from overwriting the live fields again.
			OnlineConfigAgent.getInstance().removeOnlineConfigListener();
        }
	};
    
	private void setLiveConfig(){
		// Writes the same liveShow that gotLiveInfo sets, so whichever runs last wins: a non-empty
		// live list sets "on", and a later config reply replaces it.
		videoInfoU.liveShow=OnlineConfigAgent.getInstance().getConfigParams(context, "liveShow");
		videoInfoU.liveWeb=OnlineConfigAgent.getInstance().getConfigParams(context, "liveUrl");
		videoInfoU.liveName=OnlineConfigAgent.getInstance().getConfigParams(context, "liveName");
		if(channelFm!=null){channelFm.showLive();}
	}
	
	private void regNetReceiver(){
		ConnectionChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Connected means Wi-Fi or mobile is CONNECTED; any other network type counts as
				// offline here.
				boolean success=false;
				ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null){
					if(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED){
						success=true;
					}
				}
				if(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null){
					if(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED){
						success=true;
					}
				}
				if(!success){
					Toast.makeText(context, "当前无网络，请检查网络设置。", Toast.LENGTH_LONG).show();
					netInfo.setText("当前无网络，请检查网络设置。");
				}else{
					// Refetches only on a change from offline to online; two connected broadcasts
					// in a row trigger nothing.
					if(!netReady){
						askPicInfo();
					}
				}
				// Stored after the check so the next broadcast compares against this one.
				netReady=success;
			}
		};
		IntentFilter filter = new IntentFilter();
		// Connectivity broadcasts are sticky, so registering usually delivers the current state at
		// once.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(ConnectionChangeReceiver, filter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("LOGCAT","main onPause");
		try{
			// Analytics calls are wrapped so a failure there cannot break pausing.
			MobclickAgent.onPageEnd("MainActivity");
			MobclickAgent.onPause(this); 
		}catch(Exception e){
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		Log.d("LOGCAT","main onResume");
		// Pairs with onPageEnd in onPause so the analytics page time covers the visible span.
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
		try{
			// Re-adds the current tab's fragment only if its field is null; exceptions are
			// swallowed.
			checkFragment(pageIndex);
		}catch(Exception e){
			
		}
	}
	
	private void checkFragment(int _pageIndex) {
		// The transaction is committed only when a fragment is added; otherwise it is dropped.
		// Index 2 matches no case.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (_pageIndex) {
		case 0:
			if (homeFm == null) {
				// 如果homeFm为空，则创建一个并添加到界面上
				homeFm = new homeFragment();
				transaction.add(R.id.mainBody, homeFm);
				transaction.commit();
			}
			break;
		case 1:
			if (channelFm == null) {
				// 如果channelFm为空，则创建一个并添加到界面上
				channelFm = new channelFragment();
				transaction.add(R.id.mainBody, channelFm);
				transaction.commit();
			}
			break;
		case 3:
			if (userFm == null) {
				// 如果userFm为空，则创建一个并添加到界面上
				userFm = new userFragment();
				transaction.add(R.id.mainBody, userFm);
				transaction.commit();
			}
			break;
		}
	}
	
	/**
	 * 初始化组件
	 */
	private void initViews() {
		netInfo=(TextView)findViewById(R.id.netInfo);
		mainLp=(LinearLayout)findViewById(R.id.mainLayout);
		homebtn = findViewById(R.id.homeBtn);
		channelbtn=findViewById(R.id.channelBtn);
		userbtn = findViewById(R.id.userBtn);
		
		// One dialog is built once and reused for every prompt; its buttons are attached in
		// onCreate.
		alertDialog=new AlertDialog.Builder(this).create();
		noNetAlert=(RelativeLayout)findViewById(R.id.noNetAlert);
	}
	
	View.OnClickListener changePage = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) {  
            // Buttons map to indices 0, 1 and 3; no button uses 2.
            switch (v.getId()) {  
            	case R.id.homeBtn:  
		            setTabSelection(0);  
		            break;  
		        case R.id.channelBtn:  
		            setTabSelection(1);  
		            break;  
		        case R.id.userBtn:  
		            setTabSelection(3);  
		            break;
            }
        }
	};
	 
	/** 
	* 切换显示的页面 
	*  
	* @param index 
	* 每个页签对应下标。0表示首页，1表示频道，3表示用户。 
	*/  
	private void setTabSelection(int index) {  
		//record pageInfo
		pageIndex=index;
		// 开启一个Fragment事务  
		FragmentTransaction transaction = fragmentManager.beginTransaction();  
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况  
		hideFragments(transaction);  
		// A fragment is added on its first visit and only shown afterwards, so the same instance
		// and its state are kept.
		switch (index) {
		case 0:  
		    if (homeFm == null) {  
		    // 如果homeFm为空，则创建一个并添加到界面上  
		        homeFm = new homeFragment();  
		        transaction.add(R.id.mainBody, homeFm);
		    } else {  
		    // 如果homeFm不为空，则直接将它显示出来  
		        transaction.show(homeFm);  
		    }  
		    break;  
		case 1:  
		    if (channelFm == null) {
		    // 如果channelFm为空，则创建一个并添加到界面上  
		    	channelFm = new channelFragment();  
		        transaction.add(R.id.mainBody, channelFm);  
		    } else {  
		    // 如果channelFm不为空，则直接将它显示出来  
		        transaction.show(channelFm);  
		    }  
		    break;  
		case 3:  
		    if (userFm == null) {  
		    // 如果userFm为空，则创建一个并添加到界面上  
		    	userFm = new userFragment();  
		        transaction.add(R.id.mainBody, userFm);  
		    } else {  
		    // 如果userFm不为空，则直接将它显示出来  
		        transaction.show(userFm);  
		    }  
		    break;  
		}  
		// One commit applies the hides and the show or add together.
		transaction.commit();  
	}  
	   
	/** 
	* 将所有的Fragment都置为隐藏状态。 
	*  
	* @param transaction 
	* 用于对Fragment执行操作的事务 
	*/  
	private void hideFragments(FragmentTransaction transaction) {  
	    if (homeFm != null) {  
	    	transaction.hide(homeFm);  
	    }  
	    if (channelFm != null) {  
	    	transaction.hide(channelFm);  
	    }  
	    if (userFm != null) {  
	    	transaction.hide(userFm);  
	    }  
	}  
	
	private void showalert(String msg){
		// Only the text changes; callers must set alertCode before calling so the buttons act
		// correctly.
		alertDialog.setMessage(msg);
		alertDialog.show();
	}
	private void quitApp(){
		// Downloads stop before their database closes; the image cache is then cleared and the
		// process ends.
		streamDownLoadManager.stopAllDown();
		streamDownLoadManager.closeDB();
		alertDialog.hide();
		imageLoader.clearCache();
		System.exit(0);
	}
	private void hidealert(){
		// Hiding keeps the dialog for reuse by the next prompt.
		alertDialog.hide();
	}
	
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
        // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mian, menu);  
	    return true;  
	}  
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
		// True when this activity handled the item; anything unmatched goes to the superclass.
		boolean returnBool=false;
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			openSetting();
			returnBool=true;
		}else if (id == R.id.action_search) {
			startActivity(new Intent(getApplication(), searchActivity.class));
			returnBool=true;
		}else if (id == R.id.action_searchvideo) {
			startActivity(new Intent(getApplication(), SearchVideoActivity.class));
			returnBool=true;
		}else if (id == R.id.action_fabuhui) {
			// Starts the search with an empty "stext" extra.
			startActivity(new Intent(getApplication(), SeleFabuhuiActivity.class).putExtra("stext", ""));
			returnBool=true;
		}else if (id == R.id.action_upload) {
			startActivity(new Intent(getApplication(), UploadvideoActivity.class));
			returnBool=true;
		}else{
			returnBool=super.onOptionsItemSelected(item);
		}
	    return returnBool;  
	}
	
	@Override
	protected void onDestroy() {
		Log.d("LOGCAT","main onDestroy");
		super.onDestroy();
		// Releases the receiver registered by regNetReceiver, then ends the process.
		unregisterReceiver(ConnectionChangeReceiver);
		System.exit(0);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retruntml=false;
		// Back is always consumed and shows the exit prompt; other keys return false without
		// reaching the superclass.
		if( keyCode == KeyEvent.KEYCODE_BACK){
			// Only the wording depends on active downloads; alertCode is 0 either way, so
			// confirming quits.
			if(streamDownLoadManager.isDownLoading()){
				alertCode=0;
				showalert("退出将停止所有下载，您回来时可以在下载列表中再次开启，您确定要退出吗？");
			}else{
				alertCode=0;
				showalert("您确定要退出吗？");
			}
			retruntml=true;
		}
		return retruntml;
	}
	
	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which){ 
				case AlertDialog.BUTTON_POSITIVE:// “确定”按钮：退出程序或下载更新包
					// 0 quits through quitApp; 1 opens apkUrl with ACTION_VIEW, leaving the
					// download to whatever app handles the link.
					if(alertCode==0){
						quitApp();
					}else if(alertCode==1){
						Uri uri = Uri.parse(apkUrl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri); 
						startActivity(it);
					}
					break; 
				case AlertDialog.BUTTON_NEGATIVE:// “取消”第二个按钮取消对话框
					// Cancel only hides the dialog; alertCode stays as it was until the next
					// prompt sets it.
					hidealert();
					break; 
				default: 
					break; 
			} 
		}
	};
}
