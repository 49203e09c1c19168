/*
 * Shows one party's details and a paged grid of its members. Detail data comes through setInfo,
 * and showInfo renders it once, after the view exists. getPartyMember fetches a member page on a
 * ThreadPoolUtils thread and stores it in the shared memberInfo. It then posts message 15 to
 * handler, which builds rows of hCount userPre3View cells on the UI thread. memberPageIndex names
 * the next page to fetch, and moreBtn requests it, so pages are appended one after another.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.selbemex.Common.Commdata;
import org.selbemex.bean.Userinfo;
import org.selbemex.math.mathFactory;
import org.selbemex.net.ThreadPoolUtils;
import org.selbemex.net.httpData;
import org.selbemex.net.imageLoader;
import org.selbemex.values.dimens;
import org.selbemex.view.CircleImageView;
import org.selbemex.view.userPre3View;
import org.json.JSONArray;
import org.json.JSONObject;

public class partyInfoFm extends Fragment {
    private Activity mainActivity;

    private View thisview;

    private TextView vText;
    private TextView memberCount;
    private TextView partyname;
    private TextView username;

    private CircleImageView userLogo;

    private TextView timet;
    private TextView groupt;
    private TextView videoCt;
    private TextView stateT;

    private LinearLayout memberBtn;

    private TableLayout memberList;

    private Handler handler;
    private Button moreBtn;
    private ProgressBar bufferIcon;

    private JSONObject _info;
    private String _head = "";

    private Userinfo user;

    /**
     * Same gating as in the live-info fragment: view ready, data received, already rendered.
     */
    private Boolean oncreated = false;
    private Boolean getInfo = false;
    private Boolean showed = false;

    private int pStatus;
    /**
     * Page numbers start at 1. The index advances only after a page has rendered, so a failed page
     * is requested again by the same number.
     */
    private int memberPageIndex = 1;
    private int memberPageSize = 20;

    private String pid;

    /**
     * Written by the pool thread and read by the handler. getPartyMember clears it before each
     * request, so a failed fetch reaches the handler as null.
     */
    private JSONObject memberInfo = null;

    private final int hCount = 4;  // 一行记录个数

    /**
     * One params object is reused for every row that is added to memberList.
     */
    private final TableLayout.LayoutParams TlpT = new TableLayout.LayoutParams
            (TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainActivity = getActivity();
        thisview = inflater.inflate(R.layout.partyinfo_l, container, false);

        findView();
        oncreated = true;
        // handler is null until this runs, so the first member page is asked for here once the
        // page exists, or in setPid if the id comes later.
        initTimerTask();
        showInfo();
        if (pid != null) {
            getPartyMember(pid, memberPageIndex);
        }

        // The user is read only after the first member request may already have started, so that
        // request sends whatever _head held before (initially "").
        Commdata app = (Commdata) mainActivity.getApplication();
        user = app.getUser_2();
        return thisview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void findView() {
        moreBtn = (Button) thisview.findViewById(R.id.moreBtn);
        bufferIcon = (ProgressBar) thisview.findViewById(R.id.bufferIcon);

        memberList = (TableLayout) thisview.findViewById(R.id.memberList);

        userLogo = (CircleImageView) thisview.findViewById(R.id.userlogo);
        username = (TextView) thisview.findViewById(R.id.username);
        partyname = (TextView) thisview.findViewById(R.id.partyname);
        timet = (TextView) thisview.findViewById(R.id.timet);
        groupt = (TextView) thisview.findViewById(R.id.groupt);
        videoCt = (TextView) thisview.findViewById(R.id.videoCt);
        stateT = (TextView) thisview.findViewById(R.id.stateT);
        vText = (TextView) thisview.findViewById(R.id.vText);
        memberCount = (TextView) thisview.findViewById(R.id.memberCount);

        memberBtn = (LinearLayout) thisview.findViewById(R.id.memberBtn);
        memberBtn.setOnClickListener(clickBtn);
        moreBtn.setOnClickListener(clickBtn);

        // The avatar side is 120 scaled by dimens.appScale and truncated to an int; for example, a
        // scale of 1.5 gives 180.
        double _h = 120.0 * dimens.appScale;
        Double _dh = new Double(_h);
        // Width and height get the same value, so the avatar is square. showInfo later reads these
        // sizes to scale the downloaded bitmap.
        userLogo.getLayoutParams().width = userLogo.getLayoutParams().height = _dh.intValue();
    }

    private void initTimerTask() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 15:
                        try {
                            bufferIcon.setVisibility(View.INVISIBLE);
                            JSONObject _info = memberInfo.getJSONObject("body");
                            JSONArray infoListJson = _info.getJSONArray("records");
                            int _count = infoListJson.length();
                            // The row count is the ceiling of _count / hCount. For 9 records,
                            // (9-1)/4+1 = 3 rows; for 8 records, 7/4+1 = 2 rows. For 0 records the
                            // array has 1 slot, but no row is created.
                            int _rCount = (_count - 1) / hCount + 1;
                            String _total = _info.getString("total");

                            memberCount.setText(_total);

                            TableRow[] tablerow = new TableRow[_rCount];
                            for(int t = 0; t < _count; t++) {
                                int _rindex = t / hCount;
                                // A new row starts at every hCount-th record and is added to
                                // memberList at once. Rows from earlier pages stay, so the grid
                                // grows with each page.
                                if(t % hCount == 0) {
                                    tablerow[_rindex] = new TableRow(mainActivity);
                                    memberList.addView(tablerow[_rindex], TlpT);
                                }
                                JSONObject iconInfo = infoListJson.getJSONObject(t);
                                userPre3View preIcon = new userPre3View(mainActivity);
                                tablerow[_rindex].addView(preIcon);
                                preIcon.setInfo(iconInfo);
                            }

                            memberList.setStretchAllColumns(true);

                            // This shows more while the records seen so far fall short of total.
                            // Example with 20 per page and a total of 45: page 1 gives 0*20+20 =
                            // 20 < 45, so the button shows. Page 3 with 5 records gives 2*20+5 =
                            // 45, so it stays hidden. The sum assumes every earlier page was full.
                            if((memberPageIndex - 1) * memberPageSize + _count < Integer.parseInt(_total)) {
                                moreBtn.setVisibility(View.VISIBLE);
                            }

                            // This is reached only if the whole page parsed, so the next click
                            // asks for the following page.
                            memberPageIndex++;
                        } catch (Exception e) {
                            // No page or an unreadable one: the button asks for it again.
                            moreBtn.setVisibility(View.VISIBLE);

                        }

                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private View.OnClickListener clickBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                // The button is hidden while a request is pending, so only one fetch runs at a
                // time. The handler shows it again if more pages remain or if the fetch failed.
                case R.id.moreBtn:
                    getPartyMember(pid, memberPageIndex);
                    moreBtn.setVisibility(View.INVISIBLE);
                    bufferIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    public void setPid(String _id) {
        pid = _id;
        // Loads the page at the current memberPageIndex once both the id and the page exist.
        if (handler != null) {
            getPartyMember(pid, memberPageIndex);
        }
    }

    /**
     * This writes the description into the same vText that showInfo fills from "intro", so
     * whichever call runs last wins. A missing key, or a call made before the view exists, is
     * swallowed.
     */
    public void setVInfo(JSONObject _vinfo) {
        try {
            vText.setText(_vinfo.getString("description"));
        } catch (Exception e) {

        }
    }

    /**
     * The data is stored first, so it is kept even if the view is not ready yet; onCreateView
     * renders it later.
     */
    public void setInfo(JSONObject _pInfo) {
        _info = _pInfo;
        getInfo = true;
        showInfo();
    }

    /**
     * The page number is passed in, not read from memberPageIndex inside the thread. A later
     * increment therefore cannot change which page this request fetches.
     */
    private void getPartyMember(final String pid, final int _index) {
        memberInfo = null;
        // Without a user, _head keeps its previous value rather than being reset.
        if(user != null) {
            _head = user.getHead();
        }

        Runnable relatedRun = new Runnable() {
            @Override
            public void run() {

                // This runs on the pool thread. The result, possibly null, is handed to the
                // handler only through the shared field.
                memberInfo = httpData.partyMember(pid, _index, memberPageSize, _head);
								if (handler != null) {
									Message msg = new Message();
									msg.what = 15;
									handler.sendMessage(msg);
								}
            }
        };
        ThreadPoolUtils.execute(relatedRun);
    }

    private void showInfo() {
        if(getInfo && oncreated) {
            if(!showed) {
                try {
                    partyname.setText(_info.getString("title"));
                    vText.setText(_info.getString("intro"));
                    // The date range is shown as "start-end", with each millisecond value
                    // formatted by mathFactory.ms2DateOnlyDay.
                    timet.setText(mathFactory.ms2DateOnlyDay(_info.getLong("begin")) + "-" +
                            mathFactory.ms2DateOnlyDay(_info.getLong("end")));
                    groupt.setText(_info.getString("teamCount") + "支舞队");
                    videoCt.setText(_info.getString("videoCount") + "个视频");

                    pStatus = _info.getInt("status");
                    // Only the statuses -1, 0, 1 and 3 set a label. Any other value, such as 2,
                    // leaves stateT with its layout text.
                    if(pStatus == -1) {
                        stateT.setText("审核未通过");
                    } else if(pStatus == 0) {
                        stateT.setText("未审核");
                    } else if (pStatus == 1) {
                        stateT.setText("进行中");
                    } else if (pStatus == 3) {
                        stateT.setText("已结束");
                    }

                    JSONObject uObject = _info.getJSONObject("applicant");
                    final String imgUrl = uObject.getString("imageUrl");
                    // The target size is read here on the UI thread, before the download runs on a
                    // pool thread.
                    final int _w = userLogo.getLayoutParams().width;
                    final int _h = userLogo.getLayoutParams().height;
                    Runnable bmpR = new Runnable() {
                        @Override
                        public void run() {
														// The bitmap is loaded on the pool thread, but
														// setImageBitmap is posted back to the view's UI
														// thread, because views must only be touched there.
														final Bitmap bitmap = imageLoader.returnBitMap(imgUrl,_w, _h);
														userLogo.post(new Runnable() {
															@Override
															public void run() {
																userLogo.setImageBitmap(bitmap);
															}
														});
                        }
                    };
                    ThreadPoolUtils.execute(bmpR);


                    // The name is set after the download starts, so the text may appear before the
                    // avatar does.
                    username.setText(uObject.getString("name"));

                    // If any key is missing, the exception skips this line, and a later setInfo
                    // retries the whole render.
                    showed = true;
                } catch (Exception e) {

                }


            }
        }
    }

}
