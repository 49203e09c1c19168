/*
 * Binds a user card that accepts two JSON shapes. One is a flat record with id, title and
 * subtitle; the other has a "detail" object carrying id, nick, fansCount and support. Each flat
 * field sits in its own try, so a missing key skips only that field, and the detail block then
 * overwrites Vid, the name and the fans text when present. The avatar URL comes only from "thumb".
 * creatPre sizes the circular image, fetches the bitmap on a pool thread and posts message 1 so
 * mHandler sets it.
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

public class userPreView extends FrameLayout{
	private JSONObject mInfo;
	private TextView uName;
	private TextView dianzanT;
	private TextView guanzhuT;
	private CircleImageView mAlbumImageView;
	private Handler mHandler;
	private Bitmap imageBitmap;
	private String Vid;
	public userPreView(Context context) {
		super(context);
		init(context);
	}

	public userPreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.userpre_layout, this);
		guanzhuT	=	(TextView)findViewById(R.id.guanzhuinfo);
		dianzanT	=	(TextView)findViewById(R.id.dianzaninfo);
		uName=	(TextView)findViewById(R.id.uname);
		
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
			mInfo = _info;
			try{Vid = mInfo.getString("id");}catch(Exception e){}
			try{guanzhuT.setText(  mInfo.getString("subtitle") );}catch(Exception e){}
			try{uName.setText(  mInfo.getString("title") );}catch(Exception e){}
			try{
				// Detail fields are applied in the order id, nick, fansCount, support, and a
				// missing key stops the rest; e.g. a detail with id and nick but no fansCount
				// keeps the subtitle text in the fans field and leaves dianzanT unset.
				JSONObject	detailObj	=	mInfo.getJSONObject("detail");
				Vid = detailObj.getString("id");
				uName.setText(  detailObj.getString("nick") );
				guanzhuT.setText(  detailObj.getString("fansCount") );
				dianzanT.setText( detailObj.getString("support") );
			}catch(Exception e){}
			// This read is outside the inner tries, so a missing "thumb" ends setInfo through the
			// outer catch and no image is loaded, while the texts set above remain.
			creatPre(mInfo.getString("thumb"));
		}catch(Exception e){}
	}
	private void creatPre(String _imgUrl){
		final String imgUrl	= _imgUrl;
		  mAlbumImageView =	(CircleImageView)findViewById(R.id.userImg);
		  double	_h		= 152*dimens.appScale;
		  double	_w		= 152*dimens.appScale;
		  // The name label is 290 scaled while the avatar is 152 scaled; e.g. appScale 1.0 gives a
		  // 152 square and a 290-wide name.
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
