/*
 * Binds Videoinfo items to rows of R.layout.fabuhui_adapter: thumbnail, title, author, size, click
 * count, time and an action button. The button's text and background come from the item's token
 * and upstate. The button and the whole row both report taps through ListItemClickHelp, each with
 * its own view id, so the callback can tell them apart. remove drops an item from the shared list,
 * and the caller must then refresh the list view. The holder is a field that each getView
 * overwrites, so it only reflects the row bound last.
 */
package org.selbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selbemex.Common.ImageLoader;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.boosjapp.R;
import org.selbemex.values.dimens;

public class FabuhuiListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Videoinfo> mytripdata;
	private ImageLoader imgload;
	private ListItemClickHelp callback;
	private Bitmap imageBitmap;
	ViewHolder hodler = null;
	private Userinfo user;
	private Boolean isbianji=true;
	private Boolean isdelte=false;
	private String type;
	private String vids="";
	private Map<Integer,Boolean> isCheckMap=new HashMap<Integer,Boolean>();

	public FabuhuiListAdapter(Context contex, List<Videoinfo> dat,Userinfo use,ListItemClickHelp cl) {
		
		user=use;	
				
		context = contex;
		mytripdata = dat;
		imgload=new ImageLoader(contex);
		inflater = LayoutInflater.from(context);
		callback=cl;		

	}
	
	/**
	 * Removes by index from the list given to the constructor, so the caller's list changes too;
	 * no notifyDataSetChanged follows.
	 */
	public void remove(int postion){
		mytripdata.remove(postion);
		
	}
	
	@Override
	public int getCount() {
		
		return (mytripdata != null) ? mytripdata.size() : 0;
	}

	@Override
	public Object getItem(int postion) {
		
		return mytripdata.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		
		return postion;
	}

	@Override
	public View getView(final int postion, View convertView, final ViewGroup parent) {
		

		if (convertView == null) {

			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.fabuhui_adapter,null);
			hodler.videoimage = (ImageView) convertView.findViewById(R.id.videoimage);
			hodler.videoname = (TextView) convertView.findViewById(R.id.videoname);	
			hodler.vtime=(TextView) convertView.findViewById(R.id.vtime);
			hodler.baoming=(Button)convertView.findViewById(R.id.baoming);
			hodler.wuduinum=(TextView) convertView.findViewById(R.id.wuduinum);
			hodler.videonum=(TextView) convertView.findViewById(R.id.videonum);
			hodler.fname=(TextView) convertView.findViewById(R.id.fname);
			hodler.itemone=(LinearLayout)convertView.findViewById(R.id.itemone);
			convertView.setTag(hodler);

		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		Videoinfo data = mytripdata.get(postion);
		ViewHolder finalHodler = hodler;
		// Thumbnail is 200 wide by 130 high, each times dimens.appScale and truncated; appScale
		// 1.5 gives 300 by 195.
		double _h=130.0*dimens.appScale;
		double _w=200.0*dimens.appScale;

		Double _dh=new Double(_h);
		Double _dw=new Double(_w);
		
		finalHodler.videoimage.getLayoutParams().height=_dh.intValue();
		finalHodler.videoimage.getLayoutParams().width=_dw.intValue();
		
		imgload.DisplayImage(data.getVideoImgurl(), finalHodler.videoimage,false);
		// Trimmed titles longer than 25 characters show only their first 20; a 30-character title
		// shows 20, a 25-character one shows all 25.
		if(data.getVideoName().trim().length()>25){
			hodler.videoname.setText(data.getVideoName().trim().substring(0,20));
		}else{
			hodler.videoname.setText(data.getVideoName().trim());
		}
		hodler.fname.setText(data.getUser().getName());
		hodler.wuduinum.setText(data.getSize());
		hodler.videonum.setText(data.getClicknum());
		hodler.vtime.setText(data.getVideotime());

		final int p = postion;
		// Position, ids and row are captured per call because the listeners run after getView
		// returns; listeners are set again on each bind, so a reused row reports its current
		// position.
		final int one=hodler.baoming.getId();		
		final int re=hodler.itemone.getId();
		final View view=convertView;
		
		// Only token "1" attaches the baoming click listener. Tokens "2" and "3" change only the
		// text and background, and a reused row drops the listener of an earlier token "1" row.
		hodler.baoming.setOnClickListener(null);
		if("1".equals(data.getToken())){
			// upstate "0" and "1" use the normal shape with different texts; any other value greys
			// the button, but the listener below is still attached.
			if(data.getUpstate().equals("0")){
				hodler.baoming.setText("报名");
				hodler.baoming.setBackgroundResource(R.drawable.rounded_shape);
			}else if(data.getUpstate().equals("1")){
				hodler.baoming.setBackgroundResource(R.drawable.rounded_shape);
				hodler.baoming.setText("添加");
			}else{
				hodler.baoming.setBackgroundResource(R.drawable.rounded_shape_gray);
				hodler.baoming.setText("报名");
			}
			
			hodler.baoming.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
				
					callback.onClick(view, parent, p, one);
				}		
			});
			
		}
		 else if("3".equals(data.getToken())){
			hodler.baoming.setText("已结束");
			hodler.baoming.setBackgroundResource(R.drawable.rounded_shape_gray);
		}else if("2".equals(data.getToken())){
			hodler.baoming.setText("进行中");
			hodler.baoming.setBackgroundResource(R.drawable.rounded_shape);
		}
				
		// A tap on the row reports itemone's id, not the button's, for every token.
		hodler.itemone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				callback.onClick(view, parent, p, re);
			}
		});
		
		return convertView;
	}	
	
	
	public void hidedeiamge(Boolean b){
		isbianji=b;
	}
	public static class ViewHolder {

		public ImageView videoimage;
		public TextView videoname;
		public TextView vtime;
		public Button baoming;
		public TextView wuduinum;
		public TextView videonum;
		public TextView fname;
		public LinearLayout itemone;
	}

}
