/*
 * Shows a bottom-anchored two-button dialog and reports the tapped button to a ChoiceListener as 0
 * for yes or 1 for no, dismissing the dialog in both cases.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.R;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog {
    public static Dialog showConfirmDialog(Context ctx, ChoiceListener listener, DialogInterface.OnCancelListener cancelListener, int tag) {
        final Dialog d = new Dialog(ctx, R.style.ConfirmDialogTheme);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_confirm, null);
        // A minimum width far beyond any screen makes the layout stretch as wide as the window
        // allows.
        layout.setMinimumWidth(10000);
        TextView yesBtn = (TextView) layout.findViewById(R.id.confirm_yes);
        TextView noBtn = (TextView) layout.findViewById(R.id.confirm_no);
        TextView titleView = (TextView) layout.findViewById(R.id.title);

        // Tag 4 replaces the layout's title with a course-deletion question; other tags keep the
        // layout's own title text.
        if (tag == 4) {
            titleView.setText("是否删除该课程！");
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChoice(0);
                d.dismiss();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChoice(1);
                d.dismiss();
            }
        });

        WindowManager.LayoutParams p = d.getWindow().getAttributes();
        p.x = 0;
        p.y = -1000;
        p.gravity = Gravity.BOTTOM;
        d.onWindowAttributesChanged(p);
        // Outside touches do nothing. Cancelling, such as with the back key, still reaches
        // cancelListener when one is given and calls no ChoiceListener method.
        d.setCanceledOnTouchOutside(false);
        if (cancelListener != null) {
            d.setOnCancelListener(cancelListener);
        }
        d.setContentView(layout);
        d.show();
        // Returned already shown so the caller can dismiss it later.
        return d;
    }

    public interface ChoiceListener {
        void onChoice(int flag);
    }
}
