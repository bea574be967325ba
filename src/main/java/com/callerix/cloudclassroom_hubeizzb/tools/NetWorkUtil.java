/*
 * Single shared gateway for the app's server calls, all routed through one static xUtils
 * HttpUtils. Most methods post form parameters with sendSync, which blocks the calling thread, so
 * they must run off the Android main thread. The photo calls declare Exception and pass failures
 * on, while the others catch request errors and return a fallback value. Group lists are saved to
 * .json files in the cache path through getFile. syncStudyRecord gathers study records from the
 * database, sends them through DesUtils.encryptDes, and on reply writes course progress back and
 * notifies two screens' handlers; the connectivity checks read ConnectivityManager.
 */
package com.callerix.cloudclassroom_hubeizzb.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseData;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseDataBean;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseSco;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm_data;
import com.callerix.cloudclassroom_hubeizzb.bean.StudySync;
import com.callerix.cloudclassroom_hubeizzb.bean.StudySyncBean;
import com.callerix.cloudclassroom_hubeizzb.db.MyDbHelper;
import com.callerix.cloudclassroom_hubeizzb.ui.ClassDetailActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseListActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.DesUtils;
import app.util.SignatureUtil;

public class NetWorkUtil {

	Context context;
	private static HttpUtils httpUtils;
	private static NetWorkUtil instance = null;

