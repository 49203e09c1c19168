/*
 * Shows the app's download list in two tabs backed by the downList SQLite table: tab 0 lists rows
 * with done=0 and tab 1 rows with done=1. onResume opens the database, sizes the tab underline and
 * calls changePage(0), which clears the list; gotDownloaded then turns each row into a JSONObject
 * and creatVideoList builds one videoPreLocalView per row. On tab 0 a Timer posts a message every
 * second to a UI-thread Handler, which refreshes progress and drops finished rows through
 * action2All. The edit, select, delete, start-all and stop-all buttons also act through
 * action2All, and deletion first asks for confirmation in one shared AlertDialog.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.selbemex.asynctask.Utils;
import org.selbemex.config.deviceInfo;
import org.selbemex.math.sqlHelper;
import org.selbemex.net.streamDownLoadManager;
import org.selbemex.values.dimens;
import org.selbemex.view.videoPreLocalView;
import org.json.JSONObject;

public class downloadActivity extends Activity {

    private ImageView mTabLineIv;
    private TextView downingBtn, downListBtn, sdcardText;
    private LinearLayout downListPad, bottomBtnBar, startAllBtn, stopAllBtn;
    private Button selectAllBtn, delBtn, editBtn;
    private ProgressBar sdcard_pb;
    private View backBtn, noDownload;
    /**
     * Recreated by startPresTimer after stopPresTimer cancels and nulls it, because a cancelled
     * Timer cannot schedule new tasks.
     */
    private Timer presTimer = new Timer();
    private Handler handler;
    private TimerTask presTask;
    private SQLiteDatabase mDB;
    private sqlHelper downloadDbManager = null;
    private AlertDialog alertDialog;
    /**
     * Decides which way the select-all button toggles next; only that button flips it, and a tab
     * change does not reset it.
     */
    private Boolean selectedAll = false;
    /**
     * 0 for the in-progress tab, 1 for the finished tab; creatVideoList and the delete branch of
     * action2All branch on it.
     */
    private int pageIndex = 0;
    /**
     * True while the list holds only the noDownload placeholder; action2All then skips its loop,
     * because that placeholder is not a videoPreLocalView and the cast would fail.
     */
    private Boolean nothing = true;
    /**
     * Action codes for action2All, whose switch matches on these values, so each must stay
     * distinct.
     */
    private final int SELECTALL = 0;
    private final int NOSELECTALL = 1;
    private final int SHOWCHECK = 2;
    private final int HIDECHECK = 3;
    private final int DELLIST = 4;
    private final int QUERYDOWNLOADING = 5;
    private final int CHECKSELECTED = 6;
    private final int STARTALL = 7;
    private final int STOPALL = 8;
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("LOGCAT", "download onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_layout);
        init();
    }

    /**
     * Building the view here rather than in onCreate reloads the list and restarts the progress
     * timer each time the activity returns, which pairs with onStop stopping the timer.
     */
    protected void onResume() {
        Log.d("LOGCAT", "download onResume");
        super.onResume();
        setView();
    }

    private void init() {
        backBtn = findViewById(R.id.backBtn);
        mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
        downingBtn = (TextView) findViewById(R.id.downingBtn);
        downListBtn = (TextView) findViewById(R.id.downListBtn);
        sdcardText = (TextView) findViewById(R.id.sdcardText);
        sdcard_pb = (ProgressBar) findViewById(R.id.sdcard_pb);
        downListPad = (LinearLayout) findViewById(R.id.downList);
        bottomBtnBar = (LinearLayout) findViewById(R.id.bottomBtnBar);
        bottomBtnBar.setVisibility(View.INVISIBLE);
        selectAllBtn = (Button) findViewById(R.id.selectAllBtn);
        delBtn = (Button) findViewById(R.id.delBtn);
        editBtn = (Button) findViewById(R.id.editBtn);

        noDownload = getLayoutInflater().inflate(R.layout.downloadno_l, null);
        startAllBtn = (LinearLayout) findViewById(R.id.startAllBtn);
        stopAllBtn = (LinearLayout) findViewById(R.id.stopAllBtn);

        backBtn.setOnClickListener(clickBtn);
        downingBtn.setOnClickListener(clickBtn);
        downListBtn.setOnClickListener(clickBtn);
        selectAllBtn.setOnClickListener(clickBtn);
        delBtn.setOnClickListener(clickBtn);
        editBtn.setOnClickListener(clickBtn);
        startAllBtn.setOnClickListener(clickBtn);
        stopAllBtn.setOnClickListener(clickBtn);

        // One dialog serves every confirmation: showalert swaps its message, and alertListener
        // maps its positive button to deleting the checked rows.
        alertDialog = new AlertDialog.Builder(downloadActivity.this)
                .create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", alertListener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", alertListener);
    }

    private void setView() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
                .getLayoutParams();
        // The underline is half the screen width because there are two tabs; changePage shifts it
        // by that same half.
        lp.width = dimens.curWidth / 2;
        mTabLineIv.setLayoutParams(lp);
        if (downloadDbManager == null) {
            downloadDbManager = new sqlHelper(this);
        }
        mDB = downloadDbManager.getReadableDatabase();
        changePage(0);
        getStorageInfo();
    }

    private void showalert(String msg) {
        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    private void hidealert() {
        alertDialog.hide();
    }

    /**
     * Applies one action code to every row. Rows removed during the loop (DELLIST,
     * QUERYDOWNLOADING) are followed by i-- so the row that slides into the freed index is not
     * skipped: with rows A, B, C and B removed at i=1, C moves to index 1 and is visited next.
     */
    private void action2All(int actionType) {
        int selected = 0;
        if (!nothing) {
            for (int i = 0; i < downListPad.getChildCount(); i++) {
                videoPreLocalView childView = (videoPreLocalView) downListPad
                        .getChildAt(i);
                switch (actionType) {
                // 全选
                    case SELECTALL:
                        childView.setChecked(true);
                        break;
                    // 全不选
                    case NOSELECTALL:
                        childView.setChecked(false);
                        break;
                    // 显示checkbox
                    case SHOWCHECK:
                        childView.showCheckBox();
                        break;
                    // 隐藏checkbox
                    case HIDECHECK:
                        childView.hideCheckBox();
                        break;
                    // 删除选中列表
                    case DELLIST:
                        // On the in-progress tab the vid is also removed from
                        // streamDownLoadManager's downloads before its files and database row are
                        // deleted; on the finished tab only the files and row go.
                        if (childView.isChecked()) {
                            String _vid = childView.getVid();
                            if (pageIndex == 0) {
                                cancelDownload(_vid);
                                delVideo(_vid);

                            } else {
                                delVideo(_vid);
                            }
                            downListPad.removeView(childView);
                            i--;
                        }
                        break;
                    // 查询下载
                    case QUERYDOWNLOADING:
                        // Runs once a second from the timer's Handler: each row gets its current
                        // percentage, and a row is dropped once it reaches 100 or findIndex
                        // returns -1 for its vid.
                        String _vid = childView.getVid();
                        int _pec = streamDownLoadManager.queryDownloadPec(_vid);
                        childView.setProgress(_pec);
                        if (_pec == 100
                                || streamDownLoadManager.findIndex(_vid) == -1) {
                            downListPad.removeView(childView);
                            i--;// 同删除：后面的行前移一位
                        }
                        break;
                    // 检查选中的总数
                    case CHECKSELECTED:
                        if (childView.isChecked()) {
                            selected++;
                        }
                        break;
                    case STARTALL:
                        childView.startDownload();
                        break;
                    case STOPALL:
                        childView.stopDownload();
                        break;
                    default:
                        break;
                }
            }
        }

        // The count picks the dialog text: 2 or more checked rows get the plural question, exactly
        // 1 the singular, 0 a notice. All three use the same dialog, so confirming the notice
        // still runs DELLIST, which finds nothing checked.
        if (actionType == CHECKSELECTED) {
            // 选中操作
            if (selected > 1) {
                showalert("您确实要删除这些视频吗？");
            } else if (selected == 1) {
                showalert("您确实要删除这个视频吗？");
            } else if (selected == 0) {
                showalert("您没有选择视频。");
            }
        }

    }

    /**
     * Resets the shared controls to a tab's initial state, then reloads it: both labels are grayed
     * before the active one is recolored, the underline moves to position times half the width,
     * and the list is cleared before gotDownloaded refills it. Tab 1 stops the progress timer; tab
     * 0 restarts it through creatVideoList when rows exist.
     */
    private void changePage(int position) {
        pageIndex = position;
        bottomBtnBar.setVisibility(View.INVISIBLE);
        editBtn.setText("编辑");
        downingBtn.setTextColor(getResources().getColor(
                R.color.color_lightgraybg));
        downListBtn.setTextColor(getResources().getColor(
                R.color.color_lightgraybg));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
                .getLayoutParams();
        if (position == 0) {
            lp.leftMargin = 0;
            stopAllBtn.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            lp.leftMargin = dimens.curWidth / 2 * position;
            stopPresTimer();
            stopAllBtn.setVisibility(View.INVISIBLE);
        }
        startAllBtn.setVisibility(View.INVISIBLE);
        mTabLineIv.setLayoutParams(lp);
        currentIndex = position;
        downListPad.removeAllViews();
        switch (position) {
            case 0:
                downingBtn.setTextColor(getResources().getColor(
                        R.color.color_miancolor));
                gotDownloaded(false);
                break;
            case 1:
                downListBtn.setTextColor(getResources().getColor(
                        R.color.color_miancolor));
                gotDownloaded(true);
                break;
            default:
                break;
        }
    }

    /**
     * Sizes are compared with 1024 and labeled MB below it, so they are handled as megabytes.
     * Above 1024 they are shown in G with two decimals by integer math: 30000 gives 30000*100/1024
     * = 2929, then 2929/100.0 = 29.29G. The bar shows the used share: 7500 free of 30000 gives 25,
     * so progress 75.
     */
    private void getStorageInfo() {
        if (deviceInfo.getSdcard()) {
            sdcard_pb.setVisibility(View.VISIBLE);
            long freeSize = streamDownLoadManager.getSDFreeSize();
            long tatalSize = streamDownLoadManager.getSDAllSize();
            String _ts = "";
            if (tatalSize > 1024) {
                _ts += "总空间"
                        + ((double) ((int) tatalSize * 100 / 1024)) / 100 + "G";
            } else {
                _ts += "总空间" + ((double) ((int) tatalSize * 100)) / 100 + "MB";
            }

            if (freeSize > 1024) {
                _ts += "/剩余"
                        + ((double) ((int) freeSize * 100 / 1024)) / 100 + "G";
            } else {
                _ts += "/剩余" + ((double) ((int) freeSize * 100)) / 100 + "MB";
            }

            sdcardText.setText(_ts);
            Long _pec = 100 * freeSize / tatalSize;
            sdcard_pb.setProgress(100 - _pec.intValue());
        } else {
            sdcardText.setText("无外部存储器");
            sdcard_pb.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Columns are read by index in the order of the columns array (vid, vname, uname, vUrl,
     * position), so the two must change together. Each row becomes {id, title, user:{name}, size};
     * an exception while building skips creatVideoList, leaving the list cleared by changePage,
     * and the cursor is still closed.
     */
    private void gotDownloaded(Boolean _done) {
        String[] columns = {"vid", "vname", "uname", "vUrl", "position"};
        String selection = "done=?";
        String selBoolean = "0";
        if (_done) {
            selBoolean = "1";
        }
        String[] selectionArgs = {selBoolean};

        String groupBy = null;

        String having = null;
        String orderBy = null;
        String limit = null;
        Cursor c = mDB.query("downList", columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);

        c.moveToFirst();
        int listLenth = c.getCount();
        try {
            if (listLenth > 0) {
                JSONObject[] vList = new JSONObject[listLenth];
                for (int i = 0; i < listLenth; i++) {
                    vList[i] = new JSONObject();
                    vList[i].put("id", c.getString(0));
                    vList[i].put("title", c.getString(1));
                    JSONObject ujs = new JSONObject();
                    ujs.put("name", c.getString(2));
                    vList[i].put("user", ujs);
                    if (!_done) {
                        // 没有被下载
                        if (streamDownLoadManager.findIndex(c.getString(0)) == -1) {
                            for (int t = 0; t < Utils.vid.length; t++) {
                                if (Utils.vid[t].equals("")) {
                                    Utils.vid[t] = c.getString(0);
                                    Utils.url[t] = c.getString(3);
                                    Utils.downloadPosition[t] = c.getInt(4);
                                    break;
                                }
                            }
                        }
                        vList[i].put("size", 0);
                    } else {
                        // Finished rows report the byte length of the download path plus vid plus
                        // .mp4, or 0 when that file does not exist.
                        File vFile = new File(
                                streamDownLoadManager.getDownloadPath()
                                        + c.getString(0) + ".mp4");
                        if (vFile.exists()) {
                            vList[i].put("size", vFile.length());
                        } else {
                            vList[i].put("size", 0);
                        }

                    }
                    c.moveToNext();
                }
                creatVideoList(true, vList);
            } else {
                creatVideoList(false, null);
            }
        } catch (Exception e) {

        }
        c.close();
    }

    // 取消下载
    private void cancelDownload(String _vid) {
        streamDownLoadManager.removeDownload(_vid);
        streamDownLoadManager.delVideoInDB(_vid);
    }

    /**
     * Removes the thumbnail (vid.jpg), the video (vid.mp4) and then the database row; on tab 0
     * cancelDownload has already called delVideoInDB for the same vid.
     */
    private void delVideo(String _vid) {

        String imgF = _vid + ".jpg";
        String videoF = _vid + ".mp4";
        streamDownLoadManager.delSDFile(imgF);
        streamDownLoadManager.delSDFile(videoF);
        streamDownLoadManager.delVideoInDB(_vid);
    }

    /**
     * With _got false, _vList is not read: the placeholder fills the list and edit is hidden.
     * Otherwise each row gets its thumbnail path as imageName before setInfo; tab 0 rows show
     * progress, and the timer starts only after every row is added, while tab 1 rows open the
     * player when tapped.
     */
    private void creatVideoList(Boolean _got, JSONObject[] _vList) {
        downListPad.removeAllViews();
        nothing = !_got;
        if (_got) {
            editBtn.setVisibility(View.VISIBLE);
            try {
                for (int i = 0; i < _vList.length; i++) {
                    JSONObject _vInfo = _vList[i];
                    _vInfo.put("imageName",
                            streamDownLoadManager.getDownloadPath()
                                    + _vInfo.getString("id") + ".jpg");
                    videoPreLocalView preIcon = new videoPreLocalView(
                            downloadActivity.this);
                    preIcon.setInfo(_vInfo);
                    if (pageIndex == 0) {
                        preIcon.showProgress();
                    } else {
                        preIcon.setOnClickListener(new Button.OnClickListener() {
                            public void onClick(View v) {
                                videoPreLocalView _icon = (videoPreLocalView) v;
                                String callID = _icon.getVid();
                                openPlayerView(callID);
                            }
                        });
                    }
                    downListPad.addView(preIcon);
                }
                if (pageIndex == 0) {
                    startPresTimer();
                }

            } catch (Exception e) {

            }

        } else {
            editBtn.setVisibility(View.INVISIBLE);
            downListPad.addView(noDownload, android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.FILL_PARENT);
        }
    }

    private void openPlayerView(String _vid) {
        Intent intent = new Intent(getApplication(), playerActivity.class);
        intent.putExtra("vid_key", _vid);
        startActivity(intent);
    }

    /**
     * Rebuilds whatever stopPresTimer nulled, then schedules the task with a 1000 ms delay and a
     * 1000 ms period. The Handler binds to the calling thread's Looper, the UI thread for every
     * caller here, so action2All touches views on that thread while the TimerTask only posts
     * message 1 from the timer thread.
     */
    private void startPresTimer() {
        Log.d("LOGCAT", "startTimer");
        if (presTimer == null) {
            presTimer = new Timer();
        }
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            action2All(QUERYDOWNLOADING);
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }

        if (presTask == null) {
            presTask = new TimerTask() {
                @Override
                public void run() {
                    Handler _handler = handler;// stopPresTimer 可能刚把它清空
                    if (_handler == null) {
                        return;
                    }
                    Message message = new Message();
                    message.what = 1;
                    _handler.sendMessage(message);
                }
            };
        }

        presTimer.schedule(presTask, 1000, 1000);
    }

    /**
     * Queued tick messages are removed before the handler is nulled so no refresh runs after the
     * stop; the task and timer are nulled because a cancelled TimerTask or Timer cannot be
     * scheduled again.
     */
    private void stopPresTimer() {
        if (handler != null) {
            handler.removeMessages(1);
            handler = null;
        }
        if (presTask != null) {
            presTask.cancel();
            presTask = null;
        }
        if (presTimer != null) {
            presTimer.cancel();
            presTimer = null;
        }
        Log.d("LOGCAT", "stopPresTimer");
    }

    public void closeDB() {
        mDB.close();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stops the ticks whenever the activity leaves the screen; onResume rebuilds the tab and
        // restarts them.
        stopPresTimer();
    }

    private View.OnClickListener clickBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    downloadActivity.this.finish();
                    stopPresTimer();
                    break;
                case R.id.editBtn:
                    // The bar's visibility doubles as the edit-mode flag: visible means the
                    // checkboxes are shown and the button offers cancel.
                    if (bottomBtnBar.getVisibility() == View.VISIBLE) {
                        bottomBtnBar.setVisibility(View.INVISIBLE);
                        editBtn.setText("编辑");
                        action2All(HIDECHECK);
                    } else {
                        bottomBtnBar.setVisibility(View.VISIBLE);
                        editBtn.setText("取消");
                        action2All(SHOWCHECK);
                    }
                    break;
                case R.id.downingBtn:
                    changePage(0);
                    break;
                case R.id.downListBtn:
                    changePage(1);
                    break;
                case R.id.startAllBtn:
                    stopAllBtn.setVisibility(View.VISIBLE);
                    startAllBtn.setVisibility(View.INVISIBLE);
                    action2All(STARTALL);
                    break;
                case R.id.stopAllBtn:
                    stopAllBtn.setVisibility(View.INVISIBLE);
                    startAllBtn.setVisibility(View.VISIBLE);
                    action2All(STOPALL);
                    break;
                // 全选操作
                case R.id.selectAllBtn:
                    if (selectedAll) {
                        selectAllBtn.setText("全选");
                        selectedAll = false;
                        action2All(NOSELECTALL);
                    } else {
                        selectAllBtn.setText("全不选");
                        selectedAll = true;
                        action2All(SELECTALL);
                    }

                    break;
                case R.id.delBtn:
                    // Delete only counts checked rows and opens the confirmation; the removal
                    // itself runs from alertListener.
                    action2All(CHECKSELECTED);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Positive runs DELLIST over the rows checked at that moment; negative only hides the dialog,
     * leaving the checks and edit mode as they were.
     */
    DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // 删除选中的视频
                    action2All(DELLIST);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    hidealert();
                    break;
            }
        }
    };
}
