/*
 * Lets the user view and edit a profile held in the application object. The fields are filled from
 * the cached user; unless the launching intent's "type" extra equals "qiandao", they are then
 * refreshed from UserService on a background thread. Saving reads the fields, uploads them on a
 * worker thread and posts the result to a Handler. The Handler writes the values back into the
 * cached user, broadcasts "updateuserinfo" and closes the screen. Changing the avatar chains two
 * popups, a camera or gallery request and a crop request, and the cropped bitmap is stored on the
 * user; init must run before getuser because the handler writes into the views that init finds.
 */
package org.selbemex.boosjapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Common.WTBWindow;
import org.selbemex.Service.UserService;
import org.selbemex.bean.Userinfo;
import org.selbemex.net.imageLoader;
import org.selbemex.values.dimens;
import org.selbemex.view.CircleImageView;
import org.selbemex.view.DateTimePicKDialog;

/**
 * 修改个人信息
 */
public class Person_CenterActivity extends Activity {
    /**
     * Layouts for the sex popup and the birthday row; manlayoutid and womanlayoutid are set only
     * once pricereadio inflates the popup.
     */
    private LinearLayout linesex,back,manlayoutid,
    womanlayoutid,linebir;
    /**用户昵称*/
    private EditText nichengtext;
    /**生日*/
    private  TextView birday;
    /**性别*/
    private TextView sex;
    /**名字*/
    private EditText realname;
    /**qq*/
    private  EditText qq;
    /**座机*/
    private EditText telephone;
    private EditText address;
    /**
     * user is the cached profile from the application object and is changed in place; updateuser
     * points to the same object after init; getuser holds the copy fetched from the server.
     */
    private Userinfo user,getuser,updateuser;
    private Context context;
    /**个性签名*/
    private EditText qian;
    /**上传头像*/
    private CircleImageView imageurl;
    private  LayoutInflater inflater;
    /**保存按钮*/
    private Button exit;
    /**
     * Last cropped avatar taken from the crop result; the same bitmap is also set on updateuser.
     */
    private Bitmap changeBitmap;
    /**
     * Written by the save thread and read by the handler for message 0, which also carries the
     * value as obj.
     */
    private Boolean isupdate=false;
    /**
     * Copied from the launching intent in onCreate; the value "qiandao" makes phone and real name
     * required on save and skips the server refresh.
     */
    private String type="";
    // 自定义的弹出框类
    private PicPopupWindow menuWindow;
    private SelectPicPopupWindow selectMenuWindow;
    /**
     * Each handled case only closes the popup through WTBWindow.closePopwindow; no field is
     * changed.
     */
    View.OnClickListener clickListenerSex=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case  R.id.manlayoutid:
                    WTBWindow.closePopwindow();
                    break;
                case  R.id.womanlayoutid:
                    WTBWindow.closePopwindow();
                    break;
                case R.id.genderlayoutid:
                    WTBWindow.closePopwindow();
                    break;
            }
        }

    };
    /**
     * Shared click handler for the back, save and avatar views, dispatched on the view id.
     */
    private View.OnClickListener btnlis=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case  R.id.back:
                    finish();
                    break;
                case R.id.exit:
                    // The values are read on the main thread into finals, so the worker thread
                    // below uses copies and does not read the views.
                    final String nichengvalue=nichengtext.getText().toString();
                    final String birdayvalue=birday.getText().toString();
                    final String qianvalue=qian.getText().toString();
                        final   String rname=realname.getText().toString();
                    final String tephone=telephone.getText().toString();
                    final String qqtext=qq.getText().toString();
                    final String adres=address.getText().toString();
                    // Only in "qiandao" mode must phone and real name be non-blank; a Toast and
                    // return stop the save before any thread starts.
                    if(type.equals("qiandao")){
                        if(Stringcommon.isblank(tephone)){
                          Toast.makeText(context, "抱歉,电话不能为空", Toast.LENGTH_LONG).show();
                          return;
                      }
                        if(Stringcommon.isblank(rname)){
                        Toast.makeText(context, "抱歉,真实姓名不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }}
                    /**上传用户个人信息*/
                    new Thread(){
                        @Override
                        public void run() {
                            isupdate=UserService.updateuser(nichengvalue, birdayvalue,
                                    qianvalue,user.getHead(),rname,tephone,adres,qqtext);
                            Message message=new Message();
                            message.what=0;
                            message.obj=isupdate;
                            handler.sendMessage(message);
                        }

                    }.start();
                    break;
                case R.id.imageurl:
                    //更换头像
                    menuWindow = new PicPopupWindow(Person_CenterActivity.this, itemsOnClick);
                    menuWindow.showAtLocation((View) findViewById(R.id.system_pic_tab), Gravity.BOTTOM| Gravity.CENTER, 0, 0);
                    // The broadcast is sent as soon as the popup opens, before any picture has
                    // been chosen.
                    Intent getbroad=new Intent();
                    getbroad.setAction("修改头像");
                    sendBroadcast(getbroad);
                    break;
            }
        }
    };
    /**
     * Created on the main thread, so both messages are handled there: what 0 is the save result,
     * what 1 is the fetched profile.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // On failure a Toast is shown and the activity still closes, so the edits are
                    // dropped.
                    if(!isupdate){
                        Toast.makeText(context, "抱歉,保存信息失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                    // On success the edited texts (Editable plus "" gives a String) are copied
                    // into the cached user, the application's user is replaced, and the
                    // updateuserinfo broadcast is sent before the screen closes.
                    user.setRealname(realname.getText()+"");
                        user.setTephone(telephone.getText()+"");
                        user.setQq(qq.getText()+"");
                        user.setAddress(address.getText() + "");
                        user.setName(nichengtext.getText().toString());
                        user.setBirday(birday.getText().toString());
                        user.setQian(qian.getText().toString());
                        Commdata data=(Commdata)getApplication();
                        data.setUser(user);
                        Intent intent=new Intent();
                        intent.setAction("updateuserinfo");
                        context.sendBroadcast(intent);
                        finish();
                     }
                    break;
                case 1:
                    // Only address, phone, QQ, real name, birthday and signature come from the
                    // server copy; name and image URL keep their cached values.
                    if(getuser!=null){
                        user.setAddress(getuser.getAddress());
                        user.setTephone(getuser.getTephone());
                        user.setQq(getuser.getQq());
                        user.setRealname(getuser.getRealname());
                        user.setBirday(getuser.getBirday());
                        user.setQian(getuser.getQian());
                        Commdata app=(Commdata)getApplication();
                        app.setUser(user);
                    }
                    if(user.getImageUrl()!=null){
                        // The avatar side is 150 times dimens.appScale, truncated by intValue; for
                        // example a scale of 1.5 gives 225 by 225 pixels, used for both the layout
                        // size and the requested bitmap size.
                        double _h=150* dimens.appScale;
                        double _w=150*dimens.appScale;
                        Double _dh=new Double(_h);
                        Double _dw=new Double(_w);
                        imageurl.getLayoutParams().height=_dh.intValue();
                        imageurl.getLayoutParams().width=_dw.intValue();
                        Bitmap imgbmp=imageLoader.returnBitMap( user.getImageUrl(),_dw.intValue(),_dh.intValue());
                        imageurl.setImageBitmap(imgbmp);
                    }
                    // The fields are refilled from user, so when getuser is null the cached values
                    // are shown again.
                    nichengtext.setText(user.getName());
                    realname.setText(user.getRealname());
                    telephone.setText(user.getTephone());
                    qq.setText(user.getQq());
                    address.setText(user.getAddress());
                    qian.setText(user.getQian());
                    birday.setText(user.getBirday() );
                    break;

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.update_userinfodata);
        Commdata data=(Commdata)this.getApplication();
        // getUser_2 supplies the profile; init leaves every view field unset when it is null.
        user=data.getUser_2();
        context=this;
        type=getIntent().getStringExtra("type");
        init();
        // In "qiandao" mode no refresh is requested and only the cached values shown by init
        // remain.
        if(!type.equals("qiandao")){
           getuser();
        }
    }

    /**
     * Finds the views, wires the listeners, and shows name, signature and birthday from the cached
     * user; the other fields are filled later by message 1.
     */
    private void init() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if ( user != null) {
            // updateuser refers to the same object as user, so the bitmap and birthday set through
            // it are visible through user too.
            updateuser=user;
            imageurl= (CircleImageView)this.findViewById(R.id.imageurl);
            nichengtext=(EditText)this.findViewById(R.id.nichengtext);
            birday=(TextView)this.findViewById(R.id.birday);
            back=(LinearLayout)this.findViewById(R.id.back);
            qian=(EditText)this.findViewById(R.id.qian);
            realname=(EditText)this.findViewById(R.id.realname);
            qq=(EditText)this.findViewById(R.id.qq);
            telephone=(EditText)this.findViewById(R.id.telephone);
            address=(EditText)this.findViewById(R.id.address);
            linebir=(LinearLayout)this.findViewById(R.id.linebir);
                          /*注册时间的点击事件*/
            linebir.setOnClickListener(new timeOnClickListener(birday, new Date()));
            exit=(Button)this.findViewById(R.id.exit);
            exit.setOnClickListener(btnlis);
            back.setOnClickListener(btnlis);
            imageurl.setOnClickListener(btnlis);

            /**设置头像的大小**/
            if(user.getImageUrl()!=null){
                double _h= 150*dimens.appScale;
                double _w=150*dimens.appScale;
                Double _dh=new Double(_h);
                Double _dw=new Double(_w);
                imageurl.getLayoutParams().height=_dh.intValue();
                imageurl.getLayoutParams().width=_dw.intValue();
                Bitmap imgbmp=imageLoader.returnBitMap( user.getImageUrl(),_dw.intValue(),_dh.intValue());
                imageurl.setImageBitmap(imgbmp);
            }
            nichengtext.setText(user.getName());
            qian.setText(user.getQian());
            birday.setText(user.getBirday());
        }
    }

    /**
     * Fetches the profile by id and head on a worker thread and hands it to handler as message 1.
     */
    private void getuser() {
        new Thread(){
            @Override
            public void run() {
                getuser=UserService.getuserinfo(user.getId(),user.getHead());
                if(user!=null){
                Message message=new Message();
                 message.what=1;
                 message.obj=getuser;
                 handler.sendMessage(message);}
            }
        }.start();
    }

    /**
     * Inflates the sex chooser and shows it anchored to the sex view through WTBWindow; the two
     * options are then wired to clickListenerSex.
     */
    public void pricereadio() {
        LinearLayout view= (LinearLayout)inflater.inflate(R.layout.select_sex, null);
        view.setOnClickListener(btnlis);
        WTBWindow.popupWindow(view, sex,  ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        manlayoutid=(LinearLayout)view.findViewById(R.id.manlayoutid);
        womanlayoutid=(LinearLayout)view.findViewById(R.id.womanlayoutid);
        manlayoutid.setOnClickListener(clickListenerSex);
        womanlayoutid.setOnClickListener(clickListenerSex);
    }


    /*
    * 第一部分：
    * 上传大头像
    */
    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Closes the first popup before acting; only the change button opens the second popup with
        // the camera and gallery choices.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.change_usepic:
                    selectMenuWindow = new SelectPicPopupWindow(Person_CenterActivity.this,selectItemsOnClick);
                    selectMenuWindow.showAtLocation((View) Person_CenterActivity.this.findViewById(R.id.system_pic_tab), Gravity.BOTTOM| Gravity.CENTER, 0, 0);
                    break;
                default:
                    break;
            }
        }

    };

    private View.OnClickListener selectItemsOnClick =  new View.OnClickListener(){

        public void onClick(View v) {
            selectMenuWindow.dismiss();
            switch (v.getId()) {
                case R.id.take_usepic:
                    Log.d("ddd", "www==拍照");
                    // The camera writes its full image to a fixed file in external storage, which
                    // request code 2 reads back.
                    Intent tookPictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    tookPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"xiaoma.jpg")));
                    startActivityForResult(tookPictureIntent, 2 );
                    break;
                case R.id.pick_usepic:
                    Log.d("ddd", "www==选择头像");
                    // Gallery pick limited to images; the chosen URI comes back as data under
                    // request code 1.
                    Intent picture=new Intent(Intent.ACTION_PICK, null );
                    picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(picture, 1);
                    break;
                default:
                    break;
            }
        }
    } ;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request codes are 1 for gallery pick, 2 for camera, and 3 for crop. The camera's photo
        // is used only when the camera returns RESULT_OK; the other cases test for data.
        switch(requestCode){
            case 1 :
                Log.d("ddd", "www==直接从相册获取");
                if(data!=null){
                    if(data.getData()!=null){
                        startPhotoZoom(data.getData());
                    }
                }//相机调用
                break;
            case 2 :
                Log.d("ddd", "www==调用相机拍照时");
                // The same path as the EXTRA_OUTPUT file given when the camera was launched.
                File temp = new File(Environment.getExternalStorageDirectory() + "/xiaoma.jpg");
                if(resultCode==RESULT_OK && temp.exists()){
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case 3 :
                if(data!=null){
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 裁剪图片方法实现
     * @param uri
     */
    public void startPhotoZoom(Uri uri){
        // Asks the crop activity for a square 150 by 150 image, returned inline in the result
        // extras because of "return-data"; the result arrives as request code 3.
        Intent intent=new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri,"image/*");
        //黄框黄框（去黑边）（去scale可以让框随意大小）
        intent.putExtra("crop", "true");
        //黄框比例（1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY",1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data",true);
        startActivityForResult(intent, 3);
    }
    /**
     * 保存裁剪之后的图片数据
     * @param picdata
     */
    private void setPicToView(Intent picdata){
        // The cropped bitmap comes back under the "data" extra; it is shown at once and kept on
        // updateuser, and nothing happens when there are no extras.
        Bundle extras=picdata.getExtras();
        if(extras!=null){
            changeBitmap=extras.getParcelable("data");
            updateuser.setBitmapImage(changeBitmap);
            imageurl.setImageBitmap(changeBitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /*注册时间点击事件 */
    class timeOnClickListener implements View.OnClickListener {
        Date curDate;
        TextView target;
        DateTimePicKDialog dateTimePicKDialog;
        /**
         * The dialog is built once, so its starting date is the time this listener was created.
         */
        timeOnClickListener(TextView target, Date date) {
            this.target = target;
            curDate = date;
            dateTimePicKDialog = new DateTimePicKDialog(Person_CenterActivity.this, curDate);
        }

        @Override
        public void onClick(View source) {
            // Right after showing the dialog, the current text of birday is copied into
            // updateuser.
            dateTimePicKDialog.dateTimePicKDialog(target,0);
            updateuser.setBirday("" + birday.getText());
        }
    }

}
