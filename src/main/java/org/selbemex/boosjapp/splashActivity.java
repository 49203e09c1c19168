/*
 * Entry activity that sets up database-backed data, screen scale factors and device info, starts a
 * server config load when mobile or wifi is connected, and fetches ad info in the background. On
 * first run (cameBefore is 0) it shows a swipeable three-image guide whose last image enters the
 * app. Otherwise it shows the built-in splash for 500 ms, or a stored ad image with a skip
 * countdown. Worker threads pass results to the main thread through mhandler (ad display, ad
 * parsing) and handler (storing the logged-in user). Every path ends in nowEnter, which starts
 * login from the stored credentials, opens MainActivity and finishes.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.DBOService;
import org.selbemex.Common.DBOpenHelper;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.bean.Userinfo;
import org.selbemex.config.deviceInfo;
import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.httpData;
import org.selbemex.net.imageLoader;
import org.selbemex.net.streamDownLoadManager;
import org.selbemex.net.wildLogin;
import org.selbemex.values.dimens;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用入口页面
 * 包括：用户登录、检测当前设备信息、检测网络可用信息、记录并更新应用配置、应用开场动画、滑屏引导图（开场记录）
 *
 */
public class splashActivity extends Activity implements View.OnTouchListener{
	
	/**上下文*/
	private Context context;
	/**开场广告跳过倒计时：跳过点击钮*/
	private Button skipBtn;
	/**开场广告跳过倒计时：数值*/
	private int skipCount = 3;
	/**
	 * Reposts itself every second until skipCount reaches 0.
	 */
	private Runnable enterRunnable;
	/**开场广告跳过倒计时：句柄对象*/
	private Handler splashHandler;
	/**启动按钮*/
	private ImageButton sBtn;
	/**应用首次启动引导页：引导图容器*/
	private ViewFlipper viewFlipper;
	/**应用配置（含首次启动标志）*/
	private SharedPreferences settings;
	/**
	 * Editor over "SelbemexPlayerSetting", shared by onCreate and getAdInfo.
	 */
	private SharedPreferences.Editor editor;
	/**图片处理句柄*/
	private Handler mhandler;
	/**开场广告图资源*/
	private Bitmap imageBitmap;
	/**开场广告名称*/
	private String adName;
	/**开场广告链接*/
	private String adUrl;
	/**开场广告更新时间戳*/
	private long adTime;
	/**手指触屏坐标参数*/
	private float touchDownX, touchUpX;
	/**
	 * Receives message 0 from the login thread started in nowEnter.
	 */
	private Handler handler;
	/**
	 * Written on the login thread and read on the main thread when handler gets message 0.
	 */
	private Userinfo user;
	/**
	 * Set on a pool thread in getAd and parsed on the main thread after message 18.
	 */
	private JSONObject adInfoJS;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);

		context = this;
		//初始化sql数据状态库
		DBOService.initdata(new DBOpenHelper(context));
		Stringcommon.upvideos = DBOService.getData("2");
		//广告图消息处理
		mhandler = new Handler(){
			@Override
			  public void handleMessage(android.os.Message msg) {
				switch(msg.what) { 
				case 1://广告图已加载，将其呈现
					ImageView welcomeImage = new ImageView(context);
					welcomeImage.setImageBitmap(imageBitmap);
					welcomeImage.setScaleType(ImageView.ScaleType.FIT_XY);
					RelativeLayout lp = (RelativeLayout)findViewById(R.id.mainBody);
					lp.addView(welcomeImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					lp.setOnClickListener(btnClick);
					skipBtn.bringToFront();
					//创建计时器
					splashHandler = new Handler();
					enterRunnable = new Runnable() {
						@Override
						public void run() {
							// Example: starting from 3, the button shows "跳过 2" after 1 s and "跳过
							// 1" after 2 s, and at 3 s the count reaches 0 and nowEnter runs.
							skipCount--;
							skipBtn.setText("跳过 "+skipCount);
							if(skipCount==0){
								nowEnter();
							}else{
								splashHandler.postDelayed(enterRunnable, 1000);
							}
						}
					};
					splashHandler.postDelayed(enterRunnable, 1000);
					break;
				case 18:
					getAdInfo();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		DisplayMetrics dm = getResources().getDisplayMetrics();
		//取得当前手机像素尺寸并初始化当前参数
		dimens.curWidth = dm.widthPixels;
		dimens.curHeight = dm.heightPixels;
		double _w = dimens.curWidth;
		double _h = dimens.curHeight;
		// Scale factors against a 640×960 base; a 1080×1920 screen gives appScale 1.6875 and
		// appScaleH 2.0.
		dimens.appScale = _w / 640;//比例
		dimens.appScaleH = _h / 960;
        sBtn = (ImageButton)findViewById(R.id.startBtn);
        sBtn.setVisibility(View.GONE);
        skipBtn = (Button)findViewById(R.id.skipBtn);
        //获取版本信息
        try {
			int  _sdkVer  = android.os.Build.VERSION.SDK_INT;
			deviceInfo.setSdkVer(_sdkVer);
			deviceInfo.setPhoneModel(android.os.Build.MODEL);
			Log.d("LOGCAT","手机型号:"+ android.os.Build.MODEL);
			Log.d("LOGCAT","版本号:"+ _sdkVer);
			Log.d("LOGCAT","系统版本号:"+ android.os.Build.VERSION.RELEASE + "  " + android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
		}
        checkPath();
        /**联网状态检测*/
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		Boolean wifiOn = false;
		Boolean mobileOn =false;
		// The state is compared by its enum name.
		if(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null){
			if(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState().toString().equals("CONNECTED"))
				mobileOn=true;
		}
		if(conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null){
			if(conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState().toString().equals("CONNECTED"))
				wifiOn=true;
		}
		// Only the config load depends on connectivity; getAd below runs either way and simply
		// posts nothing when no ad info comes back.
		if(wifiOn||mobileOn){
			//加载服务器配置信息
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					httpData.configInfo();
				}
			});
		}else{
			Toast.makeText(getApplicationContext(),"当前无网络，无法加载资源。", Toast.LENGTH_SHORT).show();
		}
		// getAd starts before settings and editor are assigned. This is safe because message 18 is
		// handled on the main thread only after onCreate returns, by which time getAdInfo can use
		// the editor.
		getAd();
		settings = getSharedPreferences("SelbemexPlayerSetting", MODE_PRIVATE);
		editor = settings.edit();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					if (user != null) {
						Commdata app = (Commdata) getApplication();
						app.setUser(user);//设置当前用户状态
					}
					break;
				default:
					break;
				}
			}

		};
		// The flag is committed at once, so the guide shows only on the very first launch even if
		// the user leaves it midway.
		if(settings.getInt("cameBefore", 0)==0){//flg=0，记录flg=1，首次运行app则播放引导图
			skipBtn.setVisibility(View.GONE);
			editor.putInt("cameBefore", 1);
			editor.commit();
			viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
			int[] imgs = new int[]{
					R.drawable.start1, R.drawable.start2, R.drawable.start3};
			for(int i=0;i<imgs.length;i++){
				ImageView iv= new ImageView(this);
				// imageBitmap is overwritten for each image; after the loop it holds the last
				// guide image.
				imageBitmap = imageLoader.returnBitMapLib(this, imgs[i], dimens.curWidth, dimens.curHeight);
				iv.setImageBitmap(imageBitmap);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// Only a tap on the last image enters the app; the earlier images change through
				// swipes handled in onTouch.
				if(i==imgs.length-1){
					iv.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							nowEnter();
						}
					});
				}
				viewFlipper.addView(iv,new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
			}
			viewFlipper.setOnTouchListener(this); 
		}else{
			adName = settings.getString("adName", "");
			adUrl = settings.getString("adUrl", "");
			adTime = settings.getLong("adTime", 0);
			long currentTime = System.currentTimeMillis();
			// The built-in splash is used when no ad is stored, or when the current time has not
			// passed the stored adTime.
			if(adName.equals("")||(currentTime<=adTime)){
				ImageView welcomeImage = new ImageView(this);
				welcomeImage.setImageResource(R.drawable.start1_2);
				welcomeImage.setScaleType(ImageView.ScaleType.FIT_XY);
				RelativeLayout lp = (RelativeLayout)findViewById(R.id.mainBody);
				lp.addView(welcomeImage);
				// btnClick opens adUrl on a tap when it is non-empty; adUrl was loaded just above.
				lp.setOnClickListener(btnClick);
				final Handler splashHandler = new Handler();
				Runnable enterRunnable = new Runnable() {
					@Override
					public void run() {
						nowEnter();
					}
				};
				// This local handler and runnable shadow the fields, so the countdown fields stay
				// unset on this path.
				splashHandler.postDelayed(enterRunnable, 500);
			}else{
				final String imageUrl = streamDownLoadManager.getDownloadPath() + adName + ".jpg";
				try {
					ThreadPoolUtils.execute(new Runnable() {
						@Override
						public void run() {
							Log.d("LOGCAT", "s_size:"+dimens.curWidth+"-"+dimens.curHeight);
							// Decoding happens on the pool thread. The result goes into the shared
							// imageBitmap field that case 1 of mhandler reads.
							imageBitmap = imageLoader.returnBitMapLocal(imageUrl,dimens.curWidth,dimens.curHeight);
							// Only a decoded bitmap triggers the ad display and its countdown; without
							// one the app enters after 500 ms, as with the built-in splash.
							if(imageBitmap!=null){
								Message msg = new Message();
								msg.what = 1;
								mhandler.sendMessage(msg);
							}else{
								mhandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										nowEnter();
									}
								}, 500);
							}
						}
					});
				}
				catch (Exception e) {
				}
			}
		}
		// Seeds the same defaults as settingFragment.init, using -1 as the never-written marker,
		// but with a single commit.
		int _skip = settings.getInt("skipHead", -1);
		int _loop = settings.getInt("playerLoop", 1);
		int _3g = settings.getInt("notOnlyWifi", 0);
		int _auto = settings.getInt("autoUpdata", 1);
		if(_skip==-1){
			_skip = 0;
			editor.putInt("skipHead", _skip);
			editor.putInt("playerLoop", _loop);
			editor.putInt("notOnlyWifi", _3g);
			editor.putInt("autoUpdata", _auto);
			editor.commit();
		}
	}

	/**
	 * Fetches ad info on a pool thread and posts message 18 only for a non-null response.
	 */
	private void getAd() {

		Runnable homeInfoRunnable = new Runnable() {
			@Override
			public void run() {
				adInfoJS = httpData.getAdInfo();
				if(adInfoJS!=null){
					Message msg = new Message();
					msg.what = 18;
					mhandler.sendMessage(msg);
				}
			}
		};
		ThreadPoolUtils.execute(homeInfoRunnable);
	}
	/**
	 * Reads the first "ad" entry inside the first "body" element, asks for its picture to be
	 * saved, then stores the name, link and update time. Any exception (a missing key or an empty
	 * array) clears adName, so the next launch falls back to the built-in splash.
	 */
	private void getAdInfo() {
		try {
			Log.d("LOGCAT", "get ad");
			JSONArray bodyJA = adInfoJS.getJSONArray("body");
			JSONArray adJA = bodyJA.getJSONObject(0).getJSONArray("ad");
			String _name = adJA.getJSONObject(0).getString("title");
			String _url = adJA.getJSONObject(0).getString("link");
			String _img = adJA.getJSONObject(0).getString("thumb");
			Log.d("LOGCAT", "get ad:"+_name);
			long _time = adJA.getJSONObject(0).getLong("updateTime");
			streamDownLoadManager.saveAdPic(_img,_name);
			editor.putString("adName", _name);
			editor.putString("adUrl", _url);
			editor.putLong("adTime", _time);
			editor.commit();
		} catch (Exception e) {
			editor.putString("adName", "");
			editor.commit();
		}	
	}
	
	private void checkPath(){
		deviceInfo.setSdcard(streamDownLoadManager.ExistSDCard());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are reattached on every resume, after onCreate has found both buttons.
		sBtn.setOnClickListener(btnClick);
		skipBtn.setOnClickListener(btnClick);
	}
	public void onPause() {
		super.onPause();
	}

	/**
	 * 登录并进入主界面
	 */
	private void nowEnter(){
		// Stops a second entry, for example when the countdown reaches 0 after the user has
		// already tapped skip.
		if(isFinishing()){//已进入主界面则不再进入
			return;
		}
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		if(sp!=null){
			final String username = sp.getString("username", "");
			final String userpwd = sp.getString("userpwd", "");
			final String pUInfo = sp.getString("pUInfo", "");
			final String imageUrl = sp.getString("imageUrl", "");
			// A stored pUInfo takes precedence over the username and password.
			if(!"".equals(pUInfo)){
				wildLogin.setContext(splashActivity.this);
				wildLogin.loginSelbemex(true, pUInfo, imageUrl);
			}else if (Stringcommon.isNotblank(username)) {
				// finish runs without waiting for this login; a non-null result reaches handler,
				// which stores the user on the application object.
				new Thread() {
					@Override
					public void run() {
						user = UserService.login(username, userpwd);
						if (user != null) {
							Message message = new Message();
							message.what = 0;
							message.obj = user;
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		}
		Rect frame = new Rect();
	    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	    // Keeps the top inset of the visible frame for later layout.
	    dimens.topBarHeight = frame.top;
	    Log.d("LOGCAT","分辨率:"+dimens.curWidth+"/"+dimens.curHeight+"    顶部栏高度:"+dimens.topBarHeight);
		Intent mainIntent = new Intent(getApplication(), MainActivity.class); 
		startActivity(mainIntent);
		finish();
	}

	//设置触碰监听器，返回true，当滑动时实现切屏
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = event.getX();
			// A swipe must move more than 100 px; for example, down at 300 and up at 150 is a 150
			// px left swipe, so showNext runs.
			if (touchUpX - touchDownX > 100) {
				//向右滑动
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				viewFlipper.showPrevious();
			} else if (touchDownX - touchUpX > 100) {
				//向左滑动
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));
				viewFlipper.showNext();
			}
			return true;
		}

		// Any other action (such as a move) is reported as not handled.
		return false;
	}

	private View.OnClickListener btnClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.startBtn://静态引导图时启动按钮
				nowEnter();
				break;
			case R.id.skipBtn://广告图倒计时点击跳过
			case R.id.viewFlipper://引导图时点击跳过
				nowEnter();
				break;
			case R.id.mainBody://广告图点击跳转URL
				// adUrl is loaded in the same branch that attaches this listener to mainBody, so
				// it is set by the time of a tap.
				if(!adUrl.equals("")){
					Uri uri = Uri.parse(adUrl); 
					startActivity(new Intent(Intent.ACTION_VIEW,uri)); 
				}
				break;
			}
		}
	};

}
