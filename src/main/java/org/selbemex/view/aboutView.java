/*
 * Shows three full-screen images in a ViewFlipper and flips between them on horizontal swipes over
 * this view. init inflates the layout into the view, sizes the flipper to the screen and adds one
 * FIT_XY ImageView per drawable. onTouchEvent compares the X positions of the down and up events
 * to choose the direction and the animation pair.
 */
package org.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.selbemex.boosjapp.R;
import org.selbemex.net.imageLoader;
import org.selbemex.values.dimens;

public class aboutView extends FrameLayout{
	private Context _context;
	private ViewFlipper viewFlipper;	
	private float startX, endX;
	public aboutView(Context context){
		super(context);
		init(context);
	}
	
	public aboutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this._context = context;
		LayoutInflater.from(context).inflate(R.layout.aboutview_l, this);	

		viewFlipper = (ViewFlipper) findViewById(R.id.aboutList);
		viewFlipper.getLayoutParams().width=dimens.curWidth;
		viewFlipper.getLayoutParams().height=dimens.curHeight;
		  // Array order is page order, and each drawable is decoded at screen size before it is
		  // added.
		  final int[] imgs = new int[] {
	                R.drawable.about1,
	               R.drawable.about2,
	               R.drawable.about3
	       };
		  for (int i = 0; i < imgs.length; i++) {
			  ImageView iv = new ImageView(context);
			  Bitmap imageBitmap = imageLoader.returnBitMapLib(context, imgs[i], dimens.curWidth, dimens.curHeight);
			  iv.setImageBitmap(imageBitmap);
		       iv.setScaleType(ImageView.ScaleType.FIT_XY);
		       viewFlipper.addView(iv, new ViewGroup.LayoutParams(
		             ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		 }
	    
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Returning true on ACTION_DOWN is what makes the up event arrive here; move and other
	    // actions return false.
	    boolean value = false;
	    if (event.getAction() == MotionEvent.ACTION_DOWN){
	            startX = event.getX();
	            value = true;
	        }else if (event.getAction() == MotionEvent.ACTION_UP) {
	            endX = event.getX();
	            // The finger must travel more than 100 pixels. Down at 300 and up at 150 gives 150
	            // to the left, so the next page is shown; a travel of exactly 100 either way does
	            // nothing.
	            if (endX - startX > 100) {
	                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(_context,R.anim.push_right_in));  
	                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(_context,R.anim.push_right_out));
	                viewFlipper.showPrevious();
	            } else if (startX - endX > 100) {
	            	
	                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(_context,R.anim.push_left_in));  
	                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(_context,R.anim.push_left_out));
	                viewFlipper.showNext();
	            }
	            value = true;
	        }
	        return value;
	    }
	
}
