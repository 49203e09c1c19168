/*
 * Shows the account page and routes its buttons to the other screens. On every initUser (called
 * from init and each onResume) the user from Commdata decides which header views show and whether
 * the avatar is downloaded. Guests who tap member-only entries are sent to LoginActivity. The
 * avatar download and the sign-in request run on ThreadPoolUtils and post to mHandle, which
 * changes views on the main thread: message 0 carries the sign-in text and message 1 means imgbmp
 * is ready. The host activity must implement userAct, which onAttach checks.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.Stringcommon;
import org.selbemex.bean.Userinfo;
import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.httpData;
import org.selbemex.net.imageLoader;
import org.selbemex.values.dimens;

public class userFragment extends Fragment
{
	private Activity mainActivity;
	private Context context;
	private Userinfo user;
	private TextView username_user, reg_user, name_user, signText;
	private LinearLayout suggest,qiandao, jilu_user, mycollect, myvideo, chuanline,signBtn,meDownload;
	private ImageView userimg, userset;
	private View thisview;
	private SharedPreferences.Editor editor;

	/**
	 * Created in init before initUser runs, because the avatar thread that initUser starts posts
	 * to it.
	 */
	private Handler mHandle;// 异步消息
	/**
	 * Written by the pool thread before message 1 is sent and read by mHandle on the main thread.
	 */
	private Bitmap imgbmp;
	/**
	 * Set in onAttach and used only by the settings button.
	 */
	private userAct mCallback;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainActivity = getActivity();
		context = mainActivity;
		thisview = inflater.inflate(R.layout.user, container, false);
		init();
		return thisview;
	}

	public void init()
	{
		username_user = (TextView) thisview.findViewById(R.id.username_user);
		name_user = (TextView) thisview.findViewById(R.id.name_user);
		suggest = (LinearLayout) thisview.findViewById(R.id.suggest);
		jilu_user = (LinearLayout) thisview.findViewById(R.id.jilu_user);
		mycollect = (LinearLayout) thisview.findViewById(R.id.collect);
		meDownload =(LinearLayout)thisview.findViewById(R.id.meDownload);
		reg_user = (TextView) thisview.findViewById(R.id.reg_user);
		userimg = (ImageView) thisview.findViewById(R.id.userImg);
		myvideo=(LinearLayout)thisview.findViewById(R.id.myvideo);
		signText =(TextView)thisview.findViewById(R.id.signText);
		signBtn =(LinearLayout)thisview.findViewById(R.id.signBtn);
		signBtn.setOnClickListener(clickBtn);
		username_user.setOnClickListener(clickBtn);
		userimg.setOnClickListener(clickBtn);
		suggest.setOnClickListener(clickBtn);
		reg_user.setOnClickListener(clickBtn);
		mycollect.setOnClickListener(clickBtn);
		jilu_user.setOnClickListener(clickBtn);
		meDownload.setOnClickListener(clickBtn);
		myvideo.setOnClickListener(clickBtn);
		thisview.findViewById(R.id.settingBtn).setOnClickListener(clickBtn);

		mHandle = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Message 0 carries the server reply under "signMsg". It is shown both as a toast
				// and in signText, and a reply equal to the login prompt string also opens login
				// with the extra toast.
				if (msg.what == 0)
				{
					String _msg = msg.getData().getString("signMsg");
					Toast.makeText(context, _msg, Toast.LENGTH_SHORT).show();
					signText.setText(_msg);
					if (_msg.equals("请先登录"))
					{
						openLogin(true);
					}
				}
				else if (msg.what == 1)
				{
					userimg.setImageBitmap(imgbmp);
				}
			};
		};
		// After mHandle is set, as the avatar load that initUser starts sends message 1 to it.
		initUser();
	}
	
	/**
	 * A user that is null or has a blank name counts as a guest. Re-running this on each onResume
	 * lets a login made in another screen show up when the user returns.
	 */
	public void initUser()
	{
		Commdata app = (Commdata) mainActivity.getApplication();
		user = app.getUser_2();
		if (user == null || Stringcommon.isblank(user.getName()))
		{
			username_user.setVisibility(View.VISIBLE);
			reg_user.setVisibility(View.VISIBLE);
			name_user.setVisibility(View.GONE);// 未登录
			userimg.setImageDrawable(getResources().getDrawable(R.drawable.head_default));
		}
		else
		{
			username_user.setVisibility(View.GONE);
			reg_user.setVisibility(View.GONE);// 已登录
			name_user.setVisibility(View.VISIBLE);
			name_user.setText(user.getName());
			// The avatar edge is 150 scaled by dimens.appScale, so a scale of 1.5 gives 225, and
			// intValue truncates a value such as 225.9 to 225. The same numbers size both the view
			// and the requested bitmap.
			double _h = 150 * dimens.appScale;
			double _w = 150 * dimens.appScale;
			final Double _dh = new Double(_h);
			final Double _dw = new Double(_w);
			userimg.getLayoutParams().height = _dh.intValue();
			userimg.getLayoutParams().width = _dw.intValue();
			try
			{
				Runnable bmpR = new Runnable()
				{
					public void run()
					{
						imgbmp = imageLoader.returnBitMap(user.getImageUrl(), _dw.intValue(), _dh.intValue());
						// Only a non-null bitmap sends message 1, so a failed load leaves the
						// current image in place.
						if (imgbmp != null)
						{
							Message msg = new Message();
							msg.what = 1;
							mHandle.sendMessage(msg);
						}
					};
				};
				ThreadPoolUtils.execute(bmpR);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * A single listener serves every clickable view and branches on the view id. Its login checks
	 * read the user field as last set by initUser.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.settingBtn:
				mCallback.openSetting();
				break;
			// 登陆
			case R.id.userImg:
				if (user == null || Stringcommon.isblank(user.getName()))
				{
					openLogin(false);
				}
				else
				{
					// For a logged-in user the avatar opens Person_CenterActivity with "type" set
					// to "upinfo".
					Intent intent = new Intent();
					intent.setClass(context, Person_CenterActivity.class);
					intent.putExtra("type", "upinfo");
					startActivity(intent);
				}
				break;
			case R.id.username_user:
				openLogin(false);
				break;
			case R.id.reg_user:
				Intent intent = new Intent();
				intent.setClass(context, RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.jilu_user:
				if (user == null || Stringcommon.isblank(user.getName()))
				{
					openLogin(true);
				}
				else
				{
					Intent intent2 = new Intent();
					intent2.setClass(context, VideoActivity.class);
					startActivity(intent2);
				}
				break;
			case R.id.meDownload:
				startActivity(new Intent(context,downloadActivity.class));
				break;
			case R.id.collect:
				if (user == null || Stringcommon.isblank(user.getName()))
				{
					openLogin(true);
				}
				else
				{
					Intent intent3 = new Intent();
					
					intent3.setClass(context, MycollectActivity.class);
					startActivity(intent3);
				}
				break;
			case R.id.myvideo:
				if (user == null || Stringcommon.isblank(user.getName()))
				{
					openLogin(true);
				}
				else
				{
					Intent intent3 = new Intent();
					intent3.setClass(context, MyVideoActivity.class);
					startActivity(intent3);
				}
				break;
			case R.id.signBtn:
				// The passport is user.getHead(), or an empty string when there is no user or the
				// head is blank. The request is still sent, and the reply shown through message 0
				// decides whether login opens.
				String _passport = "";
				if (user != null && Stringcommon.isNotblank(user.getHead()))
				{
					_passport = user.getHead();
				}
				final String _p = _passport;
				try
				{// userSign
					Runnable searchKeyRun = new Runnable()
					{
						public void run()
						{

							String httpMsg = httpData.getSignInfo(_p);
							if (httpMsg != "")
							{
								Message msg = new Message();
								msg.what = 0;
								Bundle bundle = new Bundle();
								bundle.putString("signMsg", httpMsg);
								msg.setData(bundle);
								mHandle.sendMessage(msg);
							}
						}
					};
					ThreadPoolUtils.execute(searchKeyRun);
				}
				catch (Exception e)
				{
				}
				break;

			case R.id.suggest:
				Uri uri = Uri.parse("http://feedback.example/feedBack!goInputPage.action?showPage=phone");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * showToast is true for member-only entries, which explain why login opens, and false for
	 * direct taps on the login views.
	 */
	private void openLogin(Boolean showToast)
	{
		if (showToast)
		{
			Toast.makeText(context, "此功能需要登录，您还未登录！", Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// An activity that does not implement userAct fails here at attach time instead of
			// later at the first settings click.
			mCallback = (userAct) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement getImageInfoListener");
		}
	}
	
	public interface userAct
	{
		public void openSetting();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		initUser();
		// Reports this screen to the analytics agent, paired with the call in onPause.
		MobclickAgent.onResume(mainActivity);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(mainActivity);
	}
}
