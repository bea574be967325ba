/*
 * Shows a list of groups that is fetched from the server into a cached JSON file and always
 * displayed by parsing that file again. Online, refreshGroups downloads into the file and both of
 * its callbacks reparse it, so if the download fails the last cached copy is shown. Offline, the
 * cached file is parsed directly. The showAll flag, set by the radio group, decides whether
 * loadGroupsFromFile gives the adapter every group or only those with status 1. Tapping a group
 * opens GoGroupActivity, but only when that group's status is 1.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.GroupList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import app.adapter.GroupListAdapter;

import java.io.File;
import java.util.ArrayList;

public class GroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.top_left_btn)
    ImageView backButton;
    @ViewInject(R.id.lxr_lv)
    ListView listView;
    @ViewInject(R.id.lxr_rg)
    RadioGroup filterGroup;
    /**
     * Status-1 subset of allGroups; both lists are replaced as new objects on each reload, never
     * changed in place.
     */
    private ArrayList<GroupList> activeGroups = new ArrayList<>();
    private ArrayList<GroupList> allGroups = new ArrayList<>();
    private String groupFilePath;
    private GroupListAdapter adapter;
    /**
     * Scratch value that each filtering loop overwrites; only the last group's status is left in
     * it.
     */
    private int status;
    /**
     * Starts false, so the first load shows only status-1 groups until the "all" option is
     * checked.
     */
    boolean showAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_group);
        ViewUtils.inject(this);
        this.backButton.setOnClickListener(this);
        // Shared path: refreshGroups downloads into it, and loadGroupsFromFile and the "start"
        // option parse it.
        this.groupFilePath = MyApplication.getCachePath() + "/" + "group.json";
        // allGroups is still empty here; the list's contents are replaced later through the
        // adapter's refreshGroups calls.
        this.adapter = new GroupListAdapter(this, this.allGroups, this.loadingDialog, this.showAll);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.lxr_rg_all:
                        // showAll is set before loading so that loadGroupsFromFile, which runs
                        // after the download finishes, hands over the full list.
                        showAll = true;
                        if (GroupActivity.this.apiClient.isNetworkAvailable()) {
                            GroupActivity.this.loadingDialog.show();
                            GroupActivity.this.refreshGroups();
                        } else {
                            GroupActivity.this.loadGroupsFromFile();
                        }
                        break;
                    case R.id.lxr_rg_start:
                        showAll = false;
                        // This option never touches the network; it reparses the cached file and
                        // filters it inline. For example, file statuses [1, 0, 1] give two active
                        // groups.
                        allGroups = dataParser.parseGroups(groupFilePath);
                        activeGroups = new ArrayList();
                        for(int i=0; i<allGroups.size(); i++) {
                            status = allGroups.get(i).getStatus();
                            if (status == 1)  {
                                activeGroups.add(allGroups.get(i));
                            }
                        }
                        adapter.refreshGroups(activeGroups, showAll);
                        break;
                }
            }
        });
        // The first load makes the same online or offline choice as the "all" option.
        if (this.apiClient.isNetworkAvailable()) {
            this.loadingDialog.show();
            this.refreshGroups();
        } else {
            this.loadGroupsFromFile();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(activity, GoGroupActivity.class);
        Bundle bundle = new Bundle();
        // The item comes from the adapter, so the position indexes whichever list was last handed
        // to it.
        GroupList group = (GroupList) adapter.getItem(position);
        // In "all" mode, groups whose status is not 1 are visible, but tapping them does nothing.
        if (group.getStatus() == 1 ) {
            bundle.putString("group_name", group.getGroup_name());
            bundle.putInt("group_id", group.getId());
            bundle.putString("uuid", group.getUuid());
            // The receiving activity must read these values from the nested bundle under "bun",
            // not from top-level extras.
            intent.putExtra("bun", bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
        }
    }

    /**
     * Builds a POST with user_id and a signature on a worker thread, then has the xUtils HttpUtils
     * download the response into groupFilePath.
     */
    public void refreshGroups() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("signature", fetchServerTime());
                GroupActivity.this.apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST, "http://www.portal.example/tm/device/group!list.do", groupFilePath, params, new RequestCallBack<File>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failure takes the same path as success: it falls back to whatever
                        // group.json already exists in the cache.
                        loadingDialog.dismiss();
                        GroupActivity.this.loadGroupsFromFile();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                        loadingDialog.dismiss();
                        GroupActivity.this.loadGroupsFromFile();
                    }
                });
            }
        })).start();
    }

    private void loadGroupsFromFile() {
        // Rebuilds both lists from the file and hands the adapter a new list reference chosen by
        // showAll.
        this.activeGroups = new ArrayList();
        this.allGroups = this.dataParser.parseGroups(this.groupFilePath);
        for (int i=0; i<allGroups.size(); i++) {
            status = allGroups.get(i).getStatus();
            if (status == 1)  {
                activeGroups.add(allGroups.get(i));
            }
        }
        if (this.showAll) {
            this.adapter.refreshGroups(this.allGroups, true);
        } else {
            this.adapter.refreshGroups(this.activeGroups, false);
        }

    }
}
