/*
 * Builds one slide of the pager: a banner image, a title and an optional publisher panel with
 * follow and like icons. setData reads one JSON record and stores its link type, id and URL for
 * the getters. It then starts image loads on ThreadPoolUtils. Those runnables, and the network
 * runnable from sendHttp, report back through mHandler with message codes: 1 for the banner, 2 for
 * the logo, and 10 to 13 for like and follow replies. The handler then updates the views. The
 * constructor builds the views and mHandler, so setData can be called right after construction.
 */
package org.selbemex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.Stringcommon;
import org.selbemex.bean.Userinfo;
import org.selbemex.boosjapp.LoginActivity;
import org.selbemex.boosjapp.R;
import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.httpData;
import org.selbemex.net.imageLoader;
import org.selbemex.values.dimens;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerItemView extends FrameLayout{
	private String imgUrl = "";
	private String uImgUrl = "";
	private String vid="";
	private String uid="";
	private int fansCount,supportCount;
	private Userinfo user;
	private int linkType=0;
	private String linkUrl ="";
	public ImageView mAlbumImageView;
	private TextView mALbumNameTextView,userNameTv,userTitleTv,usersupport;
	private Bitmap imageBitmap,uBitmap,userLogoBitmap,mBitmap;
	private int imgH,imgW,userLogoW,userLogoH;
	private CircleImageView userLogo;
	private Handler mHandler;
	private JSONObject mObject;
	private Activity mainActivity;
	private ImageView gz_icon,gz_icon_after,zan_icon,zan_icon_after;
	private TextView fansCountTv;
	private LinearLayout userInfoPlan;
	/**
	 * setupViews reads this once to keep or drop the panel, and setData and the handler read it
	 * again, so changing it after construction would fill views that were never sized or wired.
	 */
	private Boolean hasUser = false;
	private Context _context;
	
	public ViewPagerItemView(Context context) {
		super(context);
		this._context = context;
		// Because of this cast, the view can only be built from an Activity context; any other
		// Context throws ClassCastException. sendHttp later uses the Activity to reach the
		// Application.
		mainActivity = (Activity)_context ;
		setupViews();
	}

	public ViewPagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._context = context;
		mainActivity = (Activity)_context ;
		setupViews();
	}

	private void setupViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.viewpager_itemview, null);
		mAlbumImageView = (ImageView) view.findViewById(R.id.album_imgview);
		// The tag lets a listener that only receives the ImageView recover this item and read its
		// vid, type and link, as pageSlideFragment does.
		mAlbumImageView.setTag(this);
		userInfoPlan = (LinearLayout) view.findViewById(R.id.userInfo);
		mALbumNameTextView = (TextView) view.findViewById(R.id.album_name);
		userNameTv = (TextView) view.findViewById(R.id.username);
		userTitleTv = (TextView) view.findViewById(R.id.usertitle);
		fansCountTv = (TextView) view.findViewById(R.id.fansCount);
		usersupport = (TextView) view.findViewById(R.id.usersupport);
		userLogo = (CircleImageView) view.findViewById(R.id.userlogo);
		gz_icon = (ImageView)view.findViewById(R.id.gz_icon);
		gz_icon_after = (ImageView)view.findViewById(R.id.gz_icon_after);
		gz_icon_after.setVisibility(View.INVISIBLE);
		zan_icon = (ImageView)view.findViewById(R.id.zan_icon);
		zan_icon_after = (ImageView)view.findViewById(R.id.zan_icon_after);
		zan_icon_after.setVisibility(View.INVISIBLE);
		if(hasUser){
			userInfoPlan.setVisibility(View.VISIBLE);
			gz_icon.setOnClickListener(clickBtn);
			zan_icon.setOnClickListener(clickBtn);
			gz_icon_after.setOnClickListener(clickBtn);
			zan_icon_after.setOnClickListener(clickBtn);
		}else{
			userInfoPlan.setVisibility(View.GONE);
			removeView(userInfoPlan);
		}
		
		
		this.addView(view);
		    imgW = dimens.curWidth;
		    // The banner height is 260 scaled by appScale and truncated, so appScale 0.75 gives
		    // 195.0 and imgH is 195. The logo is square at 120 scaled the same way, giving 90.
		    // These sizes are the targets passed to the image loader.
		    double _ih = 260*dimens.appScale;
			Double _idh = new Double(_ih);
			imgH = _idh.intValue();
			mAlbumImageView.getLayoutParams().height=imgH;
			if(hasUser){
			    double _h = 120*dimens.appScale;
				Double _dh = new Double(_h);
				userLogoW=userLogoH=_dh.intValue();
				userLogo.getLayoutParams().width=userLogo.getLayoutParams().height=userLogoW;
			}
			
			// The no-argument Handler binds to the looper of the thread that runs the constructor,
			// so messages sent from pool threads are handled there. Codes 2 and 10 to 13 are
			// ignored unless hasUser is true.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						mAlbumImageView.setImageBitmap(imageBitmap);
					}else if(hasUser&&msg.what == 2){
						userLogo.setImageBitmap(userLogoBitmap);
					}else if(hasUser&&msg.what == 10){
						String _msg = msg.getData().getString("actMsg");
						// Icons and counters change only when the reply equals the success text;
						// any other reply, including the default failure text, is only toasted.
						// For example, supportCount 4 plus a successful like shows 赞(5).
						if(_msg.equals("操作成功")){
							zan_icon.setVisibility(View.INVISIBLE);
							zan_icon_after.setVisibility(View.VISIBLE);
							supportCount++;
							usersupport.setText("赞("+supportCount+")");
						}
						Toast.makeText(_context, _msg, Toast.LENGTH_SHORT).show();
						
					}else if(hasUser&&msg.what == 11){
						String _msg = msg.getData().getString("actMsg");
						if(_msg.equals("操作成功")){
							zan_icon.setVisibility(View.VISIBLE);
							zan_icon_after.setVisibility(View.INVISIBLE);
							supportCount--;
							usersupport.setText("赞("+supportCount+")");
						}
						Toast.makeText(_context, _msg, Toast.LENGTH_SHORT).show();
					}else if(hasUser&&msg.what == 12){
						String _msg = msg.getData().getString("actMsg");
						if(_msg.equals("操作成功")){
							gz_icon.setVisibility(View.INVISIBLE);
							gz_icon_after.setVisibility(View.VISIBLE);
							fansCount++;
							fansCountTv.setText("关注("+fansCount+")");
						}
						Toast.makeText(_context, _msg, Toast.LENGTH_SHORT).show();
					}else if(hasUser&&msg.what == 13){
						String _msg = msg.getData().getString("actMsg");
						if(_msg.equals("操作成功")){
							gz_icon.setVisibility(View.VISIBLE);
							gz_icon_after.setVisibility(View.INVISIBLE);
							fansCount--;
							fansCountTv.setText("关注("+fansCount+")");
						}
						Toast.makeText(_context, _msg, Toast.LENGTH_SHORT).show();
					}
					
				}
			};
	}
	/**
	 * A missing key throws JSONException, which is caught at the end. Fields set before the
	 * failing key stay set, so a record without thumb keeps its link and type but shows no title
	 * and loads no image.
	 */
	public void setData(JSONObject object){
		    
			mObject=object;
		try {
			String name = object.getString("title");
			linkUrl = object.getString("link");
			// Type names map to codes 0 to 6, and unknown types get 6. Only video (0) and
			// conference (1) read detail.id into vid; other types leave vid as it was.
			if(object.getString("type").equals("video")){
				linkType=0;
				vid = object.getJSONObject("detail").getString("id");
			}else if(object.getString("type").equals("conference")){
				linkType=1;
				vid = object.getJSONObject("detail").getString("id");
			}else if(object.getString("type").equals("user")){
				linkType=2;
			}else if(object.getString("type").equals("cinema")){
				linkType=3;
			}else if(object.getString("type").equals("tag")){
				linkType=4;
			}else if(object.getString("type").equals("subject")){
				linkType=5;
			}else{
				linkType=6;
			}
			imgUrl = object.getString("thumb");
			mALbumNameTextView.setText(name);
			try{
				Runnable bmpR = new Runnable(){
					public void run(){
						// This runs on a pool thread. The bitmap is kept in the field and only
						// message 1 is sent, so the handler reads imageBitmap when it runs. A null
						// result sends nothing.
						imageBitmap=imageLoader.returnBitMap(imgUrl,imgW,imgH);
						if(imageBitmap!=null){
							Message msg = new Message();
							msg.what=1;
							mHandler.sendMessage(msg);
						}
					}
				};
				ThreadPoolUtils.execute(bmpR);
			}catch (Exception e){
				
			}
			if(hasUser){
				JSONObject userObj = object.getJSONObject("user");
				uImgUrl=userObj.getString("imageUrl");
				userNameTv.setText(userObj.getString("name"));
				uid=userObj.getString("id");
				userTitleTv.setText(name+" 发布者");
				// The counts arrive as strings and must be integer text; otherwise parseInt throws
				// NumberFormatException, which is not a JSONException and so propagates out of
				// setData.
				fansCount=Integer.parseInt(userObj.getString("fansCount"));
				supportCount=Integer.parseInt(userObj.getString("support"));
				fansCountTv.setText("关注("+fansCount+")");
				usersupport.setText("赞("+supportCount+")");
				
				try{
					Runnable ubmpR = new Runnable(){
						public void run(){
							userLogoBitmap=imageLoader.returnBitMap(uImgUrl,userLogoW,userLogoH);
							if(userLogoBitmap!=null){
								Message msg = new Message();
								msg.what=2;
								mHandler.sendMessage(msg);
							}
						}
					};
					ThreadPoolUtils.execute(ubmpR);
				} catch(Exception e){
					
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getVid(){
		return this.vid;
	}
	public int getType(){
		return this.linkType;
	}
	public String getLink(){
		return this.linkUrl;
	}
	
	/**
	 * Each icon maps to a request code: follow 12, unfollow 13, like 10, unlike 11. The same code
	 * comes back as the handler message, which selects the branch that swaps icons.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener(){
		public void onClick(View v){
			switch (v.getId()) {
			case R.id.gz_icon:
			    sendHttp(12);
				break;
			case R.id.gz_icon_after:
				sendHttp(13);
				break;
			case R.id.zan_icon:
				sendHttp(10);
				break;
			case R.id.zan_icon_after:
				sendHttp(11);
				break;
			default:
				break;
			}
		}
	};
	public void recycle(){
		mAlbumImageView.setImageBitmap(null);
		if(mBitmap!=null&&!mBitmap.isRecycled()){
			mBitmap.recycle();
			mBitmap=null;
			userLogo.setImageBitmap(null);
		    if(uBitmap!=null&&!uBitmap.isRecycled()){
		    	uBitmap.recycle();
		    	uBitmap=null;
		    }
		}
	}
	private void sendHttp(final int _code){
		
		// user is cached after the first lookup. If it is missing or has a blank name, it is
		// fetched again from the Commdata application; if it is still absent, the login screen
		// opens with a toast and no request is sent.
		if(user==null||Stringcommon.isblank(user.getName())){
			  Commdata app  = (Commdata)mainActivity.getApplication();
			  user=app.getUser_2();
		      if(user==null||Stringcommon.isblank(user.getName())){
		    	  openLogin(true);
		    	  return;
		      }
		}
		final String _head=user.getHead();
		final Runnable httpRun = new Runnable() {
			public void run() {
				// Only codes 10 to 13 reach here. Like and unlike pass 1 and 0 to getSupportInfo,
				// while follow and unfollow pass 0 and 1 to getAttentionInfo. The reply goes into
				// the bundle under actMsg, the key the handler reads.
				String _msg = "操作失败";
				switch (_code) {
				case 10:
					_msg=httpData.getSupportInfo(_head, uid, 1);
					break;
				case 11:
					_msg=httpData.getSupportInfo(_head, uid, 0);
					break;
				case 12:
					_msg=httpData.getAttentionInfo(_head, uid, 0);
					break;
				case 13:
					_msg=httpData.getAttentionInfo(_head, uid, 1);
					break;
				default:
					break;
				}
				if (mHandler != null) {
					
					Message msg = new Message();
					msg.what = _code;
					Bundle bundle = new Bundle();
					bundle.putString("actMsg", _msg);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		};
		ThreadPoolUtils.execute(httpRun);
	}
	private void openLogin(Boolean showToast){		
		if(showToast){
			Toast.makeText(_context, "此功能需要登录，您还未登录！", Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
	    intent.setClass(_context,LoginActivity.class);
	    _context.startActivity(intent);
    }
}
