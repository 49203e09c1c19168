/*
 * Shows a thumbnail and an input form for a video passed in under the intent extra "videoinfo",
 * then queues that video for a background upload. Tapping upload checks the title, the tags and
 * the agreement checkbox, and asks UserService for an upload URL and token. It then fills the
 * video with those values and its size, appends it to Stringcommon.upvideos, saves it through
 * DBOService and starts a MyTask, which is kept in Stringcommon.ths. The user's head value, read
 * from the Commdata application object, goes with both the token request and the task.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.DBOService;
import org.selbemex.Common.FileHelper;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.asynctask.MyTask;
import org.selbemex.bean.Uploadvideo;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;

public class UploadvideoinfoActivity extends Activity {
   
	private EditText title;
	private EditText biaoqian;
	private  EditText miaoshu;
	private Button shangchuan;
	private Button quxiao;
	private LinearLayout backBtn;
	
	private String titlevalue;
	private String biaoqianvalue;
	private  String miaoshuvalue;
	
    private android.content.Context context;
    
    private ImageView vimg;
    private  Videoinfo video;
    private Userinfo user;
    /**
     * Taken from the logged-in user in onCreate; it stays null when there is no user, and is
     * passed as is to getuptoken and MyTask.
     */
    private String headstr;
    
    /**
     * Built once when the screen opens and reused on upload to write the png; it stays null if the
     * thumbnail could not be made.
     */
    private Bitmap imageb;
    private CheckBox cservice;
    private TextView sercon;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upvideoinfo);
		
		context =this;
		
		// The views must be looked up before setimagevalue draws into vimg.
		init();
		
		// setimagevalue and the upload branch both read this object, so the launching intent has
		// to carry a Videoinfo under this key.
		video=(Videoinfo)this.getIntent().getExtras().get("videoinfo");
		
		Commdata common=(Commdata)this.getApplication(); 
		//读取
		user=common.getUser_2();
		if(user!=null){
			 headstr=user.getHead();
		}
		setimagevalue();
		
	}
	
	private void init(){
		
		backBtn=(LinearLayout)findViewById(R.id.backBtn);
		vimg=(ImageView)findViewById(R.id.vimg);
		title=(EditText)findViewById(R.id.title);
		miaoshu=(EditText)findViewById(R.id.miaoshu);
		biaoqian=(EditText)findViewById(R.id.biaoqian);
		shangchuan=(Button)findViewById(R.id.shangchuan);
		quxiao=(Button)findViewById(R.id.quxiao);
		
		sercon=(TextView)findViewById(R.id.sercon);
		sercon.setOnClickListener(btnlis);
		
		shangchuan.setOnClickListener(btnlis);
		backBtn.setOnClickListener(btnlis);
		quxiao.setOnClickListener(btnlis);
		
		cservice=(CheckBox)findViewById(R.id.cservice);
	}
	private void setimagevalue(){
		// Any failure here, such as no frame being decoded, is caught, so the screen still opens
		// with an empty image and imageb left null.
		try {
			imageb=getVideoThumbnail(video.getAddresspath(), 200, 130, MediaStore.Video.Thumbnails.MICRO_KIND);
			vimg.setImageBitmap(imageb);  
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void onPause(){
	   	super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    
	 private View.OnClickListener btnlis=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				switch(v.getId()){
				// Both back and cancel start a new UploadvideoActivity instead of closing this
				// one.
				case R.id.backBtn:
					Intent intent = new Intent();
					intent.setClass(context, UploadvideoActivity.class);
					startActivity(intent);
					break;
				case R.id.sercon:
					Intent intent_t = new Intent();
					intent_t.setClass(context, ServicexuzhiActivity.class);
					startActivity(intent_t);
					break;
				case R.id.shangchuan:
					  /**上传到缓存管理，在后台进行上传****/
				try {
					titlevalue=title.getText().toString().trim();
					miaoshuvalue=miaoshu.getText().toString().trim();
					biaoqianvalue=biaoqian.getText().toString().trim();
					
					// Each failed check shows a toast and breaks out of the switch, so nothing is
					// queued and the button stays clickable.
					if(Stringcommon.isblank(titlevalue)){
						Toast.makeText(context, "请输入视频的标题", Toast.LENGTH_SHORT).show();
						break;
					}
					// The limit counts characters after trimming, so 30 characters pass and 31 are
					// refused.
					if(titlevalue.length()>30){
						 Toast.makeText(context,"标题长度请控制在30个字以内",Toast.LENGTH_SHORT).show();
						 break;
					}
					// k counts commas once full-width commas are turned into ASCII ones, so k>4
					// means more than five parts; for example "a,b，c" becomes "a,b,c" with k=2 and
					// passes, while "a,b,c,d,e,f" gives k=5 and is refused.
					int k=0;
					biaoqianvalue=biaoqianvalue.replaceAll("，", ",");
				   for(int i = 0 ; i< biaoqianvalue.length();i++){
					   if(",".equals(biaoqianvalue.charAt(i)+"")){
						   k++;
					   }
				   }
				   if(k>4){
					   Toast.makeText(context,"标签最多设置设为5个",Toast.LENGTH_SHORT).show();
					   break;
				   }
	    			if(!cservice.isChecked()){
	    				Toast toast=Toast.makeText(context,"您必须同意服务协议方可上传",Toast.LENGTH_SHORT);
	    				toast.setGravity(Gravity.CENTER, 0, 0);
	    				toast.show();
	    				break;
	    			}
					
					// A blank tag field is replaced with a single default tag.
					if(Stringcommon.isblank(biaoqianvalue)){
						biaoqianvalue="广场舞";
					}
					// Blocked before the network work starts so a second tap cannot queue the same
					// video twice; only the catch below turns it back on.
					shangchuan.setClickable(false);//设置按钮不可点击
					
					video.setTitle(titlevalue);
					video.setMiaoshu(miaoshuvalue);
					video.setBiaoqian(biaoqianvalue);
					
					// The size in bytes is read from the file channel and sent as a string, both
					// with the token request and to the task.
					FileInputStream fileInputStream=new FileInputStream(new File(video.getAddresspath()));
					long size =fileInputStream.getChannel().size();
					fileInputStream.close();
					
					try {
						// A failure to save the thumbnail is only logged, and the upload goes on;
						// the name is the video name up to its first dot plus ".png", so
						// "clip.mp4" gives "clip.png", the same name stored at 195.
						if(imageb!=null){
							FileHelper.saveBitmap(imageb, video.getVideoName().split("\\.")[0]+".png");
						}
					} catch (Exception e) {
						Log.d("d", "file==失败");
						e.printStackTrace();
					}
					//请求生成上传地址
					Uploadvideo up=UserService.getuptoken(video.getVideoName(), size+"", headstr);
					video.setSize(size+"");
					video.setUpstate("new");
					video.setUpurl(up.getUploadURL());
					video.setVideoImgurl(video.getVideoName().split("\\.")[0]+".png");
					video.setToken(up.getToken());
					
					// Appended at the end, so its index is size()-1, which is the index handed to
					// MyTask below.
					Stringcommon.upvideos.add(Stringcommon.upvideos.size(), video);
					//保存到数据库
					DBOService.save(video);
					//同时上传视频
					
					 MyTask mTask = new MyTask();
					 // The task reads these in order: name, size, head, local path, list index,
					 // upload URL, token, user id, user name.
					 mTask.execute(new String[]{video.getVideoName(),size+"",headstr,video.getAddresspath(),(Stringcommon.upvideos.size()-1)+"",up.getUploadURL(),up.getToken(),user.getId(),user.getName()});
				     // Keyed by video name, so a second video with the same name replaces the
				     // earlier task in this map.
				     Stringcommon.ths.put(video.getVideoName(), mTask);
					
				} catch (Exception e) {
					e.printStackTrace();
					// Not queued (no token or no user): the upload list stays closed, and the
					// button can be tapped again.
					Toast.makeText(context, "上传失败，请重试", Toast.LENGTH_SHORT).show();
					shangchuan.setClickable(true);
					break;
				}
				   // Reached only when the video was queued.
				   Intent intent_s = new Intent();
					intent_s.setClass(context, UploadListActivity.class);
					startActivity(intent_s);
					
					break;
				case R.id.quxiao:
					Intent intent_q = new Intent();
					intent_q.setClass(context, UploadvideoActivity.class);
					startActivity(intent_q);
				}
				
			}
		};
	
	/**
	  * 获取视频缩略图<br>
	  * 先利用createVideoThumbnail获取本地视频的缩略图，再调用ThumbnailUtils.extractThumbnail将缩略图转换为指定大小
	  * @param videoPath 视频路径
	  * @param width 指定输出视频缩略图的宽度
	  * @param height 指定输出视频缩略图的高度度
	  * @param kind 参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。<br>
	  *            其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
	  * @return 指定大小的视频缩略图
	  */
	    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
	        // createVideoThumbnail decodes a frame at the given kind's size and extractThumbnail
	        // scales and crops it to width x height, recycling the first bitmap; if no frame is
	        // returned, getWidth throws and setimagevalue catches it.
	        Bitmap bitmap = null;
	        // 获取视频的缩略图
	        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	        System.out.println("w"+bitmap.getWidth());
	        System.out.println("h"+bitmap.getHeight());
	        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
	                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	        return bitmap;
	    }

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key also goes to UploadvideoActivity, as the back button does.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				   Intent intent = new Intent();
					intent.setClass(context, UploadvideoActivity.class);
					startActivity(intent);
			}
			
			return false;
		}

}
