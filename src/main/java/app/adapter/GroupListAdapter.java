/*
 * Lists study groups with name, member count and a collapsible introduction, and lets the user
 * join or leave a group from each row. Join and leave run on a background thread that first asks
 * the server for its time, signs the request with it, then posts; a result of 1 triggers
 * loadGroups, which downloads the group list to a local JSON file, parses it and swaps it into the
 * adapter. The progress dialog passed in is shown by the row buttons and dismissed by whichever
 * callback ends the chain. filterActive decides whether the reloaded list keeps every group or
 * only those with status 1.
 */
package app.adapter;

import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.BlendBean;
import com.callerix.cloudclassroom_hubeizzb.bean.GroupList;
import com.callerix.cloudclassroom_hubeizzb.ui.GroupActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.util.CourseDataParser;
import app.util.DialogUtils;
import app.util.JsonUtils;
import app.util.ServerClient;
import app.util.SignatureUtil;

import java.io.File;
import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {
	/**
	 * Number of introduction lines shown while a row is collapsed; also the line count above which
	 * the expand toggle appears.
	 */
	int collapsedLineCount = 2;
	private GroupActivity activity;
	private ArrayList<GroupList> groups;
	private Dialog progressDialog;
	private ServerClient httpManager;
	private CourseDataParser groupStore;
	/**
	 * When false, reloads keep only groups whose status is 1; when true, all parsed groups are
	 * shown.
	 */
	private boolean filterActive;

	public GroupListAdapter(GroupActivity activity,
			ArrayList<GroupList> groups, Dialog progressDialog,
			boolean filterActive) {
		super();
		this.activity = activity;
		this.groups = groups;
		this.progressDialog = progressDialog;
		this.filterActive = filterActive;
		httpManager = ServerClient.getInstance(activity);
		groupStore = new CourseDataParser(activity);
	}

	class GroupViewHolder {
		TextView nameView;
		TextView countView;
		TextView introView;
		ImageView arrowView;
		View expandView;
	}

	/**
	 * Runs on a new thread because the time request below is synchronous. If the time request
	 * fails or returns invalid JSON, the join is still posted, only without the signature
	 * parameter. On success a result of 1 reloads the list, and that reload dismisses the dialog;
	 * any other result dismisses it straight away.
	 */
	protected void joinGroup(final String userId, final String groupId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", userId);
				params.addBodyParameter("group_id", groupId);
				// Sign the request with the server time
				try{
					ResponseStream response = ServerClient.getInstance(MyApplication.getInstance()).getHttpUtils().sendSync(HttpRequest.HttpMethod.POST,
							"http://www.training-portal.example/tm/device/system_time.do");
					if (response.getStatusCode() == 200) {
						if (JsonUtils.isValidJson(response.readString())){
							BlendBean blendBean = new Gson().fromJson(
									response.readString(), BlendBean.class);
							// The sent value joins the server time and the signature of key +
							// secret + time with a dot, so the same time string is both signed and
							// sent in clear.
							String signature = SignatureUtil.sign(MyApplication.getSignKey() + MyApplication.getSignSecret() + blendBean.system_time);
							params.addBodyParameter("signature", blendBean.system_time + "." + signature);
						}
					}
				}catch(Throwable e){
					e.printStackTrace();
				}
				httpManager.getHttpUtils().send(HttpRequest.HttpMethod.POST,
						"http://www.training-portal.example/tm/device/group!join.do", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								progressDialog.dismiss();
								DialogUtils.showTextToast(activity, "服务器连接失败",
										Toast.LENGTH_SHORT);
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								if (Integer.parseInt(arg0.result) == 1) {
									loadGroups();
								} else {
									progressDialog.dismiss();
								}
							}
						});
			}
		}).start();
	}

	/**
	 * Same sign-then-post sequence as joinGroup against the quit endpoint. A result of 1 reloads
	 * this list and also asks the activity to refresh its own groups; any other result dismisses
	 * the dialog and shows the connection-failure toast, while a transport failure only dismisses
	 * it.
	 */
	protected void quitGroup(final String userId, final String groupId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", userId);
				params.addBodyParameter("group_id", groupId);
				// Sign the request with the server time
				try{
					ResponseStream response = ServerClient.getInstance(MyApplication.getInstance()).getHttpUtils().sendSync(HttpRequest.HttpMethod.POST,
							"http://www.training-portal.example/tm/device/system_time.do");
					if (response.getStatusCode() == 200) {
						if (JsonUtils.isValidJson(response.readString())){
							BlendBean blendBean = new Gson().fromJson(
									response.readString(), BlendBean.class);
							String signature = SignatureUtil.sign(MyApplication.getSignKey() + MyApplication.getSignSecret() + blendBean.system_time);
							params.addBodyParameter("signature", blendBean.system_time + "." + signature);
						}
					}
				}catch(Throwable e){
					e.printStackTrace();
				}
				httpManager.getHttpUtils().send(HttpRequest.HttpMethod.POST,
						"http://www.training-portal.example/tm/device/group!quit.do", params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								if (Integer.parseInt(arg0.result) == 1) {
									loadGroups();
									activity.refreshGroups();
								} else {
									progressDialog.dismiss();
									DialogUtils.showTextToast(activity, "服务器连接失败",
											Toast.LENGTH_SHORT);
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								progressDialog.dismiss();
							}
						});
			}
		}).start();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be created before data arrives.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return groups.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		final GroupViewHolder holder;
		// New rows look up their views once and cache them in the tag; recycled rows reuse that
		// holder.
		if (arg1 == null) {
			holder = new GroupViewHolder();
			arg1 = LayoutInflater.from(activity).inflate(
					R.layout.list_item_live, null);
			holder.nameView = (TextView) arg1.findViewById(R.id.group_name);
			holder.countView = (TextView) arg1.findViewById(R.id.tv_watched);
			holder.introView = (TextView) arg1.findViewById(R.id.tv_intro);
			holder.arrowView = (ImageView) arg1
					.findViewById(R.id.iv_arrow_right);
			holder.expandView = arg1.findViewById(R.id.improve_portal);
			arg1.setTag(holder);
		} else {
			holder = (GroupViewHolder) arg1.getTag();
		}

		final GroupList group = groups.get(arg0);
		holder.nameView.setText(group.getGroup_name());
		holder.countView.setText(group.getUser_count() + "人");
		holder.introView.setText(group.getIntroduction());
		// Forces the text view to the collapsed height, e.g. a 40 px line height gives 80 px for
		// two lines, however long the introduction is.
		holder.introView.setHeight(holder.introView.getLineHeight()
				* collapsedLineCount);
		// Line count is only known after layout, so the toggle is shown later
		new Handler().post(new Runnable() {
			public void run() {
				holder.expandView.setVisibility(holder.introView.getLineCount() > collapsedLineCount ? View.VISIBLE
						: View.GONE);
			}
		});
		final GroupViewHolder finalHolder = holder;
		holder.expandView.setOnClickListener(new View.OnClickListener() {

			// Expansion state belongs to this listener, and getView attaches a new listener on
			// every bind, so a rebound row starts collapsed.
			boolean expanded = false;

			@Override
			public void onClick(View v) {
				expanded = !expanded;
				finalHolder.introView.clearAnimation();
				// The height read after clearAnimation is the start point, so a toggle during a
				// running resize continues from the current size.
				final int height = finalHolder.introView.getHeight();
				final int offset;
				if (expanded) {
					// Offset to the full text height: with 40 px lines, 5 lines and an 80 px
					// collapsed height, the offset is 200 - 80 = 120.
					offset = finalHolder.introView.getLineHeight()
							* finalHolder.introView.getLineCount() - height;
					RotateAnimation animation1 = new RotateAnimation(0f, 180f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					animation1.setDuration(350);
					animation1.setFillAfter(true);
					finalHolder.expandView
							.setBackgroundResource(R.drawable.img_portal_up);
				} else {
					// Offset back to the collapsed height, negative when shrinking: going from 200
					// px to 80 px gives -120.
					offset = finalHolder.introView.getLineHeight()
							* collapsedLineCount - height;
					RotateAnimation animation1 = new RotateAnimation(180f, 0f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					animation1.setDuration(350);
					animation1.setFillAfter(true);
					finalHolder.expandView
							.setBackgroundResource(R.drawable.img_portal_down);
				}

				// Custom animation that resizes the text view each frame, moving its height
				// linearly from height to height + offset over 350 ms.
				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(
							float interpolatedTime, Transformation t) {
						finalHolder.introView.setHeight((int) (height + offset
								* interpolatedTime));
					}
				};
				animation.setDuration(350);
				finalHolder.introView.startAnimation(animation);
			}
		});

		// Status 0 rows get the join image and a listener calling joinGroup; every other status
		// gets the leave image and quitGroup.
		if (groups.get(arg0).getStatus() == 0) {
			holder.arrowView.setImageResource(R.drawable.btn_jointeam);
			holder.arrowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Checks connectivity before showing the dialog, so no dialog is opened when
					// offline.
					if (httpManager.isNetworkAvailable()) {
						progressDialog.show();
						joinGroup(activity.userId, group.getId() + "");
					} else {
						DialogUtils.showTextToast(activity, "服务器连接失败",
								Toast.LENGTH_SHORT);
					}
				}
			});
		} else {
			holder.arrowView.setImageResource(R.drawable.img_leveteam);
			holder.arrowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (httpManager.isNetworkAvailable()) {
						progressDialog.show();
						quitGroup(activity.userId, group.getId() + "");
					} else {
						DialogUtils.showTextToast(activity, "服务器连接失败",
								Toast.LENGTH_SHORT);
					}
				}
			});
		}
		// Alternates backgrounds by parity: even positions (0, 2, ...) use list_item_bkg, odd ones
		// such as 3 use the light drawable.
		arg1.setBackgroundResource((arg0 & 1) == 0 ? R.drawable.list_item_bkg
				: R.drawable.list_item_bkg_light);
		return arg1;
	}

	public void loadGroups() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The list is downloaded to group.json under the app root directory and then
				// parsed from that file rather than from memory.
				final String path = MyApplication.getRootDir() + "/group.json";
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", activity.userId);
				// Sign the request with the server time
				try{
					ResponseStream response = ServerClient.getInstance(MyApplication.getInstance()).getHttpUtils().sendSync(HttpRequest.HttpMethod.POST,
							"http://www.training-portal.example/tm/device/system_time.do");
					if (response.getStatusCode() == 200) {
						if (JsonUtils.isValidJson(response.readString())){
							BlendBean blendBean = new Gson().fromJson(
									response.readString(), BlendBean.class);
							String signature = SignatureUtil.sign(MyApplication.getSignKey() + MyApplication.getSignSecret() + blendBean.system_time);
							params.addBodyParameter("signature", blendBean.system_time + "." + signature);
						}
					}
				}catch(Throwable e){
					e.printStackTrace();
				}
				httpManager.getHttpUtils().download(HttpRequest.HttpMethod.POST,
						"http://www.training-portal.example/tm/device/group!list.do", path, params,
						new RequestCallBack<File>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								progressDialog.dismiss();
							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								// The dialog is dismissed on both outcomes, which ends every
								// successful join or quit chain.
								progressDialog.dismiss();
								// Builds the status-1 subset every time, even when filterActive
								// keeps the full list.
								ArrayList<GroupList> temp = groupStore
										.parseGroups(path);
								ArrayList<GroupList> activeGroups = new ArrayList<GroupList>();
								for (int i = 0; i < temp.size(); i++) {
									if (temp.get(i).getStatus() == 1)
										activeGroups.add(temp.get(i));
								}
								// Without the flag only groups with status 1 are listed
								if (!filterActive) {
									refreshGroups(activeGroups, filterActive);
								} else {
									refreshGroups(temp, filterActive);
								}

							}
						});
			}
		}).start();
	}

	/**
	 * Replaces the backing list and filter flag and redraws; loadGroups passes the flag it already
	 * holds, so the flag is unchanged there.
	 */
	public void refreshGroups(ArrayList<GroupList> groups, boolean filterActive) {
		this.groups = groups;
		this.filterActive = filterActive;
		notifyDataSetChanged();
	}
}
