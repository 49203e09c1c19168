/*
 * Video search screen. Before a search it shows up to four saved past queries and a hot-query list
 * fetched from UserService; a search replaces them with a result grid that loads the next page
 * when the user scrolls to its end. Each network call runs on a new thread and reports to handler
 * by what code: 0 for a first page, 1 for a following page, 2 for the hot list. The scroll
 * listener and handler share currentpage, totalpage and finish, which keep next-page loading to
 * one request at a time. Each non-blank query with a non-null result is added to the "his" string
 * set in the his_select preferences, which init reads on the next visit.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.adapter.GridBySearchAdapter;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.bean.VideosLooked;

public class SearchVideoActivity extends Activity{
	private Context context;
	private AutoCompleteTextView searchText;
	private LinearLayout his,hot,hot_his,backBtn;
	private Button goSearchBtn;
	private GridView gridvideo,hisg,hotg;
	private VideosLooked videosLooked,addvideosLooked;
	private List<Videoinfo> videos,addvideos;
	/**
	 * currentpage counts from 1, and totalpage is read from each first-page result. pagesize 12 is
	 * sent with every search and also sets where the grid jumps after a page is added.
	 */
	private int currentpage = 1,pagesize=12,totalpage=1;
	/**
	 * true while no next-page request is running.
	 */
	private boolean finish=true;
	private LinearLayout nulldata;
	private TextView notext,more;
	private ProgressDialog pd;
	private String headstr="";
	private Userinfo user;
	private List<Map<String,String>> hisstr=new ArrayList<Map<String,String>>(),hotstr=new ArrayList<Map<String,String>>();
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;
	private Set<String> his_set;
	private TextView nameText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchvideo_layout);
		// The user's head value is kept as a string; it stays empty when no user is stored.
		Commdata data = (Commdata) getApplication();
		user=data.getUser_2();
		if(user!=null){
			headstr=user.getHead()+"";
		}
		context=this;
		mySharedPreferences=this.getSharedPreferences("his_select", Context.MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		init();
	}
	private void init(){
		nameText=(TextView) this.findViewById(R.id.nameText);
		searchText=(AutoCompleteTextView) this.findViewById(R.id.searchText);
		gridvideo=(GridView) this.findViewById(R.id.gridvideo);
		hisg=(GridView) this.findViewById(R.id.hisg);
		hotg=(GridView) this.findViewById(R.id.hotg);
		hot_his=(LinearLayout) this.findViewById(R.id.hot_his);
		his=(LinearLayout) this.findViewById(R.id.his);
		hot=(LinearLayout) this.findViewById(R.id.hot);
		more=(TextView) this.findViewById(R.id.more);
		more.setVisibility(View.GONE);
		goSearchBtn=(Button) this.findViewById(R.id.goSearchBtn);
		backBtn=(LinearLayout) this.findViewById(R.id.backBtn);
		goSearchBtn.setOnClickListener(clickBtn);
		backBtn.setOnClickListener(clickBtn);
		nulldata=(LinearLayout) this.findViewById(R.id.nulldata);
		notext=(TextView) this.findViewById(R.id.notext);
		// Past queries come from a set, so they appear in the set's own order. The loop stops once
		// i passes 3, which caps the list at four entries. When no set is stored, the history
		// block is hidden.
		his_set = mySharedPreferences.getStringSet("his", null);
		if(his_set!=null){
			int i=0;
			Iterator<String> iterator = his_set.iterator();
			while(iterator.hasNext()){
				String t=iterator.next();
				i++;
				Map<String, String> item=new HashMap<String,String>();
				item.put("text", t);
				hisstr.add(item);
				if(i>3){
					break;
				}
			}
		}else{
			his.setVisibility(View.GONE);
		}
		// Four placeholder entries fill hotstr until getreci replaces it with the service result.
		for(int i=0;i<4;i++){
			Map<String, String> item=new HashMap<String,String>();
			item.put("text", "测试"+i);
			hotstr.add(item);
		}
		getreci();
		SimpleAdapter hisItems = new SimpleAdapter(this, hisstr,
                R.layout.hisorhot_adapter, new String[]{"text"}, new int[]{R.id.histext});
		hisg.setAdapter(hisItems);
		hisg.setOnItemClickListener(new ItemClickListener());
	}
	/**
	 * Fetches the hot list off the main thread and stores it in hotstr before posting what 2. Case
	 * 2 binds hotg only when that result is non-null.
	 */
	public void getreci(){
		new Thread(){
			@Override
			public void run() {
				hotstr=UserService.gethot();
				Message message=new Message();
				message.what=2;
				message.obj=hotstr;
				handler.sendMessage(message);
			}
		}.start();
	}
	private View.OnClickListener clickBtn=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.backBtn:
				SearchVideoActivity.this.finish();
				break;
			case R.id.goSearchBtn:
				// totalpage is set to 0 so that, until case 0 reads the real count, the scroll
				// listener cannot ask for page 2 of a search that has not returned yet.
				currentpage=1;
				hot_his.setVisibility(View.GONE);
				totalpage=0;
				rquestsubmit();
				break;
			default:
			break;
			}
		}
	};
	/**
	 * Starts a new search at currentpage behind a fresh modal progress dialog that cannot be
	 * cancelled. The result is stored in videosLooked and posted as what 0.
	 */
	public void rquestsubmit(){
		pd = ProgressDialog.show(this, "", "loading..." ,true,false);
		pd.show();
		new Thread() {
			public void run() {
				videosLooked=UserService.searchVideo("1362",searchText.getText().toString().trim(),pagesize+"",currentpage+"");
				Message message=new Message();
				message.what=0;
				message.obj=videosLooked;
				handler.sendMessage(message);
			};
		}.start();	
	}
	/**
	 * Fetches the next page after a 3-second pause and reuses the dialog made by rquestsubmit. It
	 * is reached only from the scroll listener, which case 0 installs, so pd already exists by
	 * then.
	 */
	public void rquestsubmit1(){
		pd.show();
		new Thread() {
			public void run() {
				SystemClock.sleep(3000);
				addvideosLooked=UserService.searchVideo("1362",searchText.getText().toString().trim(),pagesize+"",currentpage+"");
				Message message=new Message();
				message.what=1;
				message.obj=addvideosLooked;
				handler.sendMessage(message);
			};
		}.start();	
	}
	private Handler handler=new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// A null result shows the empty view with the query in its text. Otherwise the query
			// is saved to history if it is not blank. The grid, its listeners and totalpage are
			// reset only when the result carries a total page count; without one, the grid keeps
			// whatever it showed before.
			case 0:
				pd.dismiss();
				if(videosLooked==null){
					nulldata.setVisibility(View.VISIBLE);
					gridvideo.setVisibility(View.GONE);
					notext.setText("暂时无关于"+searchText.getText()+"的视频");
				}else{
					gridvideo.setVisibility(View.VISIBLE);
					nulldata.setVisibility(View.GONE);
					if(Stringcommon.isNotblank((searchText.getText()+"").trim())){
						if(mySharedPreferences!=null){
							his_set = mySharedPreferences.getStringSet("his", null);
						}
						if(his_set==null){
							his_set=new HashSet<String>();
						}
						his_set.add(searchText.getText()+"");
						editor.putStringSet("his", his_set);
						// On commit the clear is applied before the put, so the preferences file
						// ends up holding only the "his" set.
						editor.clear();
						editor.commit();
					}
					if(Stringcommon.isNotblank(videosLooked.getTotalPage())){
						totalpage=Integer.parseInt(videosLooked.getTotalPage());
						videos = videosLooked.getRecords();
						GridBySearchAdapter adapter = new GridBySearchAdapter(context, videos);
						gridvideo.setAdapter(adapter);
						gridvideo.setOnItemClickListener(new ItemClickListener());
						gridvideo.setOnScrollListener(new MyOnScrollListener());
					}
				}
				break;
			case 1:
				more.setVisibility(View.GONE);
				pd.dismiss();
				// The next page did not come: the same page is asked for again on the next scroll.
				if(addvideosLooked==null){
					currentpage=currentpage-1;
					finish=true;
					break;
				}
				// New records are appended to videos, which the item clicks index into, and the
				// whole grid is rebound to the longer list.
				addvideos = addvideosLooked.getRecords();
				for (int i = 0; i < addvideos.size(); i++) {
					Videoinfo v = addvideos.get(i);
					videos.add(v);
				}
				GridBySearchAdapter adapter = new GridBySearchAdapter(context, videos);
				gridvideo.setAdapter(adapter);
				// Example: with currentpage 2, selection moves to position 12, the new page's first.
				gridvideo.setSelection((currentpage-1)*pagesize);
				finish=true;
				break;
			case 2:
				if(hotstr!=null){
					SimpleAdapter hotadapt = new SimpleAdapter(context, hotstr,
			                R.layout.hisorhot_adapter, new String[]{"text"}, new int[]{R.id.histext});
					hotg.setAdapter(hotadapt);
					hotg.setOnItemClickListener(new ItemClickListener());
				}
				
				break;
			default:
				break;
			}
		}
	 };
	 private void openPlayerView(String _vid){
			Intent intent=new Intent(getApplication(),playerActivity.class);
			intent.putExtra("vid_key", _vid);
			startActivity(intent);
		}
		/**
		 * One listener serves all three grids and picks its action by the grid's id. A history or
		 * hot entry fills the search box and starts a new search; a result opens the player for
		 * that video under "vid_key".
		 */
		class ItemClickListener implements AdapterView.OnItemClickListener {  
	        public void onItemClick(AdapterView<?> parent, View view,  
	                int position, long rowid) {
	        	  
	          switch (parent.getId()) {  
	          //当GridView中的元素被按下的时候执行该方法  
	          case R.id.hisg:
	          {
	        	@SuppressWarnings("unchecked")  
	        	  HashMap<String, String> item=(HashMap<String, String>)parent.getItemAtPosition(position);
	        	String itemText=item.get("text");
	        	hot_his.setVisibility(View.GONE);
	        	searchText.setText(itemText);
	        	rquestsubmit();
	        	  break;
	          }
	          case R.id.hotg:
	          {
	        	@SuppressWarnings("unchecked")  
	        	  HashMap<String, String> item1=(HashMap<String, String>)parent.getItemAtPosition(position);
	        	 String hotText=item1.get("text");
	        	hot_his.setVisibility(View.GONE);
	        	searchText.setText(hotText);
	        	//软键盘收回
	        	View viewg = getWindow().peekDecorView();
				if (viewg != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is hidden only for hot entries, using the window token of the
				// tapped view.
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
	        	 rquestsubmit();
	        	  break;
	          }
	          case R.id.gridvideo:
	          {
	        	  // position indexes videos directly. This holds because each adapter on this grid
	        	  // was built from that same list.
	        	  Videoinfo v = videos.get(position);
	        	  SearchVideoActivity.this.openPlayerView(v.getVideoid());
	        	  break;
	          }
	          default:  
	            break;  
	          } 
	        }  
	    }  
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Scroll state changes are ignored; loading relies on onScroll alone.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The last item is visible when the first visible index plus the visible count equals
			// the total. Example: with 12 items, first index 8 and 4 visible, the sum is 12. With
			// currentpage 1 and totalpage 3, currentpage becomes 2 and page 2 is requested.
			// Results with a single page never request more, because totalpage must exceed 1.
			int pagenum = firstVisibleItem + visibleItemCount;
			int currentpage2 = currentpage + 1;
			if (pagenum == totalItemCount) {
				if (currentpage2 <= totalpage) {
					// onScroll fires repeatedly. finish blocks further requests until case 1 of
					// the handler resets it, so each page is fetched once, or again after it failed.
					if (finish && totalpage>1) {
						more.setVisibility(View.VISIBLE);
						finish = false;
						currentpage = currentpage + 1;
						rquestsubmit1();
					}
				}
			}
		}
	}
}
