/*
 * Shows a category browser: the list of categories is grouped under three tabs, and each category
 * opens a list of subjects or courses. getCategory downloads the category JSON to a cache file,
 * and loadCategories parses it into groupbean. From there, selectGroup picks a group and its first
 * category and then downloads or reads that category's subject or course file. The loaders keep
 * the full list in allSubjects or allCourses and show only what filterList lets through, based on
 * the year tag (tag_name2) and the type toggle (openalltype). A single filter panel,
 * tabLayoutView, moves between the list header and a popup. courseMode, categoryindex and the
 * cache paths are shared state, and they must be set before any download or load call reads them.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Category;
import com.callerix.cloudclassroom_hubeizzb.bean.CategoryGroupBean;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourseBean;
import com.callerix.cloudclassroom_hubeizzb.bean.Subject;
import com.callerix.cloudclassroom_hubeizzb.bean.SubjectBean;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseListActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.SerachActivity;
import com.callerix.cloudclassroom_hubeizzb.view.MyGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import com.callerix.cloudclassroom_hubeizzb.adapter.CategoryAdapter;
import app.adapter.DownCourseAdapter;
import app.adapter.SubjectAdapter;

import app.util.AppLog;
import app.util.DateUtils;
import util.DensityUtil;
import app.util.DialogUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程界面
 * 
 */
public class CategoryFragment extends BaseFragment implements OnClickListener {
	private ImageView seach;
	private TextView school;
	private LinearLayout classify;
	private LinearLayout toTop;
	private RadioGroup rg_group;
	private RadioButton rb_one;
	private RadioButton rb_two;
	private String section_name;
	/**
	 * The hosting activity, captured in onCreate; used for inflating, toasts and starting
	 * activities.
	 */
	private Activity context;
	private LayoutInflater inflater;
	private MyGridView category_grid;
	private CategoryAdapter categoryGridAdapter;
	private SubjectAdapter subjectAdapter;
	private DownCourseAdapter courseAdapter;
	/**
	 * Filtered subjects currently shown. The list is replaced rather than changed in place, so
	 * every reassignment is followed by setSubjects on the adapter.
	 */
	private List<Subject> subjects = new ArrayList<Subject>();
	private List<Category> categorys = new ArrayList<Category>();
	/**
	 * Unfiltered subjects from the last successful parse; filterList always starts from here, so
	 * filters never stack on each other.
	 */
	private List<Subject> allSubjects = new ArrayList<Subject>();
	/**
	 * List header row; its courselist_ll_body container holds tabLayoutView whenever the popup is
	 * closed.
	 */
	private View courselist_head;
	/**
	 * Popup that shows the same tabLayoutView instance as a dropdown.
	 */
	private PopupWindow classify_popw;

	/**
	 * Made visible when the selected group has categories and hidden when it has none.
	 */
	private View emptyView;

	/**
	 * Cache file paths for the current category, rebuilt from its id whenever a category is
	 * chosen. The download and load methods read these fields, so they must be assigned before
	 * those calls.
	 */
	private String subjectjsonname;
	private String coursejsonname;
	private RelativeLayout categoryTab1;
	private RelativeLayout categoryTab2;
	private RelativeLayout categoryTab3;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private View iv_1;
	private View iv_2;
	private View iv_3;
	/**
	 * True shows items of every type; false keeps only items whose type is 2. Set by
	 * TypeCheckedListener and reset to true by selectGroup.
	 */
	private boolean openalltype=true;

	private ListView listview;

	/**
	 * Parsed category response; selectGroupTab ignores taps until this is non-null with status 1.
	 */
	private CategoryGroupBean groupbean;
	private HorizontalScrollView tag_sv;
	private LinearLayout tag_ll;
	/**
	 * Year tag views in display order; position 0 is the all tag.
	 */
	private ArrayList<View> tagViews;
	/**
	 * From DateUtils.getYearArray; tag i (for i >= 1) shows years[i - 1].
	 */
	private String[] years;