	/**
	 * Creates the instance lazily without locking; the context from the first call is kept and
	 * later contexts are ignored.
	 */
	public static NetWorkUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NetWorkUtil(context);
		}
		return instance;
	}

	private NetWorkUtil(Context context) {
		super();
		this.context = context;
		httpUtils = new HttpUtils();
	}

	public HttpUtils getHttp() {
		// Recreates the client if the static field was cleared.
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	/** 点赞*/
	public String clickFavour(String photoId,String user_id,String uuid)
			throws Exception {
		RequestParams params = new RequestParams();
		// Concatenating with an empty string turns a null uuid or user_id into the text null
		// rather than leaving the field out.
		params.addBodyParameter("relation_id", uuid + "");
		params.addBodyParameter("user_id", user_id + "");
		params.addBodyParameter("photo_id", photoId);
		
		ResponseStream responseStream = getHttp().sendSync(
				HttpRequest.HttpMethod.POST, "http://www.classroom.example/tm/device/photo!zan.do",
				params);

		// Any status other than 200 yields "0"; the body of a 200 reply is read once and returned
		// as is.
		if (responseStream.getStatusCode() == 200) {
			String string = responseStream.readString();
			return string;
		} else {
			return "0";
		}
	}
	
	/** 删除照片*/
	public String deletePhoto(String photoId,String user_id,String uuid)
			throws Exception {
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id", uuid + "");
		params.addBodyParameter("user_id", user_id + "");
		params.addBodyParameter("photo_id", photoId);
		
		ResponseStream responseStream = getHttp().sendSync(
				HttpRequest.HttpMethod.POST, "http://www.classroom.example/tm/device/photo!delete.do",
				params);

		if (responseStream.getStatusCode() == 200) {
			String string = responseStream.readString();
			return string;
		} else {
			return "0";
		}
	}

	/**
	 * 查询网络连接情况 无连接返回false
	 */
	public boolean isNetworkAvailable() {
		boolean flag = false;

		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only checks that the system reports an active network; it does not ask whether that
		// network is connected.
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		if (networkInfo != null) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 连接网络类型 0 表示无网络连接 1 表示可用 2 表示仅有移动网络且用户未允许使用
	 */
	public int isMPNetwork() {
		int flag = 1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
		// Trace: with wifi off and mobile on, the result is 2 if the user has not allowed mobile
		// data and 1 otherwise; with both off it is 0; with wifi on it is 1.
		if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiConnected) {
			// 网络都没有连接
			flag = 0;

		} else if (!wifiConnected && !MyApplication.allowMobileNetwork) {
			// 移动网络连接，非wifi，但用户没有设置使用通信网络,返回2
			flag = 2;
		}
		return flag;
	}

	public void putCatchException(String exception) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("exception", exception);
		// 设备类型 1：iOS； 2：Android
		params.addBodyParameter("device", "2");
		// Reporting is best effort: the reply is closed unread and network errors are only
		// printed.
		try {
			ResponseStream responseStream = getHttp().sendSync(HttpRequest.HttpMethod.POST,
					"http://www.classroom.example/tm/device/exception!push.do", params);
			responseStream.close();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 版本检查
	 */
	public String checkUpdateVersion(String version) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("version", version);
		// 设备类型 1：iOS； 2：Android
		params.addBodyParameter("device", "2");
		try {
			ResponseStream responseStream = getHttp().sendSync(
					HttpRequest.HttpMethod.POST,
					"http://www.classroom.example/tm/device/version_check.do", params);
			// 响应流只能读取一次
			String result = responseStream.readString();
			// No status is checked: a readable body is returned, and null comes back only when
			// reading yields null or a request or read error occurs.
			if (null != result) {
				return result;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 下载文件，同步
	 * 
	 * @param path
	 * @param url
	 * @param params
	 * @return 0:下载失败 1：下载成功
	 */
	public Integer getFile(String path, String url, RequestParams params) {
		try {
			ResponseStream responseStream = getHttp().sendSync(
					HttpRequest.HttpMethod.POST, url, params);
			if (responseStream.getStatusCode() == 200) {
				// readFile writes the body to path; 1 means the file was written, and any non-200
				// status or I/O error gives 0.
				responseStream.readFile(path);
				return 1;
			}
			responseStream.close();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 同步群组列表
	 */
	public Integer downloadGroup(String user_id) {
		String path, url;
		RequestParams params;
		path = MyApplication.getCachePath() + "/group.json";
		url =  "http://www.classroom.example/tm/device/group!list.do";
		params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		return getFile(path, url, params);
	}

	/**
	 * 同步群组或班级的成员列表
	 */
	public Integer downloadGroupUser(String group_id, String uuid,
			boolean isGroup) {
		String url, path;
		RequestParams params;
		url = "http://www.classroom.example/tm/device/group!user.do";
		path = MyApplication.getCachePath() + "/" + uuid + "_user.json";
		// Groups and classes share the output file name uuid_user.json; the group_id argument is
		// sent as group_id for a group and as class_id for a class, each to its own endpoint.
		if (isGroup) {
			params = new RequestParams();
			params.addBodyParameter("group_id", group_id);
			return getFile(path, url, params);
		} else {
			url =  "http://www.classroom.example/tm/device/clazz!user.do";
			params = new RequestParams();
			params.addBodyParameter("class_id", group_id);
			return getFile(path, url, params);
		}
	}

	/**
	 * Shared across calls because the instance is a singleton; the asynchronous reply callback
	 * writes it, and syncStudyRecord returns it.
	 */
	protected String sync_result = "0";

	/**
	 * 同步课程学习记录
	 */
	public String syncStudyRecord(final MyDbHelper dbHelper,
			String uuid,final String user_id) {
		// 获取所有学习记录
		List<Scorm> courseID = dbHelper.getCourseID();
		// Only HttpException and IOException are caught; either one ends the method and returns
		// the current sync_result.
		try {
			// 获取服务器时间
			ResponseStream sendSync = getHttp().sendSync(
					HttpRequest.HttpMethod.POST,
					"http://www.classroom.example/tm/device/datetime.do");
			// 时间同步
			if (sendSync.getStatusCode() == 200) {
				// The server's time text is sent as datatime and also starts the string time +
				// uuid + a fixed suffix that SignatureUtil.sign turns into the digest.
				String result = sendSync.readString();
				StudySync mStudySync = new StudySync();
				// 设置时间
				mStudySync.setDatatime(result);
				// 生成MD5摘要
				String md5 = SignatureUtil.sign(result + uuid
						+ "YOUR_API_KEY");
				mStudySync.setDigest(md5);
				// 设置用户ID
				mStudySync.setUser_id(user_id);
				// 设置所有课程学习记录
	
				List<CourseSco> lists = new ArrayList<CourseSco>();
				// 遍历所有课程
				for (int j = 0; j < courseID.size(); j++) {
					// 获取课程所有学习记录
					CourseSco courseSco = new CourseSco();
					// 获取courseID
					int course_id = courseID.get(j).getCourse_id();
					// 设置courseID
					courseSco.setCourse_id(course_id);
					// 获取某一课程的所有学习记录
					List<Scorm> userStudyInfo = dbHelper
							.getUserStudyInfo(course_id);
					// 遍历所有学习记录
					List<Scorm_data> scorm_data = new ArrayList<Scorm_data>();
					for (int n = 0; n < userStudyInfo.size(); n++) {
						// 获取sco_id
						String sco_id = userStudyInfo.get(n).getSco_id();
						// Each stored sco_id must contain an underscore: the second
						// underscore-separated part is sent, so 12_345 becomes 345, and an id
						// without one throws an ArrayIndexOutOfBoundsException that is not caught
						// here.
						String[] split = sco_id.split("_");
						sco_id = split[1];
						// 最后学习的时间
						String last_learn_time = userStudyInfo.get(n)
								.getLast_learn_time();
						// 学习的次数
						int learn_times = userStudyInfo.get(n)
								.getLearn_times();
						// 学习的位置
						int lesson_location = userStudyInfo.get(n)
								.getLesson_location();
						// 学习时长
						int session_time = userStudyInfo.get(n)
								.getSession_time();
						// 设置数据
						Scorm_data data = new Scorm_data();
						data.setLast_learn_time(last_learn_time);
						data.setLearn_times(learn_times);
						data.setLesson_location(lesson_location);
						data.setSco_id(sco_id);
						data.setSession_time(session_time);
						scorm_data.add(data);
					}
					// 设置所有学习记录
					courseSco.setScorm_data(scorm_data);
					lists.add(courseSco);
				}
				mStudySync.setCourse(lists);
				StudySyncBean studySyncBean = new StudySyncBean();
				studySyncBean.setStatus(1);
				studySyncBean.setStudy_sync(mStudySync);
				Gson gson = new Gson();
				String json = gson.toJson(studySyncBean);
				
				// 请求需要加密 DES加密
				RequestParams params = new RequestParams();
				// 加密
				try {
					// If encryption throws, the error is printed and the request still goes out
					// without a data field.
					String encrypt = DesUtils.encryptDes(json);
					params.addBodyParameter("data", encrypt);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// send is asynchronous: it queues the request and returns at once, so the value
				// this method returns is sync_result as left by earlier callbacks, or its initial
				// "0".
				getHttp().send(
						HttpRequest.HttpMethod.POST,
						"http://www.classroom.example/tm/device/study_sync.do", 
						params,
						new RequestCallBack<String>() {
			
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								sync_result = responseInfo.result;
								try {
									// The reply is passed through DesUtils.decryptDes; any error
									// there sets "0" and stops before any database change.
									sync_result = DesUtils.decryptDes(sync_result);
								} catch (IOException e) {
									e.printStackTrace();
									sync_result = "0";
									return;
								} catch (Exception e) {
									e.printStackTrace();
									sync_result = "0";
									return;
								}
								Gson gson = new Gson();
								CourseDataBean bean = gson.fromJson(sync_result,
										CourseDataBean.class);
			
								// Only status 1 updates the database: for each returned course the
								// progress is stored and setScoTime runs with that course's id.
								if (bean.getStatus() == 1) {
									List<CourseData> course = bean.getCourse();
									if (course == null) {
										return;
									}
									for (int i = 0; i < course.size(); i++) {
										// 设置进度
										dbHelper.setCourseProgress(
												course.get(i).getCourse_id(),
												course.get(i).getProgress());
										dbHelper
												.setScoTime(course.get(i).getCourse_id());
									}
									// 修改课程列表数据
									if (CourseListActivity.uiHandler != null) {
										CourseListActivity.uiHandler
												.sendEmptyMessage(301);
									}
									if (ClassDetailActivity.uiHandler != null) {
										ClassDetailActivity.uiHandler
												.sendEmptyMessage(301);
									}
								}
			
							}
			
							@Override
							public void onFailure(HttpException error, String msg) {
								// A failed request only records "0" and leaves the database
								// unchanged.
								sync_result = "0";
							}
						});

			}
		} catch (HttpException e1) {
			return sync_result;
		} catch (IOException e) {
			return sync_result;
		}
		return sync_result;
	}
	
}
