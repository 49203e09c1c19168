/*
 * Runs a live-video player screen. When resume finds no player, it builds a MediaPlayer tied to a
 * SurfaceView and reads the first entry of videoInfoU.liveJsons for the title, stream address,
 * thumbnail and id. It then checks connectivity against a saved wifi-only setting, prepares the
 * stream asynchronously and starts it once prepared. A ViewPager under the player holds a chat
 * fragment at index 0 and an info fragment at index 1, with an underline that follows the swipe.
 * Vertical drags on the player's right or left third change music volume or window brightness, and
 * a tap shows overlay bars that hide again after five seconds. A background Timer posts message 2
 * each second to refresh the elapsed-time label, and closing or destroying the screen stops the
 * timers and releases the player.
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
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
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
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.selbemex.Common.Commdata;
import org.selbemex.Service.UserService;
import org.selbemex.adapter.playerFmAdapter;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.config.socialKey;
import org.selbemex.math.mathFactory;
import org.selbemex.vUtils.videoInfoU;
import org.selbemex.values.dimens;
import org.selbemex.view.VerticalSeekBar;
import org.selbemex.view.flyHeart;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own gesture, double-tap, seek bar and global-layout listener, so the same
 * instance is handed to the GestureDetectorCompat and to the heart button's ViewTreeObserver.
 */
