/*
 * Holds view references for a list row so an adapter can look them up once and reuse them. The
 * fields are public and are filled and read by the adapters that use this holder.
 */
package app.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ItemHolder {

	public TextView nameText;
	public TextView lengthText;
	public TextView timeText;
	public TextView countText;
	public ImageView iconImage;
	public TextView descText;
	public RelativeLayout containerLayout;
	public TextView indexText;
	public ImageView coverImage;
	public TextView titleText;
	public ProgressBar progressBar;
	public CheckBox selectBox;
	public TextView sizeText;
	public TextView statusText;
	/** the lecturer introduction line (tv_lecturer_introduction in the old holder) */
	public TextView scoreText;

}
