/*
 * Registration screen. It checks an email-style account name and a password typed twice, registers
 * the account on a background thread, and on success opens the mail site of the account's domain
 * in a browser. Tapping an icon starts third-party sign-in through wildLogin instead; onCreate
 * gives wildLogin its context after registering the social handlers, then init wires every
 * clickable view to the single listener btnlis. Results come back to the main thread through
 * handler as what 0, with the MessageInfo as the message object and the account name in its data
 * bundle.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.bean.MessageInfo;
import org.selbemex.bean.Userinfo;
import org.selbemex.config.socialKey;
import org.selbemex.net.wildLogin;

public class RegisterActivity extends Activity{
	private Context context;
	private ImageView qqBtn,sinaBtn,weixinBtn,qzoneBtn;
	private LinearLayout re_reg;
	private EditText username_reg,pwd_reg,rpwd_reg;
	private CheckBox cservice;
	private TextView sercon;
	private Button reg_btn;
	private String username="";
	private String pwd,rpwd;
	private Userinfo user;
	private Toast toast;
	private MessageInfo messageinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		context=this;
		// Each SSO handler is built from keys in socialKey and added to the social SDK when the
		// screen is created. The QQ and QZone handlers use the same id and secret.
		UMQQSsoHandler qqSsoHandler=new UMQQSsoHandler(this, socialKey.TXAppid, socialKey.TXAppSecret);
		qqSsoHandler.addToSocialSDK();
		UMWXHandler wxHandler=new UMWXHandler(this, socialKey.WXAppid, socialKey.WXAppSecret);
		wxHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler=new QZoneSsoHandler(this, socialKey.TXAppid, socialKey.TXAppSecret);
		qZoneSsoHandler.addToSocialSDK();
		wildLogin.setContext(context);
		init();
	}
	/**
	 * Looks up every view and gives all seven clickable ones the same listener btnlis, which tells
	 * them apart by view id.
	 */
	private void init(){
		qqBtn=(ImageView) this.findViewById(R.id.qqBtn);
		sinaBtn=(ImageView) this.findViewById(R.id.sinaBtn);
		weixinBtn=(ImageView) this.findViewById(R.id.weixinBtn);
		qzoneBtn=(ImageView) this.findViewById(R.id.qzoneBtn);
		username_reg=(EditText) this.findViewById(R.id.username_reg);
		pwd_reg=(EditText) this.findViewById(R.id.pwd_reg);
		re_reg=(LinearLayout) this.findViewById(R.id.re_reg);
		rpwd_reg=(EditText) this.findViewById(R.id.rpwd_reg);
		reg_btn=(Button) this.findViewById(R.id.reg_btn);
		cservice=(CheckBox) this.findViewById(R.id.cservice);
		sercon=(TextView) this.findViewById(R.id.sercon);
		reg_btn.setOnClickListener(btnlis);
		sercon.setOnClickListener(btnlis);
		re_reg.setOnClickListener(btnlis);
		qqBtn.setOnClickListener(btnlis);
		sinaBtn.setOnClickListener(btnlis);
		weixinBtn.setOnClickListener(btnlis);
		qzoneBtn.setOnClickListener(btnlis);
	}
	private View.OnClickListener btnlis=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern pattern = Pattern.compile(regex);
			// The four icon cases each start keyless sign-in for their own SHARE_MEDIA value.
			// sercon opens the service terms screen, and re_reg closes this one.
			switch (v.getId()) {
			case R.id.qzoneBtn:
				wildLogin.loginNoKey(SHARE_MEDIA.QZONE);
				break;
			case R.id.qqBtn:
				wildLogin.loginNoKey(SHARE_MEDIA.QQ);
			    break;
			case R.id.sinaBtn:
				wildLogin.loginNoKey(SHARE_MEDIA.SINA);
			    break;
			case R.id.weixinBtn:
				wildLogin.loginNoKey(SHARE_MEDIA.WEIXIN);
			    break;
			case R.id.sercon:
				Intent intent=new Intent();
				intent.setClass(context, ServicexuzhiActivity.class);
				startActivity(intent);
				break;
			case R.id.re_reg:
				RegisterActivity.this.finish();
			break;
			case R.id.reg_btn:
				// The trimmed value goes with the request; the result handler splits the one sent
				// to build the mailbox address.
				username=username_reg.getText().toString().trim();
				Matcher matcher = pattern.matcher(""+username);
				pwd=pwd_reg.getText().toString().trim();
				// The checks run in this order, and only the first failure shows a toast at the
				// top of the screen. requestSubmit runs only when every check passes.
				if(Stringcommon.isblank(username)){
					toast=Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();	
				}else if(!matcher.matches()){
					toast=Toast.makeText(context, "邮箱格式不正确", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}else if(Stringcommon.isblank(pwd)){
					toast=Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}else if(pwd.length()<6){
					toast=Toast.makeText(context, "密码至少输入六位", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}else if(!rpwd_reg.getText().toString().trim().equals(pwd.trim())){
					toast=Toast.makeText(context, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}else if(!cservice.isChecked()){
					toast=Toast.makeText(context, "您必须同意服务协议方可注册", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}else{
					requestSubmit(username,pwd);
				}
				break;

			default:
				break;
			}
		}
	};
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				MessageInfo messageinfo=(MessageInfo)msg.obj;
				if(messageinfo.getCode().equals("1000")){
					String[] strs = msg.getData().getString("username").split("@");
					String url = "http://mail." + strs[1];
					Uri uri = Uri.parse(url);
					toast=Toast.makeText(context, "请登录注册邮箱激活账号", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					
				}else{
					toast=Toast.makeText(context, messageinfo.getMsg(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * The registration call runs on a new thread. The parameters are final so the anonymous thread
	 * can read them.
	 */
	private void requestSubmit(final String username,final String pwd){
		new Thread(){
			public void run() {
				// The result and the account it was sent for go with the message; the handler reads
				// them from msg. On null nothing is posted and no toast appears.
				MessageInfo messageinfo=UserService.register(username,pwd);			
				if(messageinfo!=null){
					Message message=new Message();
					message.what=0;
					message.obj=messageinfo;		
					message.getData().putString("username",username);
					handler.sendMessage(message);
				}
				};
		}.start();	
	}
}
