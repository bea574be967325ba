/*
 * Builds a custom dialog from an inflated layout whose title, message and two buttons are
 * configured through a chained builder. The setters only store text and listeners on the builder,
 * so they must all run before create(); create() then inflates the layout, sizes it to four fifths
 * of the screen width, hides parts with no text, wires button clicks to the stored listeners and
 * installs the layout as the dialog content. Each call to create() inflates a fresh layout and
 * returns a new dialog.
 */
package app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.R;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 自定义提示对话框
 */
public class MessageDialog extends Dialog {
	

	public MessageDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 提示框构造器
	 */
	public static class MessageDialogBuilder {
		private View contentView;
		private String title;
		private String message;
		private Context context;
		private String positiveText;
		private String negativeText;
		private EditText inputField;
		/**
		 * When true, create() hides the message view and shows the input field instead.
		 */
		private boolean inputMode=false;

		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		/**
		 * 构造函数
		 * @param context 上下文
		 */
		public MessageDialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * 创建Dialog并返回
		 * @return 返回创建的Dialog
		 */
		public MessageDialog create() {
			// The inflater comes from the context given to the builder, which also supplies the
			// strings and display metrics.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final MessageDialog dialog = new MessageDialog(context, R.style.Custom_Dialog);
			View layout = inflater.inflate(R.layout.widget_new_dialog_w, null);
			// Four fifths of the screen width in pixels; a display 1080 pixels wide gives 864.
			int dialogw=context.getResources().getDisplayMetrics().widthPixels*4/5;
			// Keeps a reference to the newly inflated input field on the builder; each create()
			// replaces it.
			inputField=(EditText)layout.findViewById(R.id.new_input);
			dialog.addContentView(layout, new ViewGroup.LayoutParams( dialogw,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			if (TextUtils.isEmpty(title)) {
				((TextView) layout.findViewById(R.id.title)).setVisibility(View.GONE);
			}
			else{
				((TextView) layout.findViewById(R.id.title)).setText(title);
			}
			((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true); 
			// set the positive button
			if (positiveText!=null) {
				((Button) layout.findViewById(R.id.dialog_positive_button))
						.setText(positiveText);

				// A click only forwards the dialog and BUTTON_POSITIVE to the listener; the dialog
				// stays open unless the listener dismisses it. With text but no listener, the
				// button is shown but has no click handler.
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.dialog_positive_button))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no positive button text is provided
				// hide the positive button
				layout.findViewById(R.id.dialog_positive_button).setVisibility(
						View.GONE);
			}
			// set the negative button
			if (negativeText!=null) {
				((Button) layout.findViewById(R.id.dialog_negative_button))
						.setText(negativeText);
				// The same rule as for the positive button applies, passing BUTTON_NEGATIVE.
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.dialog_negative_button))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no negative button text is provided,
				// hide the negative button
				layout.findViewById(R.id.dialog_negative_button).setVisibility(
						View.GONE);
			}
			((RelativeLayout)layout.findViewById(R.id.bg_linear)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			// set the content message
			if(inputMode){
				((TextView) layout.findViewById(android.support.design.R.id.message)).setVisibility(View.GONE);
				((EditText) layout.findViewById(R.id.new_input)).setVisibility(View.VISIBLE);
			}else{
				((TextView) layout.findViewById(android.support.design.R.id.message)).setVisibility(View.VISIBLE);
				((EditText) layout.findViewById(R.id.new_input)).setVisibility(View.GONE);
			// Inside the non-input branch, message text takes priority; contentView goes into the
			// message area only when message is null.
			if (message != null) {
				((TextView) layout.findViewById(android.support.design.R.id.message)).setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(android.support.design.R.id.message)).removeAllViews();
				((LinearLayout) layout.findViewById(android.support.design.R.id.message))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			}
			// Installs the layout with the same width and wrapped height used above.
			dialog.setContentView(layout, new ViewGroup.LayoutParams( dialogw,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		/**
		 * 设置负面按钮
		 *
		 * @param negativeButtonText 按钮文字
		 * @param listener           监听器
		 * @return 返回构造器
		 */
		public MessageDialogBuilder setNegativeButton(int negativeButtonText,
													  DialogInterface.OnClickListener listener) {
			// getText returns a CharSequence that is cast to String, so the resource must resolve
			// to plain String text.
			this.negativeText = (String) context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * 设置积极按钮
		 *
		 * @param positiveButtonText 按钮文字
		 * @param listener           监听器
		 * @return 返回构造器
		 */
		public MessageDialogBuilder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			// The same cast rule applies; a later call overwrites the text and listener from an
			// earlier one, whichever overload was used.
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		/**
		 * 设置积极按钮
		 *
		 * @param text     按钮文字
		 * @param listener 监听器
		 * @return 返回构造器
		 */
		public MessageDialogBuilder setPositiveButton(String text,
													  DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * 设置消息内容
		 * @param message 消息
		 * @return 返回构造器
		 */
		public MessageDialogBuilder setMessage(int message) {
			// The resource text is cast to String, as in the button setters.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * 设置消息内容
		 * @param message 消息
		 * @return 返回构造器
		 */
		public MessageDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置弹出层标题
		 * @param title 标题
		 * @return 返回构造器
		 */
		public MessageDialogBuilder setTitle(int title) {
			// An empty or null title ends up hidden by create().
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * 设置弹出层标题
		 * @param title 标题
		 * @return 返回构造器
		 */
		public MessageDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}
	}
}
