/*
 * Binds a list of Videoinfo comments to rows of R.layout.comment: avatar, author name, time, text,
 * like count, source and a like icon. Rows reuse a ViewHolder kept in the view tag. A tap on the
 * like icon goes to ListItemClickHelp with the row view, parent, position and the icon's view id.
 * updatezancount lets the caller flip the stored like flag; the adapter does not refresh itself,
 * so the caller must redraw the list.
 */
package org.selbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.selbemex.Common.ImageLoader;
import org.selbemex.bean.Videoinfo;
import org.selbemex.boosjapp.R;
import org.selbemex.values.dimens;

public class CommentAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<Videoinfo> mytripdata;
	private ImageLoader imgload;
	private ListItemClickHelp callback;
	
	public CommentAdapter(Context contex, List<Videoinfo> dat,ListItemClickHelp cl) {
		
		context=contex;
		mytripdata=dat;
		inflater=LayoutInflater.from(context);
		imgload=new ImageLoader(context);
		callback=cl;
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

	
	/**
	 * Sets the like flag of the item at postion in the shared list; a bad index throws
	 * IndexOutOfBoundsException, and no observers are notified.
	 */
	public void updatezancount(int postion,Boolean b){
		
		mytripdata.get(postion).setIssupport(b);	
		
	}
	
	@Override
	public View getView(final int postion, View convertView, final ViewGroup parent) {
		
		ViewHolder hodler = null;	
	
			if (convertView == null) {
				
				hodler = new ViewHolder();
				convertView = inflater.inflate(R.layout.comment,null);
				hodler.videoimage = (ImageView)convertView.findViewById(R.id.videoimage);
				hodler.videoname = (TextView)convertView.findViewById(R.id.videoname);
				hodler.content = (TextView)convertView.findViewById(R.id.content);
				hodler.videotime = (TextView)convertView.findViewById(R.id.videotime);
				hodler.zancount = (TextView)convertView.findViewById(R.id.zancount);
				hodler.zanid = (ImageView)convertView.findViewById(R.id.zanid);
				hodler.source=(TextView)convertView.findViewById(R.id.source);
				convertView.setTag(hodler);
				
			} else {				
				hodler = (ViewHolder) convertView.getTag();			
			}
			
			Videoinfo data = mytripdata.get(postion);
			ViewHolder finalHodler = hodler;
			// Avatar side is 90 times dimens.appScale, truncated to int; e.g. appScale 1.5 gives
			// 135 px for both height and width.
			double _h=90.0*dimens.appScale;
			double _w=90.0*dimens.appScale;

			Double _dh=new Double(_h);
			Double _dw=new Double(_w);
			finalHodler.videoimage.getLayoutParams().height=_dh.intValue();
			finalHodler.videoimage.getLayoutParams().width=_dw.intValue();
			
			
			// The icon is reset on every bind, so a reused row never keeps the previous item's
			// liked look.
			if(data.getIssupport()){
				finalHodler.zanid.setImageResource(R.drawable.bsdr_zan_after);
			}else{
				finalHodler.zanid.setImageResource(R.drawable.bsdr_zan);
			}
			
			imgload.DisplayImage(data.getUser().getImageUrl(), finalHodler.videoimage,false);
			hodler.zancount.setText(data.getSupport());
			hodler.source.setText(" 来自 "+data.getSource());
			hodler.videoname.setText(data.getUser().getName());
			hodler.videotime.setText(data.getVideotime());
			hodler.content.setText(data.getContent());	
		
		
		final int p = postion;
		// The icon's id lets the callback tell this click apart from other widgets reported
		// through the same interface.
		final int one=hodler.zanid.getId();	
		final View view=convertView;		
		
		hodler.zanid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				callback.onClick(view, parent, p, one);				
			}
		});
		
		return convertView;
	}

	public static class ViewHolder {

		public ImageView videoimage;
		public TextView videoname;
	    public TextView content;
		public TextView videotime;
		public ImageView zanid;
		public TextView zancount;
		public TextView source;
		
	}
}
