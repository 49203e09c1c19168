/*
 * Plays one video through a MediaPlayer drawn on a SurfaceView. It also shows the video's details,
 * related videos and a chat, the last two in fragments, and lets a user like, collect, follow the
 * uploader, share and download. Network work runs on plain threads or a thread pool and stores its
 * result in a field. It then posts a numbered message to one of two main-thread handlers, which
 * update the views. Start-up runs onCreate (views, gestures, the main handler), then onResume,
 * whose first call runs init to wire listeners, start the info requests and build the player, then
 * starts playback. Once prepared, playback starts a one-second timer that drives the time label
 * and seek bar, and pausing or moving to another video reports the watched percent.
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
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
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
import java.util.Timer;
import java.util.TimerTask;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.config.deviceInfo;
import org.selbemex.config.socialKey;
import org.selbemex.math.mathFactory;
import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.httpData;
import org.selbemex.net.imageLoader;
import org.selbemex.net.streamDownLoadManager;
import org.selbemex.vUtils.videoInfoU;
import org.selbemex.values.dimens;
import org.selbemex.view.CircleImageView;
import org.selbemex.view.VerticalSeekBar;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own seek-bar and gesture listener; the related-video fragment calls back into it
 * through openVideo and getMore.
 */
public class playerActivity extends FragmentActivity implements videoRelatedFm.attachListener,
		SeekBar.OnSeekBarChangeListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	/**
	 * Fed from the player panel's touch listener and from onTouchEvent; this activity receives
	 * both its plain and double-tap callbacks.
	 */
	private GestureDetectorCompat mDetector;

	private ImageView downloadBtn, shareBtn, playBtnBig, backWardBtn,
			forWardBtn, playBtnSmall, stopBtnSmall, nextBtn, fullBtn,
			exitFullBtn, collectOnVBtn, shareOnVBtn, downloadOnVBtn,
			listOnVBtn, followBtn, repeatBtn, noRepeatBtn;

	/**
	 * Buttons of the follow panel: unfollow sends the unfollow request, cancel only hides the
	 * panel.
	 */
	private Button unFollowBtn, cancelBtn; 
	
	private ImageView zan, collect;
	private TextView zant, collectt;

	private View backBtn, vTitleBar, vCtrlBar, vTopBar, soundCtrl, brightCtrl,
			mianPlan, playerPlan;

	/**
	 * Uploader name from the video info response, stored with downloads.
	 */
	private String _uname;
	
	/**
	 * Cover image URL of the current video, used as the share thumbnail and stored with downloads;
	 * empty until message 7 has been handled.
	 */
	private String imgUrl = "";

	private VerticalSeekBar soundSeekBar, brightSeekBar;

	private LinearLayout videoList, chatPlan, followPlan;

	private TextView curTimeTv, totleTimeTv, username;

	/**
	 * Created in init and set to null by releaseMe; onResume uses null here to decide whether to
	 * build a new player.
	 */
	private MediaPlayer mPlayer;
	private SurfaceHolder sfHolder;
	private SurfaceView surfaceView;

	private ProgressBar bufferIcon;

	private Context context;
	private Intent intent;
	private FragmentManager fragmentManager;

	private SeekBar vSeekBar;
	/**
	 * Stream address and its token from the play-address response; an empty vUrl makes goGetVideo
	 * fetch them, otherwise they are reused to rebuild the same address.
	 */
	private String vUrl = "", tKey = "";
	/**
	 * loop replays the video on completion; autoPlay makes onResume start playback right after
	 * init.
	 */
	private Boolean loop = false, autoPlay = true;
	/**
	 * True after a user pause or a non-looping completion; playClick and goGetVideo then resume
	 * the existing player with start() instead of loading again.
	 */
	private boolean videoPaused = false;

	/**
	 * Page size handed to the related-video fragment with each list response.
	 */
	private final int pageSize = 15;

	private int videoDuration;// 视频时长
	/**
	 * Start position as a percent of the duration, read from the "v_pre" extra; a missing or
	 * unparsable extra leaves 0, meaning start at the beginning.
	 */
	private double _lastPre;

	/**
	 * Play-address response, written by a pool thread in goGetVideo and read by the main handler
	 * on message 9.
	 */
	private JSONObject _videoUrl;
	private JSONObject mJson;

	/**
	 * One timer for the progress task; releaseMe cancels it through stopPresTimer.
	 */
	private final Timer presTimer = new Timer();
	private TimerTask presTask;

	private ImageView preImage;// 封面
	private TextView vName;// 视频或用户名称
	private TextView vTitle;// 视频名称
	private TextView vPv;// 点击量


	/**
	 * Set by checkNetworkInfo; both false means no connected network.
	 */
	private Boolean wifiOn = false, mobileOn = false;
	private int seekStep = 1000 * 10;// 每次快进或快退的时间量
	/**
	 * Position in the related list used by openNextVideo; starts at 0 and only grows.
	 */
	private int videoIndex = 0;// 相关视频播放的index

	/**
	 * Kept as a float so each 0.2 slide step accumulates; the stream volume only gets its integer
	 * part.
	 */
	private float currentVol;// 当前音量
	/**
	 * Window brightness from 0 to 1, captured on each ACTION_DOWN; a negative value means the
	 * window follows the system brightness.
	 */
	private float currentBright;// 当前亮度
	private AudioManager mAudioManager;
	/**
	 * Highest music-stream volume index on this device, read once in onCreate.
	 */
	private int mMaxVolume;// 最大音量

	private videoRelatedFm relateFm;
	private videoChatFm chatFm;

	/**
	 * Video info and related-list responses; pool threads write them and the main handler reads
	 * the fields, not msg.obj, on messages 7 and 8.
	 */
	private JSONObject vres;
	private JSONObject rres;

	/**
	 * Like, dislike, collect and follow flags for the current user; they start false, are set from
	 * the state request and from successful actions, and block repeat likes and collects.
	 */
	private Boolean iszan = false;
	private Boolean iscai = false;
	private Boolean iscollect = false;
	private Boolean followed = false;

	private Userinfo user;
	private CircleImageView userlogo;
	/**
	 * Per-user state of this video, written on a worker thread before message 3 is sent to
	 * handcontrol.
	 */
	private Videoinfo videosate;
	/**
	 * The single login prompt, built in init and reused by showalert with a new message each time.
	 */
	private AlertDialog alertDialog;
	/**
	 * Uploader id from the video info response, needed by the follow-state and follow requests.
	 */
	private String uid;

	/**
	 * Share service; null until initShare runs after the video info arrives, so shareVideo does
	 * nothing before that.
	 */
	private UMSocialService mController = null;

	/**
	 * The main handler is built here by initTimerTask, before onResume runs init, so the requests
	 * init starts have a handler to post to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_layout);

		fragmentManager = getSupportFragmentManager();
		context = this;
		intent = getIntent();
		vid = intent.getStringExtra("vid_key");
		_lastPre = 0;
		try {
			_lastPre = Double.parseDouble(intent.getStringExtra("v_pre"));
		} catch (Exception e) {
		}

		// With a null user both per-user requests are skipped; with a user, the watched record is
		// first sent with progress "0".
		user = ((Commdata) getApplication()).getUser_2();
		if (user != null) {
			requestvideostate(vid, user.getHead());
			requestview(vid, user.getHead(),"0");
		}

		findView();

		mDetector = new GestureDetectorCompat(this, this);
		mDetector.setOnDoubleTapListener(this);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		initTimerTask();

	}

	/**
	 * Re-reads the user from the application on every resume. The player is built only on the
	 * first resume; after onPause the existing player stays paused until the user taps play.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Commdata app = (Commdata) getApplication();
		user = app.getUser_2();
		if (mPlayer != null) {
			Log.d("LOGCAT", "player wait");
		} else {
			Log.d("LOGCAT", "player init");
			init();
			if (autoPlay) {
				playClick();
			}
		}
	}

	/**
	 * pauseVideo here also sends the watched-percent report when a user is set.
	 */
	@Override
	protected void onPause() {
		Log.d("LOGCAT", "player onPause" + vid);
		super.onPause();
		pauseVideo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resizePlayer();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("LOGCAT", "player onStop" + vid);
	}

	/**
	 * releaseMe nulls mPlayer after releasing it, so a close through closeVideoPage followed by
	 * this call releases the player only once.
	 */
	@Override
	public void onDestroy() {
		releaseMe();
		super.onDestroy();
	}

	// 初始化页面控件
	private void findView() {

		userlogo = (CircleImageView) findViewById(R.id.userlogo);
		// The avatar is a square of 90 scaled units; with appScale 1.5 each side is 135 px.
		double _h = 90 * dimens.appScale;
		Double _dh = new Double(_h);
		userlogo.getLayoutParams().width = userlogo.getLayoutParams().height = _dh
				.intValue();
		username = (TextView) findViewById(R.id.username);

		vTitle = (TextView) findViewById(R.id.vTitle);
		vPv = (TextView) findViewById(R.id.vPv);

		zant = (TextView) findViewById(R.id.zant);
		collectt = (TextView) findViewById(R.id.collectt);

		mianPlan = findViewById(R.id.content);
		
		unFollowBtn=(Button) findViewById(R.id.unFollowBtn);
		cancelBtn=(Button) findViewById(R.id.cancelBtn);

		zan = (ImageView) findViewById(R.id.zanBtn);
		collect = (ImageView) findViewById(R.id.collectBtn);

		vName = (TextView) findViewById(R.id.nameText);

		preImage = (ImageView) findViewById(R.id.preImage);

		bufferIcon = (ProgressBar) findViewById(R.id.bufferIcon);

		playerPlan = findViewById(R.id.playerPlan);

		chatPlan = (LinearLayout) findViewById(R.id.chatPlan);
		followPlan= (LinearLayout) findViewById(R.id.followPlan);
		backBtn = findViewById(R.id.titleBar);
		downloadBtn = (ImageView) findViewById(R.id.downloadBtn);
		shareBtn = (ImageView) findViewById(R.id.shareBtn);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

		vSeekBar = (SeekBar) findViewById(R.id.seekBar);

		soundSeekBar = (VerticalSeekBar) findViewById(R.id.soundSeekBar);
		brightSeekBar = (VerticalSeekBar) findViewById(R.id.brightSeekBar);

		vTopBar = findViewById(R.id.vTopBar);
		vCtrlBar = findViewById(R.id.vCtrlBar);
		vTitleBar = findViewById(R.id.vTitleBar);

		playBtnBig = (ImageView) findViewById(R.id.playBtnBig);
		backWardBtn = (ImageView) findViewById(R.id.backWardBtn);
		forWardBtn = (ImageView) findViewById(R.id.forWardBtn);
		playBtnSmall = (ImageView) findViewById(R.id.playBtnSmall);
		stopBtnSmall = (ImageView) findViewById(R.id.stopBtnSmall);
		nextBtn = (ImageView) findViewById(R.id.nextBtn);
		repeatBtn = (ImageView) findViewById(R.id.repeatBtn);
		noRepeatBtn = (ImageView) findViewById(R.id.noRepeatBtn);
		fullBtn = (ImageView) findViewById(R.id.fullBtn);
		exitFullBtn = (ImageView) findViewById(R.id.exitFullBtn);
		curTimeTv = (TextView) findViewById(R.id.curTimeTv);
		totleTimeTv = (TextView) findViewById(R.id.totleTimeTv);

		collectOnVBtn = (ImageView) findViewById(R.id.collectOnVBtn);
		shareOnVBtn = (ImageView) findViewById(R.id.shareOnVBtn);
		downloadOnVBtn = (ImageView) findViewById(R.id.downloadOnVBtn);
		listOnVBtn = (ImageView) findViewById(R.id.listOnVBtn);
		followBtn =(ImageView)findViewById(R.id.followBtn);

		videoList = (LinearLayout) findViewById(R.id.videoList);
		videoListScroll=(ScrollView) findViewById(R.id.videoListScroll);
		videoListScroll.setVisibility(View.INVISIBLE);
		

		soundCtrl = findViewById(R.id.soundCtrl);
		brightCtrl = findViewById(R.id.brightCtrl);

		chatFm = new videoChatFm();
		relateFm = new videoRelatedFm();

		// Chat and related fragments are added in one transaction; init later passes the video id
		// to the chat fragment.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.chatPlan, chatFm);

		transaction.add(R.id.resultPlan, relateFm);
		transaction.commit();

		// Overlays, seek arrows, pause and no-repeat buttons, the follow panel and the follow
		// button start hidden; the follow button appears on message 17.
		soundCtrl.setVisibility(View.INVISIBLE);
		brightCtrl.setVisibility(View.INVISIBLE);
		backWardBtn.setVisibility(View.INVISIBLE);
		forWardBtn.setVisibility(View.INVISIBLE);
		stopBtnSmall.setVisibility(View.INVISIBLE);
		noRepeatBtn.setVisibility(View.INVISIBLE);
		exitFullBtn.setVisibility(View.INVISIBLE);
		vTitleBar.setVisibility(View.INVISIBLE);
		vCtrlBar.setVisibility(View.INVISIBLE);
		followPlan.setVisibility(View.INVISIBLE);
		followBtn.setVisibility(View.INVISIBLE);

	}

	/**
	 * Re-reads the video id and start percent, wires every listener and starts the info and
	 * related requests. It then creates the MediaPlayer with its completion rule before attaching
	 * the surface. onResume calls it only while mPlayer is null, so none of this repeats while a
	 * player exists.
	 */
	private void init() {
		vid = intent.getStringExtra("vid_key");
		_lastPre = 0;
		try {
			_lastPre = Double.parseDouble(intent.getStringExtra("v_pre"));
		} catch (Exception e) {
		}
		// 初始化登录提示
		alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "去登录", alertListener);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", alertListener);
	
		playerPlan.setOnTouchListener(playerTouchListener);
		backBtn.setOnClickListener(clickBtn);
		zan.setOnClickListener(btnlis);
		collect.setOnClickListener(btnlis);
		zant.setOnClickListener(btnlis);
		collectt.setOnClickListener(btnlis);
		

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

		collectOnVBtn.setOnClickListener(btnlis);
		shareOnVBtn.setOnClickListener(clickBtn);
		downloadOnVBtn.setOnClickListener(clickBtn);
		listOnVBtn.setOnClickListener(clickBtn);
		playerPlan.setOnClickListener(clickBtn);
		followBtn.setOnClickListener(clickBtn);
		unFollowBtn.setOnClickListener(clickBtn);
		cancelBtn.setOnClickListener(clickBtn);

		// Sizes the player panel for the current orientation before any video shows.
		resizePlayer();// 调整播放器大小
		getVideoInfo(vid);

		chatFm.getvid(vid);
		getRelatedInfo(vid);
		vSeekBar.setOnSeekBarChangeListener(this);

		// Buffering and prepared listeners are attached later in playVideo; only the completion
		// rule is set here.
		mPlayer = new MediaPlayer();

		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// With loop on, start() after completion plays again from the beginning and the
				// buttons stay in the playing state.
				if (loop) {
					mp.start();
				} else {
					stopBtnSmall.setVisibility(View.INVISIBLE);
					playBtnSmall.setVisibility(View.VISIBLE);
					playBtnBig.setVisibility(View.VISIBLE);
					videoPaused = true;
					setLockPatternEnabled(true);
					// 检测播放循环设置
					SharedPreferences sp = getSharedPreferences(
							"SelbemexPlayerSetting", Context.MODE_PRIVATE);
					// The "playerLoop" setting defaults to 1, so unless it was changed the next
					// related video opens automatically.
					int goNext = sp.getInt("playerLoop", 1);
					if (goNext == 1) {
						openNext();
					}
					
				}
			}
		});

		initSurfaceView();

	}

	private void initSurfaceView() {

		sfHolder = surfaceView.getHolder();
		// The player only gets its display once the surface exists; surfaceCreated also registers
		// the small play button's listener again.
		sfHolder.addCallback(new Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.d("LOGCAT", "surfaceDestroyed");
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				playBtnSmall.setOnClickListener(clickBtn);

				mPlayer.setDisplay(sfHolder);
				Log.d("LOGCAT", "surfaceCreated");
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				Log.d("LOGCAT", "surfaceChanged");

			}
		});

	}

	// 视频信息请求
	public void requestvideostate(final String id, final String head) {
		// Fetches the user's like, dislike and collect state on a new thread; a null result sends
		// nothing and the icons keep their defaults, otherwise message 3 lets handcontrol apply
		// it.
		new Thread() {
			@Override
			public void run() {
				videosate = UserService.getvideostate(id, head);
				if (videosate != null) {
					Message message = new Message();
					message.what = 3;
					message.obj = videosate;
					handcontrol.sendMessage(message);
				}
			}
		}.start();
	}

	// 已看视频提交
	public void requestview(final String id, final String head,final String vt) {
		// Records a watched video with vt as its progress percent in text; a null result sends
		// nothing. handcontrol has no case for message 4, so the reply changes no view.
		new Thread() {
			@Override
			public void run() {
				Boolean videosate = UserService.addlookedvideo(id, head,vt);
				if (videosate != null) {
					Message message = new Message();
					message.what = 4;
					message.obj = videosate;
					handcontrol.sendMessage(message);
				}
			}
		}.start();
	}

	//点击事件
	
	private OnClickListener clickBtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches taps by view id; ids with no case, such as the two time labels, do
			// nothing.
			switch (v.getId()) {
			case R.id.titleBar:
				closeVideoPage();
				break;
			// Tapping the video toggles the overlay bars; showing them also starts a five-second
			// auto-hide.
			case R.id.playerPlan:
				if (vCtrlBar.getVisibility() == View.INVISIBLE) {
					showOrHideCtrlBar(true);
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
				Toast.makeText(getApplicationContext(),
						"查询下载地址……", Toast.LENGTH_SHORT).show();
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
				openNext();
				break;
			// Repeat and no-repeat swap visibility so only one shows at a time, and they set the
			// loop flag to match.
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
				Toast.makeText(getApplicationContext(),
						"查询下载地址……", Toast.LENGTH_SHORT).show();
				
				// 检测网络
				checkNetState(false);
				break;
			case R.id.shareBtn:
				shareVideo();
				break;
			// When already following, the panel asks to confirm unfollowing; otherwise a follow
			// request goes out with code 12 and returns as message 12.
			case R.id.followBtn:
				if (followed) {
					followPlan.setVisibility(View.VISIBLE);
				} else {
					getFollowInfo(12);
				}
				break;
			case R.id.unFollowBtn:
				followPlan.setVisibility(View.GONE);
				getFollowInfo(13);
				break;
			case R.id.cancelBtn:
				followPlan.setVisibility(View.GONE);
				break;
			}
		}
	};

	private ScrollView videoListScroll;

	//视频控制
	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		// Seeks only while the video plays and the fling is mostly sideways: right jumps ten
		// seconds ahead, left ten back.
		if (mPlayer.isPlaying() && !videoPaused
				&& Math.abs(velocityX) > Math.abs(velocityY)) {
			if (velocityX > 0)// 向右快速滑动，视频快进
				onFlingVideoForward(true);
			else if (velocityX < 0)// 向左快速滑动，快退
				onFlingVideoForward(false);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// A nearly vertical drag, under 5 px sideways from its start, changes volume in the right
		// third of the screen and brightness in the left third; the middle third is ignored. Each
		// scroll event steps once by comparing the start Y with the current Y, so start 400 and
		// now 380 steps up, whatever the distance.
		float mOldX = e1.getX(), mOldY = e1.getY();
		int x = (int) e2.getX();
		int y = (int) e2.getY();
		if (mOldX > dimens.curWidth * 2 / 3
				&& Math.abs(x - mOldX) < 5) {
			soundCtrl.setVisibility(View.VISIBLE);
			if (mOldY - y > 0) {
				onVolumeSlide(true);
			} else if (mOldY - y < 0) {
				onVolumeSlide(false);
			}
		} else if (mOldX < dimens.curWidth / 3
				&& Math.abs(x - mOldX) < 5) {
			brightCtrl.setVisibility(View.VISIBLE);
			if (mOldY - y > 0) {
				onBrightnessSlide(true);
			} else if (mOldY - y < 0) {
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

	// 双击屏幕事件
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

	private String vid;

	// 网络判断
	private void checkNetworkInfo() {
		// Both flags reset first so a dropped connection clears them; each is set only when that
		// network type exists and reports CONNECTED.
		mobileOn = false;
		wifiOn = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
				wifiOn = true;
			}
		}
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState() == NetworkInfo.State.CONNECTED) {
				mobileOn = true;
			}
		}
	}

	private void initTimerTask() {
		// Main-thread handler for results posted by workers and the timer, keyed by code: 2
		// progress tick, 7 video info, 8 related list, 9 play address, 12 and 13 follow and
		// unfollow results, 17 follow state.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					setPlayProgress();
					break;
				case 7:
					try {

						// A missing key throws into the empty catch and skips the rest, so later
						// labels keep their earlier text. initShare runs after the title and the
						// cover URL are set because it builds the share content from them.
						mJson = vres.getJSONObject("body");

						_vname = mJson.getString("title");
						setTitle(_vname);

						vTitle.setText(_vname);
						vPv.setText("播放:" + mJson.getString("click"));
						imgUrl = mJson.getString("imageUrl");

						JSONObject uObject = mJson.getJSONObject("user");
						_uname = uObject.getString("name");
						uid=uObject.getString("id");
						getFollowState();
						username.setText(_uname);
						
						initShare();

						zant.setText(uObject.getString("support"));
						// This local imgUrl is the uploader's avatar and shadows the field that
						// holds the video cover.
						final String imgUrl = uObject.getString("imageUrl");
						final int _w = userlogo.getLayoutParams().width;
						final int _h = userlogo.getLayoutParams().height;

						// The avatar is decoded at the view's laid-out size on a pool thread, then
						// set through post so the view is touched on the main thread.
						Runnable bmpR = new Runnable() {
							@Override
							public void run() {
								final Bitmap bitmap = imageLoader
										.returnBitMap(imgUrl, _w, _h);
								userlogo.post(new Runnable() {
									@Override
									public void run() {
										userlogo.setImageBitmap(bitmap);
									}
								});
							}
						};

						ThreadPoolUtils.execute(bmpR);

					} catch (Exception e) {

					}
					break;
				case 8:
					try {
						// The list goes to the fragment, to the shared videoInfoU._relateList that
						// openNext and the overlay list read, and into the overlay text list.
						JSONObject listInfo = rres.getJSONObject("body");
						relateFm.gotListInfo(listInfo, pageSize);
						JSONArray _listInfo = listInfo
								.getJSONArray("resources");
						videoInfoU._relateList = _listInfo;
						creatRelateTextList(_listInfo);

					} catch (Exception e) {

					}
					break;
				case 9:
					try {
						// The address is built as url?token&start=0; the stored start percent is
						// applied later, on prepare.
						tKey = _videoUrl.getString("t");
						vUrl = _videoUrl.getString("url");
						Log.d("LOGCAT", "Video:" + vUrl + "?" + tKey
								+ "&start=0");
						playVideo(vUrl + "?" + tKey + "&start=0");
					} catch (Exception e) {

					}
					break;
				case 12:
					// Success means an exact match with the server's success text; anything else,
					// including the default failure text from getFollowInfo, shows a toast.
					if (msg.getData().getString("actMsg").equals("操作成功")) {
						followed = true;
						followBtn.setImageResource(R.drawable.bfy_yigz);
					} else {
						Toast.makeText(getApplicationContext(), "关注失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 13:
					if (msg.getData().getString("actMsg").equals("操作成功")) {
						followed = false;
						followBtn.setImageResource(R.drawable.bfy_guanz);
					} else {
						Toast.makeText(getApplicationContext(), "取消关注失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 17:
					followBtn.setVisibility(View.VISIBLE);
					if (followed) {
						followBtn.setImageResource(R.drawable.bfy_yigz);
					} else {
						followBtn.setImageResource(R.drawable.bfy_guanz);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Run by the bar timer to hide the overlays five seconds after they were shown.
		barRunnable = new Runnable() {
			@Override
			public void run() {
				showOrHideCtrlBar(false);
			}
		};

	}

	/**
	 * Fetches the video info on the pool; a null response or a cleared handler sends nothing.
	 */
	private void getVideoInfo(String _vid) {
		final String vid = _vid;
		Runnable relatedRun = new Runnable() {
			@Override
			public void run() {
				vres = httpData.PlayerInfo(vid);
				if (vres != null && handler != null) {
					Message msg = new Message();
					msg.obj = vres;
					msg.what = 7;
					handler.sendMessage(msg);
				}
			}
		};
		ThreadPoolUtils.execute(relatedRun);
	}

	private void getRelatedInfo(String _vid) {
		final String vid = _vid;
		Runnable relatedRun = new Runnable() {
			@Override
			public void run() {
				rres = httpData.playerRelated(vid);
				if (rres != null && handler != null) {
					Message msg = new Message();
					msg.what = 8;
					msg.obj = rres;
					handler.sendMessage(msg);
				}
			}
		};
		ThreadPoolUtils.execute(relatedRun);
	}

	private Handler handler;

	/**
	 * Asks whether the current user follows the uploader. A null user makes getHead throw into the
	 * outer catch, so no request starts and the follow button stays hidden. An attention value of
	 * 1 means followed; any parse failure is swallowed and message 17 is not sent.
	 */
	private void getFollowState() {
		try {
			final String _head = user.getHead();

			Runnable httpRun = new Runnable() {
				@Override
				public void run() {
					try {
						int _state = httpData.getIsAttentionInfo(_head, uid).getJSONObject("body").getInt("attention");
						
						if (_state == 1) {
							followed = true;
						} else {
							followed = false;
						}
						if (handler != null) {
							Message msg = new Message();
							msg.what = 17;
							handler.sendMessage(msg);
						}
					} catch (Exception e1) {
					}
				}
			};
			ThreadPoolUtils.execute(httpRun);

		} catch (Exception e) {

		}
	}

	/**
	 * Code 12 sends a follow with flag 0 and code 13 an unfollow with flag 1. The returned text is
	 * posted under "actMsg" with the same code, and any other code posts the default failure text.
	 */
	private void getFollowInfo(final int _code) {
		try {
			final String _head = user.getHead();

			Runnable httpRun = new Runnable() {
				@Override
				public void run() {
					String _msg = "操作失败";
					switch (_code) {
					case 12:
						Log.d("LOGCAT", "att");
						_msg = httpData.getAttentionInfo(_head, uid, 0);
						break;
					case 13:
						Log.d("LOGCAT", "unatt");
						_msg = httpData.getAttentionInfo(_head, uid, 1);
						break;

					}

					if (handler != null) {
						Message msg = new Message();
						msg.what = _code;
						Bundle bundle = new Bundle();
						bundle.putString("actMsg", _msg);
						msg.setData(bundle);

						handler.sendMessage(msg);
					}
				}
			};
			ThreadPoolUtils.execute(httpRun);

		} catch (Exception e) {

		}
	}
	/**
	 * Queues a download only when external storage is present. The metadata carries the cover URL,
	 * id, video title and uploader name, and the manager's returned text is shown as a toast. An
	 * exception is swallowed with no toast.
	 */
	private void downloadVideo() {
		// 下载视频
		if (deviceInfo.getSdcard()) {
			try {
				JSONObject downInfo = new JSONObject();
				downInfo.put("imageUrl", imgUrl);
				downInfo.put("vid", vid);
				downInfo.put("vname", _vname);
				downInfo.put("uname", _uname);
				String downInfoStr = streamDownLoadManager.downloadVideo(downInfo);
				Toast.makeText(getApplicationContext(), downInfoStr,
						Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
			}

		} else {
			Toast.makeText(getApplicationContext(), "无外部存储器，无法保存视频。",
					Toast.LENGTH_SHORT).show();
		}

	}


	private void resizePlayer() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		// Portrait keeps the panel at 16:9 of the screen width, computed in integers: a 1080 px
		// width gives 1080*9/16 = 607 px.
		double _h = w_screen * 9 / 16;
		Double _dh = new Double(_h);
		int topPic_height = _dh.intValue();

		// In landscape the player fills the screen height minus the top bar.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			playerPlan.getLayoutParams().height = h_screen
					- dimens.topBarHeight;
			vTopBar.setVisibility(View.VISIBLE);

		} else {
			playerPlan.getLayoutParams().height = topPic_height;
			vTopBar.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Resumes the existing player when paused. Otherwise it shows the spinner and plays a
	 * downloaded file at the download path plus vid plus ".mp4" if that exists, or else goes
	 * through the network check with isPlay true.
	 */
	private void playClick() {
		Log.d("LOGCAT", "videoPaused:" + videoPaused);
		if (videoPaused) {
			mPlayer.start();
			stopBtnSmall.setVisibility(View.VISIBLE);
			playBtnBig.setVisibility(View.INVISIBLE);
			playBtnSmall.setVisibility(View.INVISIBLE);
			videoPaused = false;
			setLockPatternEnabled(false);
		} else {
			bufferIcon.setVisibility(View.VISIBLE);
			File vFile = new File(streamDownLoadManager.getDownloadPath() + vid
					+ ".mp4");
			if (vFile.exists()) {
				Log.d("LOGCAT", "本地视频存在");
				stopBtnSmall.setVisibility(View.VISIBLE);
				playBtnBig.setVisibility(View.INVISIBLE);
				playBtnSmall.setVisibility(View.INVISIBLE);
				playVideo(streamDownLoadManager.getDownloadPath() + vid + ".mp4");
			} else {
				// 检测网络
				checkNetState(true);
			}
			videoPaused = false;
		}
	}

	private void setTitle(String _name) {

		vName.setText(_name);
	}

	/**
	 * Full screen is a forced landscape orientation; the full and exit buttons swap so one shows,
	 * and the panel is resized at once.
	 */
	private void takeFull(Boolean _full) {
		if (_full) {
			exitFullBtn.setVisibility(View.VISIBLE);
			fullBtn.setVisibility(View.INVISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			exitFullBtn.setVisibility(View.INVISIBLE);
			fullBtn.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		resizePlayer();
		
	}

	/**
	 * Shared gate for playing (isPlay true) and downloading (false). No network shows a toast,
	 * Wi-Fi proceeds, and mobile data proceeds only when the notOnlyWifi setting is 1. That
	 * setting defaults to 0, so by default mobile data blocks both.
	 */
	private void checkNetState(boolean isPlay) {
		checkNetworkInfo();
		SharedPreferences pref = getSharedPreferences(
				"SelbemexPlayerSetting", Context.MODE_PRIVATE);
		int netPass = pref.getInt("notOnlyWifi", 0);
		
		if (!wifiOn && !mobileOn) {
			if (isPlay) {
				Toast.makeText(getApplicationContext(),
						"当前无网络，无法播放视频。", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"当前无网络，无法下载视频。", Toast.LENGTH_SHORT).show();
			}
		} else if (wifiOn) {
			if (isPlay) {
				goGetVideo();
			} else {
				downloadVideo();
			}
		} else {
			// 移动网络
			if (netPass == 1) {
				if (isPlay) {
					goGetVideo();
				} else {
					downloadVideo();
				}

			} else {
				if (isPlay) {
					Toast.makeText(getApplicationContext(),
							"您的当前设置仅允许在wifi环境下观看视频", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							"您的当前设置仅允许在wifi环境下下载视频",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * Puts the buttons in the playing state. A stopped player with no cached address fetches one
	 * in the background, and message 9 plays it; with a cached address it replays that. A paused
	 * player resumes, and a playing one is left alone.
	 */
	private void goGetVideo() {
		Log.d("LOGCAT", "goGetVideo:" + vUrl + "!" + mPlayer.isPlaying() + "-"
				+ videoPaused);
		stopBtnSmall.setVisibility(View.VISIBLE);
		playBtnBig.setVisibility(View.INVISIBLE);
		playBtnSmall.setVisibility(View.INVISIBLE);

		if (!mPlayer.isPlaying() && !videoPaused) {
			if (vUrl.equals("")) {
				Runnable relatedRun = new Runnable() {
					@Override
					public void run() {
						Log.d("LOGCAT", "goGetVideo:" + vid);
						_videoUrl = httpData.getVideoConnectInfo(vid);
						if (_videoUrl != null && handler != null) {
							Message msg = new Message();
							msg.what = 9;
							handler.sendMessage(msg);
						}
					}
				};
				ThreadPoolUtils.execute(relatedRun);

			} else {
				playVideo(vUrl + "?" + tKey + "&start=0");
			}
		} else if (videoPaused) {
			mPlayer.start();
			videoPaused = false;
			setLockPatternEnabled(false);
		}
	}

	public void playVideo(String _url) {
		// .flv addresses are refused with a toast. Otherwise the player is reset so it accepts a
		// new source after an earlier one, and prepared asynchronously; preparedListener starts
		// it. An exception is swallowed, leaving the spinner shown and nothing playing.
		if (_url != "") {
			// 播放url
			if (_url.contains(".flv")) {
				Toast.makeText(getApplicationContext(), "当前暂不支持flv格式视频。",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					mPlayer.reset();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.setDataSource(_url);
					Log.d("LOGCAT", "play:" + _url);
					mPlayer.prepareAsync();
					mPlayer.setOnBufferingUpdateListener(bufferingListener);

					mPlayer.setOnPreparedListener(preparedListener);

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Acts only on a playing player. For a set user it reports progress as a whole percent clamped
	 * to 0..100, e.g. 45000 ms of 180000 ms gives 25.
	 */
	private void pauseVideo() {

		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			stopBtnSmall.setVisibility(View.INVISIBLE);
			playBtnSmall.setVisibility(View.VISIBLE);
			playBtnBig.setVisibility(View.VISIBLE);
			videoPaused = true;

			if (user != null) {
				int _pro = _curTime * 100 / videoDuration;
				if (_pro < 0) {
					_pro = 0;
				}
				if (_pro > 100) {
					_pro = 100;
				}
			requestview(vid, user.getHead(),String.valueOf(_pro));	
			}
		}
	}

	private void closeVideoPage() {
		// Pausing comes first so the progress report reads the live player; the screen-on flag is
		// cleared before the player is released and the activity finishes.
		Log.d("LOGCAT", "closeVideoPage");
		pauseVideo();
		setLockPatternEnabled(true);
		releaseMe();
		finish();

	}

	private void releaseMe() {
		// Stopping the progress timer also nulls the main handler, so results that workers post
		// later are dropped; then the player is released and nulled.
		stopPresTimer();
		stopBarTimer();

		Log.d("LOGCAT", "release mPlayer");
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		videoPaused = false;

	}

	/**
	 * Hiding also clears the seek arrows shown by flings and the related-list overlay.
	 */
	private void showOrHideCtrlBar(Boolean _show) {
		if (_show) {
			vTitleBar.setVisibility(View.VISIBLE);
			vCtrlBar.setVisibility(View.VISIBLE);
			startBarTimer();
		} else {
			vTitleBar.setVisibility(View.INVISIBLE);
			vCtrlBar.setVisibility(View.INVISIBLE);
			backWardBtn.setVisibility(View.INVISIBLE);
			forWardBtn.setVisibility(View.INVISIBLE);
			videoListScroll.setVisibility(View.INVISIBLE);
			stopBarTimer();
		}
	}

	/**
	 * Created on the first show and dropped by stopBarTimer.
	 */
	private Handler barHandler;
	private Runnable barRunnable;

	private void startBarTimer() {
		// Each call cancels any pending hide and schedules a new one, so the bars disappear 5000
		// ms after the latest show.
		if (barHandler == null) {
			barHandler = new Handler();
		} else {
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
		// The task runs on the timer's own thread, so it only posts message 2 and the main handler
		// updates the views; first tick after 1 s, then every second.
		presTask = new TimerTask() {
			@Override
			public void run() {
				if (handler != null) {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		};
		presTimer.schedule(presTask, 1000, 1000);
	}

	private void stopPresTimer() {
		// Removes queued ticks and nulls the handler so the task and the workers skip posting,
		// then cancels the timer and the task.
		if (handler != null) {
			handler.removeMessages(2);
			handler = null;
		}
		if (presTimer != null)
			presTimer.cancel();
		if (presTask != null)
			presTask.cancel();
	}

	@Override
	public void openVideo(String _vid) {
		// Starts a fresh copy of this screen for the chosen id with no start percent, then closes
		// this one, which reports this video's progress and releases its player.
		Intent intent = new Intent(getApplication(), playerActivity.class);
		intent.putExtra("vid_key", _vid);
		startActivity(intent);
		closeVideoPage();
	}

	@Override
	public void getMore() {

	}

	/**
	 * Last sampled playback position in ms, updated on each tick; pause reports, progress reports
	 * and fling seeks read it.
	 */
	private int _curTime = 0;

	private void setPlayProgress() {
		try {
			// Seek bar progress is the played percent, e.g. 90000 ms of 180000 ms sets 50.
			if (mPlayer != null && mPlayer.isPlaying()) {
				_curTime = mPlayer.getCurrentPosition();
				int _pro = _curTime * 100 / videoDuration;
				curTimeTv.setText(mathFactory.ms2HMS(_curTime));
				vSeekBar.setProgress(_pro);
			}
		} catch (Exception e) {
		}
	}

	private void barSeek() {
		// Maps the bar percent back to ms in integer arithmetic before the result becomes a
		// double, e.g. 40 of 180000 ms gives 72000.
		double seekTime = vSeekBar.getProgress() * videoDuration / 100;
		Double jumpTime = new Double(seekTime);
		mPlayer.seekTo(jumpTime.intValue());

	}

	private void videoSeek(double _pec) {
		// Percent to ms in floating point, e.g. 25.5 of 200000 ms seeks to 51000.
		double seekTime = videoDuration * _pec / 100.0;
		Double jumpTime = new Double(seekTime);
		mPlayer.seekTo(jumpTime.intValue());

	}

	private void onFlingVideoForward(Boolean _forward) {
		// Seeks ten seconds from _curTime, which can trail the real position by up to one tick,
		// and shows the matching arrow until the bars are next hidden.
		if (_forward) {
			mPlayer.seekTo(_curTime + seekStep);
			forWardBtn.setVisibility(View.VISIBLE);
		} else {
			mPlayer.seekTo(_curTime - seekStep);
			backWardBtn.setVisibility(View.VISIBLE);
		}
	}

	// 上下滑动音量调节

	private void onVolumeSlide(boolean vUp) {
		// Each step moves 0.2 of a volume index, so five steps change the real volume by one; 3.0
		// up to 3.2 still sets 3. The sound bar shows the percent, e.g. 7.4 of 15 gives 49.
		if (vUp) {
			currentVol += 0.2f;
		} else {
			currentVol -= 0.2f;
		}
		if (currentVol > mMaxVolume) {
			currentVol = mMaxVolume;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) currentVol, 0);
		soundSeekBar.setProgress((int) (currentVol / mMaxVolume * 100));

	}

	private void onBrightnessSlide(boolean brigthUp) {
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		// A negative start means the window follows the system level, so sliding starts from 0.5.
		// Each step moves 0.05 and the result stays within 0.05..1.0, e.g. 0.5 up gives 0.55.
		if (currentBright < 0) {
			currentBright = 0.5f;
		} else if (currentBright < 0.05f) {
			currentBright = 0.05f;
		}
		if (brigthUp) {
			currentBright += 0.05f;
		} else {
			currentBright -= 0.05f;
		}
		if (currentBright > 1.0f) {
			currentBright = 1.0f;
		} else if (currentBright < 0.05f) {
			currentBright = 0.05f;
		}
		lpa.screenBrightness = currentBright;
		Log.d("LOGCAT", "bright:" + currentBright);
		try {
			getWindow().setAttributes(lpa);
		} catch (Exception e) {
		}
		brightSeekBar.setProgress((int) (currentBright * 100));
	}
	/**
	 * Panel touches go to the gesture detector and then to onTouchEvent, which records the start
	 * volume and brightness and hides the level overlays on lift.
	 */
	private OnTouchListener playerTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mDetector.onTouchEvent(event);
			return onTouchEvent(event);
		}
	};
	/**
	 * Buffered percent as secondary progress, on the same 0..100 scale as the played percent.
	 */
	MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			vSeekBar.setSecondaryProgress(percent);

		}
	};

	MediaPlayer.OnPreparedListener preparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			preImage.setVisibility(View.INVISIBLE);
			bufferIcon.setVisibility(View.INVISIBLE);
			mPlayer.start();
			setLockPatternEnabled(false);
			videoDuration = mPlayer.getDuration();
			if (_lastPre > 0 && _lastPre < 100) {
				videoSeek(_lastPre);
				_lastPre = 0;// 只用于打开的这个视频
			}
			Log.d("LOGCAT", "视频时长:" + videoDuration);

			totleTimeTv.setText(mathFactory
					.ms2HMS(videoDuration));

			startPresTimer();
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		// ACTION_DOWN snapshots the current volume and brightness so each slide continues from
		// them; ACTION_UP hides both level overlays.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			currentVol = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			currentBright = getWindow().getAttributes().screenBrightness;
			break;

		case MotionEvent.ACTION_UP:
			soundCtrl.setVisibility(View.INVISIBLE);
			brightCtrl.setVisibility(View.INVISIBLE);
			break;
		}

		return super.onTouchEvent(event);
	}

	private OnClickListener btnlis = new OnClickListener() {
		public void onClick(View v) {
			// A like is refused locally after any like or dislike. Otherwise it is sent on a new
			// thread with the id from the launch intent and the user head, or an empty head
			// without a named user, and returns as handcontrol message 0. Collecting needs a user
			// with a non-blank name, else the login prompt opens; its result returns as message 2.
			switch (v.getId()) {
			case R.id.zanBtn: 
				if (iszan || iscai) {
					Toast.makeText(context, "您已经顶踩过了", Toast.LENGTH_SHORT).show();
				} else {
						if (!iszan && !iscai) {
							new Thread() {
								@Override
								public void run() {
									if (user != null
											&& !Stringcommon.isblank(user
													.getName())) {
										iszan = UserService.zan("" + intent.getStringExtra("vid_key") , "1",
												user.getHead());
									} else {
										iszan = UserService.zan("" + intent.getStringExtra("vid_key") , "1",
												"");

									}
									Message message = new Message();
									message.what = 0;
									message.obj = iszan;
									handcontrol.sendMessage(message);
								}
							}.start();
						} 
						
				}
				break;
			// The like count label acts exactly like the like button.
			case R.id.zant:
				if (iszan || iscai) {
					Toast.makeText(context, "您已经顶踩过了", Toast.LENGTH_SHORT).show();
				} else {
						if (!iszan && !iscai) {
							new Thread() {
								@Override
								public void run() {
									if (user != null
											&& !Stringcommon.isblank(user
													.getName())) {
										iszan = UserService.zan("" + intent.getStringExtra("vid_key") , "1",
												user.getHead());
									} else {
										iszan = UserService.zan("" + intent.getStringExtra("vid_key") , "1",
												"");

									}
									Message message = new Message();
									message.what = 0;
									message.obj = iszan;
									handcontrol.sendMessage(message);
								}
							}.start();
						} 
						
				}
				break;
			case R.id.collectBtn:
				if (user == null || Stringcommon.isblank(user.getName())) {
					showalert("此功能需要登录，您还未登录！");
				} else {
					if (!iscollect) {
						// 收藏功能
						new Thread() {
							@SuppressWarnings("deprecation")
							@Override
							public void run() {
								Boolean collected = UserService.collect(""
										+ intent.getStringExtra("vid_key"), user
										.getHead());
								Message message = new Message();
								message.what = 2;
								message.obj = collected;
								handcontrol.sendMessage(message);
							}
						}.start();
					} else {
						if (iscollect) {
							Toast.makeText(context, "您已经收藏过了", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			// The collect button on the video overlay acts exactly like collectBtn.
			case R.id.collectOnVBtn:
				if (user == null || Stringcommon.isblank(user.getName())) {
					showalert("此功能需要登录，您还未登录！");
				} else {
					if (!iscollect) {
						// 收藏功能
						new Thread() {
							@SuppressWarnings("deprecation")
							@Override
							public void run() {
								Boolean collected = UserService.collect(""
										+ intent.getStringExtra("vid_key"), user
										.getHead());
								Message message = new Message();
								message.what = 2;
								message.obj = collected;
								handcontrol.sendMessage(message);
							}
						}.start();
					} else {
						if (iscollect) {
							Toast.makeText(context, "您已经收藏过了", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			// The collect label acts like collectBtn but shows no toast when already collected.
			case R.id.collectt:
				if (user == null || Stringcommon.isblank(user.getName())) {
					showalert("此功能需要登录，您还未登录！");
				} else {
					if (!iscollect) {
						// 收藏功能
						new Thread() {
							@SuppressWarnings("deprecation")
							@Override
							public void run() {
								Boolean collected = UserService.collect(""
										+ intent.getStringExtra("vid_key"), user
										.getHead());
								Message message = new Message();
								message.what = 2;
								message.obj = collected;
								handcontrol.sendMessage(message);
							}
						}.start();
					} 
				}
				break;
			}
		}
	};

	/**
	 * Second main-thread handler, for per-user results; its codes are separate from the main
	 * handler's, so 2 here means collect, not a progress tick. A successful like adds one to the
	 * count label. Code 3 reads the videosate field and sets the three flags and both icon sets
	 * from it.
	 */
	private Handler handcontrol = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!(Boolean) msg.obj) {
					break;// 没赞上：图标和数目不变，可再赞
				}
				iszan = true;
				zan.setImageResource(R.drawable.bfy_zan_over);
				zant.setText(Integer.toString(Integer.parseInt(zant.getText()
						.toString()) + 1));
				break;
			case 2:
				if (!(Boolean) msg.obj) {
					break;// 没收藏上：图标不变，可再收藏
				}
				iscollect = true;
				collect.setImageResource(R.drawable.bfy_shouc_over);
				collectOnVBtn.setImageResource(R.drawable.collect_after);
				break;
			case 3:
				iszan = videosate.getDigg();
				iscai = videosate.getBury();
				iscollect = videosate.getIsstore();
				if (videosate.getIsstore()) {
					collect.setImageResource(R.drawable.bfy_shouc_over);
					collectOnVBtn.setImageResource(R.drawable.collect_after);
				} else {
					collect.setImageResource(R.drawable.bfy_shouc);
					collectOnVBtn.setImageResource(R.drawable.collect);
				}
				if (videosate.getDigg()) {
					zan.setImageResource(R.drawable.bfy_zan_over);
				} else {
					zan.setImageResource(R.drawable.bfy_zan);
				}
				break;
			}
		}
	};


	
	
	public void setLockPatternEnabled(boolean enabled) {
		
		// setFlags changes only the masked bit: passing 0 clears keep-screen-on and passing the
		// flag sets it.
		if (!enabled) {
			mPlayer.setScreenOnWhilePlaying(true);
		}
		// Disabling asks the player to keep the screen on while playing, and the window keeps it
		// on; no device setting is written.
		getWindow().setFlags(enabled ? 0 : WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}
    /**
     * Stores the flag as 1 or 0 under the given key in the system settings table.
     */
    private void setBoolean(String systemSettingKey, boolean enabled) { 
    	ContentResolver mContentResolver = getContentResolver(); 
        Settings.System.putInt(mContentResolver, 
                                            systemSettingKey, 
                                            enabled ? 1 : 0); 
    } 

	
	// 播放下一个视频
	private void openNext() {
		// Opens the first related item. The progress report and the switch sit in separate try
		// blocks, so a null user or zero duration only skips the report. With no related list
		// nothing happens.
		if (videoInfoU._relateList != null) {
			try {
				int _pro = _curTime * 100 / videoDuration;
				if (_pro < 0) {
					_pro = 0;
				}
				if (_pro > 100) {
					_pro = 100;
				}
			requestview(vid, user.getHead(),String.valueOf(_pro));	
			} catch (Exception e) {

			}
			try {
				
				String nextVid = videoInfoU._relateList.getJSONObject(0).getString(
						"id");
				openVideo(nextVid);

			} catch (Exception e) {

			}
		}
	}
	// 播放下一个视频
	private void openNextVideo() {
		// Plays the related item at videoIndex in this same screen and advances the index.
		// pauseVideo runs before vid changes so its report goes to the old video, and vUrl is
		// cleared so goGetVideo fetches the new address. An index past the list end throws before
		// anything changes.
		JSONArray array = videoInfoU._relateList;

		try {
			if (array != null) {
				String nextVid = videoInfoU._relateList.getJSONObject(videoIndex)
						.getString("id");
				setTitle(videoInfoU._relateList.getJSONObject(videoIndex)
						.getString("title"));
				videoIndex++;
				pauseVideo();
				videoPaused = false;
				vUrl = "";
				vid = nextVid;
				bufferIcon.setVisibility(View.VISIBLE);
				File vFile = new File(streamDownLoadManager.getDownloadPath()
						+ vid + ".mp4");
				if (vFile.exists()) {
					Log.d("LOGCAT", "本地视频存在");
					stopBtnSmall.setVisibility(View.VISIBLE);
					playBtnBig.setVisibility(View.INVISIBLE);
					playBtnSmall.setVisibility(View.INVISIBLE);

					playVideo(streamDownLoadManager.getDownloadPath() + vid
							+ ".mp4");
				} else {
					// 检测网络
					checkNetState(true);
				}
				videoPaused = false;

			}
		} catch (Exception e) {

		}

	}
	// 相关视频列表
	private void creatRelateTextList(JSONArray _infoJ) {
		// Rebuilds the overlay list; a null array throws at length and the old items stay. Each
		// item reads as its 1-based number, a dot, up to 10 title characters and an ellipsis. The
		// click handler parses the text before the first dot back to an index, so an item numbered
		// 3 opens entry 2. A bad entry is skipped while its number stays reserved.
		LinearLayout.LayoutParams lpT;
		int _count=0;
		try {
			lpT = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			_count = (_infoJ).length();
			videoList.removeAllViews();
		} catch (Exception e) {
			return;
		}
		for (int i = 0; i < _count; i++) {
			try {
				JSONObject _vInfo = (_infoJ).getJSONObject(i);

				TextView videoName = new TextView(this);
				String _title = _vInfo.getString("title");
				videoName.setText((i + 1) + "."
						+ (_title.length() > 10 ? _title.substring(0, 10) : _title) + "...");
				
				videoList.addView(videoName, lpT);

				videoName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						TextView _icon = (TextView) v;

						String _tStr = String.valueOf(_icon.getText());

						String _index = _tStr.substring(0, _tStr.indexOf("."));

						// 列表序号从1开始
						int _vi = Integer.parseInt(_index) - 1;

						try {
							openVideo(videoInfoU._relateList.getJSONObject(_vi).getString(
									"id"));

						} catch (Exception e) {

						}

					}
				});
			} catch (Exception e) {

			}

		}

	}

	// 分享
	
	private void shareVideo() {
		
		// Does nothing until initShare has configured the service.
		if (mController != null) {
			mController.openShare(this, false);
		}

	}
	//分享
	@SuppressWarnings("deprecation")
	private void initShare() {

		// Registers four platform share handlers with keys from socialKey, then sets the share
		// panel's platforms and the text and video media built from the title, id and cover. It
		// runs on each info response, after _vname and imgUrl are set.
		UMWXHandler wxHandler = new UMWXHandler(this, socialKey.WXAppid,
				socialKey.WXAppSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, socialKey.WXAppid,
				socialKey.WXAppSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 支持QQ
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, socialKey.TXAppid,
				socialKey.TXAppSecret);
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				socialKey.TXAppid, socialKey.TXAppSecret);
		qZoneSsoHandler.addToSocialSDK();

		// 初始化分享框设置
		mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		mController
				.getConfig()
				.setPlatforms(SHARE_MEDIA.RENREN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,
						SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		mController.setAppWebSite(SHARE_MEDIA.RENREN, "http://www.umeng.com/social");

		mController
				.setShareContent("我在播视广场舞APP里看到"+_vname+"不错哦,http://www.dance-video.example/" + vid + ".html");

		UMVideo umVideo = new UMVideo("http://www.dance-video.example/" + vid + ".html");
		umVideo.setThumb(imgUrl);
		umVideo.setTitle(_vname);
		mController.setShareMedia(umVideo);

	}
	/**
	 * Video title from the info response, used in the page title, the share content and download
	 * metadata.
	 */
	private String _vname;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 使用SSO授权必须添加如下代码 */

		super.onActivityResult(requestCode, resultCode, data);
		// Passes a returned sign-in result to the handler registered for that request code; codes
		// with no handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	//进度条
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Dragging moves nothing; seeking happens only on release, in onStopTrackingTouch.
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
	// 登录提示弹窗按钮
	DialogInterface.OnClickListener alertListener=new DialogInterface.OnClickListener() {

        @Override

        public void onClick(DialogInterface alertDialog, int which) {

                        switch (which) {

                        // The positive button opens login; the negative one only closes the dialog.
                        case DialogInterface.BUTTON_POSITIVE:
                               
                                hidealert();
                                openLogin();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:

                                hidealert();

                               
                                 break;

                               

                        default:

                                break;

                        }

                }

        };

       
        private void openLogin(){
        	Intent intent = new Intent();
            // Opens the login screen on top of this one.
            intent.setClass(context, LoginActivity.class);
            startActivity(intent);
        }
        private void showalert(String msg){

                // Replaces the message of the one shared dialog and shows it.
                alertDialog.setMessage(msg);

                alertDialog.show();

        }


        private void hidealert(){

                // hide keeps the dialog object for the next prompt instead of dismissing it.
                alertDialog.hide();

        }

}
