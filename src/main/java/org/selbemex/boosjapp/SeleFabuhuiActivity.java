/*
 * Runs a text search whose first query comes from the "stext" intent extra, shows the results in a
 * list, and loads further pages when the list is scrolled to its end. Each request runs on a new
 * background thread that calls UserService.getFbhBytype and posts to the handler: what 0 replaces
 * the list with the first page, and what 1 appends the next page. The fields currentpage,
 * totalpage and finish are shared by the scroll listener and the handler to decide whether another
 * page may be asked for. Taps on list rows open the player or the Video_shenheActivity screen for
 * the chosen entry.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.adapter.FabuhuiListAdapter;
import org.selbemex.adapter.ListItemClickHelp;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.bean.VideosLooked;

/**
 * 发布会搜索
 *
 * */
public class SeleFabuhuiActivity extends Activity {

    /**
     * One-based page number sent with each request; a new search resets it to 1, the scroll
     * listener raises it before asking for the next page, and handler case 1 lowers it again when
     * that request returns null.
     */
    private int currentpage=1;//当前页
    private int pagesize=10;//页面大小
    /**
     * Derived from the server's total count in handler case 0; while it is 0 or 1 the scroll
     * listener never loads another page.
     */
    private int totalpage=0;//总页数

    private VideosLooked videosLooked;
    private VideosLooked addvideosLooked;
    private FabuhuiListAdapter videoadapter;

    private Context context;
    private Userinfo user;

    private Intent intent;

    private View footer;
    /**
     * True while no next-page load is in flight; the scroll listener sets it false before starting
     * one and handler case 1 sets it back, so one scroll to the bottom starts one request.
     */
    private boolean finish=true;

    private List<Videoinfo> addvideos;
    private List<Videoinfo> videos;
    private Itemclick itemclik=new Itemclick();

    private ListView myvideolist;

    private TextView selenumV;

    private AutoCompleteTextView selev;
    private Button goSearchBtn;
    private LinearLayout backBtn;
    private LinearLayout nulldata;
    private ProgressDialog pd;

    private String seletext;
    /**
     * Sent with every search request; stays the empty string when the application holds no user.
     */
    private String head="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selectfabuhui);//绑定视图

        // The cast requires the application object to be a Commdata.
        Commdata data=(Commdata)getApplication();
        user= data.getUser_2();
        if(user!=null){
            head=user.getHead();
        }

