/*
 * Binds a list of Videoinfo items to rows inflated from R.layout.uploadlist and tracks each row's
 * checkbox in a map keyed by video name. getView reuses a recycled row when one is passed in and
 * loads the thumbnail from disk. It shows the upload controls (state icon, cell, progress bar and
 * text) only while ischuan is true. Taps on the state icon or the cell go to the ListItemClickHelp
 * callback with the row position and the tapped child's id. hidedeiamge decides whether checkboxes
 * appear, and getchecked joins the names of checked rows with commas.
 */
package org.selbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selbemex.Common.FileHelper;
import org.selbemex.Common.ImageLoader;
import org.selbemex.Common.Stringcommon;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.boosjapp.R;
import org.selbemex.values.dimens;

public class UploadAdapter extends BaseAdapter {

    private Userinfo user;
    private String type;
    /**
     * When true, getView hides every checkbox and forces it unchecked; hidedeiamge sets it, and
     * the change shows on the next getView.
     */
    private Boolean isbianji = true;
    private Boolean isdelte = false;
    private String vids = "";
    private List<Videoinfo> videos;
    private ListItemClickHelp callback;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imgload;
    /**
     * Chooses between the upload look (progress, state icon, cell) and the plain look for every
     * row.
     */
    private Boolean ischuan;
    /**
     * Keys are video names, not positions, so a selection stays with its video after remove or
     * givedata. Two videos with the same name share one entry.
     */
    private Map<String, Boolean> isCheckMap = new HashMap<String, Boolean>();

    public UploadAdapter(Context context, Boolean ischuan, List<Videoinfo> videos, ListItemClickHelp callback) {
        super();
        this.context = context;
        this.ischuan = ischuan;
        this.videos = videos;
        this.callback = callback;
        this.imgload = new ImageLoader(context);
        this.inflater = LayoutInflater.from(context);
        // configCheckMap reads videos.size(), so the list passed in must not be null.
        configCheckMap(false); //初始化为空选状态
    }

    // 来获取点击到了哪一个
    public Map<String, Boolean> getCheckMap() {
        return isCheckMap;
    }
    //将CheckBox的集合初始化为空选状态

    public void configCheckMap(boolean bool) {
        // Writes bool for every name now in the list; entries for names no longer listed are left
        // as they are.
        for (int i = 0; i < videos.size(); i++) {
            isCheckMap.put(videos.get(i).getVideoName(), bool);
        }
    }

    /**
     * Only the list shrinks; the removed name keeps its entry in isCheckMap, and the ListView
     * shows the change only after notifyDataSetChanged.
     */
    public void remove(int position) {
        videos.remove(position);
    }

    @Override
    public int getCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public Object getItem(int postion) {
        return videos.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        // The position serves as the id, so ids shift after remove.
        return postion;
    }

    /**
     * Swaps the list reference without touching isCheckMap; names seen for the first time get
     * false when getView first draws them.
     */
    public void givedata(List<Videoinfo> vis) {
        videos = vis;
    }

