/*
 * Binds a list of Videoinfo items to rows of R.layout.lookedinfo and tracks each row's checkbox in
 * a map keyed by row position. Checkboxes show only after hidedeiamge(false). When type is "look",
 * each row also shows the watched progress. The video time is parsed and handed to
 * mathFactory.DateDistance with the current time, and the raw text is shown if that fails.
 * getchecked and getcheckedlist turn the checked positions into item ids from getId.
 */
package org.selbemex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selbemex.Common.ImageLoader;
import org.selbemex.Common.Stringcommon;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.boosjapp.R;
import org.selbemex.math.mathFactory;
import org.selbemex.values.dimens;

public class VideosAdapter extends BaseAdapter {

    private Userinfo user;
    private String type;
    /**
     * True hides checkboxes and forces them unchecked in getView; hidedeiamge changes it.
     */
    private Boolean isbianji = true;
    private Boolean isdelte = false;
    private String vids = "";
    private List<Videoinfo> mytripdata;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imgload;
    /**
     * Keys are row positions 0 to size-1, so states stay with positions, not items.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public VideosAdapter(Context context, List<Videoinfo> datas, Userinfo user, String type) {
        super();
        this.user = user;
        this.type = type;
        this.context = context;
        this.mytripdata = datas;
        this.imgload = new ImageLoader(context);
        this.inflater = LayoutInflater.from(context);
        configCheckMap(false); //初始化为空选状态
    }

    // 来获取点击到了哪一个
    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

    /**
     * Each value is unboxed directly, so every position below size needs an entry. It uses getId,
     * not getVideoid. For example, with positions 1 and 3 checked and ids 12 and 40, this returns
     * "12,40".
     */
    public  String getchecked() {
        String ids = "";
        for (int i = 0; i < mytripdata.size(); i++) {
            Boolean id = isCheckMap.get(i);
            if (id) {
                ids = ids + mytripdata.get(i).getId() + ",";
            }
        }
        if (Stringcommon.isNotblank(ids))
            ids = ids.substring(0, ids.length() - 1);
        return ids;
    }
    /**
     * Same as getchecked, but the getId values come back as a list in position order.
     */
    public  List<String> getcheckedlist() {
        List<String> ids =new ArrayList<>() ;
        for (int i = 0; i < mytripdata.size(); i++) {
            Boolean id = isCheckMap.get(i);
            if (id) {
                ids.add( mytripdata.get(i).getId());
            }
        }

        return ids;
    }

    //将CheckBox的集合初始化为空选状态
    public void configCheckMap(boolean bool) {
        // Sets positions 0 to size-1 to bool and keeps any entries at higher positions.
        for (int i = 0; i < mytripdata.size(); i++) {
            isCheckMap.put(i, bool);
        }
    }

    /**
     * The map is not shifted, so the next item takes over the removed position's checked state.
     */
    public void remove(int position) {
        mytripdata.remove(position);
    }

    /**
     * Shared by every call and reassigned at the start of each getView.
     */
    ViewHolder hodler = null;

    @Override
    public int getCount() {
        return mytripdata != null ? mytripdata.size() : 0;
    }

    @Override
    public Object getItem(int postion) {
        return mytripdata.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    public View getView(final int postion, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            hodler = new ViewHolder();
            convertView = inflater.inflate(R.layout.lookedinfo, null);
            hodler.videoimage = (ImageView) convertView.findViewById(R.id.videoimage);
            hodler.videoname = (TextView) convertView.findViewById(R.id.videoname);
            hodler.videotime = (TextView) convertView.findViewById(R.id.videotime);
            hodler.jindu = (TextView) convertView.findViewById(R.id.jindu);


            // 给到convertView
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }
        // 删除的选择按钮
        CheckBox cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheckBox);


        // Set before the setChecked calls below, so a state change they cause is also stored for
        // this position.
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 用来给存放checkbox的集合赋值
                isCheckMap.put(postion, isChecked);
            }
        });
        final Videoinfo data = mytripdata.get(postion);
        // 最初始就是全部checkbox为没选中状态

        if (this.isCheckMap.get(postion) == null) {
            isCheckMap.put(postion, false);
        }
        // 当删除的时候为展示，当编辑的时候不展示
        if (isbianji) {
            cbCheck.setChecked(false);
            cbCheck.setVisibility(View.GONE);
        } else {
            cbCheck.setVisibility(View.VISIBLE);
            // 同样的原理判断点击了的是那一个,并保存其状态
            if (isCheckMap.get(postion) != null && isCheckMap.get(postion) == true) {
                cbCheck.setChecked(true);
            } else {
                cbCheck.setChecked(false);
            }
        }
        ViewHolder finalHodler = hodler;
        // Same 189 by 290 box as the upload list, scaled by dimens.appScale and truncated to whole
        // pixels.
        Double d = 189.0 * dimens.appScale;
        Double e = 290.0 * dimens.appScale;
        Double _dh = new Double(d);
        Double _dw = new Double(e);
        finalHodler.videoimage.getLayoutParams().height = _dh.intValue();
        finalHodler.videoimage.getLayoutParams().width = _dw.intValue();
        int _width = _dw.intValue();
        int _height = _dh.intValue();
        imgload.DisplayImage(data.getVideoImgurl(), finalHodler.videoimage, false);
        // Only a type equal to "look" shows the progress text; any other or null type hides it.
        if ("look".equals(type)) {
            hodler.jindu.setVisibility(View.VISIBLE);
            hodler.jindu.setText("已观看 " + data.getJindu());
        } else {
            hodler.jindu.setVisibility(View.GONE);
        }
        // Names are trimmed first. A name over 25 characters keeps its first 24 plus "...", while
        // a name of exactly 25 is shown whole.
        if (data.getVideoName().trim().length() > 25)
            hodler.videoname.setText(data.getVideoName().trim().substring(0, 24) + "...");
        else
            hodler.videoname.setText(data.getVideoName().trim());
        Log.d("LOGCAT", data.getVideotime());
        // videotime must match "yyyy-MM-dd HH:mm:ss". On any parse or formatting failure the
        // time text shows videotime as it came, not the recycled view's value.
        try {
            // The pattern uses the default locale and time zone, and the current time comes from
            // the device clock.
            SimpleDateFormat DateF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = DateF.parse(data.getVideotime());
            Date nowDate = Calendar.getInstance().getTime();
            hodler.videotime.setText(mathFactory.DateDistance(startDate, nowDate));
        } catch (Exception e2) {
            hodler.videotime.setText(data.getVideotime());
        }

        // Stored only so the holder refers to this row's checkbox.
        hodler.cbCheckBox = cbCheck;


        return convertView;
    }

    public void hidedeiamge(Boolean bo) {
        this.isbianji = bo;
    }

    /**
     * Runs on the looper of the thread that builds the adapter. For what 0 it reads the item at
     * position arg1 and logs its video id; other codes do nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String vid = mytripdata.get(msg.arg1).getVideoid();
                    Log.d("vid==", "vid==" + vid);
                    break;
            }
        }
    };

    /**
     * Caches the child views found by id; cbCheckBox is filled in on every bind.
     */
    public static class ViewHolder {
        public TextView jindu;
        public ImageView videoimage;
        public TextView videoname;
        public TextView videotime;
        public CheckBox cbCheckBox;
    }
}
