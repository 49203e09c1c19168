/*
 * Compound view that inflates its layout into itself and shows a name label; setInfo sets the
 * label text and records the index passed with it.
 */
package org.selbemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.selbemex.boosjapp.R;

public class livebtn extends LinearLayout{
	private TextView live_name;
	private int liveIndex=0;
	public livebtn(Context context){
		super(context);
		init(context);
	}
	
	public livebtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.livebtn_l, this);
		live_name = (TextView) findViewById(R.id.live_name);

	}
	public void setInfo(String _name,int _index){
		live_name.setText(_name);
		liveIndex=_index;
	}
}
