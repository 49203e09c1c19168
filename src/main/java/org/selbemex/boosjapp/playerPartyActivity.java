/*
 * Shows one event, identified by the "pid_key" extra, as a video player on top with three tabbed
 * pages below: details, comments and videos. Worker runnables fetch the event info, video info,
 * related-list pages and the stream address. Each worker hands its reply to the one UI-thread
 * handler under a message code (7, 8, 9, 14 or 16), and that handler updates the views and starts
 * playback. The first event reply picks the video. openVideo, openNextVideo and the list taps then
 * resolve ids through the shared videoInfoU._relateList, and each either plays a downloaded .mp4
 * or, if the network check allows, fetches a stream URL. A repeating timer moves the seek bar, and
 * gestures seek, change volume or change brightness. releaseMe stops both timers, nulls the
 * handler so that late worker replies are dropped, and releases the MediaPlayer.
 */
package org.selbemex.boosjapp;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.adapter.playerFmAdapter;
import org.selbemex.bean.Userinfo;
import org.selbemex.config.deviceInfo;
import org.selbemex.config.socialKey;
import org.selbemex.math.mathFactory;
import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.httpData;
import org.selbemex.net.streamDownLoadManager;
import org.selbemex.vUtils.videoInfoU;
import org.selbemex.values.dimens;
import org.selbemex.view.VerticalSeekBar;
import org.json.JSONArray;
import org.json.JSONObject;

