/*
 * Binds a list of Videoinfo items to rows of R.layout.video_shenhe_dapter and tracks each row's
 * checkbox in a map keyed by row position. getView keeps the looked-up child views in a ViewHolder
 * stored as the row's tag. It shows a checkbox only for items whose isok is not "true" and shows
 * the addsate label for the rest. getchecked and getcheckedlist turn the checked positions into
 * the matching video ids. Because keys are positions, changing the list leaves the old states on
 * whatever items now sit at those positions until configCheckMap runs again.
 */
package org.selbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selbemex.Common.ImageLoader;
import org.selbemex.Common.Stringcommon;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.boosjapp.R;
import org.selbemex.values.dimens;

public class Video_shenhesAdapter extends BaseAdapter {

    private Userinfo user;
    private String type;
    private Boolean isbianji = true;
    private Boolean isdelte = false;
    private String vids = "";
    private List<Videoinfo> mytripdata;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imgload;
    /**
     * Keys are row positions 0 to size-1.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public Video_shenhesAdapter(Context context, List<Videoinfo> datas, Userinfo user, String type) {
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
     * Each value is unboxed directly, so every position below size needs an entry from
     * configCheckMap or getView, or a NullPointerException is thrown. For example, with positions
     * 0 and 2 checked and video ids 7 and 9, this returns "7,9".
     */
    public  String getchecked() {
        String ids = "";
        for (int i = 0; i < mytripdata.size(); i++) {
            Boolean id = isCheckMap.get(i);
            if (id) {
                ids = ids + mytripdata.get(i).getVideoid() + ",";
            }
        }
        if (Stringcommon.isNotblank(ids))
            ids = ids.substring(0, ids.length() - 1);
        return ids;
    }
    /**
     * Same rule as getchecked, but the ids come back as a list in position order without commas.
     */
    public  List<String> getcheckedlist() {
        List<String> ids =new ArrayList<>() ;
        for (int i = 0; i < mytripdata.size(); i++) {
            Boolean id = isCheckMap.get(i);
            if (id) {
                ids.add( mytripdata.get(i).getVideoid());
            }
        }

        return ids;
    }

    //将CheckBox的集合初始化为空选状态
    public void configCheckMap(boolean bool) {
        // Fills positions 0 to size-1; entries at higher positions, left from a longer list, are
        // kept.
        for (int i = 0; i < mytripdata.size(); i++) {
            isCheckMap.put(i, bool);
        }
    }

    /**
     * States do not shift down, so the item that moves from i+1 to i takes on the state stored at
     * i.
     */
    public void remove(int position) {
        mytripdata.remove(position);
    }

    /**
     * A single holder shared by all calls and reassigned on each getView; it is read only within
     * that call.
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
        final Videoinfo data = mytripdata.get(postion);
        if (convertView == null) {
            hodler = new ViewHolder();
            convertView = inflater.inflate(R.layout.video_shenhe_dapter, null);
            hodler.videoimage = (ImageView) convertView.findViewById(R.id.videoimage);
            hodler.videoname = (TextView) convertView.findViewById(R.id.videoname);
            hodler.addsate = (TextView) convertView.findViewById(R.id.addsate);
            // 给到convertView
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }
        // 删除的选择按钮
        CheckBox cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheckBox);


        // Replaced on each bind and set before the setChecked calls below, so those calls also
        // write their state back for this position.
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 用来给存放checkbox的集合赋值
                isCheckMap.put(postion, isChecked);
            }
        });
        // 最初始就是全部checkbox为没选中状态

        if (this.isCheckMap.get(postion) == null) {
            isCheckMap.put(postion, false);
        }

            // 同样的原理判断点击了的是那一个,并保存其状态
            if (isCheckMap.get(postion) != null && isCheckMap.get(postion)) {
                cbCheck.setChecked(true);
            } else {
                cbCheck.setChecked(false);
            }
        ViewHolder finalHodler = hodler;
        // Image box 130 by 200 scaled by dimens.appScale and truncated; a scale of 2.0 gives 260
        // by 400.
        Double d = 130.0 * dimens.appScale;
        Double e = 200.0 * dimens.appScale;
        Double _dh = new Double(d);
        Double _dw = new Double(e);
        finalHodler.videoimage.getLayoutParams().height = _dh.intValue();
        finalHodler.videoimage.getLayoutParams().width = _dw.intValue();
        int _width = _dw.intValue();
        int _height = _dh.intValue();
        imgload.DisplayImage(data.getVideoImgurl(), finalHodler.videoimage, false);
        hodler.videoname.setText(data.getVideoName());
        hodler.cbCheckBox = cbCheck;
        // Only an isok of exactly "true" hides the checkbox and shows addsate; getIsok must not be
        // null. A hidden row's map entry keeps its old value, so it still counts in getchecked if
        // it was true.
        if (data.getIsok().equals("true")) {
            hodler.cbCheckBox.setVisibility(View.GONE);
            hodler.addsate.setVisibility(View.VISIBLE);
        } else {
            hodler.cbCheckBox.setVisibility(View.VISIBLE);
            hodler.addsate.setVisibility(View.GONE);
        }


        return convertView;
    }

    public void hidedeiamge(Boolean bo) {
        this.isbianji = bo;
    }

    /**
     * Caches the children found by id so a recycled row skips those lookups.
     */
    public static class ViewHolder {
        public ImageView videoimage;
        public TextView videoname;
        public TextView addsate;
        public CheckBox cbCheckBox;

    }
}
