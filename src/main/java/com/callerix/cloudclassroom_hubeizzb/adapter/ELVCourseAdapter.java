/*
 * Binds a two-level list of course directory entries to rows: each group has one item and may have
 * child items, and each row shows a name, an index, the download state and the size on disk. Taps
 * are routed by the course's courseware type to playback in the activity, a study screen, a web
 * screen or a PDF viewer. Binding reads the database helper for ownership and download status and
 * registers each row's download widgets with shared maps, so the download manager can update them.
 * The fields scoCourse and courseware_type hold the course of the row bound most recently, so a
 * group row must be bound before its child rows use scoCourse. Split-type items with no local data
 * first fetch a zip, unpack it off the main thread, and then open the study screen.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Directory;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.db.MyDbHelper;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadButtonStatus;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseService;
import com.callerix.cloudclassroom_hubeizzb.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.PDFActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.StudyCourseActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.WebVideoActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.DirectoryFragment;
import app.widget.MessageDialog;
import com.callerix.cloudclassroom_hubeizzb.view.CustomExpandableListView;
import com.callerix.cloudclassroom_hubeizzb.view.RoundProgressBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.IndexFormatter;
import app.util.ZipUtils;

/**
 * Adapter for the course directory tree. Selection is tracked by groupIndex and childIndex, where
 * a childIndex of -1 means the group row itself is selected.
 */
public class ELVCourseAdapter extends BaseExpandableListAdapter {
	private MyDbHelper dbHelper;
	private List<Directory> list;
	private LayoutInflater inflater;
	/**
	 * Shared by every launch path. UnZipTask starts whatever intent this field holds when
	 * unpacking ends, so a later assignment replaces the one ItemViewSplit prepared.
	 */
	private Intent intent;
	/**
	 * Course of the group bound most recently; it is assigned only in setGroupViewData and read by
	 * child rows, click handlers and the data-zip path.
	 */
	private Course scoCourse;
	/**
	 * Selected group position; it starts at 0, so the first group is selected until something else
	 * is chosen.
	 */
	private int groupIndex=0;
	private int childIndex=-1;
	private Activity ctx;
	private NetWorkUtil netWorkUtil;
	private DownloadButtonStatus buttonStatus;
	private DirectoryFragment fragment;
	private DownloadCourseManager downloadManager;
	/**
	 * Same map objects as the static ones in DownloadCourseManager, so rows registered through
	 * buttonStatus are visible to the download code.
	 */
	public Map<String, TextView> tvMaps;
	public Map<String, ImageView> datapbMaps;
	private CourseDetailOneActivity activity;
	private Animation operatingAnim;
	private String courseNo;
	/**
	 * Refreshed during each row bind from that row's course. Click handlers read it when tapped,
	 * so it reflects the last row bound, not necessarily the tapped one.
	 */
	private int courseware_type;
	/**
	 * Boolean flag declared here; nothing in this class reads or writes it.
	 */
	private boolean mRefreshType;
	
	public ELVCourseAdapter(CourseDetailOneActivity context,Activity ctx,DirectoryFragment fragment,LayoutInflater mInflater,List<Directory> elist,String course_no) {
		this.ctx=ctx;
		this.activity=context;
		this.inflater=mInflater;
		this.list=elist;
		this.fragment=fragment;
		this.courseNo=course_no;
		// Per-adapter helper that paints a row's download button state and records its views for
		// later progress updates.
		buttonStatus=new DownloadButtonStatus(ctx);
		// Loads an animation and gives it a linear interpolator so it runs at constant speed.
		operatingAnim = AnimationUtils.loadAnimation(ctx, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		
		dbHelper=MyDbHelper.getInstance(ctx);
		netWorkUtil = NetWorkUtil.getInstance(ctx);
		downloadManager=DownloadCourseService.getDownloadManager(ctx);
		tvMaps=DownloadCourseManager.tvMaps;
		datapbMaps=DownloadCourseManager.datapbMaps;
		
		// Preselects the first child when the first group has children. Otherwise childIndex stays
		// -1, so the first group row itself counts as selected.
		if(list.size()>0&&list.get(0).getmScorms().size()>0)
		{
			childIndex=0;
		}
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getmScorms().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions; hasStableIds returns true with these.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list is treated as zero children.
		List<Scorm> getmScorms=list.get(groupPosition).getmScorms();
		return	getmScorms!=null?getmScorms.size():0;
	}
	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Builds a new row whenever the parent is not in a measuring pass or no view is offered
		// for reuse. A recycled view is returned unchanged only while the parent reports that it
		// is measuring.
		if(!((CustomExpandableListView) parent).isMeasure()||convertView==null)
		{

			final Scorm mChildScrom = (Scorm) getChild(groupPosition, childPosition);
			View view=inflater.inflate(R.layout.item_child, null);
	
			setChildViewData(view,mChildScrom,groupPosition,childPosition);
			
			convertView=view;
		}	
		return convertView;
	}

