/*
 * Binds a feed item whose "type" may be video, conference, user, cinema, tag, subject or anything
 * else, recording that kind as linkType for getType and the "link" value for getLink. setInfo
 * layers many optional reads, each in its own try, so later keys override earlier ones: Vid, the
 * play count and the image URL can each come from several keys. The preview is loaded on
 * ThreadPoolUtils only when some image key gives a non-empty value, and mHandler applies it
 * through message 1.
 */
package org.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.selbemex.boosjapp.R;
import org.selbemex.math.mathFactory;
import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.imageLoader;
import org.selbemex.values.dimens;
import org.json.JSONObject;

public class videoPreView extends FrameLayout{
	private JSONObject mInfo;
	private TextView countT;
	private TextView timeT;
	private TextView titleT;
	private int _type			=	1000;
	private Bitmap imageBitmap;
	private ImageView mAlbumImageView;
	private Handler mHandler;
	//模块类型
	private int linkType		=	0;
	//连接跳转
	private String linkUrl		=	"";
	//自身视频ID
	private String Vid;
	
	public videoPreView(Context context) {
		super(context);
		init(context);
	}

	public videoPreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.videopre_layout, this);
		countT	=	(TextView)findViewById(R.id.countinfo);
		timeT	=	(TextView)findViewById(R.id.timeinfo);
		titleT	=	(TextView)findViewById(R.id.videotitle);
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what==1){
					mAlbumImageView.setImageBitmap(imageBitmap);
				}
			}
		};
	}
	
	public void setInfo(JSONObject _info){
		try{
			mInfo	=	_info;
			timeT.setText("");
			// "title" is read outside the inner tries; without it the title is blank and the rest,
			// the image load included, still runs.
			titleT.setText( mInfo.optString("title"));
			String _img="";
			try{
				// A missing "type" makes this first read throw and skips the whole chain. For a
				// conference, a missing detail id throws after linkType is already set to 1.
				if(mInfo.getString("type").equals("video") ){
					linkType	=	0;
					JSONObject temp=mInfo.getJSONObject("detail");
					try{Vid		=	temp.getString("id");}catch(Exception e){}
					try{countT.setText( "播放:"+mathFactory.changeCountFormat( temp.getString("total_pv") ));}catch(Exception e){}
				}else if(mInfo.getString("type").equals("conference")){
					linkType	=	1;
					JSONObject temp=mInfo.getJSONObject("detail");
					Vid		=	temp.getString("id");
				}else if(mInfo.getString("type").equals("user")){		
					linkType	=	2;
				}else if(mInfo.getString("type").equals("cinema")){		
					linkType	=	3;
				}else if(mInfo.getString("type").equals("tag")){		
					linkType	=	4;
				}else if(mInfo.getString("type").equals("subject")){		
					linkType	=	5;
				}else{
					linkType	=	6;
				}
			}catch(Exception e){}
			
			// The order sets precedence: a top-level "videoId" replaces any id from detail. For
			// the count, the last present key wins in the order detail total_pv, click, clickNum,
			// total_pv; e.g. a record with click 10 and clickNum 20 shows the formatted 20.
			try{Vid			=	mInfo.getString("videoId");	}catch(Exception e){}
			try{countT.setText( "播放:"+mathFactory.changeCountFormat(mInfo.getString("click")));}catch(Exception e){}
			try{countT.setText("播放:"+mathFactory.changeCountFormat(mInfo.getString("clickNum")));}catch(Exception e){}
			try{countT.setText( "播放:"+mathFactory.changeCountFormat( mInfo.getString("total_pv") ));}catch(Exception e){}
			
			// "imageUrl" wins over "thumb" when both are present; with neither, _img stays empty
			// and the fetch below is skipped.
			try{_img	=	 mInfo.getString("thumb");}catch(Exception e){}
			try{_img	=	 mInfo.getString("imageUrl");}catch(Exception e){}

			try{linkUrl	=	 mInfo.getString("link");}catch(Exception e){}
			
	    	mAlbumImageView 			= 	(ImageView)findViewById(R.id.preImage);
	    	// Sized at 290 by 189 scaled, with the count, time and title texts matching the image
	    	// width.
	    	double	_h					=	189*dimens.appScale;
	    	double	_w					=	290*dimens.appScale;
	    	Double _dh					= new Double(_h);
	    	Double _dw					= new Double(_w);
	    	mAlbumImageView.getLayoutParams().height	=	_dh.intValue();
	    	mAlbumImageView.getLayoutParams().width		=	_dw.intValue();
	    	countT.getLayoutParams().width					=	_dw.intValue();
			timeT.getLayoutParams().width					=	_dw.intValue();
			titleT.getLayoutParams().width					=	_dw.intValue();
	    	final String imgUrl			=	 _img;
	    	

    		// With no URL no message is posted, so the ImageView keeps whatever it showed before.
    		if(imgUrl.equals("")){//没有图片
			}else{
				final int picW				=	_dw.intValue();
		    	final int picH				=	_dh.intValue();
		    	Runnable bmpR = new Runnable() {
		    		public void run() {
		    				imageBitmap	=	imageLoader.returnBitMap(imgUrl , picW,picH);
		    				if(imageBitmap!=null){
		    						Message msg = new Message();
		    						msg.what=1;
		    						mHandler.sendMessage(msg);
		    				}
		    		}
		    	};
		    	ThreadPoolUtils.execute(bmpR);				
			}
		}catch(Exception e){}
	}
	public void setVid(String _id){
		Vid		=	_id;
	}
	public String getVid(){
		return Vid;
	}
	public void setType(int _t){
		_type		=	_t;
	}
	/**
	 * Reports the kind code derived from "type" in setInfo, independent of the value given to
	 * setType.
	 */
	public int getType(){return linkType;}
	public String getLink(){return linkUrl;}
}
