/*
 * Shows the user's watched-video history, page by page, from UserService.vedioeds, which takes the
 * page number, page size and the user's head value. Each request runs on a new thread and posts to
 * the handler: what=0 builds the list from page one, what=1 appends a later page and what=3 rolls
 * back a page that failed to load. The edit button switches between browse mode and edit mode;
 * edit mode shows select-all and delete controls and turns off item taps and paging. A confirmed
 * delete removes the checked rows on screen first, then sends their ids to the server on another
 * thread.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.adapter.VideosAdapter;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.bean.VideosLooked;

public class VideoActivity extends Activity {

	private VideosLooked videolook;
	private List<Videoinfo> videolist;
	private List<Videoinfo> addvideos;
	private ListView videos;
	private Context context;
	private LinearLayout nulldata;
    private LinearLayout backBtn;
    private TextView bianji;
    private VideosAdapter videoadapter;
    private Userinfo user;
    private String headstr="";
    
    /**
     * True in browse mode, where taps open the player and scrolling loads more; false in edit
     * mode.
     */
    public Boolean isbianji=true;
    private LinearLayout all_de;
    private Button all;
    private Button delete;
    /**
     * Captured when delete is tapped; the confirmed dialog sends this same string to the server.
     */
    private String checkeditemids;
    
	private int currentpage=1;
	private int pagesize=10;
	/**
	 * Stays 0 until a response carries a total, and paging needs totalpage>1, so a blank total
	 * turns paging off.
	 */
	private int totalpage=0;
	
	private View footer;
	/**
	 * False while a page request is in flight, which stops onScroll from starting a second one.
	 */
	private boolean finish=true;
	
	private AlertDialog alertDialog;
	/**
	 * True means the next tap of the select button checks every row.
	 */
	private Boolean isall=true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_layout);
		context =this;
		
		init();
		Commdata common=(Commdata)getApplication(); 
		user=common.getUser_2();
		// The application must already hold a user here; a null user fails at this line.
		headstr=user.getHead();
		
		requestSubmit(currentpage+"",pagesize+"");
		
		
		
	}

	private void init(){
		videos=(ListView)findViewById(R.id.videos);
		nulldata=(LinearLayout)findViewById(R.id.nulldata);
		backBtn=(LinearLayout)findViewById(R.id.backBtn);
		bianji=(TextView)findViewById(R.id.bianji);
	    all=(Button)findViewById(R.id.all);
	    all_de=(LinearLayout)findViewById(R.id.all_de);
	    
	    all_de.setVisibility(View.GONE);
	    
	    delete=(Button)findViewById(R.id.delete);
	    bianji.setOnClickListener(btnlis);
        all.setOnClickListener(btnlis);
        delete.setOnClickListener(btnlis);
	    
		backBtn.setOnClickListener(btnlis);
		
		alertDialog =new AlertDialog.Builder(this).create();
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				alertListener);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				alertListener);
		
		// Inflated once and added to the list only while a page is loading.
		footer=View.inflate(this, R.layout.footmore, null);
	}

	private void  requestSubmit(final String c,final String p){
		
		new Thread() {
			public void run() {
				// The worker thread writes the shared videolook field, and the handler reads that
				// field rather than message.obj.
				videolook = UserService.vedioeds(c, p,headstr);
				Message message = new Message();
				message.what = 0;
				message.obj = videolook;
				handler.sendMessage(message);
			}
		}.start();
		
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				// A null response and an empty list both show the empty view and hide the edit
				// button.
				if(videolook==null){
					 nulldata.setVisibility(View.VISIBLE);
					 bianji.setVisibility(View.GONE);
				}else{
					videolist = videolook.getRecords();
					if(videolist.size()==0){
						nulldata.setVisibility(View.VISIBLE);
						bianji.setVisibility(View.GONE);
					}else{
						nulldata.setVisibility(View.GONE);
						bianji.setVisibility(View.VISIBLE);
					}
					
					if(Stringcommon.isNotblank(videolook.getTotalPage())){
						totalpage=Integer.parseInt(videolook.getTotalPage());
					}
				videoadapter = new VideosAdapter(context, videolist, user, "look");
				// Adding the footer before setAdapter lets the ListView wrap the adapter, so the
				// footer can be added again later while paging; removing it right away keeps it
				// off screen until then.
				videos.addFooterView(footer);
				videos.setAdapter(videoadapter);
				videos.removeFooterView(footer);
				videos.setOnScrollListener(new MyOnScrollListener());
				
				if(videolook.getRecords().size()!=0){
					videos.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Taps do nothing in edit mode.
							if(isbianji){
				            Videoinfo videoinfo =(Videoinfo) videos.getItemAtPosition(position);
				            // A null item is the loading footer row.
				            if(videoinfo==null){
				            	return;// 加载条
				            }
				            Intent intent = new Intent(getApplication(), playerActivity.class);
				            intent.putExtra("vid_key", videoinfo.getVideoid());
				            
				            // The progress is passed without its percent sign, so "45%" is sent as
				            // "45".
				            intent.putExtra("v_pre", videoinfo.getJindu().replaceAll("%", ""));
				            startActivity(intent);
							}
						}
						
					});
				}
				}
				
				
				
				break;
			case 1:
				Log.d("g", "gengduo1");
				// New rows go into the same list the adapter holds, so notifyDataSetChanged is
				// enough to show them.
				addvideos= videolook.getRecords();
				for(int i=0;i<addvideos.size();i++){
					Videoinfo v=addvideos.get(i);
					videolist.add(v);
				}
				videoadapter.notifyDataSetChanged();
				finish=true;
				  if(videos.getFooterViewsCount()>0){
					  videos.removeFooterView(footer);
					   } 
				break;
			// The next page did not come: the same page is asked for again on the next scroll.
			case 3:
				currentpage=currentpage-1;
				finish=true;
				videos.removeFooterView(footer);
				break;
			}
		};

	};
	
	 android.content.DialogInterface.OnClickListener alertListener= new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_NEGATIVE:
					hidealert();
					break;
				case AlertDialog.BUTTON_POSITIVE:
					Map<Integer, Boolean> map = videoadapter.getCheckMap();
					// The check map is keyed by the positions the rows had before the loop, and
					// count stays fixed while rows are removed; for example with count=5 and rows
					// 1 and 3 checked, i=1 removes position 1, then i=3 gives position 3-(5-4)=2,
					// which is where the old row 3 now sits.
					int count=videoadapter.getCount();
					for(int i=0;i<count;i++){
						int position=i-(count-videoadapter.getCount());
						if(map.get(i)!=null && map.get(i)){
							Videoinfo delitem= (Videoinfo) videoadapter.getItem(position);
							videoadapter.getCheckMap().remove(i);
							videoadapter.remove(position);
						}
					}
					
					// Every check is cleared once the rows are gone.
					videoadapter.configCheckMap(false);
					videoadapter.notifyDataSetChanged();
					if(videoadapter.getCount()==0){
						nulldata.setVisibility(View.VISIBLE);
						bianji.setVisibility(View.GONE);
						all_de.setVisibility(View.GONE);
					}
					//同步删除服务器端的记录
					new Thread(){
						@Override
						public void run() {
							Boolean isd=UserService.delelookedvideo(checkeditemids,user.getHead());
							if(isd){
								 Message message = new Message();
		 						 message.what = 2;
		 						 message.obj = isd;
		 						 handler.sendMessage(message);
							}
						}
						
					}.start();
					
					break;
				}
			}
		};
	 
	  private void showalert(String msg){
	    	alertDialog.setMessage(msg);
	    	alertDialog.show();
	    }
	    
	    private void hidealert(){
	    	// Hiding, not dismissing, keeps the one dialog for the next delete.
	    	alertDialog.hide();
	    }
	
	
	 private View.OnClickListener btnlis=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 switch (v.getId()) {
					case R.id.backBtn:
						finish();
						break;
						
					case R.id.bianji:
						// Entering edit mode resets the select-all label and clears all checks;
						// leaving it keeps them.
						if(isbianji){
							bianji.setText("取消");
							all_de.setVisibility(View.VISIBLE);
							isbianji=false;
							all.setText("全选");
							isall=true;
							videoadapter.configCheckMap(false);
						}else{
							all_de.setVisibility(View.GONE);
							bianji.setText("编辑");
							isbianji=true;
						}
						videoadapter.hidedeiamge(isbianji);
						videoadapter.notifyDataSetChanged();
						
						break;
					case R.id.all:
						
						   if(isall){
							 videoadapter.configCheckMap(true);
							 isall=false;
							 all.setText("全不选");
						   }else{
							   videoadapter.configCheckMap(false);
							   all.setText("全选");
							   isall=true;
						   }
						videoadapter.notifyDataSetChanged();
						
						    break;
					case R.id.delete:
						// A blank string means no row is checked, so no dialog is shown.
						checkeditemids=videoadapter.getchecked();
						if(Stringcommon.isblank(checkeditemids)){
							Toast.makeText(context, "对不起，你没有任何要删除的视频",Toast.LENGTH_SHORT).show();
						}else{
							showalert("确定删除选中的视频吗?");
						}
					
						break;
					default:
						break;
					}
				
			}
		};
	
	 private final class MyOnScrollListener implements AbsListView.OnScrollListener {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// lastitems == totalItemCount means the last row is on screen, and membernum is
				// the next page; with currentpage=1 and totalpage=3, page 2 loads, while at
				// currentpage=3 membernum=4 goes past totalpage and nothing loads.
				int lastitems=firstVisibleItem+visibleItemCount;
				int membernum=currentpage+1;
				if (lastitems == totalItemCount){
					if(membernum<=totalpage && finish && totalpage>1 && isbianji){
			    			   //还有更多，加载下一页
			    			   finish=false;
			    			   // The page number goes up before the request. what=1 resets finish
			    			   // with the page, and what=3 after a null response, with the page
			    			   // number back.
			    			   currentpage=currentpage+1;
									// The footer shows a loading row until what=1 or what=3
									// removes it.
									videos.addFooterView(footer);
			    				new Thread(){
										@Override
										public void run() {
											// Every page request waits three seconds before it is
											// sent.
											SystemClock.sleep(3000);
											videolook=UserService.vedioeds(currentpage+"", pagesize+"",headstr);
											   if(videolook!=null){
									 				Message msg=new Message();
									 				msg.what=1;
									 				msg.obj=videolook;
									 				handler.sendMessage(msg);
									 			}else{
									 				handler.sendEmptyMessage(3);
									 			}
										}
			    				}.start();
					}
				}
			}
	 }    
}
