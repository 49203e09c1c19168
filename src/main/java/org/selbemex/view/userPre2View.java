/*
 * Binds one user record from a JSONObject into an inflated layout: a name, a fans-count text and a
 * circular avatar. setInfo fills the texts, then creatPre sizes the avatar and the name width by
 * dimens.appScale and hands a bitmap fetch to ThreadPoolUtils. The worker stores the result in
 * imageBitmap and posts message 1 to mHandler, which sets the bitmap on the handler's thread.
 * mAlbumImageView is only looked up inside creatPre, so the handler relies on creatPre having run
 * first. Vid holds the record's id and can be replaced through setVid.
 */
package org.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.selbemex.boosjapp.R;
import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.imageLoader;
import org.selbemex.values.dimens;
import org.json.JSONObject;

public class userPre2View extends FrameLayout{
	private JSONObject mInfo;
	private TextView uName;
	private TextView guanzhuT;
	private CircleImageView mAlbumImageView;
	private Handler mHandler;
	private Bitmap imageBitmap;
	private String Vid;
	public userPre2View(Context context) {
		super(context);
		init(context);
	}

	public userPre2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.userpre2_layout, this);
		guanzhuT	=	(TextView)findViewById(R.id.guanzhuinfo);
		uName=	(TextView)findViewById(R.id.uname);
		
		// A Handler made with the no-argument constructor binds to the looper of the thread
		// running the constructor, normally the main thread, so the bitmap is applied where view
		// changes are allowed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what==1){
					mAlbumImageView.setImageBitmap(imageBitmap);
				}
			}
		};
	}
	/**
	 * Keys are read in order id, name, fansCount, following, imageUrl. The first missing key
	 * throws, the catch swallows it and the image load is never started. "following" is not
	 * needed: without it the avatar still loads.
	 */
	public void setInfo(JSONObject _info){
		try{
			mInfo	= _info;
			Vid		= mInfo.getString("id");
	    	uName.setText( mInfo.getString("name"));
	    	guanzhuT.setText( mInfo.getString("fansCount") );
	    	Boolean hasF	= mInfo.optBoolean("following");
	    	creatPre(mInfo.getString("imageUrl"));	    	
		}catch(Exception e){}
	}
	private void creatPre(String _imgUrl){
		final String imgUrl	= _imgUrl;
		  mAlbumImageView =	(CircleImageView)findViewById(R.id.userImg);
		  // Sizes scale from bases of 152 and 290; e.g. with appScale 1.5 the avatar becomes 228
		  // by 228 and the name width 435, with intValue truncating any fraction.
		  double	_h		= 152*dimens.appScale;
		  double	_w		= 152*dimens.appScale;
		  double	_w2		= 290*dimens.appScale;
		  Double _dh		= new Double(_h);
		  Double _dw		= new Double(_w);
		  Double _dw2		= new Double(_w2);
		  mAlbumImageView.getLayoutParams().height	=	_dh.intValue();
		  mAlbumImageView.getLayoutParams().width	=	_dw.intValue();
		  uName.getLayoutParams().width	=	_dw2.intValue();
		  final int picW	=	_dw.intValue();
		  final int picH	=	_dh.intValue();
		 
			  try{
					Runnable bmpR = new Runnable() {
						public void run() {
								// Runs on a pool thread; a null bitmap sends no message, so the
								// avatar keeps its layout default.
								imageBitmap	=	imageLoader.returnBitMap(imgUrl, picW, picH);
								if(imageBitmap!=null){
										Message msg = new Message();
										msg.what=1;
										mHandler.sendMessage(msg);
								}
						}
					};
					ThreadPoolUtils.execute(bmpR);
				}catch(Exception e){}	  
	}
	public void setVid(String _id){
		Vid		=	_id;
	}
	public String getVid(){
		return Vid;
	}
}
