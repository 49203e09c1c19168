/*
 * Searches videos and suggests keywords while the user types. Network calls run on ThreadPoolUtils
 * threads and store their JSON in keyListJS or videoListJS. They then post code 3 (suggestions), 4
 * (results) or 6 (failed search) to mHandle, which renders on the UI thread. resultPlan holds one
 * of three views at a time, chosen by switchView: no results (0), result list (1) or loading
 * animation (2). A search runs on opening, on the search button and on pull-to-refresh. Tapping a
 * result opens playerActivity.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.httpData;
import org.selbemex.view.RefreshableView;
import org.selbemex.view.pngAnimView;
import org.selbemex.view.videoPre2View;
import org.json.JSONArray;
import org.json.JSONObject;

public class searchActivity extends Activity {
    private View backBtn;
    private TextView searchName;
    private Button goSearchBtn; // 搜索按钮
    private LinearLayout resultPlan;

    private RefreshableView refreshableView;

    private FrameLayout animPlan;
    private View noResoultView;
    private View buffingView;
    private View resoultView;
    private pngAnimView loadingView;

    private LinearLayout resultListPan;

    private AutoCompleteTextView searchText;
    private Intent intent;

    private JSONObject videoListJS; // 调接口获得视频列表信息
    private JSONObject keyListJS; // 调接口获得联想关键字信息
    private Handler mHandle;

    /**
     * This holds the box text captured just before each edit. afterTextChanged compares against it
     * so that an unchanged text sends no request.
     */
    private String oldKeywords;
    /**
     * The last non-blank key given to searchVideo. A refresh with an empty box falls back to it.
     */
    private String keyWords;
    private int pagesize = 20;
    private int currentpage = 1;
    private int totalPage; //  总页数
    private long totalCount; // 总数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        // mHandle must be set before init, because the background runnables post to it.
        mHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 这里处理UI界面消息
                if(msg.what == 3) {    // 键盘联想
                    adapterKeywords();
                } else if(msg.what == 4) { // 视频列表
                    creatPreVideo();
                } else if(msg.what == 6) {
                    switchView(0);
                }
            }
        };
        // After mHandle is set, as the first search that init starts answers to it.
        init();
    }

    // 初始化按钮监听和控件
    private void init() {
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(clickBtn);

        goSearchBtn = (Button)findViewById(R.id.goSearchBtn);
        goSearchBtn.setOnClickListener(clickBtn);

        searchText = (AutoCompleteTextView) findViewById(R.id.searchText);
        searchText.addTextChangedListener(textWatcher);
        resultPlan = (LinearLayout) findViewById(R.id.resultPlan);
        searchName = (TextView) findViewById(R.id.searchTitle);

        // These three views are inflated once, without a parent, and switchView moves them in and
        // out of resultPlan.
        resoultView = getLayoutInflater().inflate(R.layout.searchresult_l, null);
        noResoultView = getLayoutInflater().inflate(R.layout.searchnoresult_l, null);
        buffingView = getLayoutInflater().inflate(R.layout.searchbuffing_l, null);

        resultListPan = (LinearLayout) resoultView.findViewById(R.id.resultBody);
        animPlan = (FrameLayout) buffingView.findViewById(R.id.animPlan);

        loadingView = new pngAnimView(this);
        loadingView.setInfo(12, R.drawable.loading_icon);
        animPlan.addView(loadingView);

        initRefView();

        // searchVideo overwrites keyWords with the key passed below. An empty-box refresh
        // therefore repeats this opening search, not the value set here.
        keyWords = "广场舞";
        searchVideo("key", "keywordisnothing", pagesize,
                currentpage, "");
    }

    // 键盘联想展示
    private void adapterKeywords() {
        try {
            // Each suggestion is the "c" field of an object in the "body" array, with its tabs
            // removed.
            JSONArray jList = keyListJS.getJSONArray("body");
            // An empty list keeps the previous adapter and its suggestions.
            if(jList.length() > 0) {
                String[] autoStrings = new String[jList.length()];
                for(int i = 0; i< jList.length(); i++){
                    autoStrings[i] =jList.getJSONObject(i).getString("c").replace("\t", "");
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, autoStrings);//创建一个ArrayAdapter适配器，为自动联想匹配提供数据源
                searchText.setAdapter(adapter);

                String tep = searchText.getText().toString();
                // Setting the same text again makes AutoCompleteTextView filter against the new
                // adapter. The watcher then sees oldKeywords equal to the new text, so no new
                // suggestion request loops back.
                searchText.setText(tep);
//	        	设置光标到文本末尾
                searchText.setSelection(tep.length());
            }
        } catch (Exception e) {

        }
    }

    // 生成预览视频
    private void creatPreVideo() {

        // If the title still shows the in-progress label, it is replaced by the results label.
        if(searchName.getText().toString().equals("搜索中……")){
            searchName.setText("搜索结果");
        }
        try {
            JSONObject _vListinfo = videoListJS.getJSONObject("body");
            JSONArray vJsList = _vListinfo.getJSONArray("resources");
            totalCount = _vListinfo.getLong("totalCount");
            totalPage = _vListinfo.getInt("totalPage");
            if (vJsList.length() > 0) {
                switchView(1);
                // Each successful search replaces the previous result list rather than appending
                // to it.
                resultListPan.removeAllViews();
                for (int i = 0; i < vJsList.length(); i++) {
                    JSONObject _vInfo = vJsList.getJSONObject(i);
                    videoPre2View preIcon = new videoPre2View(this);
                    preIcon.setInfo(_vInfo);
                    resultListPan.addView(preIcon);
                    preIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoPre2View _icon = (videoPre2View) v;
                            // The video id comes from the clicked view itself, so every preview
                            // opens its own video.
                            String callID = _icon.getVid();
                            openPlayerView(callID);
                        }
                    });
                }
            } else {
                switchView(0);
            }
        } catch (Exception e) {
            switchView(0);// 结果读不出：不再显示加载中
        }
    }

    private void switchView(int _index) {
        // The current view is always removed and the animation stopped first, so only the loading
        // view (2) ever animates. Any other index leaves resultPlan empty.
        resultPlan.removeAllViews();
        loadingView.stopAnim();
        switch(_index) {
            case 0 :
                resultPlan.addView(noResoultView, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                loadingView.stopAnim();
                break;
            case 1 :
                resultPlan.addView(resoultView, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                loadingView.stopAnim();
                break;
            case 2 :
                resultPlan.addView(buffingView, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                loadingView.startAnim();
                break;
            default:
                break;
        }
    }

    // 打开播放
    private void openPlayerView(String _vid) {
        Intent intent = new Intent(getApplication(), playerActivity.class);
        // playerActivity reads the video id from the "vid_key" extra.
        intent.putExtra("vid_key", _vid);
        startActivity(intent);
    }

    // 请求搜索关键字
    private void searchKeywords(final String _key) {
        // _key arrives already URL-encoded from the text watcher. A null response posts nothing,
        // so the shown suggestions stay as they were.
        try {
            Runnable searchKeyRun = new Runnable() {
                @Override
                public void run() {
                    keyListJS = httpData.getKeywordsInfo(_key);
                    if(keyListJS != null) {
                        Message msg = new Message();
                        msg.what = 3;
                        mHandle.sendMessage(msg);
                    }
                }
            };
            ThreadPoolUtils.execute(searchKeyRun);
        } catch (Exception e) {

        }
    }

    // 获取视频列表
    private void searchVideo(final String _type, String _key, int _pageSize,
                             int _currentPage, String _sort) {
        // A blank key only shows a toast. keyWords and the shown view stay unchanged.
        if(isBlank(_key)) {
            Toast.makeText(getApplicationContext(), "关键字不能为空。", Toast.LENGTH_SHORT).show();
        } else {
            keyWords = _key;
            // The loading view is shown and the keyboard hidden before the request starts.
            switchView(2);
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            String _tk = "";
            try {
                // UTF-8 is a charset every Java platform must support, so the catch, which would
                // leave _tk empty, is not reached in practice.
                _tk = URLEncoder.encode(_key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            // These are final copies so the runnable can capture them.
            final String sKey = _tk;
            final String sType = _type;
            final int sPageSize = _pageSize;
            final int sCurrentPage = _currentPage;
            final String sSort = _sort;

            try {
                Runnable searchVideoRun = new Runnable() {
                    @Override
                    public void run() {
                        // The result goes into the shared field. A null result posts code 6, which
                        // shows the no-result view in place of the loading view.
                        videoListJS = httpData.getSearchInfo(sType, sKey, sPageSize,
                                sCurrentPage, sSort);
                        if(videoListJS != null) {
                            Message msg = new Message();
                            msg.what = 4;
                            mHandle.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 6;
                            mHandle.sendMessage(msg);
                        }
                    }
                };
                ThreadPoolUtils.execute(searchVideoRun);
            } catch (Exception e) {

            }
        }
    }

    // 判断用户输入是否为空
    private static boolean isBlank(String input) {
        // Null, empty, or only spaces, tabs, CRs and LFs count as blank. For example, " \t" is
        // blank but " a" is not. Other whitespace characters count as content.
        if (input == null || "".equals(input))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    private View.OnClickListener clickBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.goSearchBtn:
                    // A new search from the button always starts at the first page.
                    currentpage = 1;
                    String _key = searchText.getText().toString();
                    searchVideo("key", _key, pagesize,
                            currentpage, "");
                    break;
                default:
                    break;
            }
        }
    };

    // 回调监听输入框文字变化
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // The text is captured before every edit, including the programmatic setText in
            // adapterKeywords.
            oldKeywords = searchText.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            String _key = searchText.getText().toString();
            // A request needs changed text of at least two characters: typing "a" sends nothing,
            // while "ab" sends one. The key is encoded here, so searchKeywords receives it ready
            // for the URL.
            if(!_key.equals(oldKeywords) && _key.length() > 1) {
                try {
                    String tk = URLEncoder.encode(_key,"UTF-8");
                    searchKeywords(tk);
                } catch(UnsupportedEncodingException e) {
                }
            }
        }
    };

    // 初始化下拉刷新
    private void initRefView() {
        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener(){
            @Override
            public void onRefresh() {
                refershPage();
            }
        }, 0);
    }

    // 下拉刷新
    private void refershPage() {
        // Only an exactly empty box falls back to keyWords. A box of spaces is passed on and
        // rejected by the blank check with a toast.
        String _key = searchText.getText().toString();
        if(_key.equals("")) {
            _key = keyWords;
        }
        // The refresh reruns the search at the current page with the same type and pagesize as the
        // button search.
        searchVideo("key", _key, pagesize,
                currentpage, "");
    }
}
