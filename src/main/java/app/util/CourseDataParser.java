/*
 * Reads server responses saved as JSON files and course packages described in XML, turns them into
 * model objects, and stores many of them in the local database through a DbUtils handle. The JSON
 * methods share one pattern: read the whole file with readFile, act only when the top-level status
 * is 1, map each array element to a bean, and print and swallow errors. As a result, callers get
 * an empty list, a partial list or null. The XML methods use selectNodes (XPath over the raw file)
 * or getElementsByTag (DOM after escaping bare ampersands), and the two courseware parsers copy
 * stored learning progress into newly parsed lessons.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import app.data.LearningDatabase;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.bean.Channel1;
import com.callerix.cloudclassroom_hubeizzb.bean.Chat;
import com.callerix.cloudclassroom_hubeizzb.bean.Class_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Course1;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseMenu;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseMenuChild;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseNav;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseNavchild;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.callerix.cloudclassroom_hubeizzb.bean.GroupList;
import com.callerix.cloudclassroom_hubeizzb.bean.GroupUser;
import com.callerix.cloudclassroom_hubeizzb.bean.MiniRead;
import com.callerix.cloudclassroom_hubeizzb.bean.Notice;
import com.callerix.cloudclassroom_hubeizzb.bean.Photo;
import com.callerix.cloudclassroom_hubeizzb.bean.PhotoZanCount;
import com.callerix.cloudclassroom_hubeizzb.bean.Resource;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.bean.TCourse;
import com.callerix.cloudclassroom_hubeizzb.bean.Title_Href;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Class;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Course;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 课程数据解析
 * 
 */
public class CourseDataParser {
	private MyApplication app;
	private Context context;
	/**
	 * Holds the InputSource of the most recent selectNodes call; it is replaced on every call and
	 * wraps a stream that is closed before that call returns.
	 */
	private InputSource source;
	private LearningDatabase dbManager;
	/**
	 * Shared handle for every database step. The constructor sets it, and each method that
	 * receives a LearningDatabase replaces it, so methods without that parameter use whichever
	 * handle was set last.
	 */
	private DbUtils db;
	/**
	 * Written by parseUserClasses; when classtype is neither 1 nor 2 that method iterates whatever
	 * array this field already holds.
	 */
	private JSONArray classArray;

	/**
	 * Takes the application and database singletons for this context; db stays null when the
	 * manager is null, so methods that use db without receiving a manager depend on a non-null
	 * manager here.
	 */
	public CourseDataParser(Context con) {
		this.context = con;
		app = MyApplication.getInstance();
		dbManager = LearningDatabase.getInstance(context);
		if (dbManager != null) {
			db = dbManager.getDb();
		}
	}