public class playerLiveActivity extends FragmentActivity implements
		videoRelatedFm.attachListener, OnSeekBarChangeListener,
		OnGestureListener, OnDoubleTapListener,
		OnGlobalLayoutListener {
	private flyHeart heartView;
	private Context context;
	private Intent intent;
	/**
	 * Filled with tKey by handler message 9 from the "url" and "t" fields of _videoUrl.
	 */
	private String vUrl = "";
	private String tKey = "";
	/**
	 * When true, the completion listener restarts playback instead of showing the play buttons.
	 */
	private Boolean loop = true;
	/**
	 * goGetVideo does nothing unless this is true.
	 */
	private Boolean autoPlay = true;
	/**
	 * Chooses the play path: false means load entry 0 and prepare a fresh stream, true means just
	 * call start() on the paused player. releaseMe sets it back to false.
	 */
	private boolean videoPaused = false;
	private SurfaceView surfaceView;
	private SurfaceHolder sfHolder;
	private TextView vName, curTimeTv, TabChatTv, TabinfoTv;
	private ImageView fullBtn, exitFullBtn, shareBtn, playBtnSmall,
			stopBtnSmall, heartBtn, playBtnBig, shareOnVBtn, listOnVBtn,
			preImage;
	private View backBtn;
	private View mianPlan, vTopBar, vCtrlBar, vTitleBar, soundCtrl, brightCtrl,
			playerPlan;
	private LinearLayout videoList;
	private ScrollView videoListScroll;
	private MediaPlayer mPlayer;
	private AudioManager mAudioManager;
	private TimerTask presTask;
	/**
	 * Cancelled only through stopPresTimer; a cancelled java.util.Timer throws
	 * IllegalStateException on schedule, so startPresTimer must not run after releaseMe.
	 */
	final private Timer presTimer = new Timer();
	/**
	 * Built on the main thread in initTimerTask, so its messages (2 progress, 1 thumbnail, 8
	 * related list, 9 stream address) run on the UI thread. stopPresTimer sets it to null, which
	 * turns later timer ticks into no-ops.
	 */
	private Handler handler;
	private ProgressBar bufferIcon;
	private Bitmap imageBitmap;
	private String imgUrl = "", vid;
	private List<Fragment> infoPageList = new ArrayList<Fragment>();// 用于存放Fragment的容器
	private FragmentManager fm;
	private playerFmAdapter infoPageAdapter;
	private ViewPager infoVp;
	private liveInfoFm infoFm;
	private liveChatFm chatFm;
	private final int pageSize = 15;
	/**
	 * Created lazily by startBarTimer and set to null by stopBarTimer, so a null value means no
	 * hide countdown is pending.
	 */
	private Handler barHandler;
	private ImageView mTabLineIv;
	private VerticalSeekBar soundSeekBar, brightSeekBar;
	private Videoinfo videosate;
	private Boolean wifiOn = false, mobileOn = false;
	/**
	 * currentIndex is the last selected pager page and drives the underline math. videoDuration
	 * and _curTime are in milliseconds.
	 */
	private int currentIndex, videoDuration, _curTime = 0;
	private Boolean iszan = false, iscai = false;
	/**
	 * Captured at ACTION_DOWN, then stepped by each onScroll callback until the finger lifts.
	 */
	private float currentVol, currentBright;
	private JSONObject _videoUrl;
	private String _vname, _liveUrl;
	private Userinfo user;
	
	/**
	 * topPic_height is the 16:9 player height for the current screen width, and onGlobalLayout
	 * also uses it to size the heart view.
	 */
	private int mMaxVolume, h_screen, topPic_height;
	int w_screen;
	private View bottonBar;
	private ViewTreeObserver vto;
	private JSONObject rres, vres;

	/**
	 * Resume point as a percentage from the "v_pre" extra. Only values strictly between 0 and 100
	 * cause a seek after prepare.
	 */
	private double _lastPre;

	private UMSocialService mController = null;

	private GestureDetectorCompat mDetector;
	/**
	 * Set by the first heart tap. After that, onGlobalLayout repositions the heart view on every
	 * layout pass.
	 */
	private boolean heartSizeInited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playerlive_layout);
		context = this;
		intent = getIntent();
		fm = getSupportFragmentManager();
		// A missing or non-numeric "v_pre" makes parseDouble throw (NullPointerException or
		// NumberFormatException). The value then stays 0, which disables the resume seek.
		_lastPre = 0;
		try {
			_lastPre = Double
					.parseDouble(intent.getStringExtra("v_pre"));
		} catch (Exception e) {
		}
		// findView also builds the pager, so the fragments exist before onResume calls
		// getVideoInfo and hands them data.
		findView();
		// Only onScroll does real work among the gesture callbacks; the others just return true or
		// do nothing.
		mDetector = new GestureDetectorCompat(this, this);
		mDetector.setOnDoubleTapListener(this);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Upper bound for onVolumeSlide, and the divisor that turns volume into the 0–100 seek bar
		// scale.
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Creates handler and barRunnable, which the timers and the progress messages need before
		// playback starts.
		initTimerTask();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Commdata app = (Commdata) getApplication();
		user = app.getUser_2();
		// The player outlives onPause, so coming back from the background leaves it paused until a
		// play button is pressed. A new player and automatic playback happen only while mPlayer is
		// null.
		if (mPlayer != null) {
			Log.d("LOGCAT", "player wait");
		} else {
			Log.d("LOGCAT", "player init");
			// init has to come first because playClick reads mPlayer and the listeners and views
			// set up there. With videoPaused false, playClick loads entry 0.
			init();
			playClick();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseVideo sets videoPaused only if the player was actually playing, so the next play
		// click resumes instead of reloading.
		pauseVideo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the player height and top-bar visibility from the current display metrics and
		// orientation.
		resizePlayer();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// closeVideoPage may already have released everything; mPlayer and handler are
		// null-checked, so a second call skips them.
		releaseMe();
		super.onDestroy();
	}

	private void findView() {
		heartView = (flyHeart) findViewById(R.id.heartView);
		mianPlan = findViewById(R.id.content);
		vName = (TextView) findViewById(R.id.nameText);
		preImage = (ImageView) findViewById(R.id.preImage);
		bufferIcon = (ProgressBar) findViewById(R.id.bufferIcon);
		playerPlan = findViewById(R.id.playerPlan);
		backBtn = findViewById(R.id.titleBar);
		shareBtn = (ImageView) findViewById(R.id.shareBtn);
		TabinfoTv = (TextView) findViewById(R.id.info_tv);
		TabChatTv = (TextView) findViewById(R.id.chat_tv);
		mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
		infoVp = (ViewPager) findViewById(R.id.info_vp);
		bottonBar = findViewById(R.id.bottonBar);
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		soundSeekBar = (VerticalSeekBar) findViewById(R.id.soundSeekBar);
		brightSeekBar = (VerticalSeekBar) findViewById(R.id.brightSeekBar);
		vTopBar = findViewById(R.id.vTopBar);
		vCtrlBar = findViewById(R.id.vCtrlBar);
		vTitleBar = findViewById(R.id.vTitleBar);
		playBtnBig = (ImageView) findViewById(R.id.playBtnBig);
		playBtnSmall = (ImageView) findViewById(R.id.playBtnSmall);
		stopBtnSmall = (ImageView) findViewById(R.id.stopBtnSmall);
		fullBtn = (ImageView) findViewById(R.id.fullBtn);
		exitFullBtn = (ImageView) findViewById(R.id.exitFullBtn);
		heartBtn = (ImageView) findViewById(R.id.heartBtn);
		curTimeTv = (TextView) findViewById(R.id.curTimeTv);
		shareOnVBtn = (ImageView) findViewById(R.id.shareOnVBtn);
		soundCtrl = findViewById(R.id.soundCtrl);
		brightCtrl = findViewById(R.id.brightCtrl);
		videoList = (LinearLayout) findViewById(R.id.videoList);
		videoListScroll = (ScrollView) findViewById(R.id.videoListScroll);
		// The related-list overlay starts hidden and is toggled by listOnVBtn.
		videoListScroll.setVisibility(View.INVISIBLE);
		// Needs mTabLineIv and infoVp, which were looked up just above.
		initViewPage();
		listOnVBtn = (ImageView) findViewById(R.id.listOnVBtn);
		soundCtrl.setVisibility(View.INVISIBLE);
		brightCtrl.setVisibility(View.INVISIBLE);
		stopBtnSmall.setVisibility(View.INVISIBLE);
		exitFullBtn.setVisibility(View.INVISIBLE);
		vTitleBar.setVisibility(View.INVISIBLE);
		// vCtrlBar starting INVISIBLE matters: the playerPlan click branch tests that visibility
		// to decide between showing and hiding the bars.
		vCtrlBar.setVisibility(View.INVISIBLE);

	}

	private void openLogin() {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
	}

	private void init() {
		// Reads "v_pre" again, so a player rebuilt after release resumes at the same percentage.
		_lastPre = 0;
		try {
			_lastPre = Double
					.parseDouble(intent.getStringExtra("v_pre"));
		} catch (Exception e) {
		}

		// showalert and hidealert use this dialog, so they only work after init. The positive
		// button opens login and the negative button only hides the dialog.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "去登录",
				alertListener);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				alertListener);
		// Routes player-area touches into the gesture detector for the volume and brightness
		// drags.
		playerPlan.setOnTouchListener(playerTouchListener);
		listOnVBtn.setOnClickListener(clickBtn);
		backBtn.setOnClickListener(clickBtn);
		shareBtn.setOnClickListener(clickBtn);
		playBtnBig.setOnClickListener(clickBtn);
		playBtnSmall.setOnClickListener(clickBtn);
		stopBtnSmall.setOnClickListener(clickBtn);
		heartBtn.setOnClickListener(clickBtn);
		// Each layout pass after this calls onGlobalLayout, which keeps the heart animation
		// anchored to the button.
		vto = heartBtn.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(this);		
		fullBtn.setOnClickListener(clickBtn);
		exitFullBtn.setOnClickListener(clickBtn);
		curTimeTv.setOnClickListener(clickBtn);
		shareOnVBtn.setOnClickListener(clickBtn);
		TabinfoTv.setOnClickListener(changePage);
		TabChatTv.setOnClickListener(changePage);
		TabinfoTv.setTextColor(this.getResources().getColor(
				R.color.color_miancolor));
		playerPlan.setOnClickListener(clickBtn);
		// Sets the player area height before the surface is created, using the current
		// orientation.
		resizePlayer();
		mPlayer = new MediaPlayer();
		// When loop is false, the end of the video shows the play buttons and sets videoPaused, so
		// the next play click calls start() rather than reloading. Passing true to
		// setLockPatternEnabled also clears keep-screen-on.
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (loop) {
					mp.start();
				} else {
					stopBtnSmall.setVisibility(View.INVISIBLE);
					playBtnSmall.setVisibility(View.VISIBLE);
					playBtnBig.setVisibility(View.VISIBLE);
					videoPaused = true;
					setLockPatternEnabled(true);
				}
			}
		});
		// Runs last because surfaceCreated calls mPlayer.setDisplay, so mPlayer must already
		// exist.
		initSurfaceView();

	}

	private void initSurfaceView() {
		sfHolder = surfaceView.getHolder();
		sfHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.d("LOGCAT", "surfaceDestroyed");
			}

			public void surfaceCreated(SurfaceHolder holder) {
				playBtnSmall.setOnClickListener(clickBtn);
				// Video frames have nowhere to render until the surface exists and is bound here.
				mPlayer.setDisplay(sfHolder);

				Log.d("LOGCAT", "surfaceCreated");

			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				Log.d("LOGCAT", "surfaceChanged");
			}
		});
	}

	// onclick
	private OnClickListener changePage = new OnClickListener() {

		public void onClick(View _v) {
			// The info tab maps to page 1 and the chat tab to page 0, matching the order in which
			// initViewPage fills infoPageList.
			switch (_v.getId()) {
			case R.id.info_tv:
				infoVp.setCurrentItem(1);
				break;
			case R.id.chat_tv:
				infoVp.setCurrentItem(0);
				break;
			}

		}
	};

	private OnClickListener clickBtn = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar:
				closeVideoPage();
				break;
			case R.id.playerPlan:
				// A tap on the player toggles the overlay bars. Showing them also starts the
				// five-second auto-hide.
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
			case R.id.fullBtn:
				takeFull(true);
				break;
			case R.id.exitFullBtn:
				takeFull(false);
				break;
			case R.id.shareBtn:
				shareVideo();
				break;
			case R.id.heartBtn:
				// Only the first heart tap measures the button's screen position and sizes the
				// heart view to the full width by the 16:9 height. Later taps change nothing here,
				// and onGlobalLayout handles repositioning.
				if(!heartSizeInited){
				int[] location = new int[2];
				heartBtn.getLocationOnScreen(location);
				int x = location[0]; 
				int y = location[1];
				heartView.SetViewSize(w_screen, topPic_height,x,y);
				heartSizeInited = true;
				
				heartView.LoadFlowerImage();
				}
				break;
			}
			;
		}
	};

	public void requestview(final String id, final String head,
			final String vt) {
		// UserService runs on a new thread. Only a non-null result is posted to handcontrol as
		// message 4, which delivers it on the main thread. The local videosate here is a Boolean
		// and hides the Videoinfo field of the same name.
		new Thread() {
			public void run() {
				Boolean videosate = UserService.addlookedvideo(id, head, vt);
				if (videosate != null) {
					Message message = new Message();
					message.what = 4;
					message.obj = videosate;
					handcontrol.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Cases 0 and 1 set the like and dislike flags. Case 3 copies both flags from the videosate
	 * field.
	 */
	private Handler handcontrol = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				iszan = true;

				break;
			case 1:
				iscai = true;
				break;

			case 3:
				iszan = videosate.getDigg();
				iscai = videosate.getBury();
				if (videosate.getDigg()) {
					// 赞
				}
				if (videosate.getBury()) {
					// 踩
				}

				break;

			}

		}

	};

	// onclick end

	private void checkNetworkInfo() {
		// Both flags are cleared first, so a connection found by an earlier call cannot carry
		// over.
		mobileOn = false;
		wifiOn = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The result is null-checked because getNetworkInfo returns null for a network type the
		// device does not support.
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

	// set time bar

	private Runnable barRunnable;

	private void initTimerTask() {
		// Because it is created on the main thread, the timer thread can post message 2 here and
		// the view updates still run on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					setPlayProgress();
					break;
				case 1:
					preImage.setImageBitmap(imageBitmap);
					break;
				case 8:
					try {
						// Errors from a missing or malformed rres are swallowed, and the related
						// list is then left as it was.
						JSONArray _listInfo = rres.getJSONObject("body")
								.getJSONArray("resources");
						videoInfoU._relateList = _listInfo;
					} catch (Exception e) {
					}
					break;
				case 9:
					try {
						// The address is built as url + "?" + t + "&start=0". For example, url "u"
						// and t "k" give "u?k&start=0".
						tKey = _videoUrl.getString("t");
						vUrl = _videoUrl.getString("url");
						Log.d("LOGCAT", "Video:" + vUrl + "?" + tKey
								+ "&start=0");
						playVideo(vUrl + "?" + tKey + "&start=0");
					} catch (Exception e) {

					}
					break;

				}
				super.handleMessage(msg);
			}
		};

		// startBarTimer posts this five seconds after the bars are shown, which hides them again.
		barRunnable = new Runnable() {

			@Override
			public void run() {
				showOrHideCtrlBar(false);
			}

		};
	}

	private void initViewPage() {
		LayoutParams lp = (LayoutParams) mTabLineIv.getLayoutParams();
		// There are two tabs, so the underline is half the screen width.
		lp.width = dimens.curWidth / 2;
		mTabLineIv.setLayoutParams(lp);
		infoFm = new liveInfoFm();
		chatFm = new liveChatFm();
		// Insertion order fixes the pages: chat is 0 and info is 1. The tab clicks and
		// onPageSelected depend on this order.
		infoPageList.add(chatFm);
		infoPageList.add(infoFm);
		infoPageAdapter = new playerFmAdapter(fm, infoPageList);
		// size - 1 = 1 keeps both fragments alive, so neither is destroyed when the user swipes
		// between them.
		infoVp.setOffscreenPageLimit(infoPageList.size() - 1);
		infoVp.setAdapter(infoPageAdapter);
		infoVp.setCurrentItem(0);
		infoVp.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float offset, int offsetPixels) {
				LayoutParams lp = (LayoutParams) mTabLineIv.getLayoutParams();
				// With a screen 1080 wide (half is 540): on page 0 with offset 0.5 the margin is
				// 270. On page 1 dragging back, position 0 with offset 0.75 gives -(0.25)*540 +
				// 540 = 405. Position 1 with offset 0 gives 540.
				if (currentIndex == 0 && position == 0) {
					lp.leftMargin = (int) (offset * (dimens.curWidth * 1.0 / 2) + currentIndex
							* (dimens.curWidth / 2));
				} else if (currentIndex == 1 && position == 0) {
					lp.leftMargin = (int) (-(1 - offset)
							* (dimens.curWidth * 1.0 / 2) + currentIndex
							* (dimens.curWidth / 2));
				} else if (currentIndex == 1 && position == 1) {
					lp.leftMargin = (int) (offset * (dimens.curWidth * 1.0 / 2) + currentIndex
							* (dimens.curWidth / 2));
				}
				mTabLineIv.setLayoutParams(lp);
			}

			public void onPageSelected(int position) {
				// Both tabs are first reset to gray and only the selected one is highlighted.
				// currentIndex is updated last so that later scroll math starts from the new page.
				TabinfoTv.setTextColor(getResources().getColor(
						R.color.color_lightgraybg));
				TabChatTv.setTextColor(getResources().getColor(
						R.color.color_lightgraybg));
				switch (position) {
				case 1:
					TabinfoTv.setTextColor(getResources().getColor(
							R.color.color_miancolor));
					break;
				case 0:
					TabChatTv.setTextColor(getResources().getColor(
							R.color.color_miancolor));
					break;
				}
				currentIndex = position;
			}
		});

	}

	private void getVideoInfo(int _index) {
		// If any of the keys is missing, a JSONException skips every later step, including
		// checkNetState, so playback does not start.
		if (videoInfoU.liveJsons != null && videoInfoU.liveJsons.size() > 0) {
			JSONObject mJson = videoInfoU.liveJsons.get(_index);
			try {
				setTitle(mJson.getString("title"));
				_vname = mJson.getString("title");
				_liveUrl = mJson.getString("liveUrl");
				imgUrl = mJson.getString("imageUrl");
				vid = mJson.getString("sid");
				// The chat fragment gets the sid, and the info fragment gets the whole JSON entry.
				chatFm.getvid(vid);
				infoFm.setInfo(mJson);				
				creatRelateTextList(mJson);
				// initShare reads _vname and imgUrl, so it must run after they are set above.
				initShare();
				// Runs last because it may start playing _liveUrl right away.
				checkNetState();
			} catch (Exception e) {

			}

		}
	}

	private void resizePlayer() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;
		// The multiply and divide are done in ints before the widening. For example, 1080*9 =
		// 9720, and 9720/16 = 607 (607.5 truncated).
		double _h = w_screen * 9 / 16;
		Double _dh = new Double(_h);
		topPic_height = _dh.intValue();
		// In landscape the player fills the screen height minus the top bar and shows vTopBar. In
		// portrait it uses the 16:9 height and hides vTopBar.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			playerPlan.getLayoutParams().height = h_screen
					- dimens.topBarHeight;
			vTopBar.setVisibility(View.VISIBLE);

		} else {
			playerPlan.getLayoutParams().height = topPic_height;
			vTopBar.setVisibility(View.INVISIBLE);

		}

	}

	private void playClick() {
		Log.d("LOGCAT", "videoPaused:" + videoPaused);
		// First play shows the buffering spinner and loads entry 0, which leads through
		// checkNetState and goGetVideo to prepareAsync. A paused player simply resumes.
		if (!videoPaused) {
			bufferIcon.setVisibility(View.VISIBLE);
			getVideoInfo(0);
			videoPaused = false;

		} else {
			mPlayer.start();
			stopBtnSmall.setVisibility(View.VISIBLE);
			playBtnBig.setVisibility(View.INVISIBLE);
			playBtnSmall.setVisibility(View.INVISIBLE);
			videoPaused = false;
			// Passing false turns keep-screen-on on while the video plays.
			setLockPatternEnabled(false);
		}

	}

	private void setTitle(String _name) {
		vName.setText(_name);

	}

	private void takeFull(Boolean _full) {
		// Swaps the buttons so exactly one of the full-screen and exit buttons is visible, then
		// requests the matching orientation.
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

	private void checkNetState() {
		checkNetworkInfo();
		SharedPreferences read = getSharedPreferences("SelbemexPlayerSetting", Context.MODE_PRIVATE);
		// A missing "notOnlyWifi" defaults to 0, which means wifi only. Wifi always plays. Mobile
		// data alone plays only when the value is 1. Otherwise, or with no network at all, a toast
		// is shown instead.
		int netPass = read.getInt("notOnlyWifi", 0);
		if (!wifiOn && !mobileOn) {
			Toast.makeText(getApplicationContext(), "当前无网络，无法播放视频。",
					Toast.LENGTH_SHORT).show();
		} else {
			if (wifiOn) {
				goGetVideo();
			} else {
				if (netPass == 1) {
					goGetVideo();
				} else {
					Toast.makeText(getApplicationContext(),
							"您的当前设置仅允许在wifi环境下观看视频",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	private void goGetVideo() {
		if (autoPlay) {
			stopBtnSmall.setVisibility(View.VISIBLE);
			playBtnBig.setVisibility(View.INVISIBLE);
			playBtnSmall.setVisibility(View.INVISIBLE);
			// A player that is neither playing nor paused gets a fresh stream. A paused one
			// resumes. One already playing only has its buttons updated.
			if (!mPlayer.isPlaying() && !videoPaused) {
				playVideo(_liveUrl);
			} else if (videoPaused) {
				mPlayer.start();
				videoPaused = false;
				setLockPatternEnabled(false);
			}
		}

	}
		
	public void playVideo(String _url) {
		if (_url != "") {
			try {
				// reset returns the player to the Idle state, so setDataSource is allowed even if
				// a stream was prepared before.
				mPlayer.reset();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(_url);
				Log.d("LOGCAT", "play:" + _url);
				// prepareAsync returns at once, and preparedListener starts playback. The
				// listeners registered right after it still receive the callbacks, because those
				// come on the main looper after this method returns.
				mPlayer.prepareAsync();
				mPlayer.setOnBufferingUpdateListener(bufferingListener);
				mPlayer.setOnPreparedListener(preparedListener);
			} catch (Exception e) {

			}

		}
	}

	private OnTouchListener playerTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			mDetector.onTouchEvent(event);
			// Returns the activity's onTouchEvent result. That method captures volume and
			// brightness on down and hides the indicators on up.
			return onTouchEvent(event);
		}

	};

	OnBufferingUpdateListener bufferingListener = new OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {

		}
	};

	OnPreparedListener preparedListener = new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// Hides the thumbnail and spinner, starts playback and keeps the screen on.
			preImage.setVisibility(View.INVISIBLE);
			bufferIcon.setVisibility(View.INVISIBLE);
			mPlayer.start();
			setLockPatternEnabled(false);
			videoDuration = mPlayer.getDuration();
			// Example: _lastPre 50 with a duration of 600000 ms seeks to 300000 ms.
			if (_lastPre > 0 && _lastPre < 100) {
				videoSeek(_lastPre);
			}
			Log.d("LOGCAT", "视频时长:" + videoDuration);
			// The progress timer starts only after prepare, so getCurrentPosition is read from a
			// started player.
			startPresTimer();
		}
	};

	private void pauseVideo() {
		// mPlayer can be null here when onPause runs after releaseMe. Pausing only while playing
		// leaves videoPaused false if the stream is still preparing.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			stopBtnSmall.setVisibility(View.INVISIBLE);
			playBtnSmall.setVisibility(View.VISIBLE);
			playBtnBig.setVisibility(View.VISIBLE);
			videoPaused = true;
		}
	}

	private void closeVideoPage() {
		Log.d("LOGCAT", "closeVideoPage");
		pauseVideo();
		// Clears keep-screen-on before the player is released and the activity finishes.
		setLockPatternEnabled(true);
		releaseMe();
		finish();
	}

	private void releaseMe() {
		stopPresTimer();
		stopBarTimer();
		Log.d("LOGCAT", "release mPlayer");
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// Cleared so that a rebuilt player goes through the full load path in playClick.
		videoPaused = false;
		heartView.stopTimer();
	}

	// operation bar
	private void showOrHideCtrlBar(Boolean _show) {
		// Showing the bars starts the hide countdown and the heart animation timer. Hiding them
		// also closes the related-list overlay and stops both timers.
		if (_show) {
			vTitleBar.setVisibility(View.VISIBLE);
			vCtrlBar.setVisibility(View.VISIBLE);
			heartView.setVisibility(View.VISIBLE);
			startBarTimer();
			heartView.initTimer();
		} else {
			vTitleBar.setVisibility(View.INVISIBLE);
			vCtrlBar.setVisibility(View.INVISIBLE);
			heartView.setVisibility(View.INVISIBLE);
			videoListScroll.setVisibility(View.INVISIBLE);
			stopBarTimer();
			heartView.stopTimer();
		}
	}

	private void startBarTimer() {
		// Removing the pending runnable means each show restarts the full five-second countdown
		// instead of keeping the earlier one.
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
			// Setting it to null makes the next startBarTimer create a fresh Handler.
			barHandler = null;
		}
	}

	private void startPresTimer() {
		// TimerTask runs on the Timer's own thread, so it only posts message 2 and leaves the view
		// updates to handler. Each call schedules another task on the same Timer.
		presTask = new TimerTask() {
			public void run() {
				if (handler != null) {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}

			}
		};
		// First tick after one second, then once every second.
		presTimer.schedule(presTask, 1000, 1000);
	}

	private void stopPresTimer() {
		if (handler != null) {
			// removeMessages drops ticks that are already queued. Setting handler to null makes
			// any later run() skip posting.
			handler.removeMessages(2);
			handler = null;
		}
		if (presTimer != null) {
			presTimer.cancel();
		}
		if (presTask != null) {
			presTask.cancel(); // 取消任务
		}
	}

	@Override
	public void openVideo(String _vid) {
		// Starts a new instance of this screen with a "vid_key" extra, then closes and releases
		// the current one.
		Intent intent = new Intent(getApplication(), playerLiveActivity.class);
		intent.putExtra("vid_key", _vid);
		startActivity(intent);
		closeVideoPage();
	}

	@Override
	public void getMore() {

	}

	private void setPlayProgress() {
		try {
			// Ticks that arrive while paused or after release leave the label unchanged.
			if (mPlayer != null && mPlayer.isPlaying()) {
				_curTime = mPlayer.getCurrentPosition();
				int i = videoDuration > 0 ? _curTime * 100 / videoDuration : 0;// 直播流可能没有时长
				curTimeTv.setText(mathFactory.ms2HMS(_curTime));

			}
		} catch (Exception e) {
		}
	}

	private void videoSeek(double _pec) {
		// Turns a percentage into milliseconds. For example, 1200000 ms at 25 gives 300000.
		double seekTime = videoDuration * _pec / 100;
		Double jumpTime = new Double(seekTime);
		mPlayer.seekTo(jumpTime.intValue());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.soundCtrl:

			break;
		case R.id.brightCtrl:

			break;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Captures the starting point of a drag. screenBrightness can be -1, meaning the
			// window follows the system setting, and onBrightnessSlide treats that as 0.5.
			currentVol = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			currentBright = getWindow().getAttributes().screenBrightness;
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger hides the volume and brightness indicators that onScroll showed.
			soundCtrl.setVisibility(View.INVISIBLE);
			brightCtrl.setVisibility(View.INVISIBLE);
			break;
		}
		return super.onTouchEvent(event);
	}

	private void onVolumeSlide(boolean vUp) {
		if (vUp) {
			// Each scroll callback moves by 0.2, so it takes about five callbacks to change one
			// volume step once the value is truncated to int. Example: 7.0 with max 15 after three
			// up steps is 7.6, the volume is set to 7 and the seek bar to 50.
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
		// -1 (follow the system) starts from 0.5, and anything below 0.05 is raised to 0.05. After
		// the step, the result is clamped to [0.05, 1]. Example: 0.5 going up becomes 0.55 and the
		// seek bar shows 55.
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
		if (currentBright > 1f) {
			currentBright = 1f;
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

	@Override
	public boolean onDown(MotionEvent event) {

		return true;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {

		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		final float mOldX = e1.getX(), mOldY = e1.getY();
		final int x = (int) e2.getX(), y = (int) e2.getY();
		// Direction comes from the total vertical movement since the down event (e1), not from
		// this callback's distance. A drag counts only if it started in the right third (x > 720
		// on a screen 1080 wide) or the left third (x < 360) and has drifted less than 5 px
		// sideways. The middle third does nothing.
		if (mOldX > dimens.curWidth * 2 / 3 && Math.abs(x - mOldX) < 5) {
			soundCtrl.setVisibility(View.VISIBLE);
			if (mOldY - y > 0) {
				// 增加声音
				onVolumeSlide(true);
			} else if (mOldY - y < 0) {
				onVolumeSlide(false);
			}
		} else if (mOldX < dimens.curWidth / 3 && Math.abs(x - mOldX) < 5) {
			// 改变亮度
			brightCtrl.setVisibility(View.VISIBLE);
			if (mOldY - y > 0) {
				// 增加亮度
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

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return true;
	}

	private void shareVideo() {
		// mController stays null until getVideoInfo reaches initShare, so sharing does nothing
		// before a video entry has loaded.
		if (mController != null) {
			mController.openShare(this, false);
		}
	}

	// share
	private void initShare() {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, socialKey.WXAppid,
				socialKey.WXAppSecret);
		// Each platform handler is registered with the social share SDK before the share service
		// is fetched and configured below.
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, socialKey.WXAppid,
				socialKey.WXAppSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				socialKey.TXAppid, socialKey.TXAppSecret);
		qqSsoHandler.addToSocialSDK();

		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				socialKey.TXAppid, socialKey.TXAppSecret);
		qZoneSsoHandler.addToSocialSDK();

		// Sets the platform list, a share text built from _vname, and a video card that uses
		// imgUrl as its thumbnail and _vname as its title.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		// 设置分享内容
		mController.getConfig().setPlatforms(SHARE_MEDIA.RENREN, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		mController.setAppWebSite(SHARE_MEDIA.RENREN,
				"http://www.umeng.com/social");
		mController
				.setShareContent("我在乐舞APP里看到"
						+ _vname
						+ "不错哦！想看更多，前往http://www.dance-app.example/download/download.html下载“乐舞”app。");
		// 设置视频
		UMVideo umVideo = new UMVideo(
				"http://www.dance-app.example/download/download.html");
		umVideo.setThumb(imgUrl);
		umVideo.setTitle(_vname);
		mController.setShareMedia(umVideo);
	}

	// share end

	public void setLockPatternEnabled(boolean enabled) {
		if (!enabled) {
			// Disabling also keeps the screen on while playing, so mPlayer must be non-null in
			// that case. The window keeps the screen on; no device setting is written.
			mPlayer.setScreenOnWhilePlaying(true);
		}
		// With the flag as the mask, only keep-screen-on changes: true clears it and false sets
		// it.
		getWindow().setFlags(enabled ? 0 : WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	private void setBoolean(String systemSettingKey, boolean enabled) {
		ContentResolver mContentResolver = this.getContentResolver();
		// Writes 1 or 0 under the given system-settings key.
		Settings.System.putInt(mContentResolver, systemSettingKey, enabled ? 1
				: 0);
	}

	private AlertDialog alertDialog;

	private void showalert(String msg) {

		alertDialog.setMessage(msg);
		alertDialog.show();
	}

	private void hidealert() {
		alertDialog.hide();
	}

	private DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Both buttons hide the dialog, and only the positive one goes on to open the login
			// screen.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				hidealert();
				openLogin();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				hidealert();
				break;
			}

		}

	};

	private void creatRelateTextList(JSONObject _Obj) {
		try {
			JSONArray _infoJ = _Obj.getJSONArray("items");
			LinearLayout.LayoutParams lpT = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int _count = _infoJ.length();
			// Old rows are cleared only after "items" has been read, so a missing key leaves the
			// current list in place. Repeated loads replace the rows instead of adding to them.
			videoList.removeAllViews();
			for (int i = 0; i < _count; i++) {
				TextView videoName = new TextView(this);
				videoName.setText(String.valueOf(i));
				videoList.addView(videoName, lpT);								
				try {
					// Rows are numbered from 1. For example, item 0 with text "abc" shows "1.abc".
					// optString gives "" for a missing entry.
					videoName.setText((i+1)+ "." + _infoJ.optString(i));
				} catch (Exception e) {

				}
			}

		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login results from the share platforms to the SSO handler registered for that
		// request code.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onGlobalLayout() {
		// Only after the first heart tap, and only while the button is shown, this re-reads the
		// button's screen position on each layout so the heart view follows it. w_screen and
		// topPic_height are as last computed by resizePlayer.
		if (heartBtn.isShown() == true && heartSizeInited == true){
		int[] location = new int[2];
		heartBtn.getLocationOnScreen(location);
		int x = location[0]; 
		int y = location[1];
		heartView.SetViewSize(w_screen, topPic_height,x,y);
		
		}
		
	}

}
