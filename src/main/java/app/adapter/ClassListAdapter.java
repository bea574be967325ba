/*
 * Backs a list of classes in which each row shows a class's name, training type, date range and a
 * collapsible introduction, plus one action button. The button's look and behaviour depend on the
 * row's sign-up status, its exam status and the adapter's mode. Rows come either from updateData,
 * which also sets the mode and context, or from loadClasses, which downloads the class list into a
 * cache file and re-parses it. A successful sign-up tap calls loadClasses to refresh the rows. In
 * mode 3, isEnabled and areAllItemsEnabled make the rows themselves non-selectable.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.BlendBean;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Class;
import com.callerix.cloudclassroom_hubeizzb.ui.LocalCelaWebActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpStatus;

import app.util.CourseDataParser;
import app.util.JsonUtils;
import app.util.ServerClient;
import app.util.SignatureUtil;

import java.io.File;
import java.util.ArrayList;

public class ClassListAdapter extends BaseAdapter {

	private ArrayList<User_Class> classes;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Turns the cached class.json file into User_Class rows; every call here passes 2 as the
	 * second argument.
	 */
	private CourseDataParser classCache;
	private SharedPreferences preferences;
	private String userId;
	/**
	 * Chooses the button logic in getView: 1, 2 and 3 each have a branch. It stays 0, which
	 * matches no branch, until updateData sets it.
	 */
	private int mode;
	/**
	 * Collapsed height of the introduction, counted in text lines.
	 */
	int maxLines = 2;

	private ServerClient requestManager;

	public ClassListAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		requestManager = ServerClient.getInstance(context);
		classCache = new CourseDataParser(context);
		preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Falls back to "no" when no id is stored, and that value is then sent as-is in requests.
		userId = preferences.getString("user_id", "no");
	}

	/**
	 * Runs on a new thread because sendSync blocks. The time fetch must finish first, because the
	 * signature is built from the server time. If that fetch fails, the class request is sent
	 * without a signature. onFailure is empty, so a failed download leaves the current rows
	 * unchanged.
	 */
	public void loadClasses() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 请求的参数
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id",userId);
				final String path = MyApplication.getCachePath() + "/class.json";
				try {
					ResponseStream timeResponse = ServerClient.getInstance(MyApplication.getInstance()).getHttpUtils().sendSync(HttpRequest.HttpMethod.POST, "http://www.school.example/tm/device/system_time.do");
					// A non-200 reply leaves body null, so no signature is added.
					String body = timeResponse.getStatusCode() == HttpStatus.SC_OK ? timeResponse.readString() : null;
					if (body != null && JsonUtils.isValidJson(body)) {
						BlendBean timeBean = new Gson().fromJson(body, BlendBean.class);
						// The signature has the form "<system_time>.<digest>", where the digest is
						// taken over sign key + sign secret + system_time.
						params.addBodyParameter("signature", timeBean.system_time + "." + SignatureUtil.digest(MyApplication.getSignKey() + MyApplication.getSignSecret() + timeBean.system_time));
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Writes the response to class.json in the cache directory, replacing the previous
				// copy, so the offline path below can re-read the last list.
				requestManager.getHttpUtils().download(HttpRequest.HttpMethod.POST, "http://www.school.example/tm/device/clazz.do", path, params, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Rows are parsed from the saved file, not from the response object.
						classes = classCache.parseUserClasses(path, 2);
						notifyDataSetChanged();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
					}
				});

			}
		}).start();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Kept in line with isEnabled, so the list does not assume that every row is clickable in
		// mode 3.
		if (mode == 3) {
			return false;
		} else {
			return super.areAllItemsEnabled();
		}
	}

	/**
	 * The given context replaces the constructor's context; later toasts and activity starts use
	 * it.
	 */
	public void updateData(Activity context, ArrayList<User_Class> list, int mode) {
		this.classes = list;
		this.context = context;
		this.mode = mode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are never called before data
		// arrives.
		return classes != null ? classes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every visual property set below must be set again on each bind, or
		// a row keeps state from another class.
		ClassViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_item, null);
			holder = new ClassViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_class_name);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_class_type);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_class_time);
			holder.actionButton = (Button) convertView.findViewById(R.id.btn_action);
			holder.introView = (TextView) convertView.findViewById(R.id.class_desc);
			holder.expandView = convertView.findViewById(R.id.class_expand);
			convertView.setTag(holder);
		} else {
			holder = (ClassViewHolder) convertView.getTag();
		}
		// Alternates the background by parity: positions 0, 2, 4… use text_greyDark and odd
		// positions use bg_grey.
		if ((position & 1) == 0) {
			convertView.setBackgroundResource(R.color.text_greyDark);
		} else {
			convertView.setBackgroundResource(R.color.bg_grey);
		}
		final User_Class userClass = classes.get(position);
		holder.nameView.setText(userClass.getClass_name());
		holder.typeView.setText(userClass.getTraining_type());
		holder.timeView.setText(userClass.getStart() + "至" + userClass.getEnd());
		holder.introView.setText(userClass.getIntroduction());

		final int signVerify = userClass.getSingn_verify();
		final int classExam = userClass.getClass_exam();
		// Collapses the intro on every bind, for example a 40 px line height with maxLines 2 gives
		// 80 px.
		holder.introView.setHeight(holder.introView.getLineHeight() * maxLines);
		if (!holder.introView.getText().equals("")) {
			holder.introView.setVisibility(View.VISIBLE);
		} else {
			holder.introView.setVisibility(View.GONE);
		}
		final ClassViewHolder rowHolder = holder;
		// Posted so that getLineCount is read after the TextView has been laid out; before layout
		// it returns 0. The arrow shows only when the text needs more than maxLines lines.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (rowHolder.introView.getLineCount() > maxLines)
					rowHolder.expandView.setVisibility(View.VISIBLE);
				else
					rowHolder.expandView.setVisibility(View.GONE);
			}
		});

		final ClassViewHolder finalHolder = rowHolder;
		// Resets the arrow to the collapsed state, because a recycled row may still show the
		// expanded arrow.
		finalHolder.expandView.setBackgroundResource(R.drawable.list_down);
		convertView.findViewById(R.id.class_expand).setOnClickListener(new OnClickListener() {
			// Each bind creates a new listener, so this starts false, which matches the collapsed
			// height set above.
			boolean expanded;

			@Override
			public void onClick(View v) {
				expanded = !expanded;
				// Stops any running height animation first, so a quick second tap starts from the
				// height the view has at that moment.
				finalHolder.introView.clearAnimation();
				final int deltaValue;
				final int startValue = finalHolder.introView.getHeight();
				int durationMillis = 350;
				if (expanded) {
					// Targets the full text height. For example, a 40 px line height, 5 lines and
					// a start of 80 px give a delta of 120, ending at 200 px.
					deltaValue = finalHolder.introView.getLineHeight() * finalHolder.introView.getLineCount() - startValue;
					RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(durationMillis);
					animation.setFillAfter(true);
					finalHolder.expandView.setBackgroundResource(R.drawable.list_up);
				} else {
					// Returns to maxLines lines. From 200 px with a 40 px line height, the delta
					// is 80 - 200 = -120.
					deltaValue = finalHolder.introView.getLineHeight() * maxLines - startValue;
					RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(durationMillis);
					animation.setFillAfter(true);
					finalHolder.expandView.setBackgroundResource(R.drawable.list_down);
				}
				// Sets the height on each frame to start + delta × interpolatedTime, so it grows
				// or shrinks linearly over 350 ms.
				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						finalHolder.introView.setHeight((int) (startValue + deltaValue * interpolatedTime));
					}
				};
				animation.setDuration(durationMillis);
				finalHolder.introView.startAnimation(animation);
			}
		});

		// Status 0 gets a clickable sign-up button. Statuses 1–3 each show their own drawable and
		// turn clicks off. Any other value changes nothing here.
		switch (signVerify) {
		case 0:
			holder.actionButton.setBackgroundResource(R.drawable.btn_signin);
			holder.actionButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A worker thread is needed because the signature step uses the blocking
					// sendSync.
					new Thread(new Runnable() {

						@Override
						public void run() {
							RequestParams params = new RequestParams();
							params.addBodyParameter("user_id", userId);
							params.addBodyParameter("class_id", userClass.getId() + "");
							try {
								ResponseStream timeResponse = ServerClient.getInstance(MyApplication.getInstance()).getHttpUtils().sendSync(HttpRequest.HttpMethod.POST, "http://www.school.example/tm/device/system_time.do");
								String body = timeResponse.getStatusCode() == HttpStatus.SC_OK ? timeResponse.readString() : null;
								if (body != null && JsonUtils.isValidJson(body)) {
									BlendBean timeBean = new Gson().fromJson(body, BlendBean.class);
									params.addBodyParameter("signature", timeBean.system_time + "."
											+ SignatureUtil.digest(MyApplication.getSignKey() + MyApplication.getSignSecret() + timeBean.system_time));
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
							// When offline, the rows are re-parsed from the last cached file and a
							// failure toast is shown. This work is posted to the main looper
							// because it touches the UI from this worker thread.
							if (requestManager.isNetworkAvailable()) {
								requestManager.getHttpUtils().send(HttpRequest.HttpMethod.POST, "http://www.school.example/tm/device/clazz!sign.do",
										params, new RequestCallBack<String>() {
											@Override
											public void onFailure(HttpException error, String msg) {
												Toast.makeText(context, "报名失败!", Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onSuccess(ResponseInfo<String> resp) {
												// A reply body of "-1" means the sign-up failed; any
												// other body triggers a full reload through
												// loadClasses.
												if (resp.result.equals("-1")) {
													Toast.makeText(context, "报名失败!", Toast.LENGTH_SHORT).show();
												} else {
													loadClasses();
												}
											}
										});
							} else {
								final String path = MyApplication.getCachePath() + "/class.json";
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										classes = classCache.parseUserClasses(path, 2);
										notifyDataSetChanged();
										Toast.makeText(context, "报名失败!", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}).start();
				}
			});
			break;
		case 1:
			holder.actionButton.setBackgroundResource(R.drawable.btn_reviewing);
			holder.actionButton.setClickable(false);
			break;
		case 2:
			holder.actionButton.setBackgroundResource(R.drawable.btn_audit_fail);
			holder.actionButton.setClickable(false);
			break;
		case 3:
			holder.actionButton.setBackgroundResource(R.drawable.btn_sign);
			holder.actionButton.setClickable(false);
			break;
		}

		// 考试
		if (mode == 1) {
			holder.actionButton.setVisibility(View.VISIBLE);
			if (classExam != 0) {
				holder.actionButton.setBackgroundResource(R.drawable.btn_begin_exam);
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, LocalCelaWebActivity.class);
						intent.putExtra("name", "考试中心");
						intent.putExtra("class_id", userClass.getId() + "");
						context.startActivity(intent);

					}
				});
			} else {
				holder.actionButton.setVisibility(View.GONE);
			}
		} else if (mode == 3) {
			holder.actionButton.setVisibility(View.VISIBLE);
			// For rows not yet signed up, the button is hidden when sign-up is not open (sign_open
			// 0).
			if (signVerify == 0) {
				if (userClass.getSign_open() == 0) {
					holder.actionButton.setVisibility(View.GONE);
				} else {
					holder.actionButton.setVisibility(View.VISIBLE);
				}
			}
		}else if (mode == 2) {
			if (classExam != 0) {
				// Exam status 1 gives an enabled start button. Statuses 2 and 3 show their
				// drawables disabled, so the listener below fires only for status 1.
				switch (classExam) {
				case 1:
					holder.actionButton.setBackgroundResource(R.drawable.btn_begin_exam);
					holder.actionButton.setEnabled(true);
					break;
				case 2:
					holder.actionButton.setBackgroundResource(R.drawable.btn_exam_result);
					holder.actionButton.setEnabled(false);
					break;
				case 3:
					holder.actionButton.setBackgroundResource(R.drawable.btn_exam_random);
					holder.actionButton.setEnabled(false);
					break;
				}
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, LocalCelaWebActivity.class);
						intent.putExtra("name", "考试中心");
						intent.putExtra("class_id", userClass.getId() + "");
						context.startActivity(intent);

					}
				});
			} else {
				holder.actionButton.setVisibility(View.GONE);
			}
		}

		// In mode 2, rows with class_type 0 hide top_view. The else branch restores it, because
		// recycled rows may have hidden it.
		if(mode==2&&userClass.class_type==0){
			holder.nameView.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.top_view).setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.top_view).setVisibility(View.VISIBLE);
		}
		
		
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// In mode 3, rows cannot be selected; interaction goes only through each row's button.
		if (mode == 3) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	/**
	 * Cached in the row's tag so that recycled rows skip the findViewById lookups.
	 */
	class ClassViewHolder {
		TextView nameView;
		TextView typeView;
		TextView timeView;
		Button actionButton;
		TextView introView;
		View expandView;
	}

}