	/** 根据tag读取xml文件的子节点列表 */
	private NodeList selectNodes(String filePath, String tag) {
		// The expression //tag matches elements of that name at any depth, so callers filter the
		// result by parent node name themselves. Any I/O or parse error returns null, which every
		// caller turns into an empty list.
		XPath xPath = XPathFactory.newInstance().newXPath();
		String expression = "//" + tag;
		// The stream is closed when this block exits; by then evaluate has parsed the whole input,
		// and the NodeList is returned from inside the block.
		try (FileInputStream in = new FileInputStream(filePath)) {
			source = new InputSource(in);
			NodeList n1 = (NodeList) xPath.evaluate(expression, source, XPathConstants.NODESET);
			return n1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取聊天信息保持在数据库中
	 */
	public void saveChats(String filePath, LearningDatabase dbManager, String relation_id) {
		// Rebinds the shared db field to this manager's handle, which later calls that take no
		// manager will also use.
		db = dbManager.getDb();

		String result = readFile(filePath);
		ArrayList<Chat> chats = new ArrayList<Chat>();
		JSONArray chatArray;
		Chat chat = null;
		try {
			JSONObject chatObj = new JSONObject(result);
			// optInt reads a missing status as 0, so a response without status, like one with any
			// value other than 1, skips both the inserts and the deletions.
			if (chatObj.optInt("status") == 1) {
				chatArray = chatObj.getJSONArray("chat");
				for (int i = 0; i < chatArray.length(); i++) {
					JSONObject mChatObj = chatArray.optJSONObject(i);
					chat = new Chat();
					chat.setId(mChatObj.optInt("id"));
					chat.setUser_id(mChatObj.optInt("user_id"));
					chat.setRealname(mChatObj.optString("realname"));
					chat.setContent(mChatObj.optString("content"));
					chat.setCreate_time(mChatObj.optString("create_time"));
					chat.setAvatar(mChatObj.optString("avatar"));
					chat.setRelation_id(relation_id);// 数据来源id
					chats.add(chat);
				}
				// Inserts run before deletions, so an id listed both in chat and in delete_chat
				// ends up removed. If delete_chat is missing, getJSONArray throws after the chats
				// are already saved, and the catch below ends the method.
				db.configAllowTransaction(true);
				db.saveAll(chats);
				db.configAllowTransaction(false);

				JSONArray deleteIdArray = chatObj.getJSONArray("delete_chat");
				int[] deleteId = new int[deleteIdArray.length()];
				for (int i = 0; i < deleteIdArray.length(); i++) {
					deleteId[i] = deleteIdArray.optInt(i);
					dbManager.deleteChat(deleteId[i]);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 读取一个文件并返回文本。
	 */
	public String readFile(String filePath) {
		// Every JSON parser passes this text directly to new JSONObject, so content that is not a
		// JSON object ends in a caught JSONException and that parser's empty or null result.
		return FileUtils.readFileToString(filePath);
	}

	/** 获得栏目 */
	public ArrayList<Channel1> parseChannels(String filePath) {
		// Returns an empty list when status is not 1 or the text is not JSON. A non-object entry
		// makes getJSONObject throw, and because the catch sits outside the loop, the channels
		// parsed before that entry are returned.
		String result = readFile(filePath);
		ArrayList<Channel1> channels = new ArrayList<Channel1>();
		JSONArray channelArray;
		try {
			JSONObject channelObj = new JSONObject(result);
			if (channelObj.optInt("status") == 1) {
				channelArray = channelObj.getJSONArray("channel");
				for (int i = 0; i < channelArray.length(); i++) {
					Channel1 channel = new Channel1();
					JSONObject mChannelObj = channelArray.getJSONObject(i);
					channel.setId(mChannelObj.optInt("id"));
					channel.setChannel_name(mChannelObj.optString("channel_name"));
					channel.setChannel_type(mChannelObj.optString("channel_type"));
					channel.setCreate_time(mChannelObj.optString("create_time"));
					channels.add(channel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channels;
	}

	public List<DownCourse> parseUserCourses(String filePath, LearningDatabase dbManager) {
		// Each user_course entry yields up to four beans: a Course stored locally, a DownCourse
		// copy returned to the caller, a Class_Course link, and a User_Course only when
		// user_course_id is present. Old rows are deleted entry by entry inside the loop, and all
		// new rows are saved in one batch after it.
		String result = readFile(filePath);
		List<Course> courses = new ArrayList<Course>();
		List<DownCourse> downcourses = new ArrayList<DownCourse>();
		List<User_Course> user_courses = new ArrayList<User_Course>();
		List<Class_Course> class_courses = new ArrayList<Class_Course>();
		JSONArray courseArray = null;
		Course course = null;
		DownCourse downcourse = null;
		User_Course user_course = null;
		Class_Course class_course = null;
		try {

			JSONObject courseObj = new JSONObject(result);
			if (courseObj.optInt("status") == 1) {

				courseArray = courseObj.getJSONArray("user_course");

				for (int i = 0; i < courseArray.length(); i++) {

					course = new Course();
					downcourse = new DownCourse();
					user_course = new User_Course();
					class_course = new Class_Course();

					JSONObject mCourseObj = courseArray.getJSONObject(i);

					// In this response the key is course_id, not id as in parseCourses, and Course
					// and DownCourse receive identical values field by field.
					course.setId(mCourseObj.optInt("course_id"));
					downcourse.setId(mCourseObj.optInt("course_id"));

					course.setCourse_no(mCourseObj.optString("course_no"));
					downcourse.setCourse_no(mCourseObj.optString("course_no"));

					course.setCategory(mCourseObj.optString("category"));
					downcourse.setCategory(mCourseObj.optString("category"));

					course.setCourse_name(mCourseObj.optString("course_name"));
					downcourse.setCourse_name(mCourseObj.optString("course_name"));

					course.setCourse_introduction(mCourseObj.optString("course_introduction"));
					downcourse.setCourse_introduction(mCourseObj.optString("course_introduction"));

					course.setLogo1(mCourseObj.optString("logo1"));
					downcourse.setLogo1(mCourseObj.optString("logo1"));

					course.setLogo2(mCourseObj.optString("logo2"));
					downcourse.setLogo2(mCourseObj.optString("logo2"));

					course.setCourse_type(mCourseObj.optInt("course_type"));
					downcourse.setCourse_type(mCourseObj.optInt("course_type"));

					// courseware_type 6 is stored as 1, so the rest of the app handles the two
					// alike; for example, 6 becomes 1 while 7 stays 7.
					int cwType = mCourseObj.optInt("courseware_type");
					if (cwType == 6) {
						cwType = 1;
					}

					course.setCourseware_type(cwType);
					downcourse.setCourseware_type(cwType);

					course.setLecturer(mCourseObj.optString("lecturer"));
					downcourse.setLecturer(mCourseObj.optString("lecturer"));

					course.setLecturer_avatar(mCourseObj.optString("lecturer_avatar"));
					downcourse.setLecturer_avatar(mCourseObj.optString("lecturer_avatar"));

					course.setLecturer_introduction(mCourseObj.optString("lecturer_introduction"));
					downcourse.setLecturer_introduction(mCourseObj.optString("lecturer_introduction"));

					course.setElective_count(mCourseObj.optInt("elective_count"));
					downcourse.setElective_count(mCourseObj.optInt("elective_count"));

					course.setComment_score(mCourseObj.optDouble("comment_score"));
					downcourse.setComment_score(mCourseObj.optDouble("comment_score"));

					course.setComment_count(mCourseObj.optInt("comment_count"));
					downcourse.setComment_count(mCourseObj.optInt("comment_count"));

					course.setPeriod(mCourseObj.optInt("period"));
					downcourse.setPeriod(mCourseObj.optInt("period"));

					course.setCredit(mCourseObj.optInt("credit"));
					downcourse.setCredit(mCourseObj.optInt("credit"));

					course.setIs_test(mCourseObj.optInt("is_test"));
					downcourse.setIs_test(mCourseObj.optInt("is_test"));

					course.setCreate_time(mCourseObj.optString("create_time"));
					downcourse.setCreate_time(mCourseObj.optString("create_time"));

					course.setDeleted(mCourseObj.optInt("deleted"));
					downcourse.setDeleted(mCourseObj.optInt("deleted"));

					course.setSn(mCourseObj.optInt("sn"));
					downcourse.setSn(mCourseObj.optInt("sn"));

					course.setDefinition(mCourseObj.optInt("definition"));
					downcourse.setDefinition(mCourseObj.optInt("definition"));
					
					courses.add(course);
					downcourses.add(downcourse);
					
					class_course.setClass_id(mCourseObj.optInt("class_id"));
					class_course.setCourse_id(mCourseObj.optInt("course_id"));

					class_courses.add(class_course);

					// optString gives an empty string for a missing key, so entries without
					// user_course_id produce a Course and a link but no User_Course row.
					if (!TextUtils.isEmpty(mCourseObj.optString("user_course_id"))) {
						user_course.setCourse_id(mCourseObj.optInt("course_id"));
						user_course.setStatus(mCourseObj.optInt("status"));
						user_course.setComplete_year(mCourseObj.optString("complete_year"));
						user_course.setElective_time(mCourseObj.optString("elective_time"));

						// Progress arrives as text: for example, "37.5" becomes 37.5f, and an
						// empty or missing value becomes 0.0f.
						if (!TextUtils.isEmpty(mCourseObj.optString("progress"))) {
							user_course.setProgress(Float.parseFloat(mCourseObj.optString("progress")));
						} else {
							user_course.setProgress(0.0f);
						}
						
						user_courses.add(user_course);
					}

					// These deletes run before the batch save below. Class_Course rows are removed
					// by class_id, so every stored link of that class is cleared. Links for
					// earlier entries in this same response are still only in memory, so this
					// delete does not remove them.
					try {
						dbManager.deleteCourse(course.getId());
						dbManager.getDb().delete(Class_Course.class, WhereBuilder.b("class_id", "=", class_course.getClass_id()));
						dbManager.getDb().delete(User_Course.class, WhereBuilder.b("course_id", "=", course.getId()));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

				// The three saveAll calls run in order after the loop; a DbException in one skips
				// the ones after it, and rows already saved stay.
				try {
					db.configAllowTransaction(true);
					db.saveAll(courses);
					db.saveAll(class_courses);
					db.saveAll(user_courses);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The DownCourse list is returned whether or not saving succeeded, and it is empty when
		// status is not 1 or the JSON is unreadable.
		return downcourses;

	}

	public List<DownCourse> parseCourses(String filePath) {
		// Builds DownCourse beans from the course array, keyed by id, without touching the
		// database; every bean starts with flag false.
		String result = readFile(filePath);
		List<DownCourse> courses = new ArrayList<DownCourse>();
		JSONArray courseArray;
		DownCourse course;
		try {
			JSONObject courseObj = new JSONObject(result);
			if (courseObj.optInt("status") == 1) {
				courseArray = courseObj.getJSONArray("course");
				for (int i = 0; i < courseArray.length(); i++) {
					course = new DownCourse();
					JSONObject mCourseObj = courseArray.getJSONObject(i);
					course.setId(mCourseObj.optInt("id"));
					course.setCourse_no(mCourseObj.optString("course_no"));
					course.setCategory(mCourseObj.optString("category"));
					course.setCourse_name(mCourseObj.optString("course_name"));
					course.setCourse_introduction(mCourseObj.optString("course_introduction"));
					course.setLogo1(mCourseObj.optString("logo1"));
					course.setLogo2(mCourseObj.optString("logo2"));
					course.setCourse_type(mCourseObj.optInt("course_type"));

					// Same mapping of courseware_type 6 to 1 as in parseUserCourses.
					int cwType = mCourseObj.optInt("courseware_type");

					if (cwType == 6) {
						cwType = 1;
					}

					course.setCourseware_type(cwType);

					course.setLecturer(mCourseObj.optString("lecturer"));
					course.setLecturer_avatar(mCourseObj.optString("lecturer_avatar"));
					course.setLecturer_introduction(mCourseObj.optString("lecturer_introduction"));
					course.setElective_count(mCourseObj.optInt("elective_count"));
					course.setComment_score(mCourseObj.optDouble("comment_score"));
					course.setComment_count(mCourseObj.optInt("comment_count"));
					course.setPeriod(mCourseObj.optInt("period"));
					course.setCredit(mCourseObj.optInt("credit"));
					course.setIs_test(mCourseObj.optInt("is_test"));
					course.setCreate_time(mCourseObj.optString("create_time"));
					course.setDeleted(mCourseObj.optInt("deleted"));
					course.setSn(mCourseObj.optInt("sn"));
					course.setDefinition(mCourseObj.optInt("definition"));
					course.setFlag(false);
					courses.add(course);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return courses;
	}

	/** 删除相册信息 */
	public int[] deletePhotos(String filePath, LearningDatabase dbManager) {
		// Returns the ids in response order after removing each one with its own deletePhoto call;
		// returns null when status is not 1 or any step fails.
		db = dbManager.getDb();
		String result = readFile(filePath);
		try {
			JSONObject photoObj = new JSONObject(result);
			if (photoObj.optInt("status") == 1) {
				JSONArray deleteIdArray = photoObj.getJSONArray("delete_photo");
				int[] deleteId = new int[deleteIdArray.length()];
				for (int i = 0; i < deleteIdArray.length(); i++) {
					deleteId[i] = deleteIdArray.optInt(i);
					dbManager.deletePhoto(deleteId[i]);
				}
				return deleteId;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 解析小组列表数据 */
	public ArrayList<GroupList> parseGroups(String filePath) {
		String result;
		ArrayList<GroupList> groups = new ArrayList<GroupList>();
		GroupList group;
		try {
			// readFile sits inside the try here, so a failure to read also ends in the catch and
			// an empty list.
			result = readFile(filePath);
			JSONObject groupObj = new JSONObject(result);
			if (groupObj.optInt("status") == 1) {
				JSONArray groupArray = groupObj.getJSONArray("group");
				for (int i = 0; i < groupArray.length(); i++) {
					// Strict getters and a cast are used, so an entry that is not an object, or
					// that lacks any of the six fields, ends parsing; the broad catch then returns
					// the groups read so far.
					JSONObject mGroupObj = (JSONObject) groupArray.get(i);
					group = new GroupList();
					group.setId(mGroupObj.getInt("id"));
					group.setUuid(mGroupObj.getString("uuid"));
					group.setStatus(mGroupObj.getInt("status"));
					group.setGroup_name(mGroupObj.getString("group_name"));
					group.setIntroduction(mGroupObj.getString("introduction"));
					group.setUser_count(mGroupObj.getInt("user_count"));
					groups.add(group);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return groups;
	}

	/** 解析小组成员数据 */
	public ArrayList<GroupUser> parseGroupUsers(String filePath) {
		ArrayList<GroupUser> groupUsers = new ArrayList<GroupUser>();
		GroupUser users;
		String result = readFile(filePath);
		JSONArray userArray;
		try {
			JSONObject usersObj = new JSONObject(result);
			// getInt throws when status is missing, unlike optInt elsewhere, so such a response
			// yields an empty list through the catch.
			if (usersObj.getInt("status") == 1) {
				userArray = usersObj.getJSONArray("users");
				for (int i = 0; i < userArray.length(); i++) {
					users = new GroupUser();
					JSONObject mUserObj = (JSONObject) userArray.get(i);
					users.setUser_id(mUserObj.optInt("user_id"));
					users.setRealname(mUserObj.optString("realname"));
					users.setIntroduction(mUserObj.optString("introduction"));
					users.setAvatar(mUserObj.optString("avatar"));
					users.setSex(mUserObj.optString("sex"));
					users.setFolk(mUserObj.optString("folk"));
					users.setEmail(mUserObj.optString("email"));
					users.setMobile(mUserObj.optString("mobile"));
					groupUsers.add(users);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupUsers;
	}

	/** 获取聊天信息列表 */
	public List<Chat> parseChats(String filePath, LearningDatabase dbManager, String relation_id) {
		// Unlike saveChats, each incoming chat first deletes any stored row with the same id and
		// relation_id, so reloading a source replaces rows instead of adding a second copy. The
		// parsed list is also returned.
		db = dbManager.getDb();
		String result = readFile(filePath);
		ArrayList<Chat> chats = new ArrayList<Chat>();
		Chat chat;
		JSONArray chatArray;
		try {
			JSONObject chatObj = new JSONObject(result);
			if (chatObj.optInt("status") == 1) {
				chatArray = chatObj.getJSONArray("chat");
				for (int i = 0; i < chatArray.length(); i++) {
					JSONObject mChatObj = chatArray.getJSONObject(i);
					chat = new Chat();
					chat.setId(mChatObj.optInt("id"));
					chat.setUser_id(mChatObj.optInt("user_id"));
					chat.setRealname(mChatObj.optString("realname"));
					chat.setContent(mChatObj.optString("content"));
					chat.setCreate_time(mChatObj.optString("create_time"));
					chat.setAvatar(mChatObj.optString("avatar"));
					chat.setRelation_id(relation_id);// 数据来源id
					chats.add(chat);

					db.configAllowTransaction(true);
					db.delete(Chat.class, WhereBuilder.b("id", "=", chat.getId()).and("relation_id", "=", chat.getRelation_id()));
					db.configAllowTransaction(false);
				}
			} else {
				// Status other than 1 returns null, while a JSON or database failure falls through
				// and returns the chats parsed so far.
				return null;
			}

			// The batch save runs only after every per-chat delete; a failing delete jumps to the
			// catch, so none of the parsed chats are saved.
			db.configAllowTransaction(true);
			db.saveAll(chats);
			db.configAllowTransaction(false);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return chats;
	}

	/** 解析相册信息 */
	public List<Photo> parsePhotos(String filePath, LearningDatabase dbManager, String relation_id) {
		// Adds the photos for relation_id without removing older rows; returns the saved list, or
		// null when status is not 1 or any step throws.
		db = dbManager.getDb();
		String result = readFile(filePath);
		ArrayList<Photo> list = new ArrayList<Photo>();
		Photo photo;
		JSONArray photoArray;
		try {
			JSONObject photoObj = new JSONObject(result);
			if (photoObj.optInt("status") == 1) {
				photoArray = photoObj.getJSONArray("photo");
				for (int i = 0; i < photoArray.length(); i++) {
					JSONObject mPhotoObj = photoArray.getJSONObject(i);
					photo = new Photo();
					photo.setId(mPhotoObj.optInt("id"));
					photo.setTitle(mPhotoObj.optString("title"));
					photo.setRealname(mPhotoObj.optString("realname"));
					photo.setZan_count(mPhotoObj.optInt("zan_count"));
					photo.setCreate_time(mPhotoObj.optString("create_time"));
					photo.setZan(mPhotoObj.optInt("zan"));
					photo.setUrl(mPhotoObj.optString("url"));
					photo.setUser_id(mPhotoObj.optInt("user_id"));
					photo.setRelation_id(relation_id);// 数据来源，相册id，小组id，班级id..
					list.add(photo);
				}
				db.configAllowTransaction(true);
				db.saveAll(list);
				db.configAllowTransaction(false);
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取并解析课程
	 * 
	 * @param flag
	 *            0解析为Scorm 1解析为MiniRead
	 */
	public void saveCourseware(Course course, String manifestPath, int flag) {
		// flag 0 reads the manifest into Scorm rows and flag 1 into MiniRead rows; other values do
		// nothing. Both branches replace the rows stored for this course. The parsers have already
		// copied learning progress from those rows, so the delete does not lose it.
		if (flag == 0) {
			List<Scorm> scorms = parseScorms(course, manifestPath);
			if (scorms.isEmpty()) {
				return; // an unreadable manifest keeps the stored lessons and their progress
			}
			try {
				db.delete(Scorm.class, WhereBuilder.b("course_id", "=", course.getId()));
				db.saveAll(scorms);
				// For courseware type 7 the loop gives each parsed Scorm a course_sco_id and
				// group_id with _mp3 appended, for example 12_R1 to 12_R1_mp3. mp3s refers to the
				// same object as scorm, so the objects from the first save are renamed and passed
				// to saveAll again.
				if (course.getCourseware_type() == 7) {
					List<Scorm> mp3list = new ArrayList<Scorm>();
					Scorm mp3s;
					for (Scorm scorm : scorms) {
						mp3s = scorm;
						mp3s.setCourse_sco_id(scorm.getCourse_sco_id() + "_mp3");
						mp3s.setGroup_id(scorm.getGroup_id() + "_mp3");
						mp3list.add(mp3s);
					}
					db.saveAll(mp3list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (flag == 1) {
			// parseMiniReads returns an empty list for an unreadable manifest; this branch has no
			// empty check, so it still deletes the stored rows and then saves nothing.
			List<MiniRead> minireads = parseMiniReads(course, manifestPath);
			try {
				db.delete(MiniRead.class, WhereBuilder.b("course_id", "=", course.getId()));
				db.saveAll(minireads);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 解析课程表数据 */
	public List<TCourse> parseCourseSchedule(String filePath) {
		// Each course element becomes a TCourse for one date and sort value, holding one Course1
		// per detail entry; date and sort are copied into every Course1. Returns null when status
		// is not 1.
		String result = readFile(filePath);
		TCourse courseSchedule;
		List<TCourse> courseSchedules = new ArrayList<TCourse>();
		JSONArray courseArray;
		try {
			JSONObject courseObj = new JSONObject(result);
			if (courseObj.optInt("status") == 1) {
				courseArray = courseObj.getJSONArray("course");
				for (int i = 0; i < courseArray.length(); i++) {
					JSONObject mCoursesObj = courseArray.optJSONObject(i);
					String date = mCoursesObj.optString("course_date");
					int sort = mCoursesObj.optInt("sort");
					courseSchedule = new TCourse();
					courseSchedule.setCourse_date(date);
					courseSchedule.setSort(sort);
					// getJSONArray throws when an entry has no detail array, which ends parsing
					// with the days collected before that entry.
					JSONArray detailArray = mCoursesObj.getJSONArray("detail");
					ArrayList<Course1> courses = new ArrayList<Course1>();
					for (int j = 0; j < detailArray.length(); j++) {
						JSONObject mCourseObj = detailArray.optJSONObject(j);
						Course1 course = new Course1();
						course.setCourse_date(date);
						course.setSort(sort);
						course.setStartTime(mCourseObj.optString("course_start"));
						course.setEndTime(mCourseObj.optString("course_end"));
						course.setCourse_name(mCourseObj.optString("course_name"));
						course.setLecturer(mCourseObj.optString("lecturer"));
						course.setIntroduction(mCourseObj.optString("introduction"));
						course.setLocation(mCourseObj.optString("location"));
						courses.add(course);
					}
					courseSchedule.setmCoursesList(courses);
					courseSchedules.add(courseSchedule);
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return courseSchedules;
	}

	/** 解析MiniRead列表 */
	public List<MiniRead> parseMiniReads(Course course, String filePath) {
		// Only item elements whose parent is organization start a lesson, and each becomes a type
		// 1 MiniRead. Each item nested directly inside it becomes a type 2 MiniRead whose group_id
		// is the parent's sco_id. Both kinds carry any progress already stored for them.
		NodeList nl = getElementsByTag(filePath, "item");
		List<MiniRead> minireads = new ArrayList<MiniRead>();
		// null from getElementsByTag, meaning an unreadable or malformed file, gives an empty
		// list.
		if (nl == null) {
			return minireads;
		}
		int course_id = course.getId();
		for (int i = 0; i < nl.getLength(); i++) {
			MiniRead miniRead = new MiniRead();
			miniRead.setCourse_id(course_id);
			Element element = (Element) nl.item(i);
			if (element.getParentNode().getNodeName().equals("organization")) {
				String sco_id = element.getAttribute("identifier");
				String course_sco_id;
				// identifierref is read only when the item has at least two attributes, and an
				// empty value falls back to identifier; for example, an item with only
				// identifier="I1" gets course_sco_id "I1".
				if (element.getAttributes().getLength() >= 2) {
					course_sco_id = element.getAttribute("identifierref");
				} else {
					course_sco_id = "";
				}
				if (TextUtils.isEmpty(course_sco_id)) {

					course_sco_id = sco_id;
				}

				// sco_id uses identifier while course_sco_id uses identifierref, each prefixed
				// with the course id: course 12 with identifier I1 and identifierref R1 gives
				// 12_I1 and 12_R1.
				miniRead.setSco_id(course_id + "_" + sco_id);
				// The name is the first text of the first title descendant, which can belong to a
				// nested item if the top item has no title of its own.
				miniRead.setSco_name(((Element) (element.getElementsByTagName("title").item(0))).getFirstChild().getNodeValue());
				// Finds the launch URL by matching course_sco_id against resource identifiers; if
				// several match, the last one wins. Each call re-reads and rewrites the manifest
				// file.
				List<Title_Href> mTH = parseResourceHrefs(filePath);
				for (int j = 0; j < mTH.size(); j++) {
					if (mTH.get(j).getIdentifier().equals(course_sco_id)) {
						miniRead.setSco_url(mTH.get(j).getHref());
					}
				}

				miniRead.setCourse_sco_id(course_id + "_" + course_sco_id);
				miniRead.setType(1);

				// Learn times, lesson location, last learn time and session time are copied from a
				// stored row with the same course_id and sco_id, so re-importing a course keeps
				// the learner's progress.
				try {
					MiniRead siniReadcourse = db.findFirst(MiniRead.class,
							WhereBuilder.b("course_id", "=", course_id).and("sco_id", "=", miniRead.getSco_id()));
					if (siniReadcourse != null) {

						int learn_times = siniReadcourse.getLearn_times();
						String lesson_location = siniReadcourse.getLesson_location();
						String last_learn_time = siniReadcourse.getLast_learn_time();
						String session_time = siniReadcourse.getSession_time();

						miniRead.setLearn_times(learn_times);
						miniRead.setLesson_location(lesson_location);
						miniRead.setLast_learn_time(last_learn_time);
						miniRead.setSession_time(session_time);
					}
				} catch (DbException e1) {

					e1.printStackTrace();
				}

				minireads.add(miniRead);

				// A new MiniRead is built for every child node, but only those whose sco_id gets
				// set are kept; text nodes and children that are not nested items leave it null
				// and are dropped.
				NodeList groupList = element.getChildNodes();
				for (int m = 0; m < groupList.getLength(); m++) {
					Node node = groupList.item(m);
					MiniRead miniReads = new MiniRead();
					miniReads.setCourse_id(course_id);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element group = (Element) node;
						// itemList
						NodeList itemList = group.getChildNodes();
						for (int n = 0; n < itemList.getLength(); n++) {
							Node mNode = itemList.item(n);
							if (mNode.getNodeType() == Node.ELEMENT_NODE) {
								Element mElement = (Element) mNode;
								Node groupElement = group.getParentNode();
								Node mNodeParent = mElement.getParentNode();
								// Two conditions: mElement must sit under a nested item, and the
								// top item's first attribute must equal sco_id, which depends on
								// identifier being that first attribute.
								if (mNodeParent.getNodeName().equals("item")
										&& groupElement.getAttributes().item(0).getTextContent().equals(sco_id)) {
									String newCourse_sco_id = group.getAttribute("identifierref");
									miniReads.setSco_id(course_id + "_" + newCourse_sco_id);
									if (mElement.getTagName().equals("title")) {
										miniReads.setSco_name(mNode.getFirstChild().getTextContent());
									}
									List<Title_Href> newmTH = parseResourceHrefs(filePath);
									for (int t = 0; t < newmTH.size(); t++) {
										if (mTH.get(t).getIdentifier().equals(newCourse_sco_id)) {
											miniReads.setSco_url(newmTH.get(t).getHref());
										}
									}

									miniReads.setCourse_sco_id(course_id + "_" + newCourse_sco_id);
									miniReads.setType(2);
									// Links the child to its parent lesson through the parent's
									// sco_id, for example 12_I1.
									miniReads.setGroup_id(miniRead.getSco_id());

									try {
										// Child progress is matched by course_sco_id alone,
										// whereas the top item is matched by course_id and sco_id.
										MiniRead siniReadcourse = db.findFirst(MiniRead.class,
												WhereBuilder.b("course_sco_id", "=", miniReads.getCourse_sco_id()));
										if (siniReadcourse != null) {

											int learn_times = siniReadcourse.getLearn_times();

											String lesson_location = siniReadcourse.getLesson_location();
											String last_learn_time = siniReadcourse.getLast_learn_time();
											String session_time = siniReadcourse.getSession_time();

											miniReads.setLearn_times(learn_times);
											miniReads.setLesson_location(lesson_location);
											miniReads.setLast_learn_time(last_learn_time);
											miniReads.setSession_time(session_time);
										}
									} catch (Exception e1) {

										e1.printStackTrace();
									}
								}

								// Every element one level below mElement is read as an H:M:S
								// duration after newlines and spaces are removed; empty text is
								// ignored.
								NodeList timeList = mElement.getChildNodes();
								for (int j = 0; j < timeList.getLength(); j++) {
									Node node2 = timeList.item(j);

									if (node2.getNodeType() == Node.ELEMENT_NODE) {
										Element el = (Element) node2;
										String duration_String = el.getTextContent().replaceAll("\n", "").replaceAll(" ", "");
										if (!duration_String.isEmpty()) {
											// Converted to whole minutes as hours*60 + minutes +
											// seconds/60 with integer division; for example,
											// 01:20:90 gives 60 + 20 + 1 = 81. Text without two
											// colons, or with non-digits, throws out of this
											// method.
											int duration_hour = Integer.parseInt(duration_String.split(":")[0]);
											int duration_min = Integer.parseInt(duration_String.split(":")[1]);
											int duration_sec = Integer.parseInt(duration_String.split(":")[2]) / 60;
											int duration = duration_hour * 60 + duration_min + duration_sec;
											// mNodeParent is the child element being scanned, so a
											// duration under a nested item goes to that child, and
											// one under any other child element of the top item
											// goes to the top lesson.
											if (!mNodeParent.getNodeName().equals("item")) {
												miniRead.setDuration(duration);
											} else {
												miniReads.setDuration(duration);
											}
										}
									}
								}
							}
						}
					}
					if (miniReads.getSco_id() != null) {
						minireads.add(miniReads);
					}
				}
			}
		}
		return minireads;
	}

	/** 解析ScormList */
	public List<Scorm> parseScorms(Course course, String filePath) {
		// Follows the same steps as parseMiniReads but builds Scorm rows. The top lesson's sco_id
		// uses course_sco_id (identifierref, falling back to identifier), not identifier, and the
		// stored lesson location and session time are ints.
		NodeList nl = getElementsByTag(filePath, "item");
		List<Scorm> scorms = new ArrayList<Scorm>();
		if (nl == null) {
			return scorms;
		}
		int course_id = course.getId();
		for (int i = 0; i < nl.getLength(); i++) {
			Scorm miniRead = new Scorm();
			miniRead.setCourse_id(course_id);
			Element element = (Element) nl.item(i);
			if (element.getParentNode().getNodeName().equals("organization")) {
				String sco_id = element.getAttribute("identifier");
				String course_sco_id;
				if (element.getAttributes().getLength() >= 2) {
					course_sco_id = element.getAttribute("identifierref");
				} else {
					course_sco_id = "";
				}
				if (TextUtils.isEmpty(course_sco_id)) {

					course_sco_id = sco_id;
				}

				// With identifierref R1 in course 12, sco_id and course_sco_id are both 12_R1, so
				// a child's group_id points at the identifierref-based id.
				miniRead.setSco_id(course_id + "_" + course_sco_id);
				miniRead.setSco_name(((Element) (element.getElementsByTagName("title").item(0))).getFirstChild().getNodeValue());
				List<Title_Href> mTH = parseResourceHrefs(filePath);
				for (int j = 0; j < mTH.size(); j++) {
					if (mTH.get(j).getIdentifier().equals(course_sco_id)) {
						miniRead.setSco_url(mTH.get(j).getHref());
					}
				}

				miniRead.setCourse_sco_id(course_id + "_" + course_sco_id);
				miniRead.setType(1);

				try {
					// Stored progress for a top lesson is found by course_id and course_sco_id, so
					// it survives re-import as long as identifierref stays the same.
					Scorm siniReadcourse = db.findFirst(Scorm.class, WhereBuilder.b("course_id", "=", course_id).and("course_sco_id", "=", miniRead.getCourse_sco_id()));
					if (siniReadcourse != null) {

						int learn_times = siniReadcourse.getLearn_times();
						int lesson_location = siniReadcourse.getLesson_location();
						String last_learn_time = siniReadcourse.getLast_learn_time();
						int session_time = siniReadcourse.getSession_time();

						miniRead.setLearn_times(learn_times);
						miniRead.setLesson_location(lesson_location);
						miniRead.setLast_learn_time(last_learn_time);
						miniRead.setSession_time(session_time);
					}
				} catch (DbException e1) {

					e1.printStackTrace();
				}

				scorms.add(miniRead);

				NodeList groupList = element.getChildNodes();
				for (int m = 0; m < groupList.getLength(); m++) {
					Node node = groupList.item(m);
					Scorm miniReads = new Scorm();
					miniReads.setCourse_id(course_id);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element group = (Element) node;
						// itemList
						NodeList itemList = group.getChildNodes();
						for (int n = 0; n < itemList.getLength(); n++) {
							Node mNode = itemList.item(n);
							if (mNode.getNodeType() == Node.ELEMENT_NODE) {
								Element mElement = (Element) mNode;
								Node groupElement = group.getParentNode();
								Node mNodeParent = mElement.getParentNode();
								// Same nested-item test as in parseMiniReads: the attribute at
								// index 0 of the top item must equal its identifier.
								if (mNodeParent.getNodeName().equals("item")
										&& groupElement.getAttributes().item(0).getTextContent().equals(sco_id)) {
									String newCourse_sco_id = group.getAttribute("identifierref");
									miniReads.setSco_id(course_id + "_" + newCourse_sco_id);
									if (mElement.getTagName().equals("title")) {
										miniReads.setSco_name(mNode.getFirstChild().getTextContent());
									}
									List<Title_Href> newmTH = parseResourceHrefs(filePath);
									for (int t = 0; t < newmTH.size(); t++) {
										if (mTH.get(t).getIdentifier().equals(newCourse_sco_id)) {
											miniReads.setSco_url(newmTH.get(t).getHref());
										}
									}

									miniReads.setCourse_sco_id(course_id + "_" + newCourse_sco_id);
									miniReads.setType(2);
									// The child's group_id is the top lesson's sco_id;
									// saveCourseware's _mp3 copy appends the suffix to it.
									miniReads.setGroup_id(miniRead.getSco_id());

									try {
										// As in parseMiniReads, children are matched to stored
										// progress by course_sco_id only.
										Scorm siniReadcourse = db.findFirst(Scorm.class, WhereBuilder.b("course_sco_id", "=", miniReads.getCourse_sco_id()));
										if (siniReadcourse != null) {

											int learn_times = siniReadcourse.getLearn_times();

											int lesson_location = siniReadcourse.getLesson_location();
											String last_learn_time = siniReadcourse.getLast_learn_time();
											int session_time = siniReadcourse.getSession_time();

											miniReads.setLearn_times(learn_times);
											miniReads.setLesson_location(lesson_location);
											miniReads.setLast_learn_time(last_learn_time);
											miniReads.setSession_time(session_time);
										}
									} catch (Exception e1) {

										e1.printStackTrace();
									}
								}

								NodeList timeList = mElement.getChildNodes();
								for (int j = 0; j < timeList.getLength(); j++) {
									Node node2 = timeList.item(j);

									if (node2.getNodeType() == Node.ELEMENT_NODE) {
										Element el = (Element) node2;
										String duration_String = el.getTextContent().replaceAll("\n", "").replaceAll(" ", "");
										if (!duration_String.isEmpty()) {
											// Same H:M:S to minutes conversion as in
											// parseMiniReads; for example, 00:45:30 gives 0 + 45 +
											// 0 = 45 because 30/60 is 0.
											int duration_hour = Integer.parseInt(duration_String.split(":")[0]);
											int duration_min = Integer.parseInt(duration_String.split(":")[1]);
											int duration_sec = Integer.parseInt(duration_String.split(":")[2]) / 60;
											int duration = duration_hour * 60 + duration_min + duration_sec;
											if (!mNodeParent.getNodeName().equals("item")) {
												miniRead.setDuration(duration);
											} else {
												miniReads.setDuration(duration);
											}
										}
									}
								}
							}
						}
					}
					if (miniReads.getSco_id() != null) {
						scorms.add(miniReads);
					}
				}
			}
		}
		return scorms;
	}

	/** 更新赞的数量 */
	public void updatePhotoZanCounts(String filePath, LearningDatabase dbManager) {
		// Changes only zan_count on existing photo rows by id; an id that has no stored row
		// matches nothing and changes nothing.
		db = dbManager.getDb();
		String result = readFile(filePath);
		PhotoZanCount pzc;
		ArrayList<PhotoZanCount> list = new ArrayList<PhotoZanCount>();
		JSONArray photoArray;
		try {
			JSONObject photoObj = new JSONObject(result);

			if (photoObj.optInt("status") == 1) {
				photoArray = photoObj.getJSONArray("photo");
				for (int i = 0; i < photoArray.length(); i++) {
					JSONObject mPhotoObj = photoArray.getJSONObject(i);
					pzc = new PhotoZanCount();
					pzc.setId(mPhotoObj.optInt("id"));
					pzc.setZan_count(mPhotoObj.optInt("zan_count"));
					list.add(pzc);
				}

				db.configAllowTransaction(true);
				// All updates run in one SQLite transaction: setTransactionSuccessful is reached
				// only if every statement succeeds, and otherwise endTransaction rolls back all of
				// them.
				db.getDatabase().beginTransaction();
				try {
					for (int i = 0; i < list.size(); i++) {
						int id = list.get(i).getId();
						// Both values come from optInt, so they are integers, with 0 for a missing
						// key.
						String sql = "update photo set zan_count = '" + list.get(i).getZan_count() + "' where id = '" + id + "'";
						db.getDatabase().execSQL(sql);
					}
					db.getDatabase().setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.getDatabase().endTransaction();
				}

				db.configAllowTransaction(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 解析小组资源列表 */
	public void saveResources(String filePath, String groupId, LearningDatabase dbManager) {
		// Replaces the stored resources of groupId with those in the response; getInt makes a
		// missing status end in the catch without changes.
		db = dbManager.getDb();
		Resource resource;
		ArrayList<Resource> resources = new ArrayList<Resource>();
		String result = readFile(filePath);
		JSONArray resourceArray;
		try {
			JSONObject resourceObj = new JSONObject(result);
			if (resourceObj.getInt("status") == 1) {
				resourceArray = resourceObj.getJSONArray("resource");
				for (int i = 0; i < resourceArray.length(); i++) {
					resource = new Resource();
					JSONObject mResourceObj = (JSONObject) resourceArray.get(i);
					resource.setId(mResourceObj.optString("id"));
					resource.setTitle(mResourceObj.optString("title"));
					resource.setUrl(mResourceObj.optString("url"));
					resource.setSize(mResourceObj.optString("size"));
					resource.setCreate_time(mResourceObj.optString("create_time"));
					resource.setBrowse_count(mResourceObj.optInt("browse_count"));
					resource.setDoc_type(mResourceObj.optInt("doc_type"));
					// file_name is the third segment of url split on "/"; for example,
					// "/upload/a.pdf" splits into "", "upload", "a.pdf" and gives a.pdf. A url
					// with fewer segments throws into the outer catch.
					resource.setFile_name(mResourceObj.optString("url").split("/")[2]);
					resource.setRelation_id(groupId);// 数据来源id
					resources.add(resource);

					// The delete and save run on every pass with the growing list. After a full
					// loop the group holds exactly the parsed resources, and a failure partway
					// leaves the resources saved up to that point.
					db.configAllowTransaction(true);
					db.delete(Resource.class, WhereBuilder.b("relation_id", "=", groupId));
					db.saveAll(resources);
					db.configAllowTransaction(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取班级列表 */
	public ArrayList<User_Class> parseUserClasses(String filePath, int classtype) {
		// classtype 1 reads the user_class array and 2 reads class; getInt makes a missing status
		// give an empty list.
		ArrayList<User_Class> classes = new ArrayList<User_Class>();
		User_Class userClass;
		try {
			String result = readFile(filePath);
			JSONObject classObj = new JSONObject(result);
			if (classObj.getInt("status") == 1) {
				if (classtype == 1) {
					classArray = classObj.getJSONArray("user_class");
				} else if (classtype == 2) {
					classArray = classObj.getJSONArray("class");
				}

				for (int i = 0; i < classArray.length(); i++) {
					JSONObject mClassObj = classArray.getJSONObject(i);
					userClass = new User_Class();
					userClass.setId(mClassObj.optInt("id"));
					userClass.setUuid(mClassObj.optString("uuid"));
					userClass.setClass_name(mClassObj.optString("class_name"));
					userClass.setTraining_type(mClassObj.optString("training_type"));
					userClass.setStart(mClassObj.optString("start"));
					userClass.setEnd(mClassObj.optString("end"));
					userClass.setIntroduction(mClassObj.optString("introduction"));
					userClass.setClass_exam(mClassObj.optInt("class_exam"));
					userClass.setSign_open(mClassObj.optInt("sign_open"));
					userClass.setSign_limit(mClassObj.optInt("sign_limit"));
					userClass.setSingn_verify(mClassObj.optInt("sign_verify"));
					// class_type is assigned to the field directly rather than through a setter.
					userClass.class_type = mClassObj.optInt("class_type");
					classes.add(userClass);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return classes;
	}

	/** 删除聊天信息 */
	public int[] deleteChats(String filePath, LearningDatabase dbManager) {
		// Same deletions as the second half of saveChats, but returns the removed ids, or null
		// when status is not 1 or the JSON is malformed.
		db = dbManager.getDb();
		String result = readFile(filePath);
		try {
			JSONObject chatObj = new JSONObject(result);
			if (chatObj.optInt("status") == 1) {
				JSONArray deleteIdArray = chatObj.getJSONArray("delete_chat");
				int[] deleteId = new int[deleteIdArray.length()];
				for (int i = 0; i < deleteIdArray.length(); i++) {
					deleteId[i] = deleteIdArray.optInt(i);
					dbManager.deleteChat(deleteId[i]);
				}
				return deleteId;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/** 获得班级通知 */
	public List<Notice> parseNotices(String filePath, LearningDatabase dbManager) {
		// Rebuilds the notice table from the response while keeping each notice's is_read flag:
		// the flags are read before the table is wiped, then every notice is saved. Queries use
		// the db field as it stands; this method does not rebind it from dbManager.
		List<Notice> notices = new ArrayList<Notice>();
		Notice notice;
		JSONArray noticeArray;
		String result = readFile(filePath);
		try {
			JSONObject noticeObj = new JSONObject(result);
			// Strict getters: a missing status or a notice without id, uuid, content or
			// create_time ends parsing, and the notices built so far are returned.
			if (noticeObj.getInt("status") == 1) {
				noticeArray = noticeObj.getJSONArray("notice");
				for (int i = 0; i < noticeArray.length(); i++) {
					JSONObject mNoticeObj = noticeArray.getJSONObject(i);
					notice = new Notice();
					notice.setId(mNoticeObj.getInt("id"));
					notice.setUuid(mNoticeObj.getString("uuid"));
					notice.setContent(mNoticeObj.getString("content"));
					notice.setCreate_time(mNoticeObj.getString("create_time"));
					// hasNotice guards the lookup so get(0) has a stored row to read; a notice new
					// to the table keeps the is_read value a new Notice starts with.
					if (dbManager.hasNotice(notice.getId())) {
						List<Notice> notice1 = db.findAll(Selector.from(Notice.class).where("id", "=", notice.getId()));
						notice.setIs_read(notice1.get(0).getIs_read());
					}
					notices.add(notice);
				}
				db.configAllowTransaction(true);
				// Wiping the table first removes notices that are not in this response, while
				// saveOrUpdateAll writes the merged list back.
				db.execNonQuery("DELETE FROM notice");
				db.saveOrUpdateAll(notices);
				db.configAllowTransaction(false);
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return notices;
	}

	/** 获取Menu列表 */
	public List<CourseMenu> parseCourseMenus(String filePath) {
		// Keeps section elements directly under menu. The attribute at index 0 becomes the title
		// and the one at index 1 the position, for the section and for each attributed child
		// alike.
		NodeList nl = selectNodes(filePath, "section");
		List<CourseMenu> menuList = new ArrayList<CourseMenu>();
		if (nl == null) {
			return menuList;
		}
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			Node groupElement = node.getParentNode();
			if (groupElement.getNodeName().equals("menu")) {
				String menuTitle = node.getAttributes().item(0).getTextContent();
				String mPos = node.getAttributes().item(1).getTextContent();
				CourseMenu menu = new CourseMenu();
				menu.setTitle(menuTitle);
				menu.setPos(mPos);
				List<CourseMenuChild> menuChildren = null;
				// A section with only whitespace text gets an empty list, while one with no child
				// nodes keeps null; text nodes have no attributes, so they never become children.
				if (node.hasChildNodes()) {
					NodeList nodeList = node.getChildNodes();
					if (nodeList != null && nodeList.getLength() > 0) {
						menuChildren = new ArrayList<CourseMenuChild>();
						for (int j = 0; j < nodeList.getLength(); j++) {
							Node m = nodeList.item(j);
							if (m.hasAttributes()) {
								String title = m.getAttributes().item(0).getTextContent();
								String pos = m.getAttributes().item(1).getTextContent();
								CourseMenuChild children = new CourseMenuChild();
								children.setTitle(title);
								children.setPos(pos);
								menuChildren.add(children);
							}
						}
					}
				}
				menu.setMenu(menuChildren);
				menuList.add(menu);
			}
		}
		return menuList;
	}

	/** 获取page列表 */
	public List<String> parsePageList(String filePath) {
		// Returns the index-0 attribute of each page element directly under document, in document
		// order, or an empty list when the file cannot be read.
		NodeList nl = selectNodes(filePath, "page");
		List<String> pageList = new ArrayList<String>();
		if (nl == null) {
			return pageList;
		}
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			Node groupElement = node.getParentNode();
			if (groupElement.getNodeName().equals("document")) {
				String page = node.getAttributes().item(0).getTextContent();
				String ref = node.getAttributes().item(1).getTextContent();
				pageList.add(page);
			}
		}
		return pageList;
	}

	/** 获取Navs列表 */
	public List<CourseNav> parseCourseNavs(String filePath) {
		// Keeps nav elements directly under course. Attribute 0 is the name, 1 the src and 2 the
		// action; missing positions leave empty strings, for example a nav with two attributes has
		// an empty action.
		NodeList nl = selectNodes(filePath, "nav");
		List<CourseNav> navList = new ArrayList<CourseNav>();
		if (nl == null) {
			return navList;
		}
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			Node groupElement = node.getParentNode();
			if (groupElement.getNodeName().equals("course")) {
				NamedNodeMap namedNodeMap = node.getAttributes();
				String navTitle = node.getAttributes().item(0).getTextContent();
				int courseNum = namedNodeMap.getLength();
				String navSrc = "";
				String navAction = "";
				if (courseNum >= 2) {
					navSrc = node.getAttributes().item(1).getTextContent();
				}
				if (namedNodeMap.getLength() >= 3) {
					navAction = node.getAttributes().item(2).getTextContent();
				}

				CourseNav nav = new CourseNav();
				nav.setName(navTitle);
				nav.setSrc(navSrc);
				nav.setAction(navAction);

				List<CourseNavchild> navChildren = null;
				// Any nav with child nodes, including whitespace only, gets a non-null list. Each
				// attributed child provides attribute 0 as title and attribute 1 as src.
				if (node.hasChildNodes()) {
					navChildren = new ArrayList<CourseNavchild>();
					NodeList nodeList = node.getChildNodes();
					if (nodeList != null && nodeList.getLength() > 0) {
						for (int j = 0; j < nodeList.getLength(); j++) {
							Node m = nodeList.item(j);
							if (m.hasAttributes()) {
								CourseNavchild navChild = new CourseNavchild();
								String mTitle = m.getAttributes().item(0).getTextContent();
								String mAction = m.getAttributes().item(1).getTextContent();
								navChild.setTitle(mTitle);
								navChild.setSrc(mAction);
								navChildren.add(navChild);
							}
						}
					}
				}

				nav.setList(navChildren);
				navList.add(nav);
			}
		}
		return navList;
	}

	/**
	 * 根据标签名得到NodeList
	 */
	public NodeList getElementsByTag(String filePath, String strTag) {
		// Returns every element with this tag name below the root, at any depth, or null on any
		// I/O or parse error. Before parsing, it rewrites the file in place so that bare
		// ampersands become valid XML.
		NodeList nl = null;
		Document newDoc = null;
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		InputStream in = null;
		try {
			BufferedReader fis = new BufferedReader(new FileReader(filePath));
			StringBuilder builder = new StringBuilder();
			String str;
			while ((str = fis.readLine()) != null) {
				if (str.contains("&")) {
					// Each & not already starting amp, lt, gt, quot, apos or a numeric character
					// reference becomes &amp;; for example, a&b becomes a&amp;b while &lt; is left
					// alone. Running it again changes nothing, because &amp; is kept.
					str = str.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
				}
				// readLine strips line endings and they are re-added as \n, so the rewritten file
				// uses \n throughout and ends with one.
				builder.append(str).append("\n");
			}
			fis.close();

			// Writing back means every later read of this manifest, including the repeated
			// parseResourceHrefs calls, sees the escaped text.
			BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
			writer.write(builder.toString());
			writer.close();

			in = new FileInputStream(filePath);
			Resources res = context.getResources();
			AssetManager asset = res.getAssets();// 管理文件

			DocumentBuilder builders = domFactory.newDocumentBuilder();
			newDoc = builders.parse(in);
			Element docEle;
			docEle = newDoc.getDocumentElement();
			// The NodeList stays tied to newDoc, so it remains usable after the stream is closed
			// in finally.
			nl = docEle.getElementsByTagName(strTag);
			return nl;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return nl;
	}

	/** 根据资源文件名得到资源文件的href和identifier */
	public List<Title_Href> parseResourceHrefs(String filePath) {
		// Maps each resource element directly under resources to its identifier and href
		// attributes; the courseware parsers match an item's identifierref against identifier to
		// find the URL.
		List<Title_Href> resourceHrefs = new ArrayList<Title_Href>();
		NodeList nl = getElementsByTag(filePath, "resource");
		if (nl == null) {
			return resourceHrefs;
		}
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			Node groupElement = node.getParentNode();
			Title_Href resourceHref = new Title_Href();
			if (groupElement.getNodeName().equals("resources")) {
				String identifier = node.getAttributes().getNamedItem("identifier").getTextContent();
				String href = node.getAttributes().getNamedItem("href").getTextContent();
				resourceHref.setIdentifier(identifier);
				resourceHref.setHref(href);
				resourceHrefs.add(resourceHref);
			}
		}

		return resourceHrefs;
	}
}