	/**
	 * Shows the filter bar classify once the header row, which holds the filter panel, has
	 * scrolled off the top.
	 */
	class ScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 列表滚过头部后显示过滤栏
			if (firstVisibleItem >= 1) {
				// firstVisibleItem 0 is the header, so any value of 1 or more means the panel is
				// out of sight and the bar stands in for it. The banner is refreshed so it names
				// the current selection.
				classify.setVisibility(View.VISIBLE);
				updateBanner();
			} else {
				classify.setVisibility(View.GONE);
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

	/**
	 * Handles a tap on a category in the grid: it records and highlights the position, closes the
	 * popup, rebuilds the cache paths, then loads either courses or subjects depending on
	 * courseMode.
	 */
	class CategoryClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//更新选择的分类下标
			categoryindex = position;
			//更新适配器
			categoryGridAdapter.refresh(position);
			// 分类按钮选择后，popupwindow隐藏
			if (classify_popw.isShowing()) {
				classify_popw.dismiss();
				
			}
			updateBanner();
			// For example, id 42 gives <cache>/42_subject.json and <cache>/42_coursejson.json.
			int id2 = categorys.get(position).getId();
			section_name = categorys.get(position).getName();
			// 专题列表json文件的路径
			subjectjsonname = MyApplication.getCachePath()
					+ "/" + id2 + "_subject.json";
			// 课程列表json文件的路径
			coursejsonname = MyApplication.getCachePath()
					+ "/" + id2 + "_coursejson.json";
			// When online, courses are downloaded to their file, while subjects are requested as a
			// string and parsed in memory, so subjectjsonname is not written here. When offline,
			// both branches read files left by earlier downloads.
			if (serverClient.isNetworkAvailable()) {
				if (isCourseMode()) {
					downloadCourses(id2);
				} else {
					fetchSubjects(id2, "http://www.coursecenter.example/tm/device/category!categoryChild.do");
				}
			} else {
				if (isCourseMode()) {
					//课程获取
					loadCourses();
				} else {
					//专题获取
					loadLocalSubjects();
				}
			}

		}

	}

	private int categoryindex=0;

	private View tabLayoutView;

	/**
	 * 获取分类列表
	 */
	private void getCategory() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("user_id",userId);//用户id
				requestParams.addBodyParameter("signature", fetchServerTime());
				serverClient.getHttpUtils().download(HttpMethod.POST,
						"http://www.coursecenter.example/tm/device/category.do",
						categoryjsonname,
						requestParams,
						new RequestCallBack<File>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								if (FileUtils.fileExists(categoryjsonname)) {
									loadCategories();// 使用本地缓存的分类数据
								} else {
									// With neither a response nor a cached file, the user gets a
									// network error toast and the dialog opened by onCreateView is
									// closed.
									DialogUtils.showResToast(context,
											R.string.network_error, 0);
									dismissLoading();
								}

							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								loadCategories();//加载数据
							}
						});
			}
		}).start();
		
	}

	/**
	 * Switches the list to the subject adapter before requesting, so the parsed result lands in
	 * the adapter on screen. The response stays in memory and goes to parseSubjects.
	 */
	private void fetchSubjects(final int category_id, final String url) {

		listview.setAdapter(subjectAdapter);
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", userId);
				params.addBodyParameter("category_id", category_id + "");
				params.addBodyParameter("signature", fetchServerTime());
				AppLog.logError(url + "?user_id=" + userId
						+ "&category_id=" + category_id + "***");
				// 从网络上请求数据
				serverClient.getHttpUtils().send(HttpMethod.POST,
						url,
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// On failure the literal string "1" is passed to parseSubjects in
								// place of a response body.
								parseSubjects("1");
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {

								parseSubjects(arg0.result);
							}
						});
			}

		}).start();

	}

	/**
	 * Same pattern as getCategory for the course list: it downloads to coursejsonname and calls
	 * loadCourses on success, or on failure when an older file exists. The dialog is shown only if
	 * it is not already up, because selectGroup may have opened it.
	 */
	private void downloadCourses(final int category_id) {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		listview.setAdapter(courseAdapter);
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", userId);
				params.addBodyParameter("category_id", category_id + "");
				params.addBodyParameter("signature", fetchServerTime());

				// 从网络上请求数据
				serverClient.getHttpUtils().download(HttpMethod.POST,
						"http://www.coursecenter.example/tm/device/course!list.do",
						coursejsonname,
						params, new RequestCallBack<File>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								if (FileUtils.fileExists(coursejsonname)) {
									loadCourses();
								} else {
									DialogUtils.showResToast(context,
											R.string.network_error, 0);
									dismissLoading();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								loadCourses();

							}
						});
			}
		}).start();
			
	}

	/**
	 * Subject counterpart of downloadCourses; it writes subjectjsonname and finishes in
	 * loadSubjects. selectGroup uses it, whereas grid taps go through fetchSubjects.
	 */
	private void downloadSubjects(final int category_id) {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		listview.setAdapter(subjectAdapter);
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", userId);
				params.addBodyParameter("category_id", category_id + "");
				params.addBodyParameter("signature", fetchServerTime());

				// 从网络上请求数据
				serverClient.getHttpUtils().download(HttpMethod.POST,
						"http://www.coursecenter.example/tm/device/category!categoryChild.do",
						subjectjsonname,
						params, new RequestCallBack<File>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								if (FileUtils.fileExists(subjectjsonname)) {
									loadSubjects();//加载数据
								} else {
									DialogUtils.showResToast(context,
											R.string.network_error, 0);
									dismissLoading();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								loadSubjects();

							}
						});
			}
		}).start();
		
	}

	/**
	 * The null and isShowing guard lets every completion path call this, even after another path
	 * has already closed the dialog.
	 */
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 按当前筛选条件刷新列表
	 */
	public void onTypeChanged(RadioButton rbOne, RadioButton rbTw,
			boolean checked) {
		updateBanner();
		showFiltered();
	}

	/** Shows the courses or the subjects, whichever mode is on, through the current filters. */
	private void showFiltered() {
		// Filters from allCourses or allSubjects rather than from the shown list, so choosing a
		// year and then the all tag brings back every item.
		if (isCourseMode()) {
			filteredCourses = filterList(allCourses);
			courseAdapter.setCourses(filteredCourses);
		} else {
			subjects = filterList(allSubjects);
			subjectAdapter.setSubjects(subjects);
		}
	}

	/**
	 * Keeps an item when openalltype is true or its type is 2, and, unless the all tag is
	 * selected, when its create_time starts with tag_name2. Example: with openalltype false and
	 * items of types 1, 2, 2 under the all tag, two items are kept. The class check uses exact
	 * getClass equality, so subclasses of DownCourse or Subject do not match either branch.
	 */
	public <T> List<T> filterList(List<T> source) {
		ArrayList<T> filteredList = new ArrayList<T>();
		// A null source yields an empty list, so adapters never receive null from here.
		if(source==null){
			return filteredList;
		}
		for (T t : source) {
			int course_type=0;
			String time="";
			if(t.getClass().equals(DownCourse.class)){
				course_type=((DownCourse) t).getCourse_type();
				time=((DownCourse) t).getCreate_time();
			}else if(t.getClass().equals(Subject.class)){
				course_type=((Subject) t).getType();
				time=((Subject) t).getCreate_time();
			}else{
				// The first item of any other class ends the loop, returning only what was
				// gathered before it.
				return filteredList;
			}
			// tag_name2 holds either the all label or a bare year from years, never the display
			// form shown on the tag.
			if(tag_name2.startsWith("\u5168\u90e8")){
				if(openalltype||course_type==2){
					filteredList.add(t);
				}
			}else{// 根据年
			if ((openalltype||course_type==2)
					&& time!=null&&time.startsWith(tag_name2)) {
				filteredList.add(t);
			}
			}
		}
		return filteredList;
	}

	/**
	 * Offline subject path used by grid taps: it reads the cached subject file. Any case other
	 * than valid JSON with status 1 shows an empty list without a toast, unlike loadSubjects.
	 */
	public void loadLocalSubjects() {
		String content = FileUtils.readFileToString(subjectjsonname);
		Gson gson = new Gson();
			if (FileUtils.isValidJson(content)) {
				SubjectBean bean = gson.fromJson(content, SubjectBean.class);
				if (bean.getStatus() == 1) {
					allSubjects = bean.getSubject();
					subjects  = filterList(allSubjects);
					subjectAdapter.setSubjects(subjects);
					listview.setSelection(0);
				} else {
					subjects = new ArrayList<Subject>();
					subjectAdapter.setSubjects(subjects);
				}
			} else {
				subjects = new ArrayList<Subject>();
				subjectAdapter.setSubjects(subjects);
			}

		dismissLoading();
	}

	/**
	 * Reads the cached subject file. On status 1 it replaces allSubjects and shows the filtered
	 * list. On invalid JSON or another status it shows a connect_error toast and leaves the
	 * previous list on screen. The dialog is closed on every path.
	 */
	private void loadSubjects() {
		String content = FileUtils.readFileToString(subjectjsonname);
			if (FileUtils.isValidJson(content)) {
				Gson gson = new Gson();
				AppLog.logError(content);
				SubjectBean bean = gson.fromJson(content, SubjectBean.class);
				if (bean.getStatus() == 1) {
					allSubjects = bean.getSubject();
					subjects  = filterList(allSubjects);
					subjectAdapter.setSubjects(subjects);
					// Replaces the MATCH_PARENT params that selectGroupTab put on the header
					// container with its current measured height in pixels.
					LinearLayout ll = (LinearLayout) courselist_head
							.findViewById(R.id.courselist_ll_body);
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
							ll.getHeight());
					ll.setLayoutParams(lp);
				} else {
					DialogUtils.showResToast(context, R.string.connect_error, 0);
				}
			} else {
				DialogUtils.showResToast(context, R.string.connect_error, 0);
			}
		dismissLoading();
		}

	/**
	 * 解析服务器端返回的专题json数据，并更新课程列表
	 * 
	 * @param json
	 */
	public void parseSubjects(String json) {
		Gson gson = new Gson();
		if (FileUtils.isValidJson(json)) {
			SubjectBean bean = gson.fromJson(json, SubjectBean.class);
			if (bean.getStatus() == 1) {
				allSubjects = bean.getSubject();
				subjects  = filterList(allSubjects);
				subjectAdapter.setSubjects(subjects);
				listview.setSelection(0);
			} else {
				subjects = new ArrayList<Subject>();
				subjectAdapter.setSubjects(subjects);
			}
		} else {
			subjects = new ArrayList<Subject>();
			subjectAdapter.setSubjects(subjects);
		}

		dismissLoading();
	}

	/**
	 * 修改顶部课程组名称
	 */
	public void updateBanner() {
		if (categorys.size() < 1) {
			return;
		}

		school.setText(categorys.get(categoryindex).getName() + " \u00b7 " + tag_name);
	}

	/**
	 * Switches to the group at index. It shows the dialog, underlines the tab and replaces
	 * categorys. If the group has categories, it selects the first one, rebuilds the year tags,
	 * resets the type filter, and then downloads or reads that category's list. An empty group
	 * closes the dialog and hides emptyView.
	 */
	public void selectGroup(View tv_line, TextView tv,int index) {

		//显示进度加载对话框
		loadingDialog.show();
		hideLine();
		tv_line.setVisibility(View.VISIBLE);

		categorys = new ArrayList<Category>();
		categorys = groupbean.getCategory_group().get(index).getCategory();// 获取该组下的分类
		categoryGridAdapter.refreshList(categorys);// 在界面显示分类
		if (categorys.size() > 0) {
			emptyView.setVisibility(View.VISIBLE);
			section_name = categorys.get(0).getName();
			int i = categorys.get(0).getId();// 取第一个分类id
			categoryindex = 0;//选中第一个
			categoryGridAdapter.refresh(0);
			
			// Must run before updateBanner, because it resets tag_name to the all label.
			setupYearTabs();//初始化年份标签
			// Checking rb_two fires TypeCheckedListener only if it was not already checked, so
			// openalltype is also set directly on the next line.
			rb_two.setChecked(true);
			openalltype=true;
			updateBanner();// 顶部选择的分类

			listview.setSelection(0);//将列表滚到顶部

			// The paths are set before the download or load calls below, which read these fields.
			subjectjsonname = MyApplication.getCachePath()
					+ "/" + i + "_subject.json";//专题列表数据文件
			coursejsonname = MyApplication.getCachePath()
					+ "/" + i + "_coursejson.json";//课程列表数据文件

			if (serverClient.isNetworkAvailable()) {
				if (isCourseMode()) {
					downloadCourses(i);//下载课程列表
				} else {
					downloadSubjects(i);//下载专题列表
				}
			} else {
				// When offline, the adapter is set here because the download methods, which would
				// normally set it, are skipped.
				if (isCourseMode()) {
					listview.setAdapter(courseAdapter);
					loadCourses();//加载课程列表
				} else {
					listview.setAdapter(subjectAdapter);
					loadSubjects();//加载专题列表
				}
			}
		} else {
			loadingDialog.dismiss();
			emptyView.setVisibility(View.GONE);
		}
	
		
	}

	public void hideLine() {
		iv_1.setVisibility(View.GONE);
		iv_2.setVisibility(View.GONE);
		iv_3.setVisibility(View.GONE);
	}

	/**
	 * 初始化年份标签
	 */
	private void setupYearTabs() {
		tag_ll.removeAllViews();
		tagViews = new ArrayList<View>();
		years = DateUtils.getYearArray();
		for (int i = 0; i < years.length+1; i++) {
			View view=LayoutInflater.from(context).inflate(R.layout.view_tag_general, null);
			final TextView tv = (TextView) view.findViewById(R.id.tv_tag);
			final View iv = view.findViewById(R.id.iv_line);
			tv.setGravity(Gravity.CENTER);
			tagViews.add(view);
			tag_ll.addView(view, (MyApplication.getScreenWidth()-DensityUtil.dip2px(context, 25))/4, LayoutParams.MATCH_PARENT);
			iv.setVisibility(View.GONE);
			tv.setTextAppearance(context, R.style.tag_nomal);
			iv.setVisibility(View.GONE);
			// Maps the tag position to a years index; -1 marks the all tag.
			final int index=i-1;
			if (i==0) {
				// The all tag starts selected, so each rebuild resets both tag names and drops any
				// earlier year filter.
				tag_name="\u5168\u90e8";
				tag_name2="\u5168\u90e8";
				tv.setTextAppearance(context, R.style.tag_selected);
				iv.setVisibility(View.VISIBLE);
				tv.setText(tag_name);//显示全部
			}else{
				tv.setText(years[index]+"\u5e74");
			}

			// Clears the selected style from every tag, then highlights this one through the tv
			// and iv captured from the loop, and stores the display and filter names.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//设置滚动位置
					tag_sv.smoothScrollTo(index * ((MyApplication.getScreenWidth()-DensityUtil.dip2px(context, 25))/4), 0);
					//更新tag标签
					for (View view : tagViews) {
						TextView tv = (TextView) view.findViewById(R.id.tv_tag);
						View iv = view.findViewById(R.id.iv_line);
						tv.setTextAppearance(context, R.style.tag_nomal);//恢复未选择的样式
						iv.setVisibility(View.GONE);
					}
					if(index==-1){
						tag_name="\u5168\u90e8";
						tag_name2=tag_name;
					}else{
					tag_name = years[index]+"\u5e74";// 显示用的名称
					tag_name2 = years[index];// 按年份过滤用的前缀
					}
					updateBanner();
					tv.setTextAppearance(context, R.style.tag_selected);
					iv.setVisibility(View.VISIBLE);
					// Reapplies the filters to the saved full lists; no request is made.
					showFiltered();
				}
			});

		}
	}
	/**
	 * tag_name is the label used in the banner; tag_name2 is the prefix that filterList matches
	 * against create_time.
	 */
	private String tag_name;
	private String tag_name2;

	/**
	 * 显示分类过滤弹出窗口
	 */
	public void showFilterPopup() {

		classify_popw.setFocusable(true);
		classify_popw.setBackgroundDrawable(new BitmapDrawable());
		classify_popw.setOnDismissListener(new PopupDismissListener());// 设置popupwindow关闭监听器
		classify_popw.setAnimationStyle(R.style.CoursePopuWindowAnim);

		classify_popw.showAsDropDown(getView().findViewById(R.id.line_one));

		classify_popw.getContentView().setOnTouchListener(
				new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						classify_popw.setFocusable(false);
						classify_popw.dismiss();
						return false;
					}
				});

	}

	/**
	 * 读取本地课程json数据，并更新课程列表
	 */
	private void loadCourses() {
		String json =FileUtils.readFileToString(coursejsonname);
		if (FileUtils.isValidJson(json)) {
			Gson gson = new Gson();
			DownCourseBean bean = gson.fromJson(json, DownCourseBean.class);
			if (bean.getStatus() == 1) {
				allCourses = bean.getCourse();
				filteredCourses = filterList(allCourses);
				courseAdapter.setCourses(filteredCourses);
				LinearLayout ll = (LinearLayout) courselist_head
						.findViewById(R.id.courselist_ll_body);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						ll.getHeight());
				ll.setLayoutParams(lp);
			} else {
				DialogUtils.showResToast(context, R.string.connect_error, 0);
			}
		} else {
			DialogUtils.showResToast(context, R.string.connect_error, 0);
		}
		dismissLoading();
	}

	/**
	 * Path of the cached category JSON, assigned in onCreateView before the first fetch.
	 */
	private String categoryjsonname;
	/**
	 * Maps tabs 0, 1 and 2 to groups: tab 1 lists courses, tabs 0 and 2 list subjects. Re-tapping
	 * the active tab, whose underline is already visible, does nothing. Before switching, it
	 * resets the header container to MATCH_PARENT, undoing the fixed height set by the loaders.
	 */
	private void selectGroupTab(int index) {
		switch (index) {
		case 0:
			if (groupbean!=null&&groupbean.getStatus() == 1) {
				// courseMode is set before selectGroup, because selectGroup branches on it.
				courseMode=false;// 专题列表模式
				if (iv_1.getVisibility() != View.VISIBLE) {
					courselist_head.findViewById(R.id.courselist_ll_body)
							.setLayoutParams(
									new LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT));
					selectGroup(iv_1, tv_1, 0);
				}
			}
			break;
		case 1:
			if (groupbean!=null&&groupbean.getStatus() == 1) {
				courseMode=true;// 进入课程列表模式
				if (iv_2.getVisibility() != View.VISIBLE) {
					courselist_head.findViewById(R.id.courselist_ll_body)
							.setLayoutParams(
									new LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT));
					selectGroup(iv_2, tv_2, 1);
				}
			}
			break;
		case 2:
			if (groupbean!=null&&groupbean.getStatus() == 1) {
				courseMode=false;// 专题列表模式
				if (iv_3.getVisibility() != View.VISIBLE) {
					courselist_head.findViewById(R.id.courselist_ll_body)
							.setLayoutParams(
									new LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT));
					selectGroup(iv_3, tv_3, 2);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		LinearLayout ll = (LinearLayout) courselist_head
				.findViewById(R.id.courselist_ll_body);
		switch (v.getId()) {

		case R.id.course_filter:// 课程过滤器
			// Emptying the header container detaches tabLayoutView so it can become the popup's
			// content.
			ll.removeAllViews();
			showFilterPopup();
			break;
		case R.id.category_rl_first:
			selectGroupTab(0);
			break;

		case R.id.category_rl_second:
			selectGroupTab(1);
			
			break;
		case R.id.category_rl_third:
			selectGroupTab(2);
			
			break;
		case R.id.course_search_iv:// 跳转到搜索界面

			startActivity(new Intent(getActivity(), SerachActivity.class));

			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, null);
		emptyView = view.findViewById(R.id.category_progress_tv);
		school = (TextView) view.findViewById(R.id.category_tab);
		toTop = (LinearLayout) view.findViewById(R.id.course_totop);
		classify = (LinearLayout) view.findViewById(R.id.course_filter);
		categoryTab1 = (RelativeLayout) view
				.findViewById(R.id.category_rl_first);
		categoryTab2 = (RelativeLayout) view
				.findViewById(R.id.category_rl_second);
		categoryTab3 = (RelativeLayout) view
				.findViewById(R.id.category_rl_third);
		tv_1 = (TextView) view.findViewById(R.id.category_first_tv);
		tv_2 = (TextView) view.findViewById(R.id.category_second_tv);
		tv_3 = (TextView) view.findViewById(R.id.category_third_tv);
		iv_1 = view.findViewById(R.id.category_line_1st);
		iv_2 = view.findViewById(R.id.category_line_2nd);
		iv_3 = view.findViewById(R.id.category_line_3rd);
		seach = (ImageView) view.findViewById(R.id.course_search_iv);
		listview = (ListView) view.findViewById(R.id.course_list_tv);
		seach.setOnClickListener(this);
		classify.setOnClickListener(this);
		categoryTab1.setOnClickListener(this);
		categoryTab2.setOnClickListener(this);
		categoryTab3.setOnClickListener(this);
		// 初始化布局
		courselist_head = createInflatedHeader();

		tabLayoutView = createCategoryView();
		LinearLayout ll = (LinearLayout) courselist_head
				.findViewById(R.id.courselist_ll_body);
		ll.addView(tabLayoutView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		classify_popw = new PopupWindow(tabLayoutView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		
		
		subjectAdapter = new SubjectAdapter(context, subjects);
		courseAdapter = new DownCourseAdapter(context, filteredCourses, 8);
		// The header occupies list position 0, which shifts every adapter item down by one.
		listview.addHeaderView(courselist_head);
		listview.setAdapter(subjectAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the header (position 0) is ignored; other positions are converted with
				// position - 1.
				if (position < 1) {
					return;
				}
				if (isCourseMode()) {
					DownCourse subject = (DownCourse) courseAdapter
							.getItem(position - 1);
					Intent intent = new Intent(context,
							CourseDetailOneActivity.class);
					intent.putExtra("course_id", subject.getId());
					context.startActivity(intent);
				} else {
					Subject subject = (Subject) subjectAdapter
							.getItem(position - 1);
					if (isCourseMode()) {
						Intent intent = new Intent(context,
								CourseDetailOneActivity.class);
						intent.putExtra("course_id", subject.getId());
						context.startActivity(intent);
					} else {
						// Tapping a subject opens CourseListActivity with type 8 and that
						// subject's id.
						Intent intent = new Intent(context,
								CourseListActivity.class);
						intent.putExtra("type", 8);
						intent.putExtra("name", "\u8bfe\u7a0b\u5217\u8868");
						intent.putExtra("subject_id", subject.getId());
						context.startActivity(intent);
					}
				}
			}
		});

		listview.setOnScrollListener(new ScrollListener());// 列表滚动监听器

		// 课程分类json数据文件本地存储
		categoryjsonname = MyApplication.getCachePath()
				+ "/category.json";//分类json文件路径



		// When online, the category file is refreshed first; when offline, the cached file is
		// parsed straight away.
		if (serverClient.isNetworkAvailable()) {
			loadingDialog.show();//显示加载对话框
			getCategory();//加载分类数据
		} else {
			loadCategories();// 使用本地缓存的分类数据
		}
		return view;
	}

	/**
	 * False for the subject tabs 0 and 2, true for tab 1. It picks the adapter, the loader and
	 * which full list showFiltered filters.
	 */
	private boolean courseMode=false;

	public boolean isCourseMode() {
		return courseMode;
	}


	private View emptyCategory;

	/**
	 * Inflates the filter panel and wires its category grid, type radio group and year tags.
	 * setupYearTabs runs here, so tag_name is set before any updateBanner call.
	 */
	private View createCategoryView() {
		View view = inflater.inflate(R.layout.filter_dropdown_tabbed, null);

		category_grid = (MyGridView) view
				.findViewById(R.id.categories_gridview);
		emptyCategory = view.findViewById(R.id.category_progress_rl);

		tag_sv = (HorizontalScrollView) view.findViewById(R.id.tag_sv);
		tag_ll = (LinearLayout) view.findViewById(R.id.tag_ll);
		rg_group = (RadioGroup) view
				.findViewById(R.id.filter_new_course_radiogroup);
		rg_group.setBackgroundResource(R.drawable.roundedrightangle_3);
		rb_one = (RadioButton) view
				.findViewById(R.id.filter_new_course_radiobutton_one);
		rb_two = (RadioButton) view
				.findViewById(R.id.filter_new_course_radiobutton_two);
		emptyCategory.setVisibility(View.VISIBLE);

		setupYearTabs();//更新tab标签
		
		// The adapter starts over the current categorys list; later lists arrive through
		// refreshList.
		categoryGridAdapter = new CategoryAdapter(getActivity(), categorys);
		category_grid.setAdapter(categoryGridAdapter);

		rg_group.setOnCheckedChangeListener(new TypeCheckedListener());

		// 分类点击监听器
		category_grid.setOnItemClickListener(new CategoryClickListener());

		return view;
	}

	public View createInflatedHeader() {
		return inflater.inflate(R.layout.category_list_item_header,
				null);
	}

	/**
	 * Button one keeps only items of type 2; button two shows all types. Each case swaps the two
	 * background drawables and reapplies the filters.
	 */
	class TypeCheckedListener implements OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.filter_new_course_radiobutton_one:
				// 只显示类型为2的条目
				rb_one.setBackgroundResource(R.drawable.filter_checked_right_bg);
				rb_two.setBackgroundResource(R.drawable.filter_unchecked_left_bg);
				openalltype=false;
				onTypeChanged(rb_one, rb_two, openalltype);
				break;

			case R.id.filter_new_course_radiobutton_two:
				// 显示全部类型
				rb_one.setBackgroundResource(R.drawable.filter_unchecked_right_bg);
				rb_two.setBackgroundResource(R.drawable.filter_checked_left_bg);
				openalltype=true;
				onTypeChanged(rb_one, rb_two, openalltype);
				break;
			}
		}
	}

	/**
	 * Puts the panel back into the header after the popup closes, pairing with the removeAllViews
	 * call in onClick.
	 */
	class PopupDismissListener implements OnDismissListener {

		@Override
		public void onDismiss() {
			// 弹出窗口关闭后，把分类布局放回列表头部
			LinearLayout ll = (LinearLayout) courselist_head
					.findViewById(R.id.courselist_ll_body);
			ll.addView(tabLayoutView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

		}

	}

	/**
	 * Course counterparts of subjects and allSubjects: the shown filtered list and the full list
	 * from the last parse.
	 */
	private List<DownCourse> filteredCourses = new ArrayList<DownCourse>();
	private List<DownCourse> allCourses = new ArrayList<DownCourse>();
	/**
	 * 读取本地分类json数据，并更新分类列表
	 */
	private void loadCategories() {
		dismissLoading();//取消加载对话框
		String json =FileUtils.readFileToString(categoryjsonname);//从本地获取数据文件
		if (FileUtils.isValidJson(json)){
			Gson gson = new Gson();
			groupbean = gson.fromJson(json, CategoryGroupBean.class);
			if (groupbean!=null&&groupbean.getStatus()==1) {
				hideLine();
				iv_1.setVisibility(View.VISIBLE);
				courseMode=false;// 专题列表模式
				tv_1.setText(groupbean.getCategory_group().get(0).getGroup_name());
				categorys = groupbean.getCategory_group().get(0).getCategory();
				int initindex;
				initindex=0;
				// An empty first group gives firstid 0, and the cache paths below are rebuilt only
				// when the group has at least one category.
				int firstid = categorys.size() > initindex ? categorys.get(initindex).getId() : 0;

				categoryGridAdapter.refreshList(categorys);
				LinearLayout ll = (LinearLayout) courselist_head
						.findViewById(R.id.courselist_ll_body);
				if (ll.getChildCount() <= 0) {
					ll.addView(tabLayoutView, LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
				}
				if (categorys.size() > initindex) {
					subjectjsonname = MyApplication.getCachePath()
							+ "/" + firstid + "_subject.json";
					coursejsonname = MyApplication.getCachePath()
							+ "/" + firstid + "_coursejson.json";
				}
				selectGroup(iv_1, tv_1, 0);//选择第一个分类
			}

		}
	}
}
