/*
 * Chat screen for one conversation, identified by the "uuid" extra. requestChat runs
 * ChatRequestRunnable on a new thread; the reply is saved to a JSON file at cachePath and
 * ChatRequestCallback handles it by mode. The modes are 1 for the first load in onStart, 0 for the
 * timer poll, and 2 for sending. refreshMessages merges parsed new and deleted messages into the
 * in-memory list. Pulling the list down loads a larger page from the local database. autoScroll,
 * updated from scroll events, decides whether updates jump to the last row.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Chat;
import com.callerix.cloudclassroom_hubeizzb.bean.MyComparator;

import app.adapter.ChatAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
    PullToRefreshListView refreshList;
    private FrameLayout progressContainer;
    private EditText inputEdit;

    /**
     * Sent as the 'id' request parameter. For loads and polls it is the latest stored chat id;
     * when sending it is the id of the last list item.
     */
    private int lastMessageId;
    int pageSize = 20;
    /**
     * Text being sent. It is set in onClick and read by ChatRequestRunnable in mode 2.
     */
    String pendingContent;
    List<Chat> messages = new ArrayList<Chat>();
    ListView listView;
    ChatAdapter adapter;
    private TimerTask refreshTask;
    private final Timer timer = new Timer();
    private InputMethodManager inputMethodManager;
    /**
     * File the most recent request wrote its response to. ChatRequestRunnable sets it before each
     * download, and the callback and handler read it back.
     */
    String cachePath;
    String chatUuid;
    /**
     * True while the bottom row is on screen; refreshMessages and the scroll listener use it to
     * decide whether to follow new messages.
     */
    private boolean autoScroll;

    /**
     * Created with the activity on the main thread, so message 200, sent by the callback after a
     * poll, runs refreshMessages on the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    refreshMessages(cachePath, 200);
                    break;

                default:
                    break;
            }

        }
    };

    private void initViews() {
        TextView nameText = (TextView) findViewById(R.id.schedule_title);
        ImageView backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);
        nameText.setText(getIntent().getStringExtra("name"));
        progressContainer = (FrameLayout) findViewById(R.id.fl_inner);
        ImageView sendView = (ImageView) findViewById(R.id.send);
        sendView.setOnClickListener(this);
        inputEdit = (EditText) findViewById(R.id.input);
        inputEdit.setOnClickListener(this);
        refreshList = (PullToRefreshListView) findViewById(R.id.chat_list);
        listView = refreshList.getRefreshableView();
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        autoScroll = true;
        adapter = new ChatAdapter(this, messages, userType);
        listView.setAdapter(adapter);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                // Example: first visible 30, 10 visible, total 40 means the last row is shown, so
                // autoScroll is true. Scrolling up to row 20 makes it false.
                if (firstVisibleItem + visibleItemCount == totalItemCount)
                    autoScroll = true;
                else
                    autoScroll = false;
            }
        });
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts LoadMoreTask, which reads older chats from the database
                // instead of the server.
                new LoadMoreTask().execute();
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        0); // 隐藏键盘
                finish();
                break;
            case R.id.send:
                pendingContent = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(pendingContent)) {
                    progressContainer.setVisibility(View.VISIBLE);
                    inputEdit.setText("");
                    // The id of the last item in the sorted list goes with the new message. An
                    // empty list sends 0.
                    if (messages.size() > 0) {
                        lastMessageId = messages.get(messages.size() - 1)
                                .getId();
                    } else {
                        lastMessageId = 0;
                    }
                    requestChat(lastMessageId, 2);

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        chatUuid = getIntent().getStringExtra("uuid");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the scheduled poll and stops the timer thread, so no poll requests start after
        // the activity is destroyed.
        refreshTask.cancel();
        timer.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (apiClient.isNetworkAvailable()) {
            // Online, the load starts from the newest stored id, and the spinner stays up until
            // the mode 1 callback dismisses it. Offline, the last pageSize stored chats are shown
            // instead.
            lastMessageId = dataManager.getLatestChatId("" + chatUuid);
            loadingDialog.show();
            requestChat(lastMessageId, 1);
        } else {
            messages = dataManager.findChats(pageSize, chatUuid);
            MyComparator c = new MyComparator();
            Collections.sort(messages, c);
            adapter.setChats(messages);
            listView.setSelection(messages.size() - 1);
        }
        // onStart can run many times, and cancelling the old task keeps a single poll scheduled on
        // the shared timer.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        // poll the server for new messages every 5 seconds
        refreshTask = new TimerTask() {

            @Override
            public void run() {
                lastMessageId = dataManager
                        .getLatestChatId("" + chatUuid);
                requestChat(lastMessageId, 0);

            }
        };
        timer.schedule(refreshTask, 5000, 5000);
    }

    /**
     * Parses the response file at url into new chats and ids to delete, and removes deleted ids
     * from messages. It then appends new chats the list does not already contain, compared with
     * equals. The list is re-sorted and the adapter updated only when something was removed or
     * added.
     */
    public void refreshMessages(String url, int flag) {
        progressContainer.setVisibility(View.GONE);
        List<Chat> freshMessages = dataParser.parseChats(url, dataManager,
                chatUuid);
        int[] deletedIds = dataParser.deleteChats(url, dataManager);
        int oldCount = messages.size();
        int deleteCount = 0;
        if (deletedIds != null) {
            for (int i = 0; i < messages.size(); i++) {
                int messageId = messages.get(i).getId();
                for (int j = 0; j < deletedIds.length; j++) {
                    if (messageId == deletedIds[j]) {
                        messages.remove(i);
                        // Stepping i back after a removal makes the next pass check the element
                        // that shifted into slot i. For example, with ids [1,2,3] and 2 deleted,
                        // index 1 is removed and 3 is then checked at index 1.
                        i--;
                        deleteCount++;
                        break;
                    }
                }
            }
        }
        int afterDelete = messages.size();
        int addCount = 0;
        if (freshMessages != null) {
            for (int i = 0; i < freshMessages.size(); i++) {
                Chat message = freshMessages.get(i);
                if (!messages.contains(message)) {
                    messages.add(message);
                    addCount++;
                }
            }
        }
        if (deleteCount != 0 || addCount != 0) {
            int count = messages.size();
            MyComparator c = new MyComparator();
            Collections.sort(messages, c);
            if (oldCount != count) {
                // When following the bottom, automatic transcript scrolling is switched off and
                // the view is moved to the last row explicitly. Otherwise ALWAYS_SCROLL is set.
                if (autoScroll)
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                else
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                adapter.setChats(messages);
                if (autoScroll)
                    listView.setSelection(count - 1);
            }
            else {
                if (autoScroll)
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                else
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                adapter.setChats(messages);
                if (autoScroll)
                    listView.setSelection(count - 1);
            }
        }
    }

    /**
     * After a one-second pause, reloads pageSize more chats than are currently shown from the
     * database, re-sorts them, and repositions the list.
     */
    class LoadMoreTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            if (result == 0) {
                int oldCount = messages.size();
                messages = dataManager.findChats(
                        messages.size() + pageSize, chatUuid);
                MyComparator c = new MyComparator();
                Collections.sort(messages, c);
                adapter.setChats(messages);
                int newCount = messages.size();
                // Example: 20 shown and 40 after the reload puts row 19 at the top of the view.
                listView.setSelectionFromTop(newCount - oldCount - 1, 0);
                super.onPostExecute(result);
            }
            // Always ends the pull-to-refresh indicator.
            refreshList.onRefreshComplete();
        }

    }

    /**
     * Each call starts a new thread. Mode 0 polls, 1 is the first load, and 2 sends
     * pendingContent.
     */
    public void requestChat(int lastChatId, int flag) {
        new Thread(new ChatRequestRunnable(this, flag, lastChatId)).start();
    }

}
