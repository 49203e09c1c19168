package org.selbemex.boosjapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 设置页：标题栏之下放 settingFragment
 */
public class settingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingmain);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.content, new settingFragment()).commit();
		}
	}
}