	/**
	 * Fills one child row. It sets the name and number, shows the downloaded size for status 5,
	 * applies the selection highlight, and shows or hides the download controls depending on
	 * whether the user has the course. It also wires the download-button and row-tap handlers.
	 */
	private void setChildViewData(View view, final Scorm mChildScrom,final int groupPosition,final int childPosition) {
		TextView tv = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_id=(TextView) view.findViewById(R.id.id);

		final FrameLayout rl_pb = (FrameLayout) view.findViewById(R.id.rl_pb);

		final RoundProgressBar rPb = (RoundProgressBar) view.findViewById(R.id.rpb);
		final ImageView pb = (ImageView) view.findViewById(R.id.pb);
		final ImageView iv_down = (ImageView) view.findViewById(R.id.iv_down);
		final TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
		final TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
		View ll_view = view.findViewById(R.id.ll_View);
		tv_status.setVisibility(View.GONE);
		
	
		if (mChildScrom != null) {
			
			String child_name = mChildScrom.getSco_name();
			tv.setText(child_name);
			// Number shown for the row. The first path segment of sco_url has its first three
			// characters dropped and is then parsed as an integer, e.g. "abc007/x" gives "007",
			// shown as "7". A non-numeric remainder makes the Integer constructor throw.
			String index=mChildScrom.getSco_url().split("/")[0].substring(3);
			
			tv_id.setText(new Integer(index).toString());

		}
		// For status 5 the size on disk is shown; for any other status the size text is cleared.
		int downloadStatus=dbHelper.DownloadStatus(mChildScrom.getCourse_sco_id());
		if(downloadStatus==5)
		{
			long folderSize;
			// Type 7 content is a single file whose path is stored in the download record. Other
			// types use a directory named after the first sco_url segment under the course folder.
			if(courseware_type==7)
			{
				Download_Course downcourse=dbHelper.GetDownloadPath(mChildScrom.getCourse_sco_id());
				folderSize = FileUtils.getFileSize(new File(
						downcourse.getPath()));
			}else
			{
				folderSize = FileUtils.getDirectorySize(new File(
						MyApplication.getCourseDir(scoCourse.getCourse_no(),
								mChildScrom.getSco_url().split("/")[0])));
			}
			tv_size.setText(FileUtils.formatFileSize(folderSize));
		}else
		{
			tv_size.setText("");
		}
		
		// A row matching the item currently selected in the activity moves the selection onto
		// itself, so the highlight follows the activity even after rebinding.
		if(activity.currentScorm.getSco_id().equals(mChildScrom.getSco_id()))
		{
			groupIndex=groupPosition;
			childIndex=childPosition;
		}
		// Highlight applies only to types 1 and 7, which play inside the activity. This check
		// reads courseware_type as left by the row bound before, because it is refreshed only on
		// the next statement.
		if(groupIndex==groupPosition&&childIndex==childPosition&&(courseware_type==1||courseware_type==7))
		{
			tv.setTextColor(ctx.getResources().getColor(R.color.single_check));
			tv_id.setTextColor(ctx.getResources().getColor(R.color.single_check));
		}else
		{
			tv_id.setTextColor(ctx.getResources().getColor(R.color.darker_gray));
			tv.setTextColor(ctx.getResources().getColor(R.color.darker_gray));
		}
		
		
		courseware_type=dbHelper.findCourseById(mChildScrom.getCourse_id()).getCourseware_type();
		
		// Download controls are shown only for courses the user has. Otherwise all three are
		// hidden and no download click handler is set.
		if(dbHelper.isUserCourseHave(mChildScrom.getCourse_id()))
		{
			rl_pb.setVisibility(View.VISIBLE);
			tv_size.setVisibility(View.VISIBLE);
			tv_status.setVisibility(View.VISIBLE);
			
			rl_pb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the course number so a later delete resolves the directory under the
					// right course.
					courseNo=scoCourse.getCourse_no();
					DownloadListener(mChildScrom,iv_down,pb,rPb,tv_status);
				}
			});
		}else
		{
			rl_pb.setVisibility(View.GONE);
			tv_size.setVisibility(View.GONE);
			tv_status.setVisibility(View.GONE);
		}
		// Paints the button for the current download status, then registers the views under the
		// sco id so progress updates can reach this row.
		buttonStatus.setButtonStatus(mChildScrom.getCourse_sco_id(), iv_down,rPb,pb,tv_status);

		buttonStatus.putViewToMap(mChildScrom.getCourse_sco_id(), rPb, iv_down,tv_size,pb,tv_status);
		
		
		ll_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State is read from the database at tap time, not at bind time, so it reflects
				// downloads that finished after the row was drawn.
				boolean userHave=dbHelper.isUserCourseHave(mChildScrom.getCourse_id());
				boolean downHave=dbHelper.isDownloadHave(mChildScrom.getCourse_sco_id());
				int downStatus=dbHelper.DownloadStatus(mChildScrom.getCourse_sco_id());
				if(userHave)
				{
					// Types 1 and 7 play in the activity, 3 opens the study screen, 5 opens the
					// web screen, and 2 opens the PDF when status is 5 or else starts its
					// download. Other types do nothing.
					switch (courseware_type) {
					case 7:
					case 1:			
						itemViewsingle(downHave, groupPosition, childPosition,
								mChildScrom);
						break;
					case 3:			
						ItemViewSplit(downHave,downStatus,mChildScrom);
						break;
					case 5:
						itemViewWeb(mChildScrom);
						break;
					case 2:
						if(downStatus==5)
						{
						itemViewPDf(mChildScrom,scoCourse.getCourse_no());
						}else
						{
							
						DownPDf(mChildScrom.getCourse_sco_id());
						}
						break;

					default:
						break;
					}
				}else
				{
				
					// Tapping content of a course the user does not have only shows a toast.
					DialogUtils.showResToast(ctx, R.string.tv_jion_course, Toast.LENGTH_SHORT);
				}
				
				
			}
		});

	}
	
	
	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Same reuse rule as getChildView: a recycled view is kept only while the parent is
		// measuring.
		if(!((CustomExpandableListView) parent).isMeasure()||convertView==null)
		{
	
		
			final Scorm getmScorm = list.get(groupPosition).getmScorm();
			View view=inflater.inflate(R.layout.item_pather, null);
			setGroupViewData(view,getmScorm,groupPosition);
			
			convertView=view;
		
		}
		return convertView;
	}

	
	/**
	 * Fills one group row. It applies the selection highlight, loads the group's course into
	 * scoCourse and courseware_type, sets the number and a formatted index, and chooses the row
	 * style. For a group that has no children and belongs to a course the user has, it also shows
	 * the download controls and size and wires the download button. The row tap acts only for such
	 * childless groups.
	 */
	private void setGroupViewData(View view, final Scorm getmScorm, final int groupPosition) {
		TextView textView = (TextView) view.findViewById(R.id.tv_name);
		TextView id=(TextView) view.findViewById(R.id.id);

		final FrameLayout rl_pb = (FrameLayout) view.findViewById(R.id.rl_pb);

		final RoundProgressBar rPb = (RoundProgressBar) view.findViewById(R.id.rpb);
		final ImageView pb = (ImageView) view.findViewById(R.id.pb);
		final ImageView iv_down = (ImageView) view.findViewById(R.id.iv_down);
		final TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
		final TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
		tv_status.setVisibility(View.GONE);

		TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		FrameLayout fl=(FrameLayout) view.findViewById(R.id.Fl);
		
		
		// Matching the activity's current item selects this group row itself, hence childIndex -1.
		if(activity.currentScorm.getSco_id().equals(getmScorm.getSco_id()))
		{
			groupIndex=groupPosition;
			childIndex=-1;
		}
		if(groupIndex==groupPosition&&childIndex==-1&&(courseware_type==1||courseware_type==7))
		{
			textView.setTextColor(ctx.getResources().getColor(R.color.single_check));
			tv_num.setTextColor(ctx.getResources().getColor(R.color.single_check));
		}else
		{
			textView.setTextColor(ctx.getResources().getColor(R.color.black));
			tv_num.setTextColor(ctx.getResources().getColor(R.color.black));
		}
	
		
		final Scorm groupScorms=list.get(groupPosition).getmScorm();
	
		// Sets the shared course fields that child rows and click handlers read afterwards.
		scoCourse=dbHelper.findCourseById(groupScorms.getCourse_id());
		courseware_type=scoCourse.getCourseware_type();
		

		int downloadStatus=dbHelper.DownloadStatus(getmScorm.getCourse_sco_id());

		boolean userHave=dbHelper.isUserCourseHave(getmScorm.getCourse_id());
	

		
		final List<Scorm> childScorms = list.get(groupPosition).getmScorms();
		
	
		String text=getmScorm.getSco_name();
		textView.setText(text);
		
		id.setText(new StringBuilder().append(groupPosition+1).toString());
		tv_num.setText(IndexFormatter.format(groupPosition+1));
		// The second test is true for any empty non-null list, so together they hold whenever the
		// child list is non-null. Only a null list gets the plain style with the number hidden.
		if ((childScorms != null && childScorms.size() > 0)
				|| isshowDownView(childScorms, true)) {
			view.setBackgroundColor(ctx.getResources().getColor(R.color.gray1));
			fl.setVisibility(View.GONE);
			tv_num.setVisibility(View.VISIBLE);
		} else {
			fl.setVisibility(View.VISIBLE);
			tv_num.setVisibility(View.GONE);
		}

		if (isshowDownView(childScorms, userHave)) {
			// Type 5 rows never show download controls, although the size text and click handler
			// below are still set.
			if(courseware_type!=5)
			{
			rl_pb.setVisibility(View.VISIBLE);
			tv_size.setVisibility(View.VISIBLE);
			tv_status.setVisibility(View.VISIBLE);
			}else
			{
				rl_pb.setVisibility(View.GONE);
				tv_size.setVisibility(View.GONE);
				tv_status.setVisibility(View.GONE);	
			}
			if(downloadStatus==5)
			{
				long folderSize;
				if(courseware_type==7)
				{
				Download_Course downcourse=dbHelper.GetDownloadPath(groupScorms.getCourse_sco_id());
					folderSize = FileUtils.getFileSize(new File(
						downcourse.getPath()));
				}else
				{
					folderSize = FileUtils.getDirectorySize(new File(
							MyApplication.getCourseDir(scoCourse.getCourse_no(),
									groupScorms.getSco_url().split("/")[0])));
				}
				tv_size.setText(FileUtils.formatFileSize(folderSize));
			}else
			{
				tv_size.setText("");
			}
			buttonStatus.setButtonStatus(getmScorm.getCourse_sco_id(), iv_down,rPb,pb,tv_status);

			buttonStatus.putViewToMap(getmScorm.getCourse_sco_id(), rPb, iv_down,tv_size,pb,tv_status);
			
			// The group's item is looked up again at tap time from the list rather than captured
			// at bind time.
			rl_pb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					courseNo=scoCourse.getCourse_no();
					Scorm mSco=list.get(groupPosition).getmScorm();
					DownloadListener(mSco,iv_down,pb,rPb,tv_status);
				}
			});
		}else
		{
			rl_pb.setVisibility(View.GONE);
			tv_size.setVisibility(View.GONE);
			tv_status.setVisibility(View.GONE);
		}
		
	

	
	
		final View ll_view=view.findViewById(R.id.ll_View);
		
		ll_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				

				final List<Scorm> childScorms = list.get(groupPosition).getmScorms();
				// Only a group with an empty, non-null child list is handled. Groups with children
				// and groups with a null list take the empty branch and do nothing here.
				if (childScorms == null || childScorms.size() != 0) 
				{		
				}else
				{
					Scorm groupScorms=list.get(groupPosition).getmScorm();
					
					boolean userHave=dbHelper.isUserCourseHave(groupScorms.getCourse_id());
					boolean downHave=dbHelper.isDownloadHave(groupScorms.getCourse_sco_id());
					int downStatus=dbHelper.DownloadStatus(groupScorms.getCourse_sco_id());
					
					if(userHave)
					{
						switch (courseware_type) {
						case 7:
						case 1:			
							// A childIndex of -1 marks the group row itself as the selected entry.
							itemViewsingle(downHave, groupPosition, -1, groupScorms);
							break;
						case 3:			
							ItemViewSplit(downHave,downStatus,groupScorms);
							break;
						case 5:
							itemViewWeb(groupScorms);
							break;
						case 2:
							if(downStatus==5)
							{
							itemViewPDf(groupScorms,scoCourse.getCourse_no());
							}else
							{					
							DownPDf(groupScorms.getCourse_sco_id());
							}
							break;
						default:
							break;
						}
						
						
					}else
					{
					
						DialogUtils.showResToast(ctx, R.string.tv_jion_course, Toast.LENGTH_SHORT);
					}
					
		

				}
			}
		});

	}
	
	/**
	 * True only for a non-null empty child list when userHave is true. Null, non-empty or not
	 * owned all give false.
	 */
	public boolean isshowDownView(List<Scorm> childScorms, boolean userHave) {
		if (childScorms != null) {
			if (childScorms.size() == 0 && userHave) 
				return true;
		}
		return false;
	}

	
	/**
	 * Opens a split-type item. It needs either a download record or a working network, refuses
	 * while the status is 2, and checks for data.xml in the item's directory. If data.xml exists
	 * the study screen starts at once. Otherwise a loading dialog is shown, data.zip is downloaded
	 * into the data path, and the callback chain unpacks it and starts the same intent.
	 */
	public void ItemViewSplit(boolean downHave,int downStatus,Scorm mScrom)
	{
		
		if(downHave||netWorkUtil.isNetworkAvailable())
		{
			if(downStatus==2)
			{
				DialogUtils.showResToast(ctx, R.string.data_loading, Toast.LENGTH_SHORT);
			}else
			{

				boolean isHaveData=fileIsExists(MyApplication.getCourseDir(scoCourse.getCourse_no(),
								mScrom.getSco_url().split("/")[0])+"/data.xml");
				// The intent is stored in the shared field so UnZipTask can launch it after the
				// asynchronous download and unzip.
				intent=new Intent(ctx,StudyCourseActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putSerializable("course", scoCourse);
				mBundle.putSerializable("scrom", mScrom);
				intent.putExtras(mBundle);
				
				if(isHaveData)
				{
				ctx.startActivity(intent);
				}else
				{
					activity.loadingDialog.show();
					String dataPath=MyApplication.getDataZipPath(scoCourse.getCourse_no(),
							mScrom.getSco_url().split("/")[0]);
					// Download address built from the course number and the first sco_url segment.
					String url="http://courses.example/tm/course/"+scoCourse.getCourse_no()+"/"+mScrom.getSco_url().split("/")[0]+"/data.zip";
					
					
					netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
							url, dataPath, null, true,
							new DataRequestCallBack());
				}

			}
			
		}else
		{
			DialogUtils.showResToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);		
		}
		
	}
	
	
	/**
	 * Plays a type 1 or 7 item. It plays at once if a download record exists or isMPNetwork
	 * returns 1. On 2 the user is asked to confirm before playing. On any other value a no-network
	 * toast is shown.
	 */
	public void itemViewsingle(boolean downHave,final int groupPosition,final int childPosition,final Scorm mScorm)
	{
		
		if (downHave) {
			onPlay(groupPosition,childPosition,mScorm);
		} else {
			if(netWorkUtil.isMPNetwork()==1)
			{
				 onPlay(groupPosition,childPosition,mScorm);
			}else if(netWorkUtil.isMPNetwork()==2)
			{								
				MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(
						activity);
				builder.setTitle(R.string.Customdialog_title);
				builder.setMessage(R.string.Customdialog_play);
				builder.setPositiveButton(R.string.Customdialog_rightPlay,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								onPlay(groupPosition,childPosition,mScorm);
							}
						});

				builder.setNegativeButton(R.string.Customdialog_left,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}else
			{
				DialogUtils.showResToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
			}
		}	
	}
	
	/**
	 * Hands the item to the activity, then stores its position and redraws, so the highlight moves
	 * to it on the next bind.
	 */
	public void onPlay(int groupPosition,int childPosition,Scorm mScorm)
	{	
		activity.selectScorm(mScorm);
		groupIndex=groupPosition;
		childIndex=childPosition;
		notifyDataSetChanged();
	}
	
	public void itemViewPDf(Scorm scorm,String no)
	{
		// The PDF is expected as 1.pdf inside the item's directory under the given course number.
		String coursePath = MyApplication.getCourseDir(no,scorm.getSco_url().split("/")[0]);
		intent=new Intent(ctx,PDFActivity.class);
		intent.putExtra("type", 8);
		intent.putExtra("scoName", scorm.getSco_name());
		intent.putExtra("PDFStr", coursePath+"/1"+".pdf");
		ctx.startActivity(intent);
	}
	private void itemViewWeb(Scorm scorm) {
		intent=new Intent(ctx,WebVideoActivity.class);
		Bundle mBundle=new Bundle();
		mBundle.putSerializable("scrom", scorm);
		mBundle.putSerializable("course", scoCourse);
		
		intent.putExtras(mBundle);
		intent.putExtra("type", 8);
		ctx.startActivity(intent);
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Asks for confirmation before deleting. On confirm it pauses playback if the item is the one
	 * currently selected, removes the download record and the files, and then refreshes the
	 * fragment and this list. Cancel only closes the dialog.
	 */
	public void deletedownload(final Scorm mScorm)
	{
		new AlertDialog.Builder(ctx)
		.setMessage("删除该下载内容")
		.setCancelable(false)
		.setPositiveButton(ctx.getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						if(mScorm.getCourse_sco_id().equals(activity.currentScorm.getCourse_sco_id()))
						{
							activity.pausePlayback();
						}
						
						// For type 7 the file path is read from the download record before that
						// record is deleted, since the record is where the path comes from.
						if(courseware_type==7)
						{
							Download_Course downcourse=dbHelper.GetDownloadPath(mScorm.getCourse_sco_id());
							dbHelper.deleteCourseSco(mScorm.getCourse_sco_id());
							FileUtils
							.deleteRecursive(new File(downcourse.getPath()));
							
						}else
						{
							dbHelper.deleteCourseSco(mScorm.getCourse_sco_id());
							FileUtils
							.deleteRecursive(new File(
									MyApplication
											.getCourseDir(
													courseNo,
													mScorm.getSco_url()
															.split("/")[0])));
						}
						fragment.refreshDownloadState();
						notifyDataSetChanged();
					}
				})
		.setNegativeButton(ctx.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				}).show();
	}
	/**
	 * Returns false both when the path does not exist and when creating or checking the File
	 * throws.
	 */
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	
	/**
	 * Moves the selection from outside the adapter and redraws the rows.
	 */
	public void onsetPosition(int groupPosition,int childPosition)
	{
		this.groupIndex=groupPosition;
		this.childIndex=childPosition;
		notifyDataSetChanged();
	}
	
	/**
	 * Resets a row's download widgets: normal icon, animated image hidden with its animation
	 * cleared, progress 0 out of 100, and status text hidden.
	 */
	public void initializeItem(ImageView cacheView,ImageView ellpImageView,RoundProgressBar rPb, TextView tv_status)  
	{
		cacheView.setImageResource(R.drawable.download_normal);
		ellpImageView.setVisibility(View.GONE);
		ellpImageView.clearAnimation();
		rPb.setProgress(0);
		rPb.setMax(100);		
		tv_status.setVisibility(View.GONE);		
	}
	/**
	 * Starts a download directly when isMPNetwork returns 1, asks first when it returns 2, and
	 * otherwise shows a no-network toast.
	 */
	public void DownPDf(final String course_sco_id) {
		if (netWorkUtil.isMPNetwork() == 1) {
			downloadManager.downloadCourse(course_sco_id);
		} else if (netWorkUtil.isMPNetwork() == 2) {

			MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(activity);
			builder.setTitle(R.string.Customdialog_title);
			builder.setMessage(R.string.Customdialog_down);
			builder.setPositiveButton(R.string.Customdialog_rightDown,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							downloadManager.downloadCourse(course_sco_id);
						}
					});

			builder.setNegativeButton(R.string.Customdialog_left,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();

		} else {
			DialogUtils.showResToast(ctx, R.string.network_not_available,
					Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Follows the same rules as DownPDf, but confirming on the second network kind also sets the
	 * application-wide permission for mobile downloads before starting.
	 */
	public void DownMP(final String course_sco_id) {
		if (netWorkUtil.isMPNetwork() == 1) {
			downloadManager.downloadCourse(course_sco_id);
		} else if (netWorkUtil.isMPNetwork() == 2) {

			MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(activity);
			builder.setTitle(R.string.Customdialog_title);
			builder.setMessage(R.string.Customdialog_down);
			builder.setPositiveButton(R.string.Customdialog_rightDown,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MyApplication.setAllowMobileDownload(true);
							downloadManager.downloadCourse(course_sco_id);
						}
					});

			builder.setNegativeButton(R.string.Customdialog_left,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();

		} else {
			DialogUtils.showResToast(ctx, R.string.network_not_available,
					Toast.LENGTH_SHORT);
		}
	}
	/**
	 * Handles the data.zip download. A 2xx status with a file starts unpacking. Any other status
	 * or a null file starts nothing, and the loading dialog is not dismissed here. A failure
	 * closes the dialog and shows an error toast.
	 */
	private class DataRequestCallBack extends RequestCallBack<File> {

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			File mFile = responseInfo.result;
			if (responseInfo.statusCode >= 200&&responseInfo.statusCode < 300&&mFile!=null) {
				new UnZipTask().execute(mFile.getAbsolutePath());
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {

			if(activity.loadingDialog.isShowing())
			{
				activity.loadingDialog.dismiss();
			}	
			Toast.makeText(ctx, "下载数据文件出错",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Unpacks the zip in the background. The result is 2 only if unzip returned without throwing,
	 * and any exception leaves 0. On 2 the main thread closes the dialog and starts the stored
	 * intent; otherwise it closes the dialog and shows an error toast.
	 */
	private class UnZipTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			int flag = 0;
			try {
				ZipUtils.unzip(params[0]);
				flag = 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 2) {
				
				if(activity.loadingDialog.isShowing())
				{
					activity.loadingDialog.dismiss();
				}
				ctx.startActivity(intent);
			} else {
				
				if(activity.loadingDialog.isShowing())
				{
					activity.loadingDialog.dismiss();
				}
				Toast.makeText(ctx, "下载数据文件出错",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Download-button behaviour chosen by the stored status. On 5 it offers deletion. On 2 it
	 * cancels any running handler (deleting the record if one existed), sets 6, resets the widgets
	 * and lets the manager start the next download. On 3 it cancels, sets 4 and starts the next.
	 * On 7 it sets 4 and on 1 it sets 6. On any other status it starts a new download through
	 * DownMP.
	 */
	public void DownloadListener(Scorm mScrom,ImageView iv_down, ImageView pb,
			RoundProgressBar rPb, TextView tv_status){
		
		int status = dbHelper
				.DownloadStatus(mScrom.getCourse_sco_id());
		if (status == 5) {

			deletedownload(mScrom);
		} else {
			if (status == 2) {
				HttpHandler<File> mHandler = DownloadCourseManager.downloadHandlers
						.get(mScrom.getCourse_sco_id());
				if (mHandler != null) {
					mHandler.cancel();
					dbHelper.deleteCourseSco(mScrom
							.getCourse_sco_id());
				}
				dbHelper.updateDownloadCourseStatus(mScrom.getCourse_sco_id(), 6);
				
				
				initializeItem(iv_down, pb, rPb,
						tv_status);
				downloadManager.onNewDownLoad();
			} else if (status == 3) {
				HttpHandler<File> mHandler = DownloadCourseManager.downloadHandlers
						.get(mScrom.getCourse_sco_id());
				if (mHandler != null) {
					mHandler.cancel();
				}
				dbHelper.updateDownloadCourseStatus(
						mScrom.getCourse_sco_id(),
						4);
				downloadManager.setViewStatus(
						mScrom.getCourse_sco_id(),
						4);
				downloadManager.onNewDownLoad();
			} else if (status == 7) {
				dbHelper.updateDownloadCourseStatus(
					mScrom.getCourse_sco_id(),
						4);

				downloadManager.setViewStatus(
						mScrom.getCourse_sco_id(),
						4);
			} else if (status == 1) {
				dbHelper.updateDownloadCourseStatus(mScrom.getCourse_sco_id(), 6);
				
				downloadManager.setViewStatus(
						mScrom.getCourse_sco_id(),
						6);
			} else {
				DownMP(mScrom.getCourse_sco_id());
			}
			// After any non-5 branch, a handler registered for this sco id receives message 100
			// with the id, so its owner can react to the change.
			if (MyApplication.getHandler(mScrom.getCourse_sco_id()) != null) {
				Message msg = new Message();
				msg.what = 100;
				msg.obj = mScrom.getCourse_sco_id();
				MyApplication.getHandler(mScrom.getCourse_sco_id())
						.sendMessage(msg);
			}
		}
	}
	
	
	/**
	 * Rebinds only the row for one sco id instead of redrawing the whole list. The index counts
	 * flattened positions: a group, then each of its children, then the next group. For example, a
	 * group with two children takes 0, 1 and 2, and the next group takes 3. getChildAt reads among
	 * the views currently attached to the list, and binding stops at the first match.
	 */
	public void notifyDataSetChanged(String iphone,ListView ellist)
	{
		
		int index=-1;
		for (int i = 0; i < list.size(); i++) {
			index++;
			Directory directory=list.get(i);
			if(directory.getmScorm().getCourse_sco_id().equals(iphone))
			{
				final View childAt = ellist.getChildAt(index);
				setGroupViewData(childAt, directory.getmScorm(), i);
				break;
			}else
			{
				List<Scorm> getmScorms=directory.getmScorms();
				// A group's null child list would throw here, unlike getChildrenCount, which
				// treats null as empty.
				for (int j = 0; j < getmScorms.size(); j++) {
					index++;
					Scorm scorm=getmScorms.get(j);
					if(scorm.getCourse_sco_id().equals(iphone))
					{
						final View childAt = ellist.getChildAt(index);
						setChildViewData(childAt, scorm, i, j);
						return;
					}
				}
			}			
		}
		
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}

}
