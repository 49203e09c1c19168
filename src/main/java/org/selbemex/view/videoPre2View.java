/*
 * Binds a video card showing a title, play count, uploader name and preview image. setType picks
 * which JSON shape setInfo reads. 1000, the default, reads records with id, click and a nested
 * user.name; 6000 reads flat records with userName, videoId and clickNum. Any other value reads
 * neither shape and leaves Vid and those two texts untouched, so setType has to be called before
 * setInfo to take effect. All reads share one try, so the first missing key stops the rest,
 * including the image fetch that runs on ThreadPoolUtils and is applied through message 1 on
 * mHandler.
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

public class videoPre2View extends FrameLayout{
	private JSONObject mInfo;
	private TextView titleT;
	private TextView countT;
	private TextView nameT;
	private ImageView mAlbumImageView;
	private Handler mHandler;
	private Bitmap imageBitmap;
	private int _type			=	1000;
	private String Vid;
	public videoPre2View(Context context) {
		super(context);
		init(context);
	}

	public videoPre2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.videopre2_layout, this);
		countT	=	(TextView)findViewById(R.id.countinfo);
		nameT	=	(TextView)findViewById(R.id.username);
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
		mInfo	=	_info;
		try{
			titleT.setText( mInfo.getString("title"));       		
	    	if(_type==1000){
	    		Vid		=	mInfo.getString("id");
				// The raw count string goes through mathFactory.changeCountFormat and gets the
				// "播放:" label in front.
				countT.setText( "播放:"+mathFactory.changeCountFormat(mInfo.getString("click")));
				JSONObject uJs	=	mInfo.getJSONObject("user");
				nameT.setText(uJs.getString("name"));
	    	}else if(_type==6000){
	    		nameT.setText(mInfo.getString("userName"));		
	    		Vid		=	mInfo.getString("videoId");
	    		countT.setText( "播放:"+mathFactory.changeCountFormat(mInfo.getString("clickNum")));
	    	}
	    	mAlbumImageView 			= 	(ImageView)findViewById(R.id.preImage);
	    	// The preview is 290 by 189 scaled, and all three texts take the image width; with
	    	// appScale 1.0 each is 290 wide and the image is 189 tall.
	    	double	_h					=	189*dimens.appScale;
	    	double	_w					=	290*dimens.appScale;
	    	Double _dh					= new Double(_h);
	    	Double _dw					= new Double(_w);
	    	mAlbumImageView.getLayoutParams().height	=	_dh.intValue();
	    	mAlbumImageView.getLayoutParams().width		=	_dw.intValue();
	    	countT.getLayoutParams().width					=	_dw.intValue();
			nameT.getLayoutParams().width					=	_dw.intValue();
			titleT.getLayoutParams().width					=	_dw.intValue();
	    	// imageUrl is read after the layout sizes are set, so a record lacking it still gets
	    	// sized views but no bitmap.
	    	final String imgUrl			=	 mInfo.getString("imageUrl");
	    	final int picW				=	_dw.intValue();
	    	final int picH				=	_dh.intValue();
	    	Runnable bmpR = new Runnable() {
	    		public void run() {
	    				imageBitmap	=	imageLoader.returnBitMap(imgUrl,picW,picH);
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
	public void setVid(String _id){Vid		=	_id;}
	public String getVid(){return Vid;}
	
	public void setType(int _t){
		_type		=	_t;
	}
}
