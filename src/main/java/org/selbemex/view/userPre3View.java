/*
 * Binds a user tile the same way as userPre2View, but with a plain ImageView, a single name text
 * and userpre3_layout. setInfo reads id, name and imageUrl in that order. Any missing key throws,
 * the empty catch swallows it and the steps after it are skipped, so no image load starts.
 * creatPre sets the image and name widths to 130 times dimens.appScale, loads the bitmap on
 * ThreadPoolUtils and posts message 1 so mHandler applies it.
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
import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.imageLoader;
import org.selbemex.values.dimens;
import org.json.JSONObject;

public class userPre3View extends FrameLayout{
	private JSONObject mInfo;
	private TextView uName;
	private ImageView mAlbumImageView;
	private Handler mHandler;
	private Bitmap imageBitmap;
	private String Vid;
	public userPre3View(Context context) {
		super(context);
		init(context);
	}

	public userPre3View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.userpre3_layout, this);
		uName=	(TextView)findViewById(R.id.namet);
		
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
			mInfo	= _info;
			Vid		= mInfo.getString("id");
	    	uName.setText( mInfo.getString("name"));
	    	creatPre(mInfo.getString("imageUrl"));	    	
		}catch(Exception e){}
	}
	private void creatPre(String _imgUrl){
		final String imgUrl	= _imgUrl;
		  mAlbumImageView =	(ImageView)findViewById(R.id.userImage);
		  // With appScale 2.0 each of the three values is 260, so the name label is exactly as
		  // wide as the square image.
		  double	_h		= 130*dimens.appScale;
		  double	_w		= 130*dimens.appScale;
		  double	_w2		= 130*dimens.appScale;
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
								// imageBitmap is written here on the pool thread and read in
								// handleMessage; the message is sent only after the field is
								// written.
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