        intent=getIntent();
        context=this;
        init();
    }
    /**
     * 初始化控件
     * */
    private void init() {
        nulldata= (LinearLayout) findViewById(R.id.nulldata);
        myvideolist= (ListView) findViewById(R.id.fbhlist);
        selenumV= (TextView) findViewById(R.id.selenum);

        selev= (AutoCompleteTextView) findViewById(R.id.searchText);
        goSearchBtn=(Button) findViewById(R.id.goSearchBtn);
        backBtn= (LinearLayout) findViewById(R.id.backBtn);
        goSearchBtn.setOnClickListener(clickBtn);
        backBtn.setOnClickListener(clickBtn);

        // Inflated once and reused: it is added while a next page loads and removed when the reply
        // arrives.
        footer= View.inflate(this,R.layout.footmore,null);//底部

        seletext=intent.getStringExtra("stext").toString();

        selev.setText(seletext);//输入框
        // The last argument makes the dialog non-cancelable, so it stays until handler case 0
        // dismisses it.
        pd=ProgressDialog.show(this, "", "loading...", true, false);//显示等待框
        rquestsubmit(seletext);//根据搜索内容搜索
    }
    /**
     * 按钮监听器
     * */
    private View.OnClickListener clickBtn=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.goSearchBtn://搜索按钮
                    pd.show();
                    // Restarting at page 1 makes handler case 0 build a fresh list instead of
                    // appending.
                    currentpage=1;
                    seletext=selev.getText().toString();
                    rquestsubmit(seletext);
                    break;
                default:
                    // Any other view using this listener, here backBtn, closes the activity.
                    finish();
                    break;
            }
        }
    };
    /**
     * The reply is stored in videosLooked, and the handler reads that field rather than msg.obj.
     */
    public void rquestsubmit(final String seletext){
        new Thread(){
            public void run() {
                videosLooked = UserService.getFbhBytype(seletext,"all",currentpage+"",pagesize+"",head);
                Message message=new Message();
                message.what=0;
                message.obj=videosLooked;
                // The handler is created on the main thread when the activity is built, so
                // handleMessage runs where views may be changed.
                handler.sendMessage(message);
            };
        }.start();
    }
    /**
     * Android 接收数据
     * */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    pd.dismiss();//隐藏等待框
                    // A null reply, for example a failed request, is shown the same way as an
                    // empty result.
                    if(videosLooked==null){
                        nulldata.setVisibility(View.VISIBLE);
                        selenumV.setText("0");
                        myvideolist.setVisibility(View.GONE);
                    }else{
                        if(Stringcommon.isNotblank(videosLooked.getTotalCount())){
                            int allcount=Integer.parseInt(videosLooked.getTotalCount());//视频总数
                            // Rounds up: allcount 25 with pagesize 10 gives 25%10=5>0, so 2+1=3
                            // pages; allcount 20 gives exactly 2.
                            totalpage=((allcount%pagesize)>0)?(allcount/pagesize)+1:allcount/pagesize;
                            selenumV.setText(allcount+"");
                        }
                        videos=videosLooked.getRecords();//实际集合
                        if(videos==null||videos.size()==0){
                            nulldata.setVisibility(View.VISIBLE);
                            // The label shows 0 when no records came back, even if the total count
                            // said otherwise.
                            selenumV.setText("0");
                        }else{
                            nulldata.setVisibility(View.GONE);
                        }
                        myvideolist.setVisibility(View.VISIBLE);


                        // The adapter holds the same videos list that case 1 appends to, so
                        // notifyDataSetChanged shows the added rows.
                        videoadapter=new FabuhuiListAdapter(context, videos,user,itemclik);
                        // Adding the footer once before setAdapter and removing it right after
                        // leaves the list able to take the footer again later, with none showing
                        // now.
                        myvideolist.addFooterView(footer); //设置列表底部视图  必须在 setAdapter前
                        myvideolist.setAdapter(videoadapter);
                        myvideolist.removeFooterView(footer);//移除底部视图
                        // Each first-page load installs a new listener, replacing the previous
                        // one.
                        myvideolist.setOnScrollListener(new MyOnScrollListener());//滚动监听
                    }
                    break;
                case 1:
                    // The next page did not come: the same page is asked for again on the next
                    // scroll.
                    if(addvideosLooked==null){
                        currentpage=currentpage-1;
                        finish=true;
                        myvideolist.removeFooterView(footer);
                        break;
                    }
                    addvideos=addvideosLooked.getRecords();//实际集合
                    // Appends into the list the adapter already holds instead of creating a new
                    // adapter.
                    for(int i=0;i<addvideos.size();i++){
                        Videoinfo v=addvideos.get(i);
                        videos.add(v);
                    }
                    videoadapter.notifyDataSetChanged();//刷新
                    finish=true;
                    // The footer is removed only if it is still attached.
                    if(myvideolist.getFooterViewsCount()>0){
                        myvideolist.removeFooterView(footer);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /*
     *  按钮点击监听类
     * */
    public class Itemclick implements ListItemClickHelp{


        @Override
        public void onClick(View item, View widget, int position, int which) {
            Videoinfo v;
            // which is the id of the tapped widget, and position indexes videos.
            switch(which){
                case R.id.itemone:
                    v=videos.get(position);
                    openPlayer(v.getVideoid());
                    break;
                case R.id.baoming:
                    v=videos.get(position);

                    Toast.makeText(context,"vid=="+v.getVideoid(),Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent();
                    intent.setClass(getApplication(), Video_shenheActivity.class);
                    // The review screen receives the video id under the key "fid".
                    intent.putExtra("fid",v.getVideoid());
                    startActivity(intent);

                    break;
                default:
                    break;
            }
        }

    }
    private final class MyOnScrollListener implements AbsListView.OnScrollListener{

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            // 可见项数+首个可见项位置，等于总项数
            // （当滚动到底部时，firstVisibleItem+visibleItemCount==totalItemCount）
            int lastShowIndex=firstVisibleItem+visibleItemCount;
            // Example: firstVisibleItem 5 plus visibleItemCount 5 equals totalItemCount 10; with
            // currentpage 1 and totalpage 3 this loads page 2, and it loads none once currentpage
            // reaches totalpage.
            if(lastShowIndex==totalItemCount && (currentpage+1)<=totalpage && finish && totalpage>1){
                     /*
                      * finish  滚动到底部立即加载时防止重复调用
                      * */
                finish=false;
                // The page is raised before the thread starts, so the request reads the new value.
                currentpage=currentpage+1;
                myvideolist.addFooterView(footer);
                new Thread(){
                    public void run() {
                        // The request waits 3 seconds, and the footer stays visible during that
                        // time.
                        SystemClock.sleep(3000);//睡眠3秒钟
                        // Uses the seletext field, so later pages follow the most recent search
                        // text.
                        addvideosLooked = UserService.getFbhBytype(seletext,"all",currentpage+"",pagesize+"",head);
                        Message msg=new Message();
                        msg.what=1;
                        msg.obj=addvideosLooked;
                        handler.sendMessage(msg);
                    };
                }.start();
            }
        }
    }

    /**
     * 打开播放器
     * */
    private void openPlayer(String _id){

        // The player receives the id under the key "pid_key".
        Intent intent = new Intent(getApplication(), playerPartyActivity.class);
        intent.putExtra("pid_key", _id);
        startActivity(intent);

    }
}
