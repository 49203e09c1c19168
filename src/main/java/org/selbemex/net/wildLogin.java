/*
 * Runs third-party login (Sina, QQ, WeChat) through the Umeng social SDK and then logs into the
 * app's own server. loginNoKey starts OAuth, and its callbacks gather the user's name, icon, uid
 * and access token into static fields. They first come from the auth bundle, then from
 * getPlatformInfo. Both getPlatformInfo and getUserInfo then call loginSelbemex, which uses two
 * flags so the server login through httpData.pLogin happens once. On success it stores a Userinfo
 * in the application, saves the login query in the "userinfo" preferences, broadcasts "getuser"
 * and finishes the activity. setContext must be called first.
 */
package org.selbemex.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.Stringcommon;
import org.selbemex.bean.Userinfo;
import org.json.JSONObject;

public class wildLogin {

	/**
	 * Shared across calls: each login overwrites these fields, and the SDK callbacks read and
	 * write them asynchronously.
	 */
	private static UMSocialService mController;
	private static Context context;
	private static String userName;
	private static String accessToken;
	private static String PlatformName;
	private static String usid;
	private static String iconUrl;

	/**
	 * tokenInfoStr is set once an access_token is seen, and PlatformInfoStr once platform info has
	 * arrived. loginSelbemex proceeds only when both are true.
	 */
	private static Boolean tokenInfoStr = false;
	private static Boolean PlatformInfoStr = false;

	//==========设置登陆接口========
	public static void setContext(Context _c) {
		// The context must be an Activity and must have a Commdata application, because
		// loginSelbemex casts it to both.
		context=_c;
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	}

