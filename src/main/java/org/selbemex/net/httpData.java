/*
 * Wraps the app's server API as static methods that each build a GET URL from a base address plus
 * a path and query, then call getResult to fetch and parse the JSON reply. getResult sends the
 * shared passport field as a request header whenever it is set. It copies any passport header from
 * the reply into the returned object under "head". Methods that take a passport store it in that
 * field before the request, so it stays in force for every later call. getLocalIp must run before
 * getVideoConnectInfo, because the latter reads the network details the former stores in
 * deviceInfo.
 */
package org.selbemex.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.selbemex.Common.HttpUtil;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.config.deviceInfo;
import org.json.JSONObject;

public class httpData {

	private static String testurl = "http://apptest.videoapp.example:8080/";
	private static String testurl80="http://192.168.18.58:8080/";
	
	private static String configRoot="app_conf.videoapp.example";
	private static String configUrl="conf.json";
	private static String upDateUrl="version?app=boosjapp";
	
	private static String rootUrl="http://open.videoapp.example/";
	private static String homeUrl="layout/selbemex_home_page?version=2";
	private static String playerUrl="video/detail";
	private static String playRelatedUrl="video/getRelatedVideos";
	private static String partyRelatedUrl="conference/videoList";
	private static String userRecommendUrl="user/recommend";
	
	private static String gslbUrl="http://gslb.videoapp.example/";
	private static String ipUrl="ip.json";
	private static String videoConUrl="html";
	
	private static String keywordUrl="search/keyword/complete";
	private static String searchTypeUrl="search/video/by_type";
	private static String searchKeyUrl="search/video/by_keywords";
	private static String downloadCollect="collect/downInfo";
	
	private static String ploginUrl="user/login";
	private static String sign="user/sign";//签到
	private static String liveSign = "live/sign";//直播签到
	private static String supportUrl="user/support";
	private static String attentionUrl="user/attention";
	private static String partyUrl="conference/detail";
	private static String liveUrl="live/program";
	private static String partyMemberUrl="conference/participators";
	private static String isAttentionUrl="user/isAttention";
	private static String adUrl="ad?app=boosjapp";
	
	
	/**
	 * Shared by every request: once set by a method that takes a passport, it is sent on all later
	 * calls, including ones that take no passport argument.
	 */
	private static String passport;
	
	/**
	 * Each of these holds the last reply of its method, so it keeps an earlier result until the
	 * next call of that method replaces it.
	 */
	private static JSONObject configInfoJO;
	private static JSONObject homeInfoJO;
	private static JSONObject playerInfoJO;
	private static JSONObject playerRelatedJO;
	private static JSONObject partyRelatedJO;
	private static JSONObject userRecommendJO;
	private static JSONObject keywordsJO;
	private static JSONObject searchJO;
	

	//获取配置文件的地址
	public static void configInfo(){
		try {
			String _url = "http://"+configRoot+"/"+configUrl;
			// Only a non-null config reply makes UserService learn the base URL. On a failed
			// fetch, rootUrl keeps its built-in value and UserService is not told.
			configInfoJO = getResult(_url);
			if(configInfoJO!=null){
				rootUrl="http://open.videoapp.example/";
				UserService.setRootUrl(rootUrl);
			}
		} catch (Exception e) {
		}
	}
	//=============主页接口==============
	public static JSONObject homeInfo(){
		// Like the other fetch methods, this returns null whenever getResult fails, which includes
		// any non-200 status or a body that is not a JSON object.
		String _url=rootUrl+homeUrl;
		homeInfoJO = getResult(_url);
		if(homeInfoJO!=null){
			return homeInfoJO;
		}
		return null;
	}
	//=============播放页接口==============
	public static JSONObject PlayerInfo(String _vid){
		String _url=rootUrl+playerUrl+"?id="+_vid;
		playerInfoJO = getResult(_url);
		if(playerInfoJO!=null){
			return playerInfoJO;
		}
		return null;
	}
	//播放页相关推荐
	public static JSONObject playerRelated(String _vid){
		String _url=rootUrl+playRelatedUrl+"?id="+_vid;
		playerRelatedJO = getResult(_url);
		if(playerRelatedJO!=null){
			return playerRelatedJO;
		}
		return null;
	}
	//邦会页相关推荐
	public static JSONObject partyRelated(String _vid,String _passport,int pageIndex,int pageSize){
		String _url=rootUrl+partyRelatedUrl+"?id="+_vid+"&page="+pageIndex+"&size="+pageSize;
		// Stored before the request so getResult attaches it as the passport header.
		passport =_passport;
		partyRelatedJO = getResult(_url);
		if(partyRelatedJO!=null){
			return partyRelatedJO;
		}
		return null;
	}
	//推荐用户接口
	public static JSONObject getUserRecommendInfo(){
		String _url=rootUrl+userRecommendUrl;
		userRecommendJO = getResult(_url);
		if(userRecommendJO!=null){
			return userRecommendJO;
		}
		return null;
	}

