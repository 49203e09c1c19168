package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.CommonStatic;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.bean.Userinfo;
import org.selbemex.net.wildLogin;

/**
 * 登录：账号密码登录，或交给第三方平台登录；成功后保存账号密码，发出 getuser 广播并关闭
 */
public class LoginActivity extends Activity {
	private Context context;
	private LinearLayout backBtn;
	private EditText username_login, pwd_login;
	private Button btnlogin;
	private TextView btnreg;
	private ImageView qqBtn, sinaBtn, weixinBtn, qzoneBtn;
	private String username, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		wildLogin.setContext(context);
		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		username_login = (EditText) findViewById(R.id.username_login);
		pwd_login = (EditText) findViewById(R.id.pwd_login);
		btnlogin = (Button) findViewById(R.id.btnlogin);
		btnreg = (TextView) findViewById(R.id.btnreg);
		qqBtn = (ImageView) findViewById(R.id.qqBtn);
		sinaBtn = (ImageView) findViewById(R.id.sinaBtn);
		weixinBtn = (ImageView) findViewById(R.id.weixinBtn);
		qzoneBtn = (ImageView) findViewById(R.id.qzoneBtn);
		backBtn.setOnClickListener(btnlis);
		btnlogin.setOnClickListener(btnlis);
		btnreg.setOnClickListener(btnlis);
		qqBtn.setOnClickListener(btnlis);
		sinaBtn.setOnClickListener(btnlis);
		weixinBtn.setOnClickListener(btnlis);
		qzoneBtn.setOnClickListener(btnlis);
	}

	private View.OnClickListener btnlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.btnreg:
				startActivity(new Intent(context, RegisterActivity.class));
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
			case R.id.qzoneBtn:
				wildLogin.loginNoKey(SHARE_MEDIA.QZONE);
				break;
			case R.id.btnlogin:
				username = username_login.getText().toString().trim();
				pwd = pwd_login.getText().toString().trim();
				if (Stringcommon.isblank(username)) {
					Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
				} else if (Stringcommon.isblank(pwd)) {
					Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					requestSubmit();
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Userinfo user = (Userinfo) msg.obj;
			if (user == null) {
				Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_SHORT).show();
				return;
			}
			((Commdata) getApplication()).setUser(user);
			SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
			editor.putString("username", msg.getData().getString("username"));
			editor.putString("userpwd", msg.getData().getString("userpwd"));
			editor.putString("pUInfo", "");
			editor.commit();
			Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
			sendBroadcast(new Intent(CommonStatic.GETUSER));
			finish();
		}
	};

	private void requestSubmit() {
		final String username = this.username, pwd = this.pwd;
		new Thread() {
			public void run() {
				Message message = handler.obtainMessage(0, UserService.login(username, pwd));
				message.getData().putString("username", username);
				message.getData().putString("userpwd", pwd);
				handler.sendMessage(message);
			}
		}.start();
	}
}
