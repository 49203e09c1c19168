/*
 * Fragment showing the comment list for one video or live room, with posting, liking and a
 * check-in button. The host sets vid and commentType through getvid and setType, which must happen
 * before onCreateView because init starts the first load right away. Background threads call
 * UserService or httpData, store results in shared fields such as comments and iscomment, and post
 * codes to handler, which runs on the main thread and fills or extends the list. onResume reads
 * the logged-in user from the application object; posting, liking and check-in all need a user
 * with a non-blank name.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.adapter.CommentAdapter;
import org.selbemex.adapter.ListItemClickHelp;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.bean.VideosComments;
import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.httpData;

/**
 * 直播对话页面
 */
public class liveChatFm extends Fragment{
	private EditText ping;
	private ListView pingluns; 
	private Button pingbtn;
	private View thisview;
	/**
	 * Written by the posting thread and read by handler code 1.
	 */
	private Boolean iscomment=false;
	private Boolean zanp=false;
	private Context context;
	private Activity mainActivity;
	private String vid;	//视频id或直播间id
	private VideosComments comments;
	private CommentAdapter commentAdapter;
	private List<Videoinfo> videolist;
	private List<Videoinfo> addvideolist;
	/**
	 * True while no next-page load is in flight; onScroll clears it, and handler codes 2 and 4 set
	 * it back.
	 */
	private boolean finish=true;
	private int currentpage=1;
	private int pagesize=5;
	/**
	 * Set from the response's total count and compared with page numbers in onScroll; it stays 0
	 * until the first list arrives.
	 */
	private int totalpage=0;
	private LinearLayout nulldata;
	private View footer;
	private Userinfo user;
	private Itemclick itemclik = new Itemclick();
    private ImageView toSignBtn;
    /**
     * Sent with every load and post unless setType changes it before use.
     */
    private int commentType = 6000;
    /**
     * what 0 shows the first page, 1 handles a posted comment, 2 appends the next page, and 4
     * unlocks paging after a next page failed; other codes are ignored.
     */
    private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 0:
				// comments can be null here, because init's thread posts code 0 even when the load
				// returns nothing.
				if (comments == null || comments.getRecords().size() <= 0) {
	        		nulldata.setVisibility(View.VISIBLE);
	        		pingluns.setVisibility(View.GONE);
	        	} else {
					nulldata.setVisibility(View.GONE);
					pingluns.setVisibility(View.VISIBLE);
					if (Stringcommon.isNotblank(comments.getTotalCount())) {
						// getTotalCount must then be a numeric string, or parseInt throws.
						totalpage = Integer.parseInt(comments.getTotalCount());
					}
					videolist = comments.getRecords(); 
					commentAdapter = new CommentAdapter(context, videolist, itemclik);
					// Adding the footer before setAdapter and removing it right away makes the
					// list wrap its adapter in one that supports footers, which the later
					// addFooterView in onScroll relies on in older Android versions.
					pingluns.addFooterView(footer);
					pingluns.setAdapter(commentAdapter);
					pingluns.removeFooterView(footer);
					pingluns.setOnScrollListener(new MyOnScrollListener());
	        	}
				break;
			case 1:
				// After a good post, page 1 is reloaded, and code 0 builds a new adapter, dropping
				// any pages appended before.
				if(iscomment){
					Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
					currentpage = 1;
					new Thread(){
						public void run(){
							comments = UserService.videoComments(commentType,currentpage+"",pagesize+"",vid,null);
							if (comments != null) {
				    			Message message = new Message();
				    			message.what = 0;
				    			message.obj = comments;
				    			handler.sendMessage(message);
				    		}
						}
					}.start();
					ping.setText("");
				}else {
					Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Appends into videolist, the list the adapter was built on, so
				// notifyDataSetChanged shows the new rows.
				addvideolist = comments.getRecords();
				for (int i = 0; i < addvideolist.size(); i++) {
					Videoinfo v=addvideolist.get(i);
					videolist.add(v);
				}
				commentAdapter.notifyDataSetChanged();
				finish=true;
				if(pingluns.getFooterViewsCount()>0){
					pingluns.removeFooterView(footer);
				}
				break;
			case 4:
				// The next page did not come: the same page is asked for again on the next scroll.
				currentpage = currentpage - 1;
				finish=true;
				pingluns.removeFooterView(footer);
				break;

			}
		}
	};
	private Handler mHandle;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainActivity = getActivity();
		context = mainActivity;
		thisview = inflater.inflate(R.layout.livechat_l, container, false);
		init();
		return thisview;
	}
	
	@Override
    public void onResume() {
		// Read again on every resume, so returning from LoginActivity picks up the new login.
		Commdata app = (Commdata)mainActivity.getApplication();
		user = app.getUser_2();
		super.onResume();
	}
	
	private void init(){
		ping=(EditText) thisview.findViewById(R.id.ping);
		pingbtn=(Button) thisview.findViewById(R.id.pingbtn) ;
		pingluns=(ListView) thisview.findViewById(R.id.pingluns);
		toSignBtn = (ImageView) thisview.findViewById(R.id.toSignBtn);
		nulldata = (LinearLayout) thisview.findViewById(R.id.nulldata);
		footer= View.inflate(mainActivity, R.layout.footmore, null);
		pingbtn.setOnClickListener(btnlis);
		toSignBtn.setOnClickListener(btnlis);
		
		// First load; it uses whatever vid holds at this moment, so getvid has to be called
		// beforehand.
		new Thread(){
			public void run(){
				comments = UserService.videoComments(commentType,currentpage+"",pagesize+"",vid,null);
				Message message = new Message();
				message.what = 0;
				message.obj = comments;
				handler.sendMessage(message);
			}
		}.start();
		
	    // Shows the check-in reply as a toast; it is created here, before any click can post to
	    // it.
	    mHandle = new Handler() { 
		    @Override 
		    public void handleMessage( Message msg) { 
		        if(msg.what==0){
		    		String _msg = msg.getData().getString("msg");
		    		Toast.makeText(context, _msg, Toast.LENGTH_SHORT).show();
		    	}
		    } 
		};   
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	//设置vid
	public void getvid(String vid){
		this.vid=vid;
	}
	
	//设置commentType
	public void setType(int _type){
		commentType=_type;
	}
	
	private View.OnClickListener btnlis=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.pingbtn:
				if(user!=null){
					Log.d("LOGCAT","has user");
					Log.d("LOGCAT","name:"+user.getName());
				}else{
					Log.d("LOGCAT","no user");
				}
				if(user!=null&&!Stringcommon.isblank(user.getName())){
					// Empty text only shows a prompt; nothing is sent.
					if(Stringcommon.isEmpty(ping.getText()+"")){
						Toast.makeText(context, "请输入评论信息", Toast.LENGTH_SHORT).show();
						return;
					}
					new Thread(){
						public void run(){
							iscomment=UserService.commentVideo(commentType, vid, ping.getText()+"",user.getHead());
							Message message = new Message();
							message.what = 1;
							message.obj = iscomment;
							handler.sendMessage(message);
						}
					}.start();
					
				}else{
					Toast.makeText(context, "此功能需要登录，您还未登录！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.toSignBtn:
				if(user!=null&&!Stringcommon.isblank(user.getName())){
					// Check-in needs a non-blank head value; without one the tap does nothing, and
					// a blank reply shows no toast.
					if(Stringcommon.isNotblank(user.getHead())){
						String _p = user.getHead();
						Runnable signRun = new Runnable(){
							@Override
							public void run(){
								String httpMsg = httpData.getLiveSignInfo(_p, vid, "1");
								if(Stringcommon.isNotblank(httpMsg)){
									Message msg = new Message();
									msg.what = 0;
									Bundle bundle = new Bundle();
								    bundle.putString("msg", httpMsg);
								    msg.setData(bundle);
									mHandle.sendMessage(msg);
								}
							}				
						};
						ThreadPoolUtils.execute(signRun);
					}
				}else{
					Toast.makeText(context, "此功能需要登录，您还未登录！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
		}
	};
	
	/**
	 * Likes are applied locally first: the count is raised and the item marked, so a second tap on
	 * the same item sends nothing. The reply is posted as code 3, which handler has no case for,
	 * so the list keeps the local change whatever the server answers.
	 */
	public class Itemclick implements ListItemClickHelp {
        @Override  
        public void onClick(View item, View widget, int position, int which) {  
    		switch (which) {
    		case R.id.zanid:
    			if(user==null||Stringcommon.isblank(user.getName())){
    				Toast.makeText(context, "您未登录,不能赞此评论", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			final String cid=videolist.get(position).getVideoid();
    			// getSupport must be a numeric string; for example "12" becomes "13" and is stored
    			// back as text.
    			int zanc=Integer.parseInt(videolist.get(position).getSupport());
    			if(!videolist.get(position).getIssupport()){
    				zanc=zanc+1;
    				videolist.get(position).setIssupport(true);
    				videolist.get(position).setSupport(zanc+"");
    				commentAdapter.notifyDataSetChanged();
    				new Thread(){
						public void run(){
							zanp=UserService.zanpinglun(cid,vid,user.getHead());
							Message message = new Message();
							message.what = 3;
							message.obj = zanp;
							handler.sendMessage(message);
						}
					}.start();
    			}
    			break;  
    		}
        } 
      
    } 
	
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {  
        public MyOnScrollListener() {  
        }  
        @Override  
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }  
        @Override  
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	// Loads the next page when the last row is visible, no load is in flight and more
        	// pages exist. Example: first visible 2 and 3 visible make count 5, equal to 5 rows;
        	// with currentpage 1 and totalpage 4, nextpage 2 fits, so page 2 is requested.
        	int count = firstVisibleItem + visibleItemCount;  
            int nextpage=currentpage+1;
            if(count == totalItemCount && nextpage<= totalpage && finish && totalpage>1){  
                finish=false;
                currentpage = currentpage + 1;
                // The footer shows a loading row until handler code 2 or 4 removes it.
                pingluns.addFooterView(footer);
                new Thread(){
					public void run(){
						// Waits three seconds before requesting, with the footer already showing.
						SystemClock.sleep(3000);
						comments  = UserService.videoComments(commentType,currentpage+"",pagesize+"",vid,null);
						if (comments != null) {
			    			Message msg = new Message();
			    			msg.what = 2;
			    			msg.obj = comments;
			    			handler.sendMessage(msg);
			            } else {
			            	// A null page posts code 4, which steps currentpage back and unlocks
			            	// paging.
			            	handler.sendEmptyMessage(4);
			            }
					}
				}.start(); 
            }
        }  
    }  
}