public class playerPartyActivity extends FragmentActivity implements videoRelatedFm.attachListener,
		OnSeekBarChangeListener, OnGestureListener, OnDoubleTapListener {
	private SurfaceView surfaceView = null;
	private SurfaceHolder sfHolder;
	private SeekBar vSeekBar;
	private VerticalSeekBar soundSeekBar;
	private VerticalSeekBar brightSeekBar;
	private View soundCtrl;
	private View brightCtrl;
	/**
	 * Holds the "body" of the latest event or video reply; message cases 7 and 14 both overwrite
	 * it.
	 */
	private JSONObject mJson;
	private JSONObject vres;
	/**
	 * Latest related-list page, written by the worker; case 8 reads this field rather than
	 * msg.obj.
	 */
	private JSONObject rres;
	private TextView vName;
	private TextView bmt;
	private ImageView preImage;
	private ProgressBar bufferIcon;
	private View playerPlan;
	private View backBtn;
	private ImageView shareBtn;
	private ImageView downloadBtn;
	private View bottonBar;
	private View vTitleBar, vTopBar;
	private View vCtrlBar;
	private ImageView playBtnBig;
	private ImageView backWardBtn;
	private ImageView forWardBtn;
	private ImageView playBtnSmall;
	private ImageView stopBtnSmall;
	private ImageView nextBtn;
	private ImageView repeatBtn;
	private ImageView noRepeatBtn;
	private ImageView fullBtn;
	private ImageView exitFullBtn;
	private ImageView bmimage;
	private TextView curTimeTv;
	private TextView totleTimeTv;
	private ImageView shareOnVBtn;
	private ImageView downloadOnVBtn;
	private ImageView listOnVBtn;
	private LinearLayout videoList;
	private ScrollView videoListScroll;

	private TextView TabinfoTv, TabChatTv, TabRelatedTv; // 菜单
	private ImageView mTabLineIv; // 下划线
	private ViewPager infoVp; // 分页容器
	private playerFmAdapter infoPageAdapter; // 适配器
	private LinearLayout joinBtn;

	private partyInfoFm infoFm;
	private videoChatFm chatFm;
	private videoRelatedFm relateFm;
	/**
	 * Stream info written by the worker just before it posts message 9; case 9 reads its "t" and
	 * "url" keys.
	 */
	private JSONObject _videoUrl;
	private Intent intent;
	private String pid;
	private String vid;
	/**
	 * Stays null until the first event reply arrives. Only that reply picks the video and starts
	 * it, so the repeat requests made on each onResume do not restart playback.
	 */
	private String pName;
	private Userinfo user;
	private String _uname;
	private String _vname;
	private View mianPlan;

	private MediaPlayer mPlayer;
	/**
	 * Stream URL of the current video. An empty value means it has not been fetched yet, so
	 * goGetVideo asks the server for it; openVideo and openNextVideo clear it for each new video.
	 */
	private String vUrl = "";
	/**
	 * Query string that goes between "?" and "&start=" in the stream request.
	 */
	private String tKey = "";
	private Boolean loop = false;
	private Boolean autoPlay = true;
	/**
	 * True after a pause or a completed video. playClick and goGetVideo use it to choose between
	 * resuming the prepared stream and loading a new one.
	 */
	private boolean videoPaused = false;

	/**
	 * Single timer that drives the progress ticks for the activity's whole life; stopPresTimer
	 * cancels it when the page is released.
	 */
	private final Timer presTimer = new Timer();

	private Bitmap imageBitmap;
	private String imgUrl = "";

	private List<Fragment> infoPageList = new ArrayList<Fragment>();

	/**
	 * Tab the current drag began from; onPageScrolled uses it to pick the offset formula, and
	 * onPageSelected updates it.
	 */
	private int currentIndex; // 当前页
	private FragmentManager fm;
	/**
	 * Created in initTimerTask and set to null by stopPresTimer. Every worker checks it for null
	 * before posting, so replies that arrive after release are dropped.
	 */
	private Handler handler;
	private Handler barHandler;
	private Runnable barRunnable;
	private AlertDialog alertDialog;
	private Boolean wifiOn = false;
	private Boolean mobileOn = false;
	private GestureDetectorCompat mDetector;
	private AudioManager mAudioManager;
	private int mMaxVolume;
	/**
	 * Fling seek distance in milliseconds: 10 seconds per fling.
	 */
	private int seekStep = 10 * 1000;
	/**
	 * Duration in milliseconds, set in onPrepared; the progress percentages divide by it.
	 */
	private int videoDuration;
	/**
	 * Last position sampled by setPlayProgress, in milliseconds; fling seeks and pause reports
	 * start from it.
	 */
	private int _curTime = 0;
	/**
	 * Index in videoInfoU._relateList of the entry openNextVideo plays next; openVideo sets it to
	 * the matched index plus one.
	 */
	private int videoIndex = 0;
	/**
	 * Kept as a float so that 0.2 steps add up: five scroll events move the stream volume by one
	 * whole step.
	 */
	private float currentVol;
	/**
	 * Window brightness from 0 to 1; a negative value read from the window means the system
	 * brightness applies.
	 */
	private float currentBright;// 全局。
	private UMSocialService mController = null;
	private Context context;
	/**
	 * Page number of the next related-list request. It starts at 1 and rises only after a page is
	 * parsed, so a failed page is asked for again.
	 */
	private int pageIndex = 1;

	private final int pageSize = 20;

	/**
	 * Count of list rows added so far. It numbers the row labels, and while it is 0 the next page
	 * replaces the list instead of extending it.
	 */
	private int vCount = 0;

	/**
	 * Event status code from the reply ("1", "3", "0" or "-1"); it stays null until the first
	 * reply, and the join button ignores taps until then.
	 */
	private String status;

	private TimerTask presTask;

	/**
	 * Resume point as a percentage, taken from the "v_pre" extra.
	 */
	private double _lastPre;

	/**
	 * Id of the event's applicant; it is "" when the reply has none. The join handler compares it
	 * with the logged-in user's id.
	 */
	private String uid;

	/**
	 * The "statusWithUser" value of the reply; it selects what the join button does for a
	 * logged-in user.
	 */
	private String isbaoming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read and the views and fragments are built here; init, run from onResume,
		// depends on the chatFm that findView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playerparty_layout);
		context = this;
		intent = this.getIntent();
		fm = getSupportFragmentManager();
		pid = intent.getStringExtra("pid_key");
		_lastPre = 0;
		try {
			// A missing or non-numeric extra throws, which leaves the resume point at 0.
			_lastPre = Double.parseDouble(intent.getStringExtra("v_pre"));
		} catch (Exception e) {
		}
		findView();
		// The activity is both gesture and double-tap listener, so fling and scroll callbacks
		// arrive in onFling and onScroll.
		mDetector = new GestureDetectorCompat(this, this);
		mDetector.setOnDoubleTapListener(this);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Creates the handler before any worker can post to it.
		initTimerTask();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Commdata app = (Commdata) this.getApplication();
		// Reloads the logged-in user on every resume, so a login done in LoginActivity takes
		// effect on return.
		user = app.getUser_2();
		// A non-null mPlayer shows that init has already run; init therefore runs once per
		// activity.
		if (mPlayer != null) {
			Log.d("LOGCAT", "player wait");
		} else {
			Log.d("LOGCAT", "player init");
			init();
		}
		// Asks for the event info on every resume. Case 14 refreshes the labels but starts a video
		// only while pName is still null.
		getPartyInfo(pid);
	}

	@Override
	protected void onPause() {
		Log.d("LOGCAT", "player onPause" + vid);
		super.onPause(); // Always call the superclass method first
		// Pauses playback and, for a logged-in user, reports the watched percentage.
		pauseVideo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// resize the playerPlane height;
		resizePlayer();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("LOGCAT", "player onStop" + vid);
	}

	@Override
	public void onDestroy() {
		// Releases the timers and the player before the activity is torn down.
		releaseMe();
		super.onDestroy();
	}

	private void findView() {
		// 主页面
		mianPlan = this.findViewById(R.id.content);
		vName = (TextView) this.findViewById(R.id.nameText);
		bmt = (TextView) this.findViewById(R.id.bmt);
		preImage = (ImageView) this.findViewById(R.id.preImage);
		bufferIcon = (ProgressBar) this.findViewById(R.id.bufferIcon);
		playerPlan = this.findViewById(R.id.playerPlan);
		backBtn = this.findViewById(R.id.titleBar);
		downloadBtn = (ImageView) this.findViewById(R.id.downloadBtn);
		shareBtn = (ImageView) this.findViewById(R.id.shareBtn);
		TabinfoTv = (TextView) this.findViewById(R.id.info_tv);
		TabinfoTv.setText("发布会详情");
		TabChatTv = (TextView) this.findViewById(R.id.chat_tv);
		TabChatTv.setText("发布会评论");
		TabRelatedTv = (TextView) this.findViewById(R.id.related_tv);
		TabRelatedTv.setText("发布会视频");
		mTabLineIv = (ImageView) this.findViewById(R.id.id_tab_line_iv);
		infoVp = (ViewPager) this.findViewById(R.id.info_vp);

		// playerPlan 控件
		bottonBar = this.findViewById(R.id.bottonBar);
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		vSeekBar = (SeekBar) this.findViewById(R.id.seekBar);
		soundSeekBar = (VerticalSeekBar) this.findViewById(R.id.soundSeekBar);
		brightSeekBar = (VerticalSeekBar) this.findViewById(R.id.brightSeekBar);
		vTopBar = this.findViewById(R.id.vTopBar);
		vCtrlBar = this.findViewById(R.id.vCtrlBar);
		vTitleBar = this.findViewById(R.id.vTitleBar);
		playBtnBig = (ImageView) this.findViewById(R.id.playBtnBig);
		backWardBtn = (ImageView) this.findViewById(R.id.backWardBtn);
		forWardBtn = (ImageView) this.findViewById(R.id.forWardBtn);
		playBtnSmall = (ImageView) this.findViewById(R.id.playBtnSmall);
		stopBtnSmall = (ImageView) this.findViewById(R.id.stopBtnSmall);
		nextBtn = (ImageView) this.findViewById(R.id.nextBtn);
		repeatBtn = (ImageView) this.findViewById(R.id.repeatBtn);
		noRepeatBtn = (ImageView) this.findViewById(R.id.noRepeatBtn);
		fullBtn = (ImageView) this.findViewById(R.id.fullBtn);
		exitFullBtn = (ImageView) this.findViewById(R.id.exitFullBtn);
		curTimeTv = (TextView) this.findViewById(R.id.curTimeTv);
		totleTimeTv = (TextView) this.findViewById(R.id.totleTimeTv);
		shareOnVBtn = (ImageView) this.findViewById(R.id.shareOnVBtn);
		downloadOnVBtn = (ImageView) this.findViewById(R.id.downloadOnVBtn);
		listOnVBtn = (ImageView) this.findViewById(R.id.listOnVBtn);

		bmimage = (ImageView) this.findViewById(R.id.bmimage);
		videoList = (LinearLayout) this.findViewById(R.id.videoList);
		videoListScroll = (ScrollView) this.findViewById(R.id.videoListScroll);
		// The video list overlay stays hidden until listOnVBtn is tapped.
		videoListScroll.setVisibility(View.INVISIBLE);
		// 声音亮度
		soundCtrl = this.findViewById(R.id.soundCtrl);
		brightCtrl = this.findViewById(R.id.brightCtrl);
		joinBtn = (LinearLayout) this.findViewById(R.id.joinBtn);
		// Needs mTabLineIv and infoVp, which were found above.
		initViewPage();
		// Starting state: only the play, repeat and full-screen buttons are shown, and both
		// control bars wait for a tap on the player.
		soundCtrl.setVisibility(View.INVISIBLE);
		brightCtrl.setVisibility(View.INVISIBLE);
		backWardBtn.setVisibility(View.INVISIBLE);
		forWardBtn.setVisibility(View.INVISIBLE);
		stopBtnSmall.setVisibility(View.INVISIBLE);
		noRepeatBtn.setVisibility(View.INVISIBLE);
		exitFullBtn.setVisibility(View.INVISIBLE);

		vTitleBar.setVisibility(View.INVISIBLE);
		vCtrlBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows a toast that login is needed and opens LoginActivity.
	 */
	private void openLogin() {
		Toast.makeText(context, "此功能需要登录，您还未登录！", Toast.LENGTH_SHORT).show();

		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
	}

	private void init() {
		// Reads the same extras again as onCreate did.
		pid = intent.getStringExtra("pid_key");
		_lastPre = 0;
		try {
			_lastPre = Double.parseDouble(intent.getStringExtra("v_pre"));
		} catch (Exception e) {
		}
		// Two-button dialog whose positive button leads to login, handled by alertListener.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "去登录", alertListener);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", alertListener);
		// Touches on the player go to the gesture detector; taps also reach the click listener set
		// below, which toggles the control bars.
		playerPlan.setOnTouchListener(playerTouchListener);
		backBtn.setOnClickListener(clickBtn);
		downloadBtn.setOnClickListener(clickBtn);
		shareBtn.setOnClickListener(clickBtn);
		playBtnBig.setOnClickListener(clickBtn);
		playBtnSmall.setOnClickListener(clickBtn);
		stopBtnSmall.setOnClickListener(clickBtn);
		nextBtn.setOnClickListener(clickBtn);
		repeatBtn.setOnClickListener(clickBtn);
		noRepeatBtn.setOnClickListener(clickBtn);
		fullBtn.setOnClickListener(clickBtn);
		exitFullBtn.setOnClickListener(clickBtn);
		curTimeTv.setOnClickListener(clickBtn);
		totleTimeTv.setOnClickListener(clickBtn);
		shareOnVBtn.setOnClickListener(clickBtn);
		downloadOnVBtn.setOnClickListener(clickBtn);
		listOnVBtn.setOnClickListener(clickBtn);
		TabinfoTv.setOnClickListener(changePage);
		TabChatTv.setOnClickListener(changePage);
		TabRelatedTv.setOnClickListener(changePage);
		TabinfoTv.setTextColor(getResources().getColor(R.color.color_miancolor));
		playerPlan.setOnClickListener(clickBtn);
		joinBtn.setOnClickListener(clickBtn);

		resizePlayer();
		// Gives the comments fragment the event id.
		chatFm.getvid(pid);
		// Requests the first page of related videos.
		getRelatedInfo(pid);
		vSeekBar.setOnSeekBarChangeListener(this);
		// Creating the player here marks init as done for onResume.
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// 如果设定循环，就继续播放。
				if (loop) {
					// With repeat on, the finished video starts again from its own end state
					// without reloading.
					mp.start();
				} else {

					stopBtnSmall.setVisibility(View.INVISIBLE);
					playBtnSmall.setVisibility(View.VISIBLE);
					playBtnBig.setVisibility(View.VISIBLE);
					videoPaused = true;// 播放暂停了。
					// Lets the screen turn off again once playback has stopped.
					setLockPatternEnabled(true);

					// 判断是否自动播放下一个。
					SharedPreferences settings = getSharedPreferences("SelbemexPlayerSetting", Context.MODE_PRIVATE);
					// The "playerLoop" setting defaults to 1, so the next list entry plays
					// automatically unless the setting was set to another value.
					int goNext = settings.getInt("playerLoop", 1);
					if (goNext == 1) {
						openNextVideo();
					}
				}

			}
		});
		initSurfaceView();
	}

	private void initSurfaceView() {
		// Attaches the player to the surface only once the holder reports that the surface exists.
		sfHolder = surfaceView.getHolder();// 获取holder
		sfHolder.addCallback(new Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.d("LOGCAT", "surfaceDestroyed");

			}

			public void surfaceCreated(SurfaceHolder holder) {
				playBtnSmall.setOnClickListener(clickBtn);
				mPlayer.setDisplay(sfHolder);
				Log.d("LOGCAT", "surfaceCreated");

			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				Log.d("LOGCAT", "surfaceChanged");
			}
		});

	}

	/**
	 * 像服务器发送请求浏览量信息
	 * 
	 */
	public void requestview(final String id, final String head, final String vt) {
		// Sends the view report off the UI thread. vt is "0" when a video starts and the watched
		// percentage when it is paused.
		new Thread() {
			public void run() {
				UserService.addlookedvideo(id, head, vt);
			}
		}.start();
	}

	private void checkNetworkInfo() {
		// Both flags are cleared first, so a connection that has dropped does not keep a stale
		// true.
		mobileOn = false;
		wifiOn = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null for a network type the device lacks, hence the null test
		// before getState.
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			wifiOn = true;
		}
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
			mobileOn = true;
		}
	}

	private void initTimerTask() {
		// Created on the main thread, so the workers' messages are handled there and may touch
		// views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					preImage.setImageBitmap(imageBitmap);
					break;
				case 2:
					// 动态设置进度条的进度
					setPlayProgress();
					break;
				case 7:
					try {
						// Video-info reply: title, uploader name and image feed the download info
						// and the share content.
						mJson = ((JSONObject) msg.obj).getJSONObject("body");
						_vname = mJson.getString("title");
						vName.setText(_vname);
						JSONObject uObject = mJson.getJSONObject("user");
						_uname = uObject.getString("name");
						imgUrl = mJson.getString("imageUrl");
						// Case 14 calls openVideo, which starts this request, and then initShare
						// in the same handler pass, so mController exists by the time this reply
						// is handled.
						setShare();
					} catch (Exception e) {
					}
					break;
				case 8:
					try {
						JSONObject listInfo = rres.getJSONObject("body");
						// Passes the total count so the list page can decide whether to offer
						// more.
						relateFm.setType(6000);
						relateFm.gotListInfo(listInfo, Integer.parseInt(listInfo.getString("total")));

						JSONArray _listInfo = listInfo.getJSONArray("records");
						// The shared list starts again with the first entry and takes each later
						// page after the earlier ones, as the list's labels count on from vCount.
						// openVideo, openNextVideo and the list clicks index into it.
						if (vCount == 0) {
							videoInfoU._relateList = new JSONArray();
						}
						for (int i = 0; i < _listInfo.length(); i++) {
							videoInfoU._relateList.put(_listInfo.get(i));
						}
						// Adds numbered text rows to the overlay list on the player.
						creatRelateTextList(_listInfo);
						pageIndex += 1;
					} catch (Exception e) {
					}

					break;
				case 9:
					// 获取视频连接并且开始播放。
					try {
						tKey = _videoUrl.getString("t");
						vUrl = _videoUrl.getString("url");
						// The stream always starts at 0; the resume point is applied by seeking in
						// onPrepared.
						playVideo(vUrl + "?" + tKey + "&start=" + 0);
					} catch (Exception e) {
					}

					break;
				case 14:
					try {
						mJson = ((JSONObject) msg.obj).getJSONObject("body");

						// The first reply chooses the event's own video; later replies only
						// refresh the labels.
						if (pName == null) {
							Log.d("LOGCAT", "pname is null");
							pName = mJson.getString("title");
							vid = mJson.getString("videoId");
							// 开始
							if (autoPlay) {
								openVideo(vid);
							}

						} else {
							Log.d("LOGCAT", "pname is ok");
						}
						// Details go to the first tab, and the share platforms are registered on
						// every reply.
						infoFm.setInfo(mJson);
						initShare();
						try {
							JSONObject masterInfo = mJson.getJSONObject("applicant");
							uid = masterInfo.getString("id");
						} catch (Exception e) {
							uid = "";
						}
						// Sets the join label from the status: "1" open for sign-up, "3" ended,
						// "0" not yet reviewed, "-1" rejected. Only the last three grey it out.
						status = mJson.getString("status");
						if (status.equals("1")) {
							bmt.setText("报名");
						} else if (status.equals("3")) {
							bmt.setText("已结束");
							bmt.setTextColor(getResources().getColor(R.color.color_textbg));
							bmimage.setImageResource(R.drawable.baoming_over);
						} else if (status.equals("0")) {
							bmt.setText("未审核");
							bmt.setTextColor(getResources().getColor(R.color.color_textbg));
							bmimage.setImageResource(R.drawable.baoming_over);
						} else if (status.equals("-1")) {
							bmt.setText("审核未通过");
							bmt.setTextColor(getResources().getColor(R.color.color_textbg));
							bmimage.setImageResource(R.drawable.baoming_over);
						}
						// When the logged-in user owns the event, the join image is greyed out
						// whatever the status.
						if (user != null && user.getId() != null && user.getId().equals(uid)) {
							bmt.setText("报名");
							bmimage.setImageResource(R.drawable.baoming_over);
						}
						isbaoming = mJson.getString("statusWithUser");
						// If the user has already signed up for an open event, the label switches
						// to "添加".
						if (status.equals("1") && isbaoming.equals("1")) {
							bmt.setText("添加");
						}
					} catch (Exception e) {
					}

					break;

				case 16:
					// Posted after a sign-up request; opens Video_shenheActivity for this event.
					Intent intent = new Intent();
					intent.putExtra("fid", pid);
					intent.setClass(context, Video_shenheActivity.class);
					startActivity(intent);
					break;
				default:
					break;

				}
				super.handleMessage(msg);
			}
		};

		// Posted with a 5 s delay by startBarTimer to hide the control bars.
		barRunnable = new Runnable() {
			@Override
			public void run() {
				showOrHideCtrlBar(false);
			}
		};
	}

	// 初始化标题
	private void initViewPage() {
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		// The underline is one third of the screen width, one slot for each of the three tabs.
		lp.width = dimens.curWidth / 3; // 控制划动块 的宽度
		mTabLineIv.setLayoutParams(lp);// 初始化 滑块
		// 初始化
		infoFm = new partyInfoFm();
		infoFm.setPid(pid);
		chatFm = new videoChatFm();
		chatFm.setType(6000);
		relateFm = new videoRelatedFm();

		// 将三个Fragment添加到集合中
		infoPageList.add(infoFm);
		infoPageList.add(chatFm);
		infoPageList.add(relateFm);
		// 初始化适配器
		infoPageAdapter = new playerFmAdapter(fm, infoPageList);
		// A limit of 2 keeps all three pages attached while another is shown.
		infoVp.setOffscreenPageLimit(infoPageList.size() - 1);
		infoVp.setAdapter(infoPageAdapter);
		// 初始选中第一页
		infoVp.setCurrentItem(0);
		// infoVp的监听器
		infoVp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Example: with a 1080 px width the slot is 360 px. Dragging from tab 0 at offset
				// 0.5 gives 0.5*360 + 0 = 180. Dragging back from tab 1 at position 0 and offset
				// 0.5 gives -0.5*360 + 360 = 180. The underline meets at the same point from both
				// sides.
				LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
				if (currentIndex == 0 && position == 0) {
					// 从1移动到2，添加偏移值
					lp.leftMargin = (int) (positionOffset * (dimens.curWidth * 1.0 / 3) + currentIndex
							* (dimens.curWidth / 3));
				} else if (currentIndex == 1 && position == 0) {
					// 从2移动到1，减小偏移值
					lp.leftMargin = (int) (-(1 - positionOffset) * (dimens.curWidth * 1.0 / 3) + currentIndex
							* (dimens.curWidth / 3));
				} else if (currentIndex == 1 && position == 1) {
					// 从2移动到3，添加偏移值
					lp.leftMargin = (int) (positionOffset * (dimens.curWidth * 1.0 / 3) + currentIndex
							* (dimens.curWidth / 3));
				} else if (currentIndex == 2 && position == 1) {
					// 从3移动到2，减小偏移值
					lp.leftMargin = (int) (-(1 - positionOffset) * (dimens.curWidth * 1.0 / 3) + currentIndex
							* (dimens.curWidth / 3));
				}
				mTabLineIv.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// Greys out all three labels, then highlights the selected one.
				TabinfoTv.setTextColor(getResources().getColor(R.color.color_lightgraybg));
				TabChatTv.setTextColor(getResources().getColor(R.color.color_lightgraybg));
				TabRelatedTv.setTextColor(getResources().getColor(R.color.color_lightgraybg));
				switch (position) {
				case 0:
					TabinfoTv.setTextColor(getResources().getColor(R.color.color_miancolor));
					break;
				case 1:
					TabChatTv.setTextColor(getResources().getColor(R.color.color_miancolor));
					break;
				case 2:
					TabRelatedTv.setTextColor(getResources().getColor(R.color.color_miancolor));
					break;
				default:
					break;
				}
				currentIndex = position;

			}
		});
	}

	/**
	 * 获取视频的基本信息
	 */
	private void getVideoInfo(String _vid) {
		// Fetches the video details on a pool thread and posts them as message 7. A null reply
		// posts nothing.
		final String videoID = _vid;
		Runnable relatedRun = new Runnable() {
			// 在这里添加一个子线程去查询相应地址
			@Override
			public void run() {
				vres = httpData.PlayerInfo(videoID);
				if (vres == null || handler == null) {
					return;
				}
				Message msg = new Message();
				msg.obj = vres;
				msg.what = 7;
				handler.sendMessage(msg);
			}
		};
		ThreadPoolUtils.execute(relatedRun);
	}

	/**
	 * 获取发布会的基本信息
	 */
	private void getPartyInfo(String _pid) {
		// Fetches the event details on a pool thread and posts them as message 14.
		final String pid = _pid;
		Runnable relatedRun = new Runnable() {
			// 在这里添加一个子线程去查询相应地址
			@Override
			public void run() {
				// Both this and getVideoInfo store into vres; cases 7 and 14 read their own reply
				// from msg.obj.
				vres = httpData.partyInfo(pid);
				if (vres == null || handler == null) {
					return;
				}
				Message msg = new Message();
				msg.obj = vres;
				msg.what = 14;
				handler.sendMessage(msg);
			}
		};
		ThreadPoolUtils.execute(relatedRun);
	}

	private void getRelatedInfo(String _pid) {

		final String pid = _pid;
		Runnable relatedRun = new Runnable() {
			// 在这里添加一个子线程去查询相应地址
			@Override
			public void run() {
				// A logged-in user's head value goes with the request; a guest sends "".
				if (user != null) {
					// pageIndex is read when the runnable runs; case 8 raises it after each parsed
					// page.
					rres = httpData.partyRelated(pid, user.getHead(), pageIndex, pageSize);
				} else {
					rres = httpData.partyRelated(pid, "", pageIndex, pageSize);
				}

				if (rres == null || handler == null) {
					return;
				}
				Message msg = new Message();
				msg.what = 8;
				msg.obj = rres;
				handler.sendMessage(msg);
			}
		};
		ThreadPoolUtils.execute(relatedRun);

	}

	private void downloadVideo() {
		// Without external storage the download is refused with a toast.
		if (deviceInfo.getSdcard()) {
			try {
				// The download manager receives the image, ids and names from the last video-info
				// reply and returns the text shown in the toast. Any exception ends the method
				// without a toast.
				JSONObject downInfo = new JSONObject();
				downInfo.put("imageUrl", imgUrl);
				downInfo.put("vid", vid);
				downInfo.put("vname", _vname);
				downInfo.put("uname", _uname);
				Log.d("LOGCAT", "downInfo:" + vid + "-" + _vname + "-" + _uname + "-" + imgUrl);
				String downInfoStr = streamDownLoadManager.downloadVideo(downInfo);
				Toast.makeText(getApplicationContext(), downInfoStr, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {

			}
		} else {
			Toast.makeText(getApplicationContext(), "无外部存储器，无法保存视频。", Toast.LENGTH_SHORT).show();
		}
	}

	// 调整播放器大小，横屏时显示顶部栏。
	private void resizePlayer() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		// The int arithmetic truncates before the conversion to double: a 1080 px width gives 9720
		// / 16 = 607 px, a 16:9 frame.
		double _h = w_screen * 9 / 16;
		Double _dh = new Double(_h);
		int topPic_height = _dh.intValue();
		// 判断是否是横屏

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the player fills the screen except for the top bar, which is shown only
			// in this orientation.
			playerPlan.getLayoutParams().height = h_screen - dimens.topBarHeight;
			vTopBar.setVisibility(View.VISIBLE);
		} else {
			playerPlan.getLayoutParams().height = topPic_height;
			vTopBar.setVisibility(View.INVISIBLE);
		}
	}

	private void baoming(final String fid) {
		new Thread() {
			public void run() {
				// Needs a logged-in user; the join handler checks this before calling. Message 16
				// follows whatever the server returned.
				UserService.baoming(fid, user.getHead());
				if (handler == null) {
					return;// 页面已关闭
				}
				Message message = new Message();
				message.what = 16;
				handler.sendMessage(message);

			}
		}.start();

	}

	private OnClickListener changePage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only selects the page; onPageSelected then updates the label colours.
			switch (v.getId()) {
			case R.id.info_tv:
				infoVp.setCurrentItem(0);
				break;
			case R.id.chat_tv:
				infoVp.setCurrentItem(1);
				break;
			case R.id.related_tv:
				infoVp.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	};
	private OnClickListener clickBtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar:
				closeVideoPage();
				break;
			case R.id.playerPlan:
				// A tap on the player shows the bars if they are hidden and hides them otherwise.
				if (vCtrlBar.getVisibility() == View.INVISIBLE) {
					showOrHideCtrlBar(true);// 显示播放条
				} else {
					showOrHideCtrlBar(false);
				}
				break;
			case R.id.playBtnBig:
				playClick();
				break;

			case R.id.shareOnVBtn:
				shareVideo();
				break;
			case R.id.downloadOnVBtn:
				Toast.makeText(getApplicationContext(), "查询下载地址……", Toast.LENGTH_SHORT).show();
				// false means download: the same Wi-Fi and setting checks as for playback, then
				// downloadVideo.
				checkNetState(false);
				break;
			case R.id.listOnVBtn:
				if (videoListScroll.getVisibility() == View.VISIBLE) {
					videoListScroll.setVisibility(View.INVISIBLE);
				} else {
					videoListScroll.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.playBtnSmall:
				playClick();
				break;

			case R.id.stopBtnSmall:
				pauseVideo();
				break;

			case R.id.nextBtn:
				openNextVideo();
				break;
			// The two icons swap, so the visible one always offers the other mode; loop tells the
			// completion listener to restart.
			case R.id.repeatBtn:
				repeatBtn.setVisibility(View.INVISIBLE);
				noRepeatBtn.setVisibility(View.VISIBLE);
				loop = true;
				break;

			case R.id.noRepeatBtn:
				noRepeatBtn.setVisibility(View.INVISIBLE);
				repeatBtn.setVisibility(View.VISIBLE);
				loop = false;
				break;

			case R.id.fullBtn:
				takeFull(true);
				break;
			case R.id.exitFullBtn:
				takeFull(false);
				break;
			case R.id.downloadBtn:
				Toast.makeText(getApplicationContext(), "查询下载地址……", Toast.LENGTH_SHORT).show();
				checkNetState(false);
				break;
			case R.id.shareBtn:
				shareVideo();
				break;
			case R.id.joinBtn:
				if (status == null) {
					break;// 发布会信息还没到
				}
				// A guest gets a status toast for an ended, unreviewed or rejected event;
				// otherwise the guest is sent to log in.
				if (user == null || Stringcommon.isblank(user.getName())) {
					if (status.equals("3")) {
						Toast.makeText(context, "对不起，该发布会已经结束", Toast.LENGTH_SHORT).show();
					} else if (status.equals("0")) {
						Toast.makeText(context, "对不起，该发布会未审核", Toast.LENGTH_SHORT).show();
					} else if (status.equals("-1")) {
						Toast.makeText(context, "对不起，该发布会审核未通过", Toast.LENGTH_SHORT).show();
					} else {
						openLogin();
					}

					break;
				}
				if (status.equals("3")) {
					Toast.makeText(context, "对不起，该发布会已经结束", Toast.LENGTH_SHORT).show();
				} else if (status.equals("0")) {
					Toast.makeText(context, "对不起，该发布会未审核", Toast.LENGTH_SHORT).show();
				} else if (status.equals("-1")) {
					Toast.makeText(context, "对不起，该发布会审核未通过", Toast.LENGTH_SHORT).show();
				} else if (uid.equals(user.getId())) {
					Toast.makeText(context, "对不起，自己不能报名自己创建的发布会", Toast.LENGTH_SHORT).show();
				} else {
					// "1" opens the review page, "0" sends a sign-up request, and any other value
					// gets the own-event toast.
					if (isbaoming.equals("1")) {
						Intent intent = new Intent();
						intent.putExtra("fid", pid);
						intent.setClass(context, Video_shenheActivity.class);
						startActivity(intent);
					} else if (isbaoming.equals("0")) {
						baoming(pid);

					} else {
						Toast.makeText(getApplicationContext(), "自己不能报名自己创建的发布会", Toast.LENGTH_SHORT).show();
					}

				}

				break;
			default:
				break;
			}
		}

	};

	private void playClick() {
		Log.d("LOGCAT", "videoPaused:" + videoPaused);
		// A paused video resumes in place; otherwise a new load starts.
		if (videoPaused) {
			mPlayer.start();
			stopBtnSmall.setVisibility(View.VISIBLE);
			playBtnBig.setVisibility(View.INVISIBLE);
			playBtnSmall.setVisibility(View.INVISIBLE);
			videoPaused = false;
			setLockPatternEnabled(false);
		} else {
			bufferIcon.setVisibility(View.VISIBLE);
			// A downloaded file named after the video id plays without any network check.
			File vFile = new File(streamDownLoadManager.getDownloadPath() + vid + ".mp4");
			if (vFile.exists()) {
				Log.d("LOGCAT", "本地视频存在");
				stopBtnSmall.setVisibility(View.VISIBLE);
				playBtnBig.setVisibility(View.INVISIBLE);
				playBtnSmall.setVisibility(View.INVISIBLE);
				playVideo(streamDownLoadManager.getDownloadPath() + vid + ".mp4");
			} else {
				 // true means playback: the network and Wi-Fi-only checks run before goGetVideo.
				 checkNetState(true);
			}
			videoPaused = false;
		}
	}

	private void takeFull(Boolean _full) {
		if (_full) {
			exitFullBtn.setVisibility(View.VISIBLE);
			fullBtn.setVisibility(View.INVISIBLE);
			// Pins the orientation, so turning the device no longer rotates the page until full
			// screen is left.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			exitFullBtn.setVisibility(View.INVISIBLE);
			fullBtn.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Resizes now as well as in onConfigurationChanged.
		resizePlayer();
	}

	// is play or download
	private void checkNetState(boolean isPlay) {
		checkNetworkInfo();
		SharedPreferences setCfg = getSharedPreferences("SelbemexPlayerSetting", Context.MODE_PRIVATE);
		// "notOnlyWifi" defaults to 0, so on mobile data alone both playback and download are
		// refused until the setting is 1.
		int netPass = setCfg.getInt("notOnlyWifi", 0);
		if (!wifiOn && !mobileOn) {
			if (isPlay) {
				Toast.makeText(getApplicationContext(), "当前无网络，无法播放视频。", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "当前无网络，无法下载视频。", Toast.LENGTH_SHORT).show();
			}
		} else {
			// The decision runs as follows. No network at all gives a toast. Wi-Fi always
			// proceeds. Mobile data alone proceeds only when the setting is 1.
			if (wifiOn) {
				if (isPlay) {
					goGetVideo();
				} else {
					downloadVideo();
				}
			} else {
				if (netPass == 1) {
					if (isPlay) {
						goGetVideo();
					} else {
						downloadVideo();
					}
				} else {

					if (isPlay) {
						Toast.makeText(getApplicationContext(), "您的当前设置仅允许在wifi环境下观看视频", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "您的当前设置仅允许在wifi环境下下载视频", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	private void goGetVideo() {
		// Shows the pause button at once, before any stream is loaded.
		stopBtnSmall.setVisibility(View.VISIBLE);
		playBtnBig.setVisibility(View.INVISIBLE);
		playBtnSmall.setVisibility(View.INVISIBLE);
		// With nothing playing and nothing paused, a new load starts. An empty vUrl fetches the
		// address first, through message 9; otherwise the known address replays from 0.
		if (!mPlayer.isPlaying() && !videoPaused) {
			if (vUrl.equals("")) {
				Runnable relatedRun = new Runnable() {
					// 在这里添加一个子线程去查询相应地址
					@Override
					public void run() {
						_videoUrl = httpData.getVideoConnectInfo(vid);
						if (_videoUrl == null || handler == null) {
							return;
						}
						Message msg = new Message();
						msg.what = 9;
						handler.sendMessage(msg);
					}
				};
				ThreadPoolUtils.execute(relatedRun);

			} else {
				playVideo(vUrl + "?" + tKey + "&start=" + 0);
			}
		} else {
			// A paused player resumes; a player that is already playing is left alone.
			if (videoPaused) {
				mPlayer.start();
				videoPaused = false;
				setLockPatternEnabled(false);
			}
		}
	}

	public void playVideo(String _url) {
		// An empty URL is ignored. Any URL containing ".flv" only gets a toast.
		if (!"".equals(_url)) {
			if (_url.contains(".flv")) {
				Toast.makeText(getApplicationContext(), "当前暂不支持flv格式视频。", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// reset clears the earlier source so the same player can take a new one.
					mPlayer.reset();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.setDataSource(_url);
					Log.d("LOGCAT", "play:" + _url);

					mPlayer.prepareAsync();// 准备
					// These listeners are set after prepareAsync returns. The prepared callback
					// arrives through the main looper, so it is delivered only after this method
					// ends.
					mPlayer.setOnBufferingUpdateListener(bufferingListener);
					mPlayer.setOnPreparedListener(preparedListener);// 注册一个监听器
				} catch (Exception e) {
				}
			}
		}
	}

	MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Uses the same percent scale as the primary progress set in setPlayProgress.
			vSeekBar.setSecondaryProgress(percent);
		}
	};
	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			preImage.setVisibility(View.INVISIBLE);
			bufferIcon.setVisibility(View.INVISIBLE);
			if (user != null) {
				// Reports the start of viewing with "0" for a logged-in user.
				requestview(vid, user.getHead(), "0");

			}
			mPlayer.start();
			setLockPatternEnabled(false);
			// Read after start, because the percentage math in setPlayProgress, pauseVideo and
			// videoSeek needs it.
			videoDuration = mPlayer.getDuration();
			// A resume point from the "v_pre" extra is a percentage. It is applied only when it
			// lies strictly between 0 and 100, so 0 or a missing value starts from the beginning,
			// and only to the first video played.
			if (_lastPre > 0 && _lastPre < 100) {
				videoSeek(_lastPre);
				_lastPre = 0;// 只用于打开的这个视频

			}
			Log.d("LOGCAT", "视频时长:" + videoDuration);
			totleTimeTv.setText(mathFactory.ms2HMS(videoDuration));
			// Starts the once-a-second progress ticks.
			startPresTimer();
		}
	};

	private void pauseVideo() {
		if (mPlayer != null) {
			// Acts only while playing, so a second pause sends no second report.
			if (mPlayer.isPlaying()) {
				mPlayer.pause();

				stopBtnSmall.setVisibility(View.INVISIBLE);
				playBtnSmall.setVisibility(View.VISIBLE);
				playBtnBig.setVisibility(View.VISIBLE);

				videoPaused = true;// 播放暂停了。
				if (user != null) {
					// Example: 90000 ms watched of 360000 gives 25, which is clamped to 0..100 and
					// reported as "25".
					int _pro = (_curTime * 100) / videoDuration;
					if (_pro < 0) {
						_pro = 0;
					}
					if (_pro > 100) {
						_pro = 100;
					}
					requestview(vid, user.getHead(), String.valueOf(_pro));

				}
			}
		}

	}

	private void closeVideoPage() {
		Log.d("LOGCAT", "closeVideoPage");
		// Pauses first, so the progress report runs while mPlayer still exists; releaseMe then
		// nulls it.
		pauseVideo();
		setLockPatternEnabled(true);
		releaseMe();
		finish();
	}

	// 清除时间控件。
	private void releaseMe() {
		// Stops the timers before the player goes, so no tick reaches it afterwards. A second run
		// from onDestroy finds handler, barHandler and mPlayer already null and skips them.
		stopPresTimer();
		stopBarTimer();
		Log.d("LOGCAT", "release mPlayer");
		if (mPlayer != null) {

			mPlayer.release();
			mPlayer = null;
		}
		videoPaused = false;
	}

	private void showOrHideCtrlBar(Boolean _show) {
		if (_show) {
			vTitleBar.setVisibility(View.VISIBLE);
			vCtrlBar.setVisibility(View.VISIBLE);
			// Each showing schedules the bars to hide again after 5 s.
			startBarTimer();
		} else {
			vTitleBar.setVisibility(View.INVISIBLE);
			vCtrlBar.setVisibility(View.INVISIBLE);
			// Hiding also clears the seek arrows and the video list overlay.
			backWardBtn.setVisibility(View.INVISIBLE);
			forWardBtn.setVisibility(View.INVISIBLE);
			videoListScroll.setVisibility(View.INVISIBLE);
			stopBarTimer();
		}
	}

	private void startBarTimer() {
		if (barHandler == null) {
			barHandler = new Handler();
		} else {
			// Removes the pending hide, so each new show restarts the 5 s count.
			barHandler.removeCallbacks(barRunnable);
		}
		barHandler.postDelayed(barRunnable, 5000);
	}

	private void stopBarTimer() {
		if (barHandler != null) {
			barHandler.removeCallbacks(barRunnable);
			barHandler = null;
		}
	}

	private void startPresTimer() {
		// The TimerTask runs on the timer's own thread, so it only posts message 2 and the handler
		// moves the views on the main thread.
		presTask = new TimerTask() {
			@Override
			public void run() {
				if (handler == null) {
					return;
				}
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		};
		// First tick after 1 s, then every 1 s.
		presTimer.schedule(presTask, 1000, 1000);
	}

	private void stopPresTimer() {
		if (handler != null) {
			// Drops queued ticks; nulling the handler also makes every worker drop its reply.
			handler.removeMessages(2);
			handler = null;
		}
		if (presTimer != null) {
			presTimer.cancel();
		}
		if (presTask != null) {
			presTask.cancel();
		}

	}

	/**
	 * Called by the videos tab through attachListener, by case 14 and by list taps.
	 */
	@Override
	public void openVideo(String vid) {
		// 清除playerplane里的数据。
		pauseVideo();
		videoPaused = false;
		// Clearing the URL makes goGetVideo fetch the new video's stream address.
		vUrl = "";
		this.vid = vid;
		getVideoInfo(this.vid);
		Log.d("LOGCAT", "vid:" + this.vid);
		try {
			// Example: a matching entry at index 2 sets videoIndex to 3, so openNextVideo plays
			// entry 3. No match leaves videoIndex unchanged.
			for (int i = 0; i < videoInfoU._relateList.length(); i++) {
				if (videoInfoU._relateList.getJSONObject(i).getString("videoId").equals(this.vid)) {
					vName.setText(videoInfoU._relateList.getJSONObject(i).getString("title"));
					videoIndex = i + 1;
					break;
				}
			}
		} catch (Exception e) {
		}

		bufferIcon.setVisibility(View.VISIBLE);
		File vFile = new File(streamDownLoadManager.getDownloadPath() + this.vid + ".mp4");
		if (vFile.exists()) {
			Log.d("LOGCAT", "本地视频存在");
			stopBtnSmall.setVisibility(View.VISIBLE);
			playBtnBig.setVisibility(View.INVISIBLE);
			playBtnSmall.setVisibility(View.INVISIBLE);
			playVideo(streamDownLoadManager.getDownloadPath() + this.vid + ".mp4");
		} else {
			 checkNetState(true);
		}
		videoPaused = false;
	}

	@Override
	public void getMore() {
		// Requests the page that pageIndex points at; case 8 appends it.
		getRelatedInfo(pid);

	}

	private void setPlayProgress() {
		int _pro;
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				_curTime = mPlayer.getCurrentPosition();
				// Example: 45000 ms of 180000 gives a progress of 25.
				_pro = (_curTime * 100) / videoDuration;
				curTimeTv.setText(mathFactory.ms2HMS(_curTime));
				vSeekBar.setProgress(_pro);
			}
		} catch (Exception e) {
		}

	}

	private void barSeek() {
		// progress * videoDuration is an int product divided in ints: 50 * 240000 / 100 = 120000
		// ms.
		double seekTime = (vSeekBar.getProgress() * videoDuration) / 100;
		Double jumpTime = new Double(seekTime);
		mPlayer.seekTo(jumpTime.intValue());
	}

	private void videoSeek(double _pec) {
		// Example: 37.5 percent of 200000 ms seeks to 75000 ms.
		double seekTime = (videoDuration * _pec) / 100;
		Double jumpTime = new Double(seekTime);
		mPlayer.seekTo(jumpTime.intValue());
	}

	private void onFlingVideoForward(Boolean _forward) {
		if (_forward) {
			// Seeks 10 s from the last sampled position and shows an arrow that stays until the
			// bars are hidden.
			mPlayer.seekTo(_curTime + seekStep);
			forWardBtn.setVisibility(View.VISIBLE);
		} else {
			mPlayer.seekTo(_curTime - seekStep);
			backWardBtn.setVisibility(View.VISIBLE);
		}
	}

	private void onVolumeSlide(boolean vUp) {
		if (vUp) {
			// Each scroll event moves the volume by 0.2. Example: at 7 of 15, five events raise it
			// to 8, and the bar shows 8/15*100 = 53.
			currentVol += 0.2F;
		} else {
			currentVol -= 0.2F;
		}
		if (currentVol > mMaxVolume) {
			currentVol = mMaxVolume;
		}
		// The cast truncates, so the volume changes only when a whole step is crossed.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVol, 0);
		soundSeekBar.setProgress((int) ((currentVol / mMaxVolume) * 100));
	}

	@SuppressWarnings("deprecation")
	private void onBrightnessSlide(boolean brigthUp) {
		WindowManager.LayoutParams lpa = getWindow().getAttributes();

		// A negative brightness, which means the system value, starts from 0.5. Example: one
		// upward event then gives 0.55, and the bar shows 55.
		if (currentBright < 0) {
			currentBright = (float) 0.5;
		} else if (currentBright < 0.05F) {
			currentBright = (float) 0.05;
		}
		if (brigthUp) {
			currentBright += 0.05F;
		} else {
			currentBright -= 0.05F;
		}

		// Keeps the brightness between 0.05 and 1, so the screen never goes fully dark.
		if (currentBright > 1) {
			currentBright = (float) 1;
		} else if (currentBright < 0.05F) {
			currentBright = (float) 0.05;
		}

		lpa.screenBrightness = currentBright;
		Log.d("LOGCAT", "bright:" + currentBright);
		try {
			getWindow().setAttributes(lpa);
		} catch (Exception e) {
		}

		brightSeekBar.setProgress((int) (currentBright * 100));
	}

	private void shareVideo() {
		// Stays inactive until the first event reply has run initShare.
		if (mController != null) {
			mController.openShare(this, false);
		}
	}

	private void initShare() {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, socialKey.WXAppid, socialKey.WXAppSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, socialKey.WXAppid, socialKey.WXAppSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 添加QQ SSO授权的Handler
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, socialKey.TXAppid, socialKey.TXAppSecret);
		qqSsoHandler.addToSocialSDK();
		// 添加QQ空间SSO授权的Handler
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, socialKey.TXAppid, socialKey.TXAppSecret);
		qZoneSsoHandler.addToSocialSDK();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 设置分享平台
		mController.getConfig().setPlatforms(SHARE_MEDIA.RENREN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		// 设置人人网的应用网址
		mController.setAppWebSite(SHARE_MEDIA.RENREN, "http://www.umeng.com/social");
	}

	private void setShare() {
		// The share text and the shared video page are built from the current vid and the last
		// video-info title and image.
		mController.setShareContent("我在播视广场舞APP里看到" + _vname + "不错哦" + ",http://www.selbemex.com/" + vid + ".html");
		// 设置视频
		UMVideo umVideo = new UMVideo("http://www.selbemex.com/" + vid + ".html");
		// 设置视频缩略图
		umVideo.setThumb(imgUrl);
		umVideo.setTitle(_vname);
		mController.setShareMedia(umVideo);
	}

	@SuppressWarnings("deprecation")
	public void setLockPatternEnabled(boolean enabled) {
		// false means playback is running: the player and the window keep the screen on. true
		// clears the window flag.
		if (!enabled) {
			mPlayer.setScreenOnWhilePlaying(true);
		}
		// The window keeps the screen on while playing; the device's lock setting is not touched.
		getWindow().setFlags(enabled ? 0 : WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void setBoolean(String systemSettingKey, boolean enabled) {
		// Writes an integer 1 or 0 into the system settings under the given key.
		ContentResolver mContentResolver = getContentResolver();
		Settings.System.putInt(mContentResolver, systemSettingKey, (enabled ? 1 : 0));
	}

	private void openNextVideo() {
		// 结束当前视频,播放下一段视频。
		JSONArray array = videoInfoU._relateList;
		// With the index past the end of the list, getJSONObject throws and the catch ends the
		// method, so auto-advance stops at the last entry.
		try {
			if (array != null) {
				// Example: videoIndex 3 plays entry 3 and then becomes 4.
				String nextVid = videoInfoU._relateList.getJSONObject(videoIndex).getString("videoId");
				vName.setText(videoInfoU._relateList.getJSONObject(videoIndex).getString("title"));
				videoIndex += 1; // 下次下一个。
				pauseVideo();
				videoPaused = false;
				vUrl = "";
				this.vid = nextVid;
				getVideoInfo(this.vid);
				bufferIcon.setVisibility(View.VISIBLE);
				File vFile = new File(streamDownLoadManager.getDownloadPath() + this.vid + ".mp4");
				if (vFile.exists()) {
					Log.d("LOGCAT", "本地视频存在");
					stopBtnSmall.setVisibility(View.VISIBLE);
					playBtnBig.setVisibility(View.INVISIBLE);
					playBtnSmall.setVisibility(View.INVISIBLE);
					playVideo(streamDownLoadManager.getDownloadPath() + this.vid + ".mp4");
				} else {
					 checkNetState(true);
				}
				videoPaused = false;
			}

		} catch (Exception e) {
		}
	}

	// 创建相关视频的文字列表内容。
	private void creatRelateTextList(JSONArray _infoJ) {
		LinearLayout.LayoutParams lpT;
		int _count;
		try {
			lpT = new LinearLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			_count = _infoJ.length();
			// An empty page adds a "no related videos" row without clearing earlier rows.
			if (_count <= 0) {
				TextView videoName = new TextView(this);
				videoName.setText("目前无相关视频");
				videoList.addView(videoName, lpT);
				return;
			}
			// While no rows exist yet, any earlier views in the list are removed first.
			if (vCount == 0) {
				videoList.removeAllViews();
			}
		} catch (Exception e) {
			return;
		}
		for (int i = 0; i < _count; i++) {
			try {
				JSONObject _vInfo = _infoJ.getJSONObject(i);
				TextView videoName = new TextView(this);
				String title = _vInfo.getString("title");
				// The label is the running number, then at most 10 title characters, then "...";
				// for example, the 12th row reads "12.Firstten..".
				videoName.setText((vCount + 1) + "." + (title.length() > 10 ? title.substring(0, 10) : title) + "...");
				videoList.addView(videoName, lpT);
				vCount += 1;
				videoName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView _icon = (TextView) v;
						String _tStr = String.valueOf(_icon.getText());
						// The number before the first "." gives the list position, so label 12
						// opens entry 11; a dot inside the title does not matter.
						final String _index = _tStr.substring(0, _tStr.indexOf("."));
						// 列表序号从1开始
						int _vi = Integer.parseInt(_index) - 1;
						try {
							openVideo(videoInfoU._relateList.getJSONObject(_vi).getString("videoId"));

						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		barSeek();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the player reach mDetector twice: once in playerTouchListener and once here.
		mDetector.onTouchEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN records the current volume and brightness, so the scroll steps start
			// from the real values.
			currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			currentBright = getWindow().getAttributes().screenBrightness;
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger hides both the volume and the brightness bars.
			soundCtrl.setVisibility(View.INVISIBLE);
			brightCtrl.setVisibility(View.INVISIBLE);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Returning true lets the detector go on to report scrolls and flings for this touch.
		return true;
	}

	// 可以获取速度，个和位移
	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		// Only a playing, unpaused video seeks. A mostly horizontal fling to the right goes
		// forward 10 s, and one to the left goes back 10 s.
		if (mPlayer.isPlaying() && !videoPaused) {
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				if (velocityX > 0) {
					onFlingVideoForward(true);
				} else if (velocityX < 0) {
					onFlingVideoForward(false);
				}
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		// 暂时不启用。
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		float mOldX = e1.getX();
		float mOldY = e1.getY();
		int xx = (int) e2.getX();

		// 右侧竖直滑动调节音量，左侧竖直滑动调节亮度
		if (mOldX > dimens.curWidth * 2 / 3 && Math.abs(xx - mOldX) < 5) {
			soundCtrl.setVisibility(View.VISIBLE);
			int newy = (int) e2.getY();
			if (mOldY - newy > 0) {
				onVolumeSlide(true);
			} else if (mOldY - newy < 0) {
				onVolumeSlide(false);
			}

		} else if (mOldX < dimens.curWidth / 3 && Math.abs(xx - mOldX) < 5) {
			brightCtrl.setVisibility(View.VISIBLE);
			int newy = (int) e2.getY();
			if (mOldY - newy > 0) {
				onBrightnessSlide(true);
			} else if (mOldY - newy < 0) {
				onBrightnessSlide(false);
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private OnTouchListener playerTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent e) {
			// Sends player touches to the detector, then through onTouchEvent for the volume and
			// brightness snapshots.
			mDetector.onTouchEvent(e);
			return onTouchEvent(e);
		}
	};

	private DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// 确定
			case AlertDialog.BUTTON_POSITIVE:
				// Either button closes the dialog; only the positive one opens login.
				hidealert();
				openLogin();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				hidealert();
				break;
			default:
				break;
			}
		}
	};

	private void showalert(String msg) {
		// Sets the text and shows the login dialog built in init.
		alertDialog.setMessage(msg);
		alertDialog.show();
	}

	private void hidealert() {
		alertDialog.hide();
	}

	
}
