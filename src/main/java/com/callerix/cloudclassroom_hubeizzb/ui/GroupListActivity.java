/*
 * Shows the members of one group or class, with a search box that filters the list. onCreate needs
 * a "bun" bundle extra holding group_id, uuid and name. Members are cached in a per-uuid JSON
 * file. Online, loadUsers downloads into that file and both of its callbacks reparse it; offline,
 * the existing file is parsed. The users field holds the last parsed list, which is given back to
 * the adapter whenever the query becomes empty.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.GroupUser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.adapter.GroupUserAdapter;

import app.util.ServerClient;
import app.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;

public class GroupListActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener {
    private TextView titleView;
    private SearchView searchView;
    private ListView listView;
    private ArrayList<GroupUser> users = new ArrayList();
    private GroupUserAdapter adapter;
    private String userFilePath;
    private String uuid;
    private int groupId;
    private String groupName;
    boolean loaded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_student);
        // Each of these calls requires the caller to supply the "bun" bundle, because
        // getBundleExtra is dereferenced directly.
        this.groupId =  getIntent().getBundleExtra("bun").getInt("group_id");
        this.uuid = getIntent().getBundleExtra("bun").getString("uuid");
        this.groupName = getIntent().getBundleExtra("bun").getString("name");
        this.initViews();
        this.titleView.setText(this.groupName);
        // Keying the file by uuid keeps one cache per group; for example, uuid "abc" gives
        // <cache>/abc_user.json.
        this.userFilePath = MyApplication.getCachePath() + "/" + this.uuid + "_" + "user.json";
        this.apiClient = ServerClient.getInstance(this);
        if (this.apiClient.isNetworkAvailable()) {
            this.loadingDialog.show();
            // The int id is sent as a string body parameter.
            this.loadUsers("" + this.groupId);
        } else {
            this.loadUsersFromFile();
        }
    }

    private void loadUsers(final String groupId) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                String url;
                // The title doubles as a selector. When groupName equals this fixed literal, the
                // id is sent as class_id to the class endpoint; otherwise it is sent as group_id
                // to the group endpoint. groupName must be non-null here, because equals is called
                // on it.
                if(GroupListActivity.this.groupName.equals("同学名单")){
                    params.addBodyParameter("class_id", groupId);
                    url = "http://www.portal.example/tm/device/clazz!user.do";
                }else{
                    params.addBodyParameter("group_id", groupId);
                    url = "http://www.portal.example/tm/device/group!user.do";
                }
                params.addBodyParameter("signature", GroupListActivity.this.fetchServerTime());
                GroupListActivity.this.apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST, url, GroupListActivity.this.userFilePath, params, new RequestCallBack<File>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        loadingDialog.dismiss();
                        // On failure, any earlier cached file is shown and the map_error toast is
                        // raised.
                        GroupListActivity.this.loadUsersFromFile();
                        DialogUtils.showTextToast(GroupListActivity.this, getResources().getString(R.string.map_error), 0);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                        loadingDialog.dismiss();
                        GroupListActivity.this.loadUsersFromFile();
                    }
                });
            }
        })).start();
    }

    private void initViews() {
        this.titleView = this.findViewById(R.id.tx_title);
        ImageView backButton = this.findViewById(R.id.top_left_btn);
        this.searchView = this.findViewById(R.id.lxr_sv);
        this.listView = this.findViewById(R.id.lxr_lv);
        this.adapter = new GroupUserAdapter(this, this.users);
        this.listView.setAdapter(this.adapter);
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setSubmitButtonEnabled(false);
        backButton.setOnClickListener(this);
    }

    private void loadUsersFromFile() {
        // Replaces the field that onQueryTextChange uses to restore the unfiltered list.
        this.users = this.dataParser.parseGroupUsers(this.userFilePath);
        this.adapter.setUsers(this.users);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                this.finish();
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // An empty query gives back the full list directly instead of running the filter with an
        // empty string.
        if (TextUtils.isEmpty(s)) {
            this.adapter.setUsers(this.users);
        } else {
            this.adapter.getFilter().filter(s);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; the submit button is
        // disabled in initViews.
        return false;
    }
}