    public  View getView(final int postion, View convertView, ViewGroup parent) {
        final Videoinfo data = videos.get(postion);


        View view = convertView;
        if (view == null) {
            // No holder is kept, so every child below is looked up by id on each bind.
            view = inflater.inflate(R.layout.uploadlist, null);
        }
        ImageView videoimage = (ImageView) view.findViewById(R.id.videoimage);
        TextView videoname = (TextView) view.findViewById(R.id.videoname);
        ImageView zanting = (ImageView) view.findViewById(R.id.state);
        TextView cell = (TextView) view.findViewById(R.id.cell);
        TextView jindu = (TextView) view.findViewById(R.id.jindu);
        ProgressBar mPgBar = (ProgressBar) view.findViewById(R.id.pb_filebrowser_uploading);
        CheckBox cbCheck = (CheckBox) view.findViewById(R.id.cbCheckBox);

        // The listener is replaced on each bind, so a recycled checkbox writes to the current
        // row's name. Because it is set before the setChecked calls below, any state change they
        // cause is also written into isCheckMap for this name.
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 用来给存放checkbox的集合赋值
                isCheckMap.put(data.getVideoName(), isChecked);
            }
        });
        // 最初始就是全部checkbox为没选中状态

        if (this.isCheckMap.get(data.getVideoName()) == null) {
            // Gives every drawn row an entry, so later lookups see false rather than null.
            isCheckMap.put(data.getVideoName(), false);
        }
        // 当删除的时候为展示，当编辑的时候不展示
        if (isbianji) {
            cbCheck.setChecked(false);
            cbCheck.setVisibility(View.GONE);
        } else {
            cbCheck.setVisibility(View.VISIBLE);
            // 同样的原理判断点击了的是那一个,并保存其状态
            if (isCheckMap.get(data.getVideoName()) != null && isCheckMap.get(data.getVideoName())) {
                cbCheck.setChecked(true);
            } else {
                cbCheck.setChecked(false);
            }
        }

        // The thumbnail box is 189 by 290 scaled by dimens.appScale, with intValue dropping the
        // fraction; with a scale of 1.5, 283.5 becomes a height of 283 and the width is 435.
        Double d = 189.0 * dimens.appScale;
        Double w = 290.0 * dimens.appScale;
        Double _dh = new Double(d);
        Double _dw = new Double(w);
        videoimage.getLayoutParams().height = _dh.intValue();
        videoimage.getLayoutParams().width = _dw.intValue();
        int _width = _dw.intValue();
        int _height = _dh.intValue();
        try {
            // On any failure only a debug log is written and the row goes on binding.
            Bitmap bit = FileHelper.getDiskBitmap(data.getVideoImgurl());
            videoimage.setImageBitmap(bit);
        }catch (Exception e){
            Log.d("error","当前地址没有取到");
        }

        // Titles over 15 characters are cut to their first 15 plus "...", so a 20-character title
        // shows 18 characters; getTitle must not be null.
        if (data.getTitle().length() > 15)
            videoname.setText(data.getTitle().substring(0,15)+"...");
        else videoname.setText(data.getTitle());
        if (ischuan) {
            videoimage.setAlpha(300);
            zanting.setAlpha(200);
            videoimage.setBackgroundColor(context.getResources().getColor(R.color.gray));
            zanting.setBackgroundColor(context.getResources().getColor(R.color.gray));
            cell.setVisibility(View.VISIBLE);
            zanting.setVisibility(View.VISIBLE);
            // A blank upstate shows down_start_w; any other value shows down_stop_w.
            if (Stringcommon.isblank(data.getUpstate()))
                zanting.setImageResource(R.drawable.down_start_w);
            else zanting.setImageResource(R.drawable.down_stop_w);
            mPgBar.setVisibility(View.VISIBLE);
            jindu.setVisibility(View.VISIBLE);
            // jindu holds "<text>a<progress>"
            if (data.getJindu().indexOf("a") > -1) {
                // Only the part after the first "a" is used, and it must parse as an int or
                // parseInt throws. For example, "45%a45" shows "45%" with progress 45. Without an
                // "a", progress resets to 0 and the text is the whole value, so a reused row does
                // not keep another upload's text.
                mPgBar.setProgress(
                        Integer.
                                parseInt(
                                        data.getJindu().split("a")[1]
                                )
                );
                jindu.setText(data.getJindu().split("a")[0]);
            } else {
                mPgBar.setProgress(0);
                jindu.setText(data.getJindu());
            }

        } else {
            // In plain mode every upload control is hidden, and the image gets a white background
            // instead of gray.
            videoimage.setAlpha(200);
            videoimage.setBackgroundColor(context.getResources().getColor(R.color.white));
            cell.setVisibility(View.GONE);
            zanting.setVisibility(View.GONE);
            mPgBar.setVisibility(View.GONE);
            jindu.setVisibility(View.GONE);
        }

        // Final copies let the click listeners below report this row's view, position and child
        // ids.
        final int p = postion;
        final int zantingid = zanting.getId();
        final int cellid = cell.getId();
        final View view2 = view;
        zanting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the child's id lets one callback tell a tap on the state icon from a tap
                // on the cell.
                callback.onClick(view2, parent, p, zantingid);
            }
        });
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(view2, parent, p, cellid);
            }
        });

        return view;
    }

    /**
     * Walks the current list in order and collects each name whose map value is true. For example,
     * with [a, b, c] and a and c checked, it builds "a,c," and the trailing comma is cut to give
     * "a,c". When nothing is checked the loop adds nothing, so names stays empty.
     */
    public  String getchecked() {
        String names = "";
        for (int i = 0; i < videos.size(); i++) {
            Boolean id = isCheckMap.get(videos.get(i).getVideoName());
            if (id != null && id == true) {
                names = names + videos.get(i).getVideoName() + ",";
            }
        }
        if (Stringcommon.isNotblank(names))
            names = names.substring(0, names.length() - 1);
        return names;
    }

    public void hidedeiamge(Boolean b) {
        isbianji = b;
    }

    public void setischuan(Boolean b) {
        ischuan = b;
    }

    /**
     * Runs on the looper of the thread that builds the adapter. For what 0 it reads
     * Stringcommon.upvideos at index arg1 and logs its video id; other codes do nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String vid = Stringcommon.upvideos.get(msg.arg1).getVideoid();
                    Log.d("vid==", "vid==" + vid);
                    break;
            }
        }
    };

    /**
     * Makes a frame thumbnail of the video at videoPath, then scales and crops it to width by
     * height; OPTIONS_RECYCLE_INPUT frees the first bitmap.
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind) {
        Bitmap bitmap =
                ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        System.out.println("w" + bitmap.getWidth());
        System.out.println("h" + bitmap.getHeight());
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }


}
