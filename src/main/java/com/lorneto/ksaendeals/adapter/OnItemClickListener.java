/*
 * Callback that OffersAdapter rows use to report a click with the view, its adapter position and a
 * long-click flag, which they always pass as false.
 */
package com.lorneto.ksaendeals.adapter;

import android.view.View;

public interface OnItemClickListener {
	public void onItemClick(View view, int position, boolean isLongClick);
}