	//获取邦会内容
	public static JSONObject partyInfo(String _vid){
		String _url=rootUrl+partyUrl+"?id="+_vid;
		JSONObject partyInfoJO = getResult(_url);
		if(partyInfoJO!=null){
			return partyInfoJO;
		}
		return partyInfoJO;
	}
	public static JSONObject partyMember(String _id,int _pageIndex,int _size,String _passport){
		String _url=rootUrl+partyMemberUrl+"?id="+_id+"&page="+_pageIndex+"&size="+_size;
		passport =_passport;
		JSONObject memberInfoJO = getResult(_url);
		if(memberInfoJO!=null){
			return memberInfoJO;
		}
		return memberInfoJO;
	}
	//直播列表页
	public static JSONObject liveInfo(){
		String _url=rootUrl+liveUrl;
		JSONObject liveInfoJO = getResult(_url);
		if(liveInfoJO != null){
			return liveInfoJO;
		}
		return liveInfoJO;
	}
	
	//====================视频连接信息===================
	//获取本地网络运营商
	public static void getLocalIp(){
		// Stores the GSLB network details (ip, country, area, region, isp, s) that
		// getVideoConnectInfo later turns into query parameters.
		JSONObject ipInfo = getResult(gslbUrl+ipUrl);
		if(ipInfo!=null){
			deviceInfo.setIpInfo(ipInfo);
			try {
				Log.d("LOGCAT", "ip:"+ipInfo.getString("ip"));
			} catch (Exception e) {
			}
		}
	}
	//获取播放地址
	public static JSONObject getVideoConnectInfo(String _vid){
		JSONObject ipJson = deviceInfo.getIpInfo();
		JSONObject vurlJson=null;
		try {
			// If getLocalIp never succeeded, ipJson is null and this throws. A missing key throws
			// too, and either case returns null from the catch below.
			String country = ipJson.getString("country");
			String area = ipJson.getString("area");
			String region = ipJson.getString("region");
			String operator = ipJson.getString("isp");
			String ip = ipJson.getString("ip");
			String s = ipJson.getString("s");
			vurlJson=getResult(gslbUrl+videoConUrl+"?_id="+_vid+"&country="+country+"&area="+area+"&region="+region+"&operator="+operator+"&ip="+ip+"&s="+s+"&length=1");
		} catch (Exception e) {}
		return vurlJson;
	}
	//====================搜索页热词===================
	public static JSONObject getKeywordsInfo(String _key){
		// The key is appended as given, so any encoding must be done by the caller.
		String _url=rootUrl+keywordUrl+"?keywords="+_key;
		keywordsJO = getResult(_url);
		if(keywordsJO!=null){
			return keywordsJO;
		}
		return null;
	}

