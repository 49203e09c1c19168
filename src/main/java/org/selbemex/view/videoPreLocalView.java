/*
 * Shows one local video entry with a title, uploader, size text, progress bar, pause and resume
 * icons and an optional delete checkbox. setInfo fills the texts and loads the preview from a
 * local file path on ThreadPoolUtils, posting message 1 so mHandler sets the bitmap. waitBtn and
 * goonBtn form a two-state toggle whose visibility is the state: stopDownload and startDownload
 * act only when their own icon is visible, swap the two and call streamDownLoadManager with Vid.
 * showProgress reveals the bar and the icon matching isLoading.
 */
package org.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.selbemex.boosjapp.R;
import org.selbemex.math.mathFactory;
import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.imageLoader;
import org.selbemex.net.streamDownLoadManager;
import org.selbemex.values.dimens;
import org.json.JSONObject;

public class videoPreLocalView extends LinearLayout{
	private JSONObject mInfo;
	private ImageView mAlbumImageView;
	private TextView titleT;
	private TextView nameT;
	private TextView pecText;
	private ProgressBar downloadPec;
	private ImageView goonBtn;
	private ImageView waitBtn;
	private CheckBox delCheck;
	private RelativeLayout btnSpace;
	private Handler mHandler;
	private Bitmap imageBitmap;
	private String Vid;
	/**
	 * Holds the record's "size" divided by 1024; 0 means unknown and makes setProgress look it up
	 * from the download manager.
	 */
	private int _size		=	0;
	
	/**
	 * A single listener serves both icons and dispatches on view id; the goonBtn case runs into
	 * default, which only breaks.
	 */
	private OnClickListener clickBtn = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.waitBtn:
				stopDownload();
				break;
			case R.id.goonBtn: 
				startDownload();	
			default:
				break;
			}
		}
	};
	
	public videoPreLocalView(Context context) {
		super(context);
		init(context);
	}

	public videoPreLocalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.videopredown_layout, this);
		nameT	=	(TextView)findViewById(R.id.username);
		titleT	=	(TextView)findViewById(R.id.videotitle);
		btnSpace=	(RelativeLayout)findViewById(R.id.btnSpace);
		delCheck=	(CheckBox		)findViewById(R.id.delCheck);
		goonBtn	=	(ImageView		)findViewById(R.id.goonBtn);
		waitBtn	=	(ImageView		)findViewById(R.id.waitBtn);
		// Both icons and the bar start hidden; showProgress later decides which icon appears.
		goonBtn.setVisibility(View.INVISIBLE);
		goonBtn.setOnClickListener(clickBtn);
		waitBtn.setOnClickListener(clickBtn);
		waitBtn.setVisibility(View.INVISIBLE);
		downloadPec		=	(ProgressBar		)findViewById(R.id.downloadPec);
		downloadPec.setVisibility(View.INVISIBLE);
		pecText			=	(TextView		)findViewById(R.id.pecText);
		// The checkbox is detached from btnSpace rather than hidden, so it takes no space until
		// showCheckBox adds it back; delCheck stays referenced, so isChecked and setChecked still
		// work while it is detached.
		hideCheckBox();
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what==1){
					mAlbumImageView.setImageBitmap(imageBitmap);
				}
			}
		};
	}
	/**
	 * 暂停下载
	 */
	public void stopDownload(){
		// A visible waitBtn stands for an active download, so a repeated call after pausing does
		// nothing and downloadStop is not called twice.
		if(waitBtn.getVisibility()==View.VISIBLE){
			goonBtn.setVisibility(View.VISIBLE);
			waitBtn.setVisibility(View.INVISIBLE);
			//暂停下载video,在下载管理器中
			streamDownLoadManager.downloadStop(Vid);
		}
	}
	/**
	 * 重新下载
	 */
	public void	startDownload(){
		if(goonBtn.getVisibility()==View.VISIBLE){
			goonBtn.setVisibility(View.INVISIBLE);
			waitBtn.setVisibility(View.VISIBLE);
			streamDownLoadManager.downloadRestart(Vid);
		}
	}
	
	public void setInfo(JSONObject _info){
		mInfo	=	_info;
		try{
			//ID,imageName,title,userName
			Vid		=	mInfo.getString("id");
			JSONObject uJs	=	mInfo.getJSONObject("user");
			nameT.setText(uJs.getString("name"));
			titleT.setText( mInfo.getString("title"));
			// The cast applies to getLong's result before the division; e.g. a size of 5242880
			// gives 5120.
			_size	=	(int) mInfo.getLong("size")/1024;
			pecText.setText( mathFactory.changeSizeFormat( _size ) );
	    	mAlbumImageView 			= 	(ImageView)findViewById(R.id.preImage);
	    	double	_h					=	189*dimens.appScale;
	    	double	_w					=	290*dimens.appScale;
	    	Double _dh					= new Double(_h);
	    	Double _dw					= new Double(_w);
	    	mAlbumImageView.getLayoutParams().height	=	_dh.intValue();
	    	mAlbumImageView.getLayoutParams().width		=	_dw.intValue();
	    	final String imgUrl			=	 mInfo.getString("imageName");
	    	
	    	File file	=	new File(imgUrl);
	    	if(file.exists()){
	    		
	    	}
	    	final int picW				=	_dw.intValue();
	    	final int picH				=	_dh.intValue();
	    	Runnable bmpR = new Runnable() {
	    		public void run() {
	    				// Loads from the path in "imageName" through returnBitMapLocal instead of
	    				// returnBitMap.
	    				imageBitmap	=	imageLoader.returnBitMapLocal(imgUrl,picW,picH);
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
	
	public void showCheckBox(){
		// Must alternate with hideCheckBox, because Android's ViewGroup throws when a view that
		// already has a parent is added again.
		btnSpace.addView(delCheck);
	}
	public void hideCheckBox(){
		btnSpace.removeView(delCheck);
	}
	public void setVid(String _id){Vid		=	_id;}
	public String getVid(){return Vid;}
	public Boolean isChecked(){return delCheck.isChecked();}
	public void setChecked(Boolean _check){delCheck.setChecked(_check);}
	/**
	 * _pec is a percentage shown as the bar's secondary progress; e.g. with _size 5120 and _pec 40
	 * the text becomes 40% followed by changeSizeFormat(2048) and changeSizeFormat(5120).
	 */
	public void setProgress(int _pec){
		downloadPec.setSecondaryProgress(_pec);
		pecText.setText(_pec+"%");
		
		// When setInfo found no size, the size is fetched here; a result below 1024 still leaves
		// _size 0, so the lookup repeats on the next call.
		if(	_size==0	){
			//更新_size;
			_size	=	(int) streamDownLoadManager.queryFileSize(	Vid )/1024;
		}
		// Multiplying before dividing keeps integer precision; e.g. 5120*40/100 is 2048, whereas
		// 40/100 first would give 0.
		pecText.setText(_pec+"%  "+mathFactory.changeSizeFormat(_size*_pec/100)+"/"+mathFactory.changeSizeFormat(_size));
	}
	public void showProgress(){
		//可能是“等待中”或“继续下载”
		if(streamDownLoadManager.isLoading(Vid)){
			//下载中	
			waitBtn.setVisibility(View.VISIBLE);
		}else{
			// The bar is shown in both cases; only the icon differs.
			goonBtn.setVisibility(View.VISIBLE);
		}
			downloadPec.setVisibility(View.VISIBLE);
	}
}
