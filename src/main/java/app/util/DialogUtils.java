/*
 * Shows alert dialogs and custom toasts. The alert methods all funnel into showAlertDialog, which
 * resolves a string resource and shows an OK-only dialog; the toast methods each inflate the
 * toast_message layout, fill its message view, and differ only in text source, position and
 * duration.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.design.R;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DialogUtils {
    
    /**
     * 显示提示对话框，用户点击确定后执行操作
     */
    public static void showAlertDialog(Context context, int alertMsg, DialogInterface.OnClickListener buttonOnClick){
        // A null context returns quietly, so the listener never runs.
        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources res = context.getResources();
        String msg = res.getString(alertMsg);
        // An empty resolved message shows nothing at all, and the click listener is never called.
        if (!"".equals(msg)) {
            // A null listener still leaves a working OK button that just closes the dialog.
            builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.alert_title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.alert_ok, buttonOnClick)
                    .create().show();
        }
    }

    /**
     * 显示提示消息
     * @param activity Context实例
     * @param resId 消息内容
     * @param duration 显示时长   0: Toast.LENGTH_SHORT   其他:Toast.LENGTH_LONG
     */
    public static void showResToast(Context activity, int resId, int duration){
        // Duration 0 maps to LENGTH_SHORT and any other value, including 1 or negatives, to
        // LENGTH_LONG.
        int len = (duration == 0) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        // A null parent is fine here because the view is handed to Toast.setView rather than
        // placed in a layout.
        View toast = LayoutInflater.from(activity).inflate(R.layout.toast_message, null);
        TextView toastText = (TextView) toast.findViewById(R.id.message);
        toastText.setText(activity.getResources().getString(resId));
        Toast tooast = new Toast(activity);
        tooast.setGravity(Gravity.CENTER, 0, 0);
        tooast.setDuration(len);
        tooast.setView(toast);
        tooast.show();
    }

    public static void showTextToast(Context activity, String msg, int duration){
        int len = (duration == 0) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        View toast = LayoutInflater.from(activity).inflate(R.layout.toast_message, null);
        TextView toastText = (TextView) toast.findViewById(R.id.message);
        toastText.setText(msg);
        Toast tooast = new Toast(activity);
        tooast.setGravity(Gravity.CENTER, 0, 0);
        tooast.setDuration(len);
        tooast.setView(toast);
        tooast.show();
    }

    /**
     * Short-duration toast at the bottom; the 50 in setGravity is a pixel offset, so its visual
     * height varies with screen density.
     */
    public static void showBottomToast(Context activity, String msg){
        View toast = LayoutInflater.from(activity).inflate(R.layout.toast_message, null);
        TextView toastText = (TextView) toast.findViewById(R.id.message);
        toastText.setText(msg);
        Toast tooast = new Toast(activity);
        tooast.setGravity(Gravity.BOTTOM, 0, 50);//50 表示距离底部的高度
        tooast.setDuration(Toast.LENGTH_SHORT);
        tooast.setView(toast);
        tooast.show();
    }
    
    /**
     * Takes its text from a string resource but places the toast exactly like showBottomToast, at
     * the bottom with a 50-pixel offset.
     */
    public static void showCenterToast(Context activity, int resId){
        View toast = LayoutInflater.from(activity).inflate(R.layout.toast_message, null);
        TextView toastText = (TextView) toast.findViewById(R.id.message);
        toastText.setText(activity.getResources().getString(resId));
        Toast tooast = new Toast(activity);
        tooast.setGravity(Gravity.BOTTOM, 0, 50);//50 表示距离底部的高度
        tooast.setDuration(Toast.LENGTH_SHORT);
        tooast.setView(toast);
        tooast.show();
    }
    
    public static void showAlertAndFocus(Context context, int msg, final EditText input){
        // The listener reads input when OK is pressed, which is why the parameter is final; focus
        // goes back to that field after the alert.
        showAlertDialog(context, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                input.requestFocus();
            }
        });
    }
    
    public static void showSimpleAlert(Context context, int msg){
        showAlertDialog(context, msg, null);
    }
}
