/*
 * Binds search-result Videoinfo items to grid cells of R.layout.select_adapter, each showing a
 * thumbnail and a name. Cells reuse a ViewHolder kept in the view tag. The image size is set on
 * every bind from the screen scale and width, so reused cells never keep an older size.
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

public class GridBySearchAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imgload;
	private List<Videoinfo> mytripdata;
	private ListItemClickHelp callback;
	
	public GridBySearchAdapter(Context contex, List<Videoinfo> dat) {
		
		context=contex;
		mytripdata=dat;
		inflater=LayoutInflater.from(context);
		imgload=new ImageLoader(contex);
		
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
	public View getView(int postion, View convertView, final ViewGroup parent) {
		
		ViewHolder hodler = null;	
		
			if (convertView == null) {
				
				hodler = new ViewHolder();
				convertView = inflater.inflate(R.layout.select_adapter,null);
				hodler.videoimage = (ImageView)convertView.findViewById(R.id.image_se);
				hodler.videoname = (TextView)convertView.findViewById(R.id.vname_se);				
				convertView.setTag(hodler);				
			} else {				
				hodler = (ViewHolder) convertView.getTag();			
			}
			
			Videoinfo data = mytripdata.get(postion);
			imgload.DisplayImage(data.getVideoImgurl(), hodler.videoimage,false);
			hodler.videoname.setText(data.getVideoName());
			// Height is 200 times dimens.appScale and width is half of dimens.curWidth minus 10,
			// both truncated to int; e.g. curWidth 1080 and appScale 1.5 give 530 wide by 300
			// high.
			double _h=200.0*dimens.appScale;
			double _w=(dimens.curWidth/2)-10;

			Double _dh=new Double(_h);
			Double _dw=new Double(_w);
			hodler.videoimage.getLayoutParams().height=_dh.intValue();
			hodler.videoimage.getLayoutParams().width=_dw.intValue();
									
		return convertView;
	}

	public static class ViewHolder {

		public ImageView videoimage;
		public TextView videoname;
		
	}
}
