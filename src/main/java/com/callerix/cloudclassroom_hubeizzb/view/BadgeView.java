/*
 * Styles itself entirely in the constructors, so views made from XML and from code get the same
 * look. Only the background gives way to one set in layout attributes.
 */
package com.callerix.cloudclassroom_hubeizzb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

// 未读数量角标：红色圆底白字
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// The 10dp radius fully rounds the ends of a short badge; for example, at density 2 that
		// is a 20 px radius against a 36 px minimum width.
		if (getBackground() == null) {
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.RED);
			background.setCornerRadius(10 * density);
			setBackgroundDrawable(background);
		}
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
	}
}