	//====================搜索页===================
	public static JSONObject getSearchInfo(String _type,String _key,int _pageSize,int _currentPage,String _sort){
		String _url="";
		// "type" searches by category and always sends orderby, falling back to published when
		// _sort is empty. "key" searches by keywords.
		if(_type.equals("type")){
			_url=rootUrl+searchTypeUrl+"?category="+_key+"&size="+_pageSize+"&page="+_currentPage;
			if(!_sort.equals("")){ _url+="&orderby="+_sort; }else{_url+="&orderby=published";}
		}else if(_type.equals("key")){
			// This sentinel keyword means search with no keywords at all. The sort then goes in a
			// sort parameter, with published as the default.
			if(_key.equals("keywordisnothing")){
				_url=rootUrl+searchKeyUrl+"?category=1362"+"&size="+_pageSize+"&page="+_currentPage;
				if(!_sort.equals("")){ _url+="&sort="+_sort; }else{_url+="&sort=published";}
			}else{
				// With real keywords, no sort parameter is sent and _sort is ignored.
				_url=rootUrl+searchKeyUrl+"?category=1362&keywords="+_key+"&size="+_pageSize+"&page="+_currentPage;
			}
		}
		if(_url!="") {
			searchJO = getResult(_url);
		}
		if(searchJO!=null){
			return searchJO;
		}
		return null;
	}
	public static Boolean getDownloadCollect(String _vid){
		String _url=rootUrl+downloadCollect+"?id="+_vid;
		JSONObject _Jo = getResult(_url);
		if(_Jo!=null){
			try {
				// Success is read from the msg text, not from code. A null reply, a missing msg or
				// any other text gives false.
				if(_Jo.getString("msg").equals("成功")){
					return true;
				}else{
					return false;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	//=====================登陆注册===================
	public static JSONObject pLogin(String Arr){
		// Arr is the query string that wildLogin.loginSelbemex builds or replays, beginning with
		// "?".
		String _url=rootUrl+ploginUrl+Arr;
		JSONObject _json = null;
		try {
			_json = HttpUtil.sendLoginPost(_url);//令牌放在 POST 正文中
		} catch (Exception e) {	}
		if(_json!=null){
			return _json;
		}
		return null;
	}
	//=====================签到===================
	public static String getSignInfo(String _passport){
		String _url=rootUrl+sign;
		passport = _passport;
		JSONObject _Jo = getResult(_url);
		// This default is returned when there is no reply or no msg field. Otherwise the server's
		// msg is returned whether or not the code was 1000.
		String signMsg="签到失败";
		if(_Jo!=null){
			try {
				if(_Jo.getString("code").equals("1000")){
					Log.d("LOGCAT", "签到成功");
				}
				signMsg=_Jo.getString("msg");	
			} catch (Exception e) {	}
		}
		return signMsg;
	}
	
	//=====================直播签到===================
	public static String getLiveSignInfo(String _passport,String _sid,String _type){
		String _url=rootUrl+liveSign+"?sid="+_sid+"&type="+_type;
		passport = _passport;
		JSONObject _Jo = getResult(_url);
		String signMsg="签到失败";
		if(_Jo!=null){
			try {
				if(_Jo.getString("code").equals("1000")){
					Log.d("LOGCAT", "签到成功");
				}
				signMsg=_Jo.getString("msg");	
			} catch (Exception e) {	}
		}
		return signMsg;
	}
	
	//=====================点赞===================
	public static String getSupportInfo(String _passport,String _id,int _action){
		String _url=rootUrl+supportUrl+"?id="+_id+"&action="+_action;
		passport = _passport;
		JSONObject _Jo = getResult(_url);
		String Msg="操作失败";
		try {
			if(_Jo!=null){
				// Code 1000 maps to a fixed success text. Any other code returns the server's msg,
				// and a null reply keeps the failure default.
				if(_Jo.getString("code").equals("1000")){
					Msg = "操作成功";
				}
				else{
					Msg=_Jo.getString("msg");
				}
			}
		} catch (Exception e) {
		}
		return Msg;
	}

	//=====================关注===================
	public static String getAttentionInfo(String _passport,String _id,int _action){
		String _url=rootUrl+attentionUrl+"?id="+_id+"&action="+_action;
		passport = _passport;
		JSONObject _Jo = getResult(_url);
		String Msg="操作失败";
		try {
			if(_Jo!=null){
				if(_Jo.getString("code").equals("1000")){
					Msg="操作成功";
				}
				else{
					Msg=_Jo.getString("msg");
				}
			}
		} catch (Exception e) {
		}
		return Msg;
	}
	public static JSONObject getIsAttentionInfo(String _passport,String _id){
		String _url=rootUrl+isAttentionUrl+"?id="+_id;
		passport = _passport;
		JSONObject _Jo = getResult(_url);
		// Returns the raw reply, or null on failure. Callers read the attention state from it
		// themselves.
		return _Jo;
	}
	
	
	//===========更新============
	public static JSONObject getUpDateInfo(){
		String _url=rootUrl+upDateUrl;
		JSONObject _json = getResult(_url);
		return _json;
	}

	//===========广告============
	public static JSONObject getAdInfo(){
		String _url=rootUrl+adUrl;
		JSONObject _json = getResult(_url);
		return _json;
	}

	/**
	 * Central GET helper: it adds headers, reads the body, parses it as one JSON object and
	 * attaches the reply's passport header. Every failure is logged and returns null.
	 */
	private static JSONObject getResult(String _url) {
		try {
			URL url = new URL(_url);

			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("GET");
			// The passport header goes out only when the shared passport is non-blank.
			if(Stringcommon.isNotblank(passport)) urlConn.setRequestProperty("selbemex-passport",passport);
			urlConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			urlConn.setRequestProperty("referer","http://app.videoapp.example");
			urlConn.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 4.2.1) Chrome/18.0.1025.166 phone/Build("+deviceInfo.getPhoneModel()+")");
			// Ten-second limit on establishing the connection.
			urlConn.setConnectTimeout(10000);
			urlConn.connect();

			InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;

			String result = "";
			// For a status other than 200, result stays "". Parsing "" below then throws, so the
			// method returns null.
			switch(urlConn.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				while ((inputLine = buffer.readLine()) != null) {
					// Lines are joined without separators, which is harmless for JSON but means
					// the body must be a single JSON object.
					result += inputLine;
				}
				break;
			default:
				Log.d("LOGCAT","code error");
				break;
			}
			in.close();
			urlConn.disconnect();
			JSONObject object = new JSONObject(result);
			
			//读取http头部的通行证，没有时为空
			Map<String, List<String>> map = urlConn.getHeaderFields();
			// Only the first passport header value is kept. "head" becomes "" when the reply
			// carries none, and wildLogin copies it into the user record.
			List<String> head=map.get("selbemex-passport");
			object.put("head", head==null?"":head.get(0));
			
			return object;

		} catch (Exception e) {
			Log.d("LOGCAT","get url fail:"+ e.toString());
			return null;
		}
	}


}
