/*
 * Shows the teaching materials linked to one item, whose id arrives as "uuid" inside the "bun"
 * bundle extra. When the network is up, the resource list is downloaded as JSON into a per-item
 * cache file, parsed into dataManager by dataParser, and then read back from dataManager; offline
 * or on a failed download, whatever dataManager already holds is shown. A radio group switches
 * between downloaded-only and all resources. The all view also shows how much device storage is
 * used.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Resource;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import app.adapter.ResourceListAdapter;
import app.util.CourseDataParser;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 教学资料
 */
public class TeachResActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.resource_back)
    ImageView backButton;
    
    @ViewInject(R.id.title_text)
    TextView titleText;
    
    @ViewInject(R.id.filter_group)
    RadioGroup filterGroup;
    
    @ViewInject(R.id.resource_downloaded)
    RadioButton downloadedRadio;
    
    @ViewInject(R.id.storage_info)
    TextView storageInfoText;
    
    @ViewInject(R.id.storage_bar)
    ProgressBar progressBar;
    
    @ViewInject(R.id.storage_panel)
    RelativeLayout storagePanel;
    
    @ViewInject(R.id.listview)
    ListView resourceList;
  
    private ResourceListAdapter resourceAdapter;
    /**
     * Replaced wholesale each time dataManager is queried; the adapter is handed each new list
     * through setResources rather than reading this field.
     */
    private List<Resource> resources = new ArrayList<Resource>();
    /**
     * Starts true, so the first list shown, online or offline, holds only local resources; kept in
     * step with the checked radio button.
     */
    private boolean downloadedOnly = true;
    private String resourceFilePath;
    private String resourceId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_resource);
        // Must run after setContentView, because it fills the @ViewInject fields from the inflated
        // layout and every later view call depends on them.
        ViewUtils.inject(this);
        
        titleText.setText(R.string.i_teaching_material);
        
        Bundle bundle = getIntent().getBundleExtra("bun");
        
        // The same uuid is sent to the server as relation_id and used as the key for every
        // dataManager query.
        resourceId = bundle.getString("uuid");
        // One cache file per resource id, so the lists for different items never overwrite each
        // other.
        resourceFilePath = MyApplication.getCachePath()+"/"+resourceId+"_resource.json";
        
        backButton.setOnClickListener(this);
        
        dataParser = new CourseDataParser(this);
        
        resourceAdapter = new ResourceListAdapter(this, resources);
        resourceList.setAdapter(resourceAdapter);
        
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.resource_downloaded:
					// 只显示本地资源
					downloadedOnly = true;
					storagePanel.setVisibility(View.GONE);
					downloadedRadio.setTextAppearance(TeachResActivity.this, R.style.REDTEXT16);
					// Both branches rebuild the list from dataManager with the new filter rather
					// than filtering the current list in memory.
					resources = dataManager.getResourceList(resourceId,downloadedOnly);
					resourceAdapter.setResources(resources, downloadedOnly);
					break;
				case R.id.resource_all:
					// 显示全部资源
					downloadedOnly = false;
					// The storage figures are recomputed each time the all tab is picked, so they
					// are current when the panel appears.
					storagePanel.setVisibility(View.VISIBLE);
					updateStorageUsage();
					resources = dataManager.getResourceList(resourceId, downloadedOnly);
					resourceAdapter.setResources(resources, downloadedOnly);
					break;
				default:
					break;
				}
			}
		});
        
        if (apiClient.isNetworkAvailable()) {
			// The dialog shown here is dismissed in both download callbacks.
			loadingDialog.show();
			downloadResources(resourceId);
		} else {
			resources = dataManager.getResourceList(resourceId, downloadedOnly);
			resourceAdapter.setResources(resources, downloadedOnly);
		}
    }
    
    private void downloadResources(final String uuid){
    	
    	new Thread(new Runnable() {
    		
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				
				params.addBodyParameter("relation_id", resourceId);
				// The signature body field carries the value returned by fetchServerTime(),
				// computed on this background thread.
				params.addBodyParameter("signature", fetchServerTime());
				
				apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST, "http://portal.example/tm/device/resource.do",
						resourceFilePath, params, new RequestCallBack<File>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
							    loadingDialog.dismiss();
								// On failure the list falls back to whatever dataManager already
								// has stored for this id.
								resources = dataManager.getResourceList(resourceId, downloadedOnly);
								resourceAdapter.setResources(resources, downloadedOnly);
								resourceList.setAdapter(resourceAdapter);
							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
							    loadingDialog.dismiss();
							    // Parsing has to come before the query below; otherwise the list
							    // would show the data stored before this download.
							    dataParser.saveResources(resourceFilePath,resourceId,dataManager);
							    resources = dataManager.getResourceList(resourceId, downloadedOnly);
								resourceAdapter.setResources(resources, downloadedOnly);
							}
						});
			}
		}).start();
    }
    
	public void onClick(View v) {
		if (v.getId() == R.id.resource_back) {
			finish();
		}
	}
	
	/**
	 * 刷新缓存空间使用信息
	 */
	public void updateStorageUsage() {
		// 手机总空间
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// All sizes are block counts times the block size, in bytes.
		long blockSize = statFs.getBlockSize();
		long allSize = statFs.getBlockCount() * blockSize;
		// 可用空间
		long freeSize = statFs.getAvailableBlocks() * blockSize;
		// 缓存空间
		long cacheSize = FileUtils.getCacheSize();

		// 格式化
		String freeSizeStr = Formatter.formatFileSize(context, freeSize);
		String cacheSizeStr = Formatter.formatFileSize(context, cacheSize);
		// 其他空间
		Formatter.formatFileSize(context, allSize - cacheSize - freeSize);

		// 显示到界面上
		storageInfoText.setText("已下载:"+cacheSizeStr+"/可用:"+freeSizeStr);

		// 进度条
		long curProgress = ((allSize - freeSize) * 100) / allSize;
		progressBar.setMax(100);
		progressBar.setProgress(new Long(curProgress).intValue());
	}
}
