/*
 * Wraps the site's HTTP JSON API in static methods that build a query URL, send it through
 * HttpUtil and map the JSON reply onto the app's bean types (Userinfo, Videoinfo, VideosLooked,
 * VideosComments, MessageInfo, Uploadvideo). Every request URL except the upload-token and publish
 * calls starts with the shared static rootUrl, which setRootUrl can replace at any time. Most
 * calls also pass a header string from the caller alongside the URL. The class keeps no other
 * state. Any exception is caught, printed and turned into null or false, so callers see failures
 * only as those values.
 */
package org.selbemex.Service;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selbemex.Common.HttpUtil;
import org.selbemex.Common.Stringcommon;
import org.selbemex.bean.MessageInfo;
import org.selbemex.bean.Uploadvideo;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.bean.VideosComments;
import org.selbemex.bean.VideosLooked;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
	/**
	 * Base address shared by every request except getuptoken and fabuVideo. Each method reads it
	 * when it builds its URL, so a change affects only requests built afterwards.
	 */
	private static String rootUrl="http://open.videosite.example";
	private static String ceshiurl="http://192.168.18.58:8080";
	/**
	 * Replaces the base address for all later calls. The value is stored as given, so a trailing
	 * slash would produce a double slash before each path.
	 */
	public static void setRootUrl(String _url){
		rootUrl=_url;
	}
		//=====================用户模块开始的数据请求======================
	/**
	 * 登陆
	 */
	public static Userinfo login(String username,String pwd){
		Userinfo user=new Userinfo();
		// username is trimmed here, before the try block, so a null username throws a
		// NullPointerException to the caller instead of yielding null. Only the account is logged
		// below; the password goes into the URL only.
		String url=rootUrl+"/user/login?account="+Stringcommon.toURLEncoded(username.trim())+"&pwd="+Stringcommon.toURLEncoded(pwd);
		Log.d("url", "url=="+rootUrl+"/user/login?account="+username.trim());
		try {
			JSONObject json=HttpUtil.sendLoginPost(url);
			// Only a reply code of "1000" builds a user. Any other code returns null, and so does
			// a missing body field, because getString throws and the catch sets user to null.
			if(json.getString("code").equals("1000")){	
				JSONObject juser=json.getJSONObject("body");
				user.setImageUrl(juser.getString("imageUrl"));
				user.setLink(juser.getString("link"));
				user.setName(juser.getString("name"));
				user.setId(juser.getString("id"));
				user.setVisited(juser.getString("visited"));
				// head is read from the top-level reply, not from body, so it stays beside the
				// body in the response rather than inside it.
				user.setHead(json.getString("head"));
			}else{
				user=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			user=null;
		}
		return user;
	}
	/**
	 * 注册
	 */
	public static MessageInfo register(String username,String pwd){
		MessageInfo info;
		try {
			// The code and msg from the reply are copied whatever the code is, so the caller must
			// check getCode itself. null comes back only when the request or the JSON parsing
			// fails.
			String url=rootUrl+"/user/register?account="+Stringcommon.toURLEncoded(username)+"&pwd="+Stringcommon.toURLEncoded(pwd);
			JSONObject json=HttpUtil.sendLoginPost(url);
			Log.d("json", "json=="+json);
			String code=json.getString("code");
			info=new MessageInfo();
			String msg=json.getString("msg");
			info.setCode(code);
			info.setMsg(msg);
		} catch (Exception e) {
			e.printStackTrace();
			info=null;
		}
		return info;
	}
	
	/**
	 * 修改用户信息（昵称，生日，简介，真实姓名，手机，地址，QQ）
	 */
	public static Boolean updateuser(String nickname, String birthday,
			String intro,String headstr,String name,String mobie,String address,String qqnum){
		try {
			// Every field goes through toURLEncoded. headstr is not part of the query and is
			// passed to HttpUtil.sendGet separately. Only a reply code of "1000" yields true.
			String url=rootUrl+"/user/updateInfo?nickname="+Stringcommon.toURLEncoded(nickname)+
					"&birthday="+Stringcommon.toURLEncoded(birthday)+"&intro="+Stringcommon.toURLEncoded(intro)+"&name="+Stringcommon.toURLEncoded(name)
					+"&mobile="+Stringcommon.toURLEncoded(mobie)+"&address="+Stringcommon.toURLEncoded(address)
					+"&qqNum="+Stringcommon.toURLEncoded(qqnum);
			JSONObject json=new JSONObject(HttpUtil.sendGet(url, headstr));
			Log.d("json", "json=="+json);
			if(json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 获取用户信息
	 */
	public static Userinfo getuserinfo(String id,String headstr){
		try {
			// id is appended without encoding. A reply whose code is not "1000", or which has no
			// body or no extend object, ends in null.
			String url=rootUrl+"/user/info?id="+id;
			JSONObject json=new JSONObject(HttpUtil.sendGet(url, headstr));
			Userinfo userinfo=new Userinfo();
			Log.d("json", "json=="+json);
			if(json.getString("code").equals("1000")){
				JSONObject jbody=json.getJSONObject("body");
				
				JSONObject je=jbody.getJSONObject("extend");
				// optString yields an empty string for a missing key, so absent profile fields
				// never fail the call. The trims on mobile and realName therefore work on an empty
				// string instead of throwing.
				userinfo.setAddress(je.optString("address"));
				userinfo.setBirday(je.optString("birthday"));
				userinfo.setTephone(je.optString("mobile").trim());
				userinfo.setQq(je.optString("qqNum"));
				userinfo.setQian(jbody.optString("intro"));
				userinfo.setRealname(je.optString("realName").trim());
				return userinfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
	/**
	 * 已看视频
	 */
	public static VideosLooked vedioeds(String currentPage,String pagesize,String headstr){
		VideosLooked vls=null;
		List<Videoinfo> videos=new ArrayList<Videoinfo>();
		vls=new VideosLooked();
		try {
			// The request is paged by currentPage and pagesize, and the paged data sits in the
			// body field, which is read as a string and parsed a second time.
			String url=rootUrl+"/video/myView?currentPage="+currentPage+"&pagesize="+pagesize;
			JSONObject jsondata=new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json=new JSONObject(jsondata.getString("body"));
			Log.d("url", "url:"+url);
			Log.d("json", "json:"+json);
			vls.setTotalCount(json.getString("total"));
			// A total of "0" makes the result null even though the count was already set, so
			// callers cannot tell "no history" apart from a failed request.
			if(json.getString("total").equals("0"))
			{
				vls=null;
			}else{
				int total=Integer.parseInt(json.getString("total"));
				int size=Integer.parseInt(pagesize);
				int totalpage=0;
				// Rounds the page count up. For example, total 23 with pagesize "10" gives 23 % 10
				// = 3, so 2 + 1 = 3 pages, while total 20 gives exactly 2. A pagesize of "0"
				// throws ArithmeticException here, and the whole call then returns null.
				if(total%size==0){
					totalpage=total/size;
				}else{
					totalpage=(total/size)+1;
				}
				vls.setTotalPage(totalpage+"");
				JSONArray jvs=json.getJSONArray("records");
				for (int i = 0; i < jvs.length(); i++) {
					Videoinfo v=new Videoinfo();
					JSONObject jv=jvs.getJSONObject(i);
					v.setVideoid(jv.getString("vid"));
					v.setId(jv.getString("id"));
					// vt is shown as a percentage string, for example "45" becomes "45%". Each
					// record's ct timestamp passes through Stringcommon.cuototime before it is
					// stored.
					v.setJindu(jv.getString("vt")+"%");
					v.setVideoImgurl(jv.getString("imageUrl"));
					v.setVideotime(Stringcommon.cuototime(jv.getString("ct")));
					v.setVideoName(jv.getString("vtitle"));
					videos.add(v);
				}
				vls.setRecords(videos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			vls=null;
		}
		return vls;
	}
	/**
	 * 我的收藏
	 */
	public static VideosLooked mycollect(String currentPage,String pagesize,String headstr){
		VideosLooked vls=null;
		List<Videoinfo> videos=new ArrayList<Videoinfo>();
		vls=new VideosLooked();
		try {
			// Unlike vedioeds, there is no zero-total branch and no page count. An empty records
			// array yields an object with an empty list and a total of "0".
			String url=rootUrl+"/video/myStore?currentPage="+currentPage+"&pagesize="+pagesize;
			JSONObject jsondata=new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json=new JSONObject(jsondata.getString("body"));
			Log.d("url", "url:"+url);
			Log.d("json", "json:"+json);
			vls.setTotalCount(json.getString("total"));
			JSONArray jvs=json.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v=new Videoinfo();
				JSONObject ju=jvs.getJSONObject(i);
				// Title, image and time come from the nested video object, while the record id
				// (the one delecollect later deletes) and the videoId come from the outer record.
				// A record without video fails the whole call.
				JSONObject jv=ju.getJSONObject("video");
				v.setId(ju.getString("id"));
				v.setVideoid(ju.getString("videoId"));//视频ID
				v.setVideoImgurl(jv.getString("imageUrl"));
				v.setVideotime(Stringcommon.cuototime(jv.getString("changeTime")));
				v.setVideoName(jv.getString("title"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls=null;
		}
		return vls;
	}
	/**
	 * 我上传的视频
	 */
	public static VideosLooked myvideo(String currentPage,String pageSize,String status,String headstr){
		VideosLooked vls=null;
		List<Videoinfo> videos=new ArrayList<Videoinfo>();
		vls=new VideosLooked();
		try {
			// Note the pageSize spelling in the query, unlike pagesize in the other list calls.
			// status is passed through unchanged to filter the uploads.
			String url=rootUrl+"/video/myVideo?currentPage="+currentPage+"&pageSize="+pageSize+"&status="+status;
			JSONObject jsondata=new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json=new JSONObject(jsondata.getString("body"));
			Log.d("url", "url:"+url);
			Log.d("json", "json:"+json);
			vls.setTotalCount(json.getString("total"));
			JSONArray jvs=json.getJSONArray("records");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v=new Videoinfo();
				JSONObject jv=jvs.getJSONObject(i);
				v.setVideoid(jv.getString("id"));
				v.setClicknum(jv.getString("click"));//点击数
				v.setVideoImgurl(jv.getString("imageUrl"));
				v.setVideotime(Stringcommon.cuototime(jv.getString("changeTime")));
				v.setVideoName(jv.getString("title"));
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls=null;
		}
		return vls;
	}
	/**
	 * 获取评论列表
	 */
	public static VideosComments videoComments(int _Type,String page,String size,String resourceId,String headstr){
		List<Videoinfo> videos=new ArrayList<Videoinfo>();
		VideosComments vcs=new VideosComments();
		try {
			// _Type is sent as commentType, so the same method serves every kind of commented
			// resource. Paging uses page and size here rather than currentPage.
			String url=rootUrl+"/comment/video?page="+page+"&size="+size+"&resourceId="+resourceId+"&commentType="+_Type;
			JSONObject jsondata=new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json=new JSONObject(jsondata.getString("body"));
			vcs.setTotalCount(json.getString("total"));
			Log.d("url", "url:"+url);
			Log.d("json", "json:"+json);
			JSONArray jvs=json.getJSONArray("comments");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v=new Videoinfo();
				Userinfo u=new Userinfo();
				JSONObject jv=jvs.getJSONObject(i);
				v.setVideoid(jv.getString("id"));
				v.setSupport(jv.getString("support"));
				// A comment without source is labelled "pc" instead of failing. Every other
				// missing field except the user id throws, and the whole list then becomes null.
				try {
					v.setSource(jv.getString("source"));
				} catch (JSONException e) {
					v.setSource("pc");
				}
				v.setContent(jv.getString("content"));
				v.setVideotime(jv.getString("published"));
				JSONObject juser=jv.getJSONObject("user");
				u.setName(juser.getString("name"));
				// A comment whose user lacks an id keeps an empty id, so callers must allow an
				// empty string before opening that user's profile.
				try {
					u.setId(juser.getString("id"));
				} catch (JSONException e) {
					u.setId("");
				}
				u.setImageUrl(juser.getString("imageUrl"));
				v.setUser(u);
				videos.add(v);
			}
			vcs.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vcs=null;
		}
		return vcs;
	}
	
	/**
	 * 赞
	 * opt:表示动作
	 */
	public static Boolean zan(String resource_id,String opt,String headstr){
		try {
			// opt is forwarded as sent, and which action it selects is decided by the server. The
			// call succeeds only on reply code "1000". This group of calls uses getdatabyheadstr,
			// which returns a JSONObject directly.
			String url=rootUrl+"/video/support?resource_id="+resource_id+"&opt="+opt;
			JSONObject json=HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json=="+json);
			if(json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 赞评论
	 */
	public static Boolean zanpinglun(String id,String resourceId,String headstr){
		try {
			// id selects the comment and resourceId selects the video it belongs to. Neither is
			// URL-encoded.
			String url=rootUrl+"/comment/like?id="+id+"&resourceId="+resourceId;
			Log.d("url", "url=="+url);
			JSONObject json=HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json=="+json);
			if(json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 评论视频
	 * _Type:评论类型
	 */
	public static Boolean commentVideo(int _Type,String resourceId,String content,String headstr){
		try {
			// Only the content is encoded because it is free text. resourceId and _Type are
			// appended as they are.
			String url=rootUrl+"/comment/create?resourceId="+resourceId+"&content="+Stringcommon.toURLEncoded(content)+"&commentType="+_Type;
			System.out.println("url=="+url);
			JSONObject json=HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json=="+json);
			if(json.getString("code").equals("1000"))	return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 收藏
	 */
	public static Boolean collect(String resource_id,String headstr){
		try {
			// resource_id is sent as videoId. The returned flag reflects only whether the code is
			// "1000".
			String url=rootUrl+"/video/myStore/create?videoId="+resource_id;
			JSONObject json=HttpUtil.getdatabyheadstr(url, headstr);
			
			if(json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 删除观看记录
	 */
	public static Boolean delelookedvideo(String ids,String headstr){
		try {
			// ids is appended raw, so a list of several ids must already be in the server's
			// expected form.
			String url=rootUrl+"/video/view/delete?ids="+ids;
			System.out.println("url=="+url);
			JSONObject json=HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json=="+json);
			if(json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 添加观看记录
	 */
	public static Boolean addlookedvideo(String ids,String headstr,String vt){
		try {
			// vt is the watch-progress value that vedioeds later shows with a "%" suffix.
			String url=rootUrl+"/video/view/create?vid="+ids+"&vt="+vt;
			System.out.println("添加观看记录url=="+url);
			JSONObject json=HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json=="+json);
			if(json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 删除收藏
	 */
	public static Boolean delecollect(String id,String headstr){
		try {
			// Deletes by the record id from mycollect using the id parameter. delecollectvideo
			// below hits the same path with ids and goes through sendGet instead.
			String url=rootUrl+"/video/myStore/delete?id="+id;
			System.out.println("删除我的收藏url=="+url);
			JSONObject json=HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json=="+json);
			if(json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 删除收藏
	 */
	public static Boolean delecollectvideo(String id,String headstr){
		try {
			// Sends ids rather than id and parses the sendGet string itself, unlike delecollect
			// above.
			String url=rootUrl+"/video/myStore/delete?ids="+id;
			Log.d("url", "url=="+url);
			JSONObject json=new JSONObject(HttpUtil.sendGet(url, headstr));
			Log.d("json", "json=="+json);
			if(json.getString("code").equals("1000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * 是否收藏、支持、反对
	 */
	public static Videoinfo getvideostate(String id,String headstr){
		try {
			Videoinfo videoinfo=new Videoinfo();
			
			// The reply code is not checked. A reply without body, or without any of the three
			// booleans, throws and the method returns null.
			String url=rootUrl+"/video/isLike?id="+id;
			
			String data=HttpUtil.sendGet(url, headstr);
			Log.d("json", "json=="+data);
			JSONObject json=new JSONObject(data);
			
			JSONObject jbody=json.getJSONObject("body");
			videoinfo.setIsstore(jbody.getBoolean("store"));
			videoinfo.setDigg(jbody.getBoolean("digg"));
			videoinfo.setBury(jbody.getBoolean("bury"));
			return videoinfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 上传视频，获取uptoken
	 * @param name 视频名称
	 * @param size 视频大小
	 * @param headstr
	 * @return
	 */
	public static Uploadvideo getuptoken(String name,String size,String headstr){
		Uploadvideo up=new Uploadvideo();
		try {
			// Uses its own fixed upload host, not rootUrl, so setRootUrl does not redirect token
			// requests. Both token and uploadURL must be present, or the result is null.
			String url="http://up.videosite.example/tk.action?name="+Stringcommon.toURLEncoded(name)+"&size="+size;
			Log.d("url", "url=="+url);
			JSONObject json=new JSONObject(HttpUtil.sendGet(url,headstr));
			up.setToken(json.getString("token"));
			up.setUploadURL(json.getString("uploadURL"));
			Log.d("json", "json=="+json);
		} catch (Exception e) {
			e.printStackTrace();
			up=null;
		}
		return up;
	}
	/**
	 * Sends the token and uploadURL obtained from getuptoken back to that upload address and
	 * returns the raw reply, or null on any failure.
	 */
	public static JSONObject upvideoget(String name,String size,String headstr,String upurl,String token){
		JSONObject object;
		try {
			String url=upurl+"?token="+token+"&size="+size+"&name="+Stringcommon.toURLEncoded(name);
			Log.d("url", "url=="+url);
			object=new JSONObject(HttpUtil.sendGet(url,headstr));
			Log.d("json", "json=="+object);
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			object=null;
		}
		return null;
	}
	
	/**
	 *  视频发布
	 * @param path  转码路径
	 * @param type_id 视频分类ID
	 * @param resource_name  发布标题
	 * @param intro     发布描述
	 * @param tag	       视频标签
	 * @param image  视频首帧截图地址
	 * @param id			用户ID
	 * @param username    用户名称

	 * @return
	 */
	public static Boolean fabuVideo(String path,String type_id,
			String resource_name,String intro,String tag,
			String image,String id,String username,String headstr,String playtime,String bps){
		try {
			// Full-width commas in the tag text are turned into ASCII commas, so tags typed with
			// either separator reach the server split the same way.
			tag=tag.replaceAll("，", ",");
			// Goes to a separate fixed host, not rootUrl. Text fields are encoded, while path,
			// image, ids, playtime and bps are appended raw. part and flag are always sent with
			// fixed values.
			String url="http://type.videosite.example/resource!ajaxInput.action?res.path="+path+
					"&res.type_id="+type_id+"&res.resource_name="+Stringcommon.toURLEncoded(resource_name)+
					"&res.intro="+Stringcommon.toURLEncoded(intro)+"&res.tagString="+Stringcommon.toURLEncoded(tag)+
					"&res.image="+image+"&res.user_id="+id+"&res.user_name="+Stringcommon.toURLEncoded(username)
					+"&res.playTime="+playtime+"&bps="+bps+"&part=0&res.flag=2";
			JSONObject json=HttpUtil.getdatabyheadstr(url, headstr);
			Log.d("json", "json=="+json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 活动类型
	 * @param kw 关键字
	 * @param status	审核状态
	 * @param page 	当前页
	 * @param pagesize分页大小
	 * @param head
	 * @return
	 */
	public static VideosLooked getFbhBytype(String kw,String status,String page,String pagesize,String head){
		List<Videoinfo> videos=new ArrayList<Videoinfo>();
		VideosLooked vls=new VideosLooked();
		try {
			// kw is trimmed inside the try block, so a null keyword ends in a null result rather
			// than an exception.
			String url=rootUrl+"/conference/list?kw="+Stringcommon.toURLEncoded(kw.trim())+"&status="+status+
					"&page="+page+"&size="+pagesize;
			JSONObject jsondata=new JSONObject(HttpUtil.sendGet(url, head));
			JSONObject json=new JSONObject(jsondata.getString("body"));
			Log.d("json", "json"+":"+json);
			vls.setTotalCount(json.getString("total"));
			if(json.getString("total").equals("0")){
				vls=null;
			}else{
				int total=Integer.parseInt(json.getString("total"));
				int size=Integer.parseInt(pagesize);
				int totalpage=0;
				if(total%size==0){
					totalpage=total/size;
				}else{
					totalpage=(total/size)+1;
				}
				vls.setTotalPage(totalpage+"");
				JSONArray jvs=json.getJSONArray("records");
				for (int i = 0; i < jvs.length(); i++) {
					Videoinfo v=new Videoinfo();
					JSONObject jv=jvs.getJSONObject(i);
					Userinfo user=new Userinfo();
					// A record without an applicant, or without its name or id, gets a fixed site
					// name and an empty id rather than failing the list.
					try {
						JSONObject juser=jv.getJSONObject("applicant");
						user.setName(juser.getString("name"));
						user.setId(juser.getString("id"));
					} catch (Exception e) {
						user.setName("示例视频网");
						user.setId("");
					}
					v.setUser(user);
					v.setVideoid(jv.getString("id"));
					// When listing "all", a record status of "1" is stored as token "2". Otherwise
					// the trimmed status is kept as it is. For example, status "all" with record
					// "1" gives "2", while status "0" with record "1" keeps "1".
					if("all".equals(status)&&"1".equals(jv.getString("status").trim()))
						v.setToken("2");
					else
						v.setToken(jv.getString("status").trim());
					v.setVideoImgurl(jv.getString("imageUrl"));
					v.setVideoName(jv.getString("title"));
					v.setClicknum(jv.getString("videoCount"));//视频数
					v.setSize(jv.getString("teamCount"));//队伍数
					v.setUpstate(jv.getString("statusWithUser"));
					// The begin and end dates are each formatted by day and joined with "-" into a
					// single range string stored in videotime.
					v.setVideotime(Stringcommon.cuototimebyday(jv.getString("begin"))+"-"+Stringcommon.cuototimebyday(jv.getString("end")));
					videos.add(v);
				}
				vls.setRecords(videos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			vls=null;
		}
		return vls;
	}
	/**
	 * 我参加的活动、会议
	 */
	public static VideosLooked myjionfbh(String page,String pagesize,String headr){
		List<Videoinfo> videos=new ArrayList<Videoinfo>();
		VideosLooked vls=new VideosLooked();
		try {
			// Uses the same paging and zero-total rule as getFbhBytype, but any failure lands on
			// the trailing return null instead of resetting vls.
			String url=rootUrl+"/conference/myJoin?"+
					"page="+page+"&size="+pagesize;
			JSONObject jsondata=new JSONObject(HttpUtil.sendGet(url, headr));
			JSONObject json=new JSONObject(jsondata.getString("body"));
			Log.d("json", "json"+":"+json);
			vls.setTotalCount(json.getString("total"));
			if(json.getString("total").equals("0")){
				vls=null;
			}else{
				int total=Integer.parseInt(json.getString("total"));
				int size=Integer.parseInt(pagesize);
				int totalpage=0;
				if(total%size==0){
					totalpage=total/size;
				}else{
					totalpage=(total/size)+1;
				}
				vls.setTotalPage(totalpage+"");
				JSONArray jvs=json.getJSONArray("records");
				for (int i = 0; i < jvs.length(); i++) {
					Videoinfo v=new Videoinfo();
					JSONObject jv=jvs.getJSONObject(i);
					Userinfo user=new Userinfo();
					try {
						JSONObject juser=jv.getJSONObject("applicant");
						user.setName(juser.getString("name"));
						user.setId(juser.getString("id"));
					} catch (Exception e) {
						user.setName("示例视频网");
						user.setId("");
					}
					v.setUser(user);
					v.setVideoid(jv.getString("id"));
					// The token is reduced to two values here: record status "1" becomes "2" and
					// anything else becomes "3".
					if("1".equals(jv.getString("status"))){
						v.setToken("2");
					}else{
						v.setToken("3");
					}
					v.setVideoImgurl(jv.getString("imageUrl"));
					v.setTitle(jv.getString("categoryName"));
					v.setVideoName(jv.getString("title"));
					v.setClicknum(jv.getString("videoCount"));//视频数
					v.setSize(jv.getString("teamCount"));//队伍数
					v.setVideotime(Stringcommon.cuototimebyday(jv.getString("begin"))+"-"+Stringcommon.cuototimebyday(jv.getString("end")));
					videos.add(v);
				}
				vls.setRecords(videos);
			}
			return vls;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * 活动中添加视频的视频列表
	 */
	public static VideosLooked addVideoByfbh(String currentPage,String pageSize,String headstr){
		VideosLooked vls=null;
		List<Videoinfo> videos=new ArrayList<Videoinfo>();
		vls=new VideosLooked();
		try {
			// Lists the caller's videos to offer for an activity, using page and size.
			String url=rootUrl+"/conference/myVideo?page="+currentPage+"&size="+pageSize;
			JSONObject jsondata=new JSONObject(HttpUtil.sendGet(url, headstr));
			JSONObject json=new JSONObject(jsondata.getString("body"));
			Log.d("url", "url:"+url);
			Log.d("json", "json:"+json);
			// The page count comes straight from the server's pageTotal, not from the rounding
			// used elsewhere, and no total count is set.
			vls.setTotalPage(json.getString("pageTotal"));
			JSONArray jvs=json.getJSONArray("videos");
			for (int i = 0; i < jvs.length(); i++) {
				Videoinfo v=new Videoinfo();
				JSONObject jv=jvs.getJSONObject(i);
				v.setVideoid(jv.getString("id"));
				v.setVideoImgurl(jv.getString("imageUrl"));
				v.setVideoName(jv.getString("title"));
				// isEnlist is stored unchanged in isok for the caller to interpret.
				v.setIsok(jv.getString("isEnlist"));//是否增加过
				videos.add(v);
			}
			vls.setRecords(videos);
		} catch (Exception e) {
			e.printStackTrace();
			vls=null;
		}
		return vls;
	}
	/**
	 * 添加活动视频
	 */
	public static Boolean addfbhvideo(String id,ArrayList<String> ids,String headstr){
		try {
			JSONObject jsondata=new JSONObject();
			// Sends one request per video id, in order, and keeps only the last reply. With an
			// empty ids list the object stays empty, so the code lookup below throws and the
			// method returns false.
			for (int i = 0; i < ids.size(); i++) {
				String url=rootUrl+"/conference/addVideo?id="+id+"&videoId="+ids.get(i);
				jsondata=new JSONObject(HttpUtil.sendGet(url, headstr));
			}
			Log.d("json", "json:"+jsondata);
			//只要结果中有code字段即视为成功
			if(jsondata.getString("code").trim().equals("1000")){
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	/**
	 * 活动会议报名
	 */
	public static Boolean baoming(String id,String headstr){
		try {
			// Signs the caller up for the activity with the given id. Parse errors and a missing
			// code field end in false.
			String url=rootUrl+"/conference/sign?id="+id;
			JSONObject jsondata=new JSONObject(HttpUtil.sendGet(url, headstr));
			Log.d("json", "json:"+jsondata);
			//只要结果中有code字段即视为成功
			if(jsondata.getString("code").trim().equals("1000")){
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	/**
	 * id：活动id
	 * 获取中奖人信息
	 */
	public static List<Userinfo> getjianginfo(String id,String headstr){
		try {
			// id is sent as sid. A total of "0" returns null, the same as a failure, rather than
			// an empty list.
			String url=rootUrl+"/live/mywin?sid="+id;
			JSONObject jsondata=new JSONObject(HttpUtil.sendGet(url, headstr));
			Log.d("json", "json:"+jsondata);
			List<Userinfo> list=new ArrayList<Userinfo>();
			if(jsondata.getString("code").trim().equals("1000")){
				
			}
			JSONObject jbody=jsondata.getJSONObject("body");
			if("0".equals(jbody.getString("total"))){
				list=null;
			}else{
				JSONArray jrecords=jbody.getJSONArray("records");
				for (int i = 0; i < jrecords.length(); i++) {
					// Each record's round object supplies the award, stored as the user's name,
					// and the remark, stored in support.
					JSONObject json=jrecords.getJSONObject(i).getJSONObject("round");
					Userinfo user=new Userinfo();
					user.setName(json.getString("award"));
					user.setSupport(json.getString("remark"));
					list.add(user);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 *  搜索视频
	 * @param category	资源分类
	 * @param keywords		关键字
	 * @param pagesize		当前页大小
	 * @param page			当前页码
	 * @return
	 */
	public static VideosLooked searchVideo(String category,String keywords,String pagesize,String page ){
		VideosLooked vls=null;
		List<Videoinfo> videos=new ArrayList<Videoinfo>();
		vls=new VideosLooked();
		try {
			// Paged by size and page. Only keywords is encoded, and the result returns null when
			// totalCount is "0".
			String url=rootUrl+"/search/video/by_keywords?category="+category+"&keywords="+Stringcommon.toURLEncoded(keywords)+"&size="+pagesize
					+"&page="+page;
			// An empty header string is sent, so search does not depend on the caller's login
			// header.
			JSONObject jsondata=new JSONObject(HttpUtil.sendGet(url,""));
			JSONObject json=new JSONObject(jsondata.getString("body"));
			Log.d("json", "json:"+json);
			if(json.getString("totalCount").equals("0")){
				vls=null;
			}else{
				vls.setTotalPage(""+json.getString("totalPage"));
				JSONArray jvs=json.getJSONArray("resources");
				for (int i = 0; i < jvs.length(); i++) {
					Videoinfo v=new Videoinfo();
					JSONObject jv=jvs.getJSONObject(i);
					v.setVideoid(jv.getString("id"));
					v.setVideoImgurl(jv.getString("imageUrl"));
					v.setVideoName(jv.getString("title"));
					videos.add(v);
				}
				vls.setRecords(videos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			vls=null;
		}
		return vls;
	}
	/**
	 * 获取热搜关键字
	 * @return
	 */
	public static List<Map<String, String>> gethot(){
		try {
			// The keyword count is fixed at 6 in the query.
			String url=rootUrl+"/search/keyword/hotkey?num=6";
			JSONObject jsondata=new JSONObject(HttpUtil.sendGet(url,""));
			Log.d("json", "json:"+jsondata);
			List<Map<String, String>> list=new ArrayList<Map<String,String>>();
			if(jsondata.getString("code").trim().equals("1000")){
			}
			JSONArray jbody=jsondata.getJSONArray("body");
			for (int i = 0; i < jbody.length(); i++) {
				Map<String, String> item=new HashMap<String, String>();
				// Each body element is stringified and stored under the key "text", one map per
				// keyword, for the caller's list display.
				item.put("text", ""+jbody.get(i));
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	//=====================用户模块开始的数据请求结束======================
}
