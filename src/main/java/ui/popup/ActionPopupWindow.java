/*
 * Shows a full-width popup menu of three buttons that all report to one click listener, and closes
 * it when a touch is released above the menu panel. The constructor inflates the layout and wires
 * the buttons, then configures size, focus, animation and a transparent background on the window.
 */
package ui.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.R;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class ActionPopupWindow extends PopupWindow {
    private View contentView;

    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param listener 监听器
     */
    public ActionPopupWindow(Activity context, View.OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.popup_menu, null);

        firstButton = (Button) contentView
                .findViewById(R.id.first);
        secondButton = (Button) contentView
                .findViewById(R.id.second);
        thirdButton = (Button) contentView
                .findViewById(R.id.third);

        // All three buttons share the listener, so it must tell them apart by the clicked view.
        thirdButton.setOnClickListener(listener);
        secondButton.setOnClickListener(listener);
        firstButton.setOnClickListener(listener);

        // 设置弹出窗体的View
        setContentView(contentView);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        setFocusable(true);
        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.Dialog);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
        // contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top edge of pop_layout is read on each touch event, so it follows the
                // current laid-out position.
                int top = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a release above that edge dismisses; for example, with top at 500,
                    // lifting at y 200 closes the popup and lifting at y 650 keeps it open.
                    if (y < top) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view, whether or not it
                // dismisses.
                return true;
            }
        });
    }
}
