/*
 * Lists recommended books for the current course and opens a chosen one in MiniReadActivity.
 * onCreateView calls downloadBooks, which saves books.xml into the course directory. On success,
 * or on failure when an earlier copy is on disk, showBooks parses that file into the books list
 * and binds a new RecommendBookAdapter to the ListView. Item clicks index the same books list to
 * build the reading URL. courseId is set in onCreate, before downloadBooks needs it.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.RecommendBook;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.MiniReadActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import app.adapter.RecommendBookAdapter;

import app.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RecommendBookFragment extends BaseFragment {

    private CourseDetailOneActivity courseActivity;

    /**
     * Copy of the activity's courseNo; the download writes to the course directory for this value
     * and parseBooks reads from the directory for courseNo, so both refer to the same file.
     */
    private String courseId;
    private ListView bookList;

    private void downloadBooks() {
        // The check avoids calling show again when the dialog is already visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://www.training.example/tm/course/" + courseId + "/books.xml";

                final String localPath = MyApplication.getCourseDir(courseId) + "/books.xml";
                RequestParams params = new RequestParams();
                params.addBodyParameter("signature", fetchServerTime());
                serverClient.getHttpUtils().download(url, localPath, params, new RequestCallBack<File>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (fileExists(localPath)) { // 文件已存在则直接展示到ListView上
                            showBooks();
                        } else {
                            // With no cached copy, the dialog is closed here, since showBooks,
                            // which otherwise closes it, is not called.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            DialogUtils.showCenterToast(context, R.string.str_net_error);
                        }
                    }
                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        showBooks();
                    }
                });
            }
        }).start();
    }

    /**
     * Each call rebuilds books from the file and sets a new adapter, so the list on screen and the
     * list used by item clicks are the same object.
     */
    private void showBooks() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        parseBooks(); // 先将books.xml解析到books集合中
        RecommendBookAdapter bookAdapter = new RecommendBookAdapter(courseActivity, books);
        bookList.setAdapter(bookAdapter);
    }

    /**
     * 根据路径判断文件是否存在
     */
    public boolean fileExists(String path) {
        // Any exception while checking, such as a SecurityException from exists, is reported as
        // the file not existing.
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 取Element tag名字是{tagName}的值
     *
     * @param tagName 名字
     */
    public String getElementText(Element element, String tagName) {
        // Only the first matching descendant is read. A missing tag or an empty element gives an
        // empty string.
        NodeList selectNodes = element.getElementsByTagName(tagName);
        Element selectElement = (Element) selectNodes.item(0);
        if (selectElement == null || selectElement.getFirstChild() == null) {
            return "";
        }
        return selectElement.getFirstChild().getNodeValue();
    }

    /**
     * Null until parseBooks first runs; each parse assigns a fresh list rather than clearing the
     * old one.
     */
    private ArrayList<RecommendBook> books;

    /**
     * 解析books.xml文件
     */
    public void parseBooks() {
        books = new ArrayList<RecommendBook>();
        String src = MyApplication.getCourseDir(courseActivity.courseNo) + "/books.xml";
        NodeList bookNodes = courseActivity.dataParser.getElementsByTag(src, "book");
        // A null node list leaves books as the new empty list, so the adapter shows no rows.
        if (bookNodes == null) {
            return;
        }
        for (int i = 0; i < bookNodes.getLength(); i++) {
            Element book = (Element) bookNodes.item(i);
            // Only book elements directly under a books element are taken; a book tag nested
            // anywhere else is skipped.
            if (book.getParentNode().getNodeName().equals("books")) {

                String bookName = getElementText(book, "name");
                String bookAuthor = getElementText(book, "author");
                String bookPress = getElementText(book, "press");
                String bookPublicationTime = getElementText(book, "publication_time");
                String bookPrice = getElementText(book, "price");
                String logo = getElementText(book, "logo");
                String bookUrl = getElementText(book, "url");

                // Missing child tags become empty strings through getElementText, so a book with
                // no price still gives an entry; note that the press comes first in the
                // constructor arguments, before the name.
                RecommendBook recommendBook = new RecommendBook(bookPress, bookName, bookAuthor, bookPublicationTime, bookPrice, logo, bookUrl);
                books.add(recommendBook);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is available here because onCreate runs after the fragment is attached.
        courseActivity = (CourseDetailOneActivity) getActivity();
        courseId = courseActivity.courseNo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bookList = (ListView) View.inflate(getActivity(), R.layout.frag_recommend_book, null);
        bookList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 实例化一个意图
                Intent intent = new Intent(courseActivity, MiniReadActivity.class);
                // The page URL joins the course number and the book's url field; for example,
                // course "C01" and url "b1" give .../course/C01/books/b1.html.
                String read_url = "http://www.training.example/tm/course/" + courseActivity.courseNo +
                        "/books/" + books.get(position).getUrl() + ".html";

                intent.putExtra("read_url", read_url);
                intent.putExtra("title", "详情");
                intent.putExtra("isShare", false);
                startActivity(intent);
            }
        });
        // The download starts on every view creation, so coming back to this fragment fetches
        // books.xml again.
        downloadBooks();
        return bookList;
    }
}