	public static void loginNoKey(SHARE_MEDIA _Type){

		// Clears state from any earlier attempt so that a stale flag cannot trigger a server
		// login.
		tokenInfoStr = false;
		PlatformInfoStr = false;
		if(_Type==SHARE_MEDIA.SINA){
			PlatformName = "sina";
		}else if(_Type==SHARE_MEDIA.QQ || _Type==SHARE_MEDIA.QZONE){
			PlatformName = "qq";
		}else if(_Type==SHARE_MEDIA.WEIXIN){
			PlatformName = "wxsession";
		}
		iconUrl="";
		userName="";
		accessToken="";
		usid="";
		final SHARE_MEDIA Ptype = _Type;

		mController.doOauthVerify(context, Ptype, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
				Log.d("LOGCAT", "授权开始");
				Toast.makeText(context, "授权开始", Toast.LENGTH_SHORT).show();
				// Starting a new authorization wipes the current user and the saved login query.
				clearUser();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Log.d("LOGCAT", "授权错误");
				Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Toast.makeText(context, "授权成功，登录中……", Toast.LENGTH_SHORT).show();
				// 获取uid
				if (!(value == null|| TextUtils.isEmpty(value.getString("uid")))) {

					//================获取access_token==========================
					Set<String> Bkeys = value.keySet();
					// Copies whichever profile fields the auth bundle holds. getPlatformInfo below
					// may overwrite them.
					for(String key:Bkeys){
						if(key.equals("profile_image_url")){
							// The SDK's placeholder icon is treated as having no icon.
							if("http://fake_icon".equals(value.get(key).toString())){
								iconUrl="";
							}else{
								iconUrl=value.get(key).toString();
							}
						}else if(key.equals("screen_name")){
							userName=value.get(key).toString();
							Toast.makeText(context, "userName:"+userName, Toast.LENGTH_SHORT).show();
						}else if(key.equals("access_token")){
							accessToken=value.get(key).toString();
							tokenInfoStr=true;
						}else if(key.equals("uid")){
							// For WeChat, both uid and unionid write usid, so the value kept
							// depends on which key the iteration reaches last.
							usid=value.get(key).toString();
						}else if(key.equals("unionid") && Ptype==SHARE_MEDIA.WEIXIN){
							usid=value.get(key).toString();
						}


					}

					//==========得到各平台token信息==========
					mController.getPlatformInfo(context, Ptype, new SocializeListeners.UMDataListener() {
						@Override
						public void onStart() {}

						@Override
						public void onComplete(int status, Map<String, Object> info) {
							Log.d("LOGCAT","status:"+status);
							// Only a 200 status with data completes the flags. Otherwise nothing
							// is set, and the getUserInfo callback's loginSelbemex call stays a
							// no-op.
							if(status == 200 && info != null){
								Set<String> keys=info.keySet();
								for(String key:keys){
									if(key.equals("profile_image_url")){
										if("http://fake_icon".equals(info.get(key).toString())){
											iconUrl="";
										}else{
											iconUrl=info.get(key).toString();
										}
									}else if(key.equals("screen_name") || key.equals("nickname")){
										userName=info.get(key).toString();
									}else if(key.equals("access_token")){
										accessToken=info.get(key).toString();
										tokenInfoStr=true;
									}else if(key.equals("uid")){
										usid=info.get(key).toString();
									}else if(key.equals("unionid") && Ptype==SHARE_MEDIA.WEIXIN){
										usid=info.get(key).toString();
									}

								}

								PlatformInfoStr=true;
								// Runs the server login only if an access token was also found,
								// since tokenInfoStr gates it.
								loginSelbemex(false,"","");


							}else{
								Log.d("LOGCAT", "发生错误："+status);
							}
						}
					});
					//==========得到各平台token信息==end
					mController.getUserInfo(context, new SocializeListeners.FetchUserListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(int status, SocializeUser user) {
							if(status == 200 && user != null){
								if(user.mAccounts.get(0) != null){
								}
								// Does nothing unless both flags are true. After the other
								// callback has logged in, PlatformInfoStr is false, so this cannot
								// log in a second time.
								loginSelbemex(false,"","");
							}else{
								Log.d("LOGCAT", "发生错误："+status);
							}
						}
					});

				}else {
					Log.d("LOGCAT", "授权失败");
					Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Log.d("LOGCAT", "授权取消");
			}
		});

	}
	//#######判断三家登录信息
	public static void loginSelbemex(Boolean inSplash,String pUinfo,String imageUrl) {

		// The splash path replays a saved query string, so it forces both flags and skips the
		// OAuth step.
		if(inSplash){
			tokenInfoStr=true;
			PlatformInfoStr = true;
		}


		if(tokenInfoStr && PlatformInfoStr ){
			PlatformInfoStr = false;//两个回调都会到这里，只登录一次
			String _arr="";
			if(inSplash){
				iconUrl=imageUrl;
				_arr=pUinfo;
			}else{
				String utf8Str="";
				try {
					utf8Str = URLEncoder.encode(userName, "UTF-8");
				} catch (Exception e) {}
				// For example, QQ with usid 12 and userName "Li" gives
				// "?platformName=qq&usid=12&userName=Li&iconUrl=&accessToken=...", each value
				// URL-encoded.
				_arr= "?platformName="+PlatformName+"&usid="+Stringcommon.toURLEncoded(usid)+"&userName="+utf8Str+"&iconUrl="+Stringcommon.toURLEncoded(iconUrl)+"&accessToken="+Stringcommon.toURLEncoded(accessToken); 
			}
			// If pLogin returns null, the next line throws a NullPointerException, which is caught
			// and printed, and no user is stored.
			JSONObject _info=httpData.pLogin(_arr);
			JSONObject json=null;
			try {
				json=_info.getJSONObject("body");
				if(_info.getString("code").equals("1000")){
					//======平台登陆信息整理
					Userinfo user = new Userinfo();
					// Falls back to the third-party icon when the server body has no imageUrl.
					String headImg = iconUrl;
					try {
						headImg = json.getString("imageUrl");
					} catch (Exception e) {}
					user.setImageUrl(headImg);
					user.setLink(json.getString("link"));
					user.setName(json.getString("name"));
					user.setVisited(json.getString("visited"));
					// Keeps the passport that httpData copied from the reply header for later
					// authenticated requests.
					user.setHead(_info.getString("head"));

					//======保存用户信息======================
					Commdata app=(Commdata)context.getApplicationContext();
					app.setUser(user);

					if(!inSplash){
						//======保存三方平台登录信息==============
						SharedPreferences mySharedPreferences= context.getSharedPreferences("userinfo", 
								Activity.MODE_PRIVATE); 
						//实例化SharedPreferences.Editor对象
						SharedPreferences.Editor editor = mySharedPreferences.edit(); 
						//用putString的方法保存数据 
						editor.putString("pUInfo",_arr);
						// Stores the exact query and icon so a later loginSelbemex(true, pUInfo,
						// imageUrl) can log in again without OAuth.
						editor.putString("imageUrl",headImg);


						//提交当前数据 
						editor.commit(); 

						//===========保存finish=============
						Activity LogActivity = (Activity)context;
						Intent intent = new Intent();
						intent.setAction("getuser");
						// Tells listeners for "getuser" that a user is now set, then closes the
						// login activity.
						context.sendBroadcast(intent); 
						LogActivity.finish();
					}


				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	//清除所有登录信息
	private static void clearUser(){
		//======清除用户信息======================
		Commdata app=(Commdata)context.getApplicationContext();
		// Clears the in-memory user before the stored credentials. The saved imageUrl is left as
		// it is.
		app.setUser(null);

		//======清除三方平台登录信息==============
		SharedPreferences mySharedPreferences= context.getSharedPreferences("userinfo", 
				Activity.MODE_PRIVATE); 
		//实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = mySharedPreferences.edit(); 
		//用putString的方法保存数据 
		editor.putString("username", ""); 
		editor.putString("userpwd", ""); 
		editor.putString("pUInfo", "");
		//提交当前数据 
		editor.commit();
	}

}
