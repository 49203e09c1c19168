/*
 * Callback the adapters use to report a tap: row view, parent, position and the tapped widget's
 * id.
 */
package org.selbemex.adapter;

import android.view.View;

public interface ListItemClickHelp {
	
	 void onClick(View item,View widget, int position, int id);
}
