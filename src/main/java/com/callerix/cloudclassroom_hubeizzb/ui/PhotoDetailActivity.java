/*
 * Shows a swipeable pager of the photos passed in the launching Intent and lets the user like the
 * photo on screen. onCreate reads the list, the start index and the relation id, then initViews
 * builds the pager. The pager listener keeps position, currentPhoto, the uploader label and the
 * like icon in step with the selected page. When the like icon is tapped, onClick checks the
 * stored like state through dataManager; if the photo is not yet liked and a network is reported,
 * sendZan posts the like on a worker thread, and a success reply updates both the icon and the
 * stored record.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Photo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.adapter.PhotoPagerAdapter;

import app.util.DialogUtils;
import app.util.ImageLoader;

import java.util.List;

public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Last state reported by onPageScrollStateChanged; onPageScrolled compares it with 1, the
     * ViewPager dragging state.
     */
    private int scrollState;
    /**
     * Index of the selected page in photos; it starts from the Intent, onPageSelected rewrites it,
     * and onClick reads it to pick the photo to like.
     */
    private int position;
    private List<Photo> photos;
    private String relationId;
    /**
     * Edge hint toast, kept so that a new one is built only after the previous one has left the
     * screen.
     */
    private Toast toast;
    private ImageView zanButton;
    private TextView uploaderText;
    private ImageLoader imageLoader2;
    private Photo currentPhoto;

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_video_detail);
        uploaderText = (TextView) findViewById(R.id.tv_video_detail_num);
        ImageView backButton = (ImageView) findViewById(R.id.iv_live_detail_back);
        backButton.setOnClickListener(this);
        titleText.setText(getResources().getString(R.string.photo_list));
        zanButton = (ImageView) findViewById(R.id.iv_photo_detail_zan);
        zanButton.setOnClickListener(this);
        // photos and position must already be filled by onCreate, because the first page's label
        // and like icon come from this entry.
        currentPhoto = photos.get(position);
        uploaderText.setVisibility(View.VISIBLE);
        zanButton.setVisibility(View.VISIBLE);
        uploaderText.setText("上传者：" + photos.get(position).getRealname());
        // Here the like state comes from the list in the Intent; on later page changes it is read
        // from dataManager instead.
        if (currentPhoto.getZan() == 0) {
            zanButton.setImageResource(R.drawable.btn_photo_zan);
        } else {
            zanButton.setImageResource(R.drawable.btn_photo_zan_already);
        }
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, getLayoutInflater(),
                photos, position, imageLoader2, apiClient, dataManager, userId, relationId);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_announcement_photo_detail);
        viewPager.setAdapter(adapter);
        // Jumps straight to the page the user tapped; without this the pager opens on index 0.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Dragging past the first or last page shows a hint
                if (PhotoDetailActivity.this.position == 0) {
                    if (positionOffsetPixels == 0 && scrollState == 1) {
                        // No new toast is made while the previous one is still visible, so
                        // repeated drags do not queue hints.
                        if (toast == null || !toast.getView().isShown()) {
                            toast = Toast.makeText(PhotoDetailActivity.this, getResources().getString(R.string.this_is_the_first_page),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } else if (PhotoDetailActivity.this.position == (photos.size() - 1)) {
                    if (positionOffsetPixels == 0 && scrollState == 1) {
                        if (toast == null || !toast.getView().isShown()) {
                            toast = Toast.makeText(PhotoDetailActivity.this, getResources().getString(R.string.have_been_last),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                PhotoDetailActivity.this.position = position;
                currentPhoto = photos.get(PhotoDetailActivity.this.position);
                uploaderText.setText("上传者：" + currentPhoto.getRealname());
                // Reads the stored record rather than the Intent copy, so a like sent earlier on
                // this screen shows as already given.
                Photo tmpPhoto = dataManager.findPhoto(
                        currentPhoto.getId(), relationId);
                if (tmpPhoto.getZan() == 0) {
                    zanButton.setImageResource(R.drawable.btn_photo_zan);
                } else {
                    zanButton.setImageResource(R.drawable.btn_photo_zan_already);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                PhotoDetailActivity.this.scrollState = state;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_live_detail_back:
                finish();
                break;
            case R.id.iv_photo_detail_zan:
                currentPhoto = photos.get(position);
                // A request is sent only for a photo whose stored like flag is 0; a tap on an
                // already liked photo does nothing.
                Photo tmpPhoto = dataManager.findPhoto(currentPhoto.getId(), relationId);
                if (tmpPhoto.getZan() == 0) {
                    try {
                        if (apiClient.isNetworkAvailable()) {
                            sendZan();
                        } else {
                            DialogUtils.showTextToast(activity, getResources().getString(R.string.network_anomaly)
                                    , Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        DialogUtils.showTextToast(activity, getResources().getString(R.string.network_anomaly)
                                , Toast.LENGTH_SHORT);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        position = getIntent().getIntExtra("position", 0);
        relationId = getIntent().getStringExtra("relation_id");
        // Unchecked cast: the launcher must put a serializable List<Photo> under this key;
        // position falls back to 0 when absent.
        photos = (List<Photo>) getIntent().getSerializableExtra("listPhoto");
        imageLoader2 = new ImageLoader(this);
        // Runs last because initViews reads photos, position and relationId.
        initViews();
    }

    public void sendZan() {
        // Keeping this reference lets the reply callback compare it with currentPhoto later.
        final Photo photo = currentPhoto;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addBodyParameter("relation_id", relationId + "");
                params.addBodyParameter("user_id", userId + "");
                // The photo is taken when the button was clicked, not when the thread runs.
                params.addBodyParameter("photo_id", photo.getId() + "");
                // The value returned by fetchServerTime is sent as the signature field.
                params.addBodyParameter("signature", fetchServerTime());
                apiClient.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                        "http://www.portal.example/tm/device/photo!zan.do", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // Reply codes: "-1" shows the network message, "0" a failed like, and
                        // anything else counts as success; that reply is then parsed as the third
                        // argument of updatePhotoZan, so "12" is passed as 12.
                        if (result.equals("-1")) {
                            DialogUtils.showTextToast(activity, getResources().getString(R.string.network_anomaly)
                                    , Toast.LENGTH_SHORT);
                        } else if (result.equals("0")) {
                            DialogUtils.showTextToast(activity, "点赞失败!", Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showTextToast(activity, "点赞成功!", Toast.LENGTH_SHORT);
                            // Reference comparison: the icon is switched only if the user is still
                            // on the liked photo, while the stored record is updated either way.
                            if (currentPhoto == photo) {
                                zanButton.setImageResource(R.drawable.btn_photo_zan_already);
                            }
                            dataManager.updatePhotoZan(photo.getId(), 1,
                                    Integer.parseInt(result));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        DialogUtils.showTextToast(PhotoDetailActivity.this, getResources().getString(R.string.network_anomaly)
                                , Toast.LENGTH_SHORT);
                    }
                });
            }
        }).start();
    }
}
