/*
 * Settings screen that loads the preference XML, turns each checkbox change into an int flag in
 * the "SelbemexPlayerSetting" file, and routes three clickable entries to the app-details system
 * page, logout and an external web page. onCreate must load the resource and capture the activity
 * before init runs, because init looks preferences up by key and reads the file through that
 * activity. The editor field is bound in init and reused by every editSetting call; the logout
 * branch rebinds it to the "userinfo" file just before finishing.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import org.selbemex.Common.Commdata;
import org.selbemex.bean.Userinfo;

/**
 * Settings screen. Each checkbox mirrors an int flag in the "SelbemexPlayerSetting" file: 1 means on
 * and 0 means off. splashActivity seeds the same keys with the same defaults.
 */
public class settingFragment extends PreferenceFragment{

	private CheckBoxPreference skipCheck;
	private CheckBoxPreference loopCheck;
	private CheckBoxPreference wifiSwitch;
	private CheckBoxPreference autoUpdataCheck;
	private PreferenceScreen clearClick;
	private PreferenceScreen loginOutClick;
	private PreferenceScreen aboutSelbemex;
	/**
	 * editSetting writes through this field, so it must point at the SelbemexPlayerSetting editor.
	 * The logout branch replaces it with the userinfo editor just before finishing the activity.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Captured in onCreate; init and both listeners use it for preference files, the application
	 * object and starting activities.
	 */
	private Activity settingActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before init: findPreference only finds keys loaded from this resource, and a
		// null result would make the listener calls in init throw.
		addPreferencesFromResource(R.xml.preferences);
		settingActivity = getActivity();
		init();
	}
	
	/**
	 * Dispatches on the preference key; returning true marks the click as handled.
	 */
	Preference.OnPreferenceClickListener settingClick = new Preference.OnPreferenceClickListener(){
		@Override
		public boolean onPreferenceClick(Preference pref) {
			if(pref.getKey().equals("clear")){
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.parse("package:org.selbemex.boosjapp");
				intent.setData(uri);
				settingActivity.startActivity(intent);
			}else if(pref.getKey().equals("loginOut")){
				((Commdata) settingActivity.getApplication()).setUser(null);
        		SharedPreferences mySharedPreferences= settingActivity.getSharedPreferences("userinfo", Activity.MODE_PRIVATE); 
        		editor = mySharedPreferences.edit(); 
        		editor.putString("username","");
        		editor.putString("userpwd","");
        		editor.putString("pUInfo", "");
        		editor.commit();
				settingActivity.finish();
			}else if(pref.getKey().equals("aboutSelbemex")){
				Uri uri = Uri.parse("http://www.videoapp.example/"); 
				startActivity(new Intent(Intent.ACTION_VIEW,uri)); 
			}
			return true;
		}
	};
	
	/**
	 * Maps checkbox keys to stored flag names: skipSw to skipHead, loopSw to playerLoop, wifiSw to
	 * notOnlyWifi, and autoUpdata to itself. newValue is compared with a boxed true. Returning
	 * true lets the checkbox take the new state.
	 */
	Preference.OnPreferenceChangeListener settingChange = new Preference.OnPreferenceChangeListener(){
		@Override
		public boolean onPreferenceChange(Preference pre, Object newValue) {
			if(pre.getKey().equals("skipSw")){
				if(newValue.equals(true)){
					editSetting("skipHead",1);
				}else{
					editSetting("skipHead",0);
				}
			}else if(pre.getKey().equals("loopSw")){
				if(newValue.equals(true)){
					editSetting("playerLoop",1);
				}else{
					editSetting("playerLoop",0);
				}
			}else if(pre.getKey().equals("wifiSw")){
				if(newValue.equals(true)){
					editSetting("notOnlyWifi",1);
				}else{
					editSetting("notOnlyWifi",0);
				}
			}else if(pre.getKey().equals("autoUpdata")){
				if(newValue.equals(true)){
					editSetting("autoUpdata",1);
				}else{
					editSetting("autoUpdata",0);
				}
			}
			return true;
		}
	};
	
	/**
	 * Commits synchronously on every call, so each toggle is on disk before the listener returns.
	 */
	public void editSetting(String _key,int _v){
		editor.putInt(_key, _v);
		editor.commit();
	}
	
	private void init(){
		skipCheck = (CheckBoxPreference)findPreference("skipSw");
		loopCheck = (CheckBoxPreference)findPreference("loopSw");
		wifiSwitch = (CheckBoxPreference)findPreference("wifiSw");
		autoUpdataCheck = (CheckBoxPreference)findPreference("autoUpdata");
		clearClick = (PreferenceScreen)findPreference("clear");
		loginOutClick = (PreferenceScreen)findPreference("loginOut");
		aboutSelbemex = (PreferenceScreen)findPreference("aboutSelbemex");
		skipCheck.setOnPreferenceChangeListener(settingChange);
		loopCheck.setOnPreferenceChangeListener(settingChange);
		wifiSwitch.setOnPreferenceChangeListener(settingChange);
		autoUpdataCheck.setOnPreferenceChangeListener(settingChange);
		clearClick.setOnPreferenceClickListener(settingClick);
		loginOutClick.setOnPreferenceClickListener(settingClick);
		aboutSelbemex.setOnPreferenceClickListener(settingClick);
		// The editor must be bound here, before the first editSetting call below.
		SharedPreferences settings = settingActivity.getSharedPreferences("SelbemexPlayerSetting", Activity.MODE_PRIVATE);
		editor = settings.edit();
		//检测是否开机登录
		Commdata app = (Commdata) settingActivity.getApplication();
    	Userinfo user = app.getUser_2();
    	if(user!=null){
    		loginOutClick.setEnabled(true);
    	}else{
    		loginOutClick.setEnabled(false);
    	}
    	//获取配置文件
    	int _skip = settings.getInt("skipHead", -1);
		int _loop = settings.getInt("playerLoop", 1);
		int _3g = settings.getInt("notOnlyWifi", 0);
		int _auto = settings.getInt("autoUpdata", 1);
		if(_skip==-1){
			_skip = 0;
			editSetting("skipHead",_skip);
			editSetting("playerLoop",_loop);
			editSetting("notOnlyWifi",_3g);
			editSetting("autoUpdata",_auto);
		}
		// Any non-zero stored value shows as checked.
		if(_skip==0){
			skipCheck.setChecked(false);
		}else{
			skipCheck.setChecked(true);
		}
		if(_loop==0){
			loopCheck.setChecked(false);
		}else{
			loopCheck.setChecked(true);
		}
		if(_3g==0){
			wifiSwitch.setChecked(false);
		}else{
			wifiSwitch.setChecked(true);
		}
		if(_auto==0){
			autoUpdataCheck.setChecked(false);
		}else{
			autoUpdataCheck.setChecked(true);
		}
	}
	
}
