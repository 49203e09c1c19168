/*
 * Builds the home screen: a top picture area sized from the screen scale and, below it, one titled
 * two-column section per entry of a JSON array that the host activity delivers through
 * getListInfo. The host must implement updataInfoListener; onAttach casts it and announces the
 * fragment, and the fragment calls back through it to open pages, videos and conferences and to
 * request fresh data on pull-to-refresh. The oncreated, getInfo and listcreated flags let the
 * sections be built once both the view and the data exist, whichever arrives last.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.selbemex.values.dimens;
import org.selbemex.view.RefreshableView;
import org.selbemex.view.level2titleView;
import org.selbemex.view.livebtn;
import org.selbemex.view.userPreView;
import org.selbemex.view.videoPreView;
import org.json.JSONArray;
import org.json.JSONObject;

public class homeFragment extends Fragment {
    private JSONArray infoObj;
    private level2titleView[] level2Titlelist;
    private View thisview;
    private Activity mainActivity;
    private updataInfoListener mCallback;
    /**
     * oncreated and getInfo gate creatLevel2List on the view and the data both existing;
     * listcreated stops the same sections from being built twice.
     */
    private Boolean oncreated = false, getInfo = false, listcreated = false, hasUser = false;
    private RefreshableView refreshableView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainActivity = getActivity();
        thisview = inflater.inflate(R.layout.home, container, false);
        int curWidth = dimens.curWidth;
        // Height in pixels is 260 scaled units plus 180 more when hasUser is set; with appScale
        // 1.5 that is 390, truncated by intValue.
        double _h = 260 * dimens.appScale;
        if (hasUser) {
            _h += 180 * dimens.appScale;
        }
        Double _dh = new Double(_h);
        (thisview.findViewById(R.id.topPicSlide))
                .getLayoutParams().height = _dh.intValue();
        initRefView();

        oncreated = true;
        listcreated = false;// 新的页面还没有分区
        // Builds at once if the data arrived before the view; otherwise the later getListInfo call
        // builds.
        creatLevel2List();
        return thisview;
    }

    /**
     * Attached to each section's level_title view; it looks the title up again through the clicked
     * view's parent and passes its text, so the section's title string is the key handed to
     * openLevel2.
     */
    private View.OnClickListener openLevel2Page = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tt = (TextView) ((View) v.getParent())
                    .findViewById(R.id.level_title);
            mCallback.openLevel2(tt.getText().toString());
        }
    };

    /**
     * Type 1 opens a conference and 0 a video through the host; any other type opens _url with an
     * ACTION_VIEW intent, so such items need a parseable link.
     */
    private void openPlayerView(String _vid, int _type, String _url) {
        switch (_type) {
            case 1:
                mCallback.openConference(_vid);
                break;
            case 0:
                mCallback.openVideo(_vid);
                break;
            default:
                Uri uri = Uri.parse(_url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }

    }

    /**
     * Clears listcreated so the next data delivery rebuilds; the list changes only when the host
     * later calls getListInfo.
     */
    private void updataPic() {
        mCallback.goGetPicInfo();
        listcreated = false;
    }

    public void getListInfo(JSONArray _infoList) {

        infoObj = _infoList;
        getInfo = true;
        listcreated = false;
        creatLevel2List();

    }


    /**
     * Needs the view from onCreateView. It replaces whatever liveBtnSpace holds with a single live
     * button, and a tap anywhere in that space opens the level-2 page named livePage.
     */
    public void creatLiveBtn(String _name, int _index) {
        LinearLayout.LayoutParams lpT = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout liveBtnSpace = (LinearLayout) thisview.findViewById(R.id.liveBtnSpace);
        livebtn live_lineBtn = new livebtn(mainActivity);
        live_lineBtn.setInfo(_name, _index);
        liveBtnSpace.removeAllViews();
        liveBtnSpace.addView(live_lineBtn, lpT);
        liveBtnSpace.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCallback.openLevel2("livePage");
            }
        });

    }

    /**
     * Each array entry needs a title and a results array; the entry titled 首页滚动 gets no section.
     * Items fill rows two at a time with _rCount = (_count-1)/2+1: 5 items give 3 rows holding
     * items 0-1, 2-3 and 4, and 0 items give a one-slot array left empty. A failing entry is
     * skipped by the catch, keeping what of it was already added, and later entries still build.
     */
    public void creatLevel2List() {

        if (oncreated & getInfo & !listcreated) {

            LinearLayout level2Space = (LinearLayout) thisview
                    .findViewById(R.id.level2);
            TableLayout.LayoutParams TlpT = new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams lpT = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int listLength = infoObj.length();
            level2Titlelist = new level2titleView[listLength];
            // Clears old sections so that a rebuild does not duplicate them.
            level2Space.removeAllViews();
            //循环视频类型
            for (int i = 0; i < listLength; i++) {
                try {
                    JSONArray infoListJson = infoObj.getJSONObject(i)
                            .getJSONArray("results");
                    String resultType = infoObj.getJSONObject(i).getString("title");
                    level2Titlelist[i] = new level2titleView(mainActivity);
                    if (!resultType.equals("首页滚动")) {
                        level2Space.addView(level2Titlelist[i], lpT);
                        level2Titlelist[i].setTitleText(resultType);
                        level2Titlelist[i].findViewById(R.id.level_title).setOnClickListener(openLevel2Page);
                        TableLayout listTable = (TableLayout) level2Titlelist[i]
                                .findViewById(R.id.listTab);
                        int _count = infoListJson.length();
                        int _rCount = (_count - 1) / 2 + 1;
                        TableRow[] tablerow = new TableRow[_rCount];
                        //循环视频
                        for (int t = 0; t < _count; t++) {
                            int _rindex = t / 2;
                            // A new row starts at each even index and is added to the table before
                            // its first item.
                            if (t % 2 == 0) {
                                tablerow[_rindex] = new TableRow(mainActivity);
                                listTable.addView(tablerow[_rindex], TlpT);
                            }

                            JSONObject iconInfo = infoListJson.getJSONObject(t);
                            // Items typed user get a userPreView with no tap handler; every other
                            // item gets a videoPreView that forwards its vid, type and link to
                            // openPlayerView.
                            if (!iconInfo.getString("type").equals("user")) {
                                videoPreView preIcon = new videoPreView(mainActivity);
                                tablerow[_rindex].addView(preIcon);
                                preIcon.setInfo(iconInfo);
                                preIcon.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        videoPreView _icon = (videoPreView) v;
                                        String callID = _icon.getVid();
                                        int callType = _icon.getType();
                                        String linkUrl = _icon.getLink();
                                        openPlayerView(callID, callType, linkUrl);
                                    }
                                });
                            } else {
                                userPreView preIcon = new userPreView(mainActivity);
                                tablerow[_rindex].addView(preIcon);
                                preIcon.setInfo(iconInfo);
                            }

                        }
                        listTable.setStretchAllColumns(true);

                    }

                } catch (Exception e) {
                }
            }

            listcreated = true;
        }
    }
    /**
     * Pull-to-refresh only asks the host for new data; the sections are rebuilt when that data
     * comes back through getListInfo.
     */
    private void initRefView() {
        refreshableView = (RefreshableView) thisview.findViewById(R.id.refreshable_view);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                refershPage();
            }
        }, 0);
    }

    private void refershPage() {
        updataPic();
    }

    public interface updataInfoListener {
        public void goGetPicInfo();

        public void openLevel2(String typeName);

        public void openConference(String _vid);

        public void openVideo(String _vid);

        public void homePageAdded();
    }

    /**
     * Throws ClassCastException when the host activity does not implement updataInfoListener;
     * otherwise the host is told through homePageAdded that the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("LOGCAT", "homePage onAttach");
        try {
            mCallback = (updataInfoListener) activity;
            mCallback.homePageAdded();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement getImageInfoListener");
        }
    }
}
