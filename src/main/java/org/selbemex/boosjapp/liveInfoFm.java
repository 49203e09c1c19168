/*
 * Shows a title, a start time and a numbered list of item names taken from one JSONObject. The
 * data may arrive through setInfo before or after onCreateView has inflated the layout, so both
 * paths call showInfo. showInfo fills the views only when both have happened, and only once.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class liveInfoFm extends Fragment {
    private Activity mainActivity;

    private View thisview;

    private TextView vTitle;
    private TextView vTime;
    private TextView listT;

    private JSONObject _info;

    /**
     * Three gates for showInfo: the views exist (oncreated), data has arrived (getInfo), and the
     * views were already filled (showed).
     */
    private Boolean oncreated = false;
    private Boolean getInfo = false;
    private Boolean showed = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainActivity = getActivity();
        thisview = inflater.inflate(R.layout.liveinfo_l, container, false);

        findView();
        oncreated = true;
        showInfo();
        return thisview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void findView() {
        vTitle = (TextView) thisview.findViewById(R.id.vTitle);
        vTime = (TextView) thisview.findViewById(R.id.vTime);
        listT = (TextView) thisview.findViewById(R.id.listT);
    }

    public void setInfo(JSONObject _vInfo) {
        _info = _vInfo;
        getInfo = true;
        showInfo();
    }

    private void showInfo() {
        // Whichever of setInfo or onCreateView runs second is the one that renders. Once showed is
        // true, a later setInfo stores the new object but does not redraw it.
        if(getInfo && oncreated && !showed) {
            try {
                vTitle.setText(_info.getString("title"));
                vTime.setText(_info.getString("begin"));
                JSONArray nameList = _info.getJSONArray("items");
                String listString = "";
                int _count = nameList.length();
                for (int i = 0; i < _count; i++) {
                    // Each entry is numbered from 1 and ends with a newline, so items ["a","b"]
                    // become "1.a\n2.b\n".
                    listString += (i + 1) + "." + nameList.optString(i) + "\n";
                }
                listT.setText(listString);
                // This runs only after every setText succeeded. A missing key throws before this
                // line, so showed stays false and a later setInfo tries again.
                showed = true;
            } catch (Exception e) {

            }
        }
    }

}
