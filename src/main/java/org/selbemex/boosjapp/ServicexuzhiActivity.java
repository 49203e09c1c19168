package org.selbemex.boosjapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 服务须知：标题与条款正文都在布局里（字符串资源）
 */
public class ServicexuzhiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
