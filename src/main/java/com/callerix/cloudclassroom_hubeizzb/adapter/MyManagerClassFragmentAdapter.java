/*
 * Binds User_Class rows to a list, each with name, training type, date range, a collapsible
 * introduction and one action button. The int key, from the constructor or setList, picks the
 * mode. With 3, every row is disabled and the button follows sign-up state. With 1 or 2, the
 * button becomes an exam entry that opens LocalCelaWebActivity. A successful sign-up POST calls
 * DownloadAllStudyClass, which downloads class.json into the cache path, re-parses it into list
 * and redraws. user_id is read once, at construction, from the "config" preferences.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Class;
import com.callerix.cloudclassroom_hubeizzb.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hubeizzb.ui.LocalCelaWebActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

import app.util.CourseDataParser;

/**
 * 班级列表适配器
 */
public class MyManagerClassFragmentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private NetWorkUtil netWorkUtil;
    private CourseDataParser parse;
    /**
     * Rows to show; it is null after the one-argument constructor until setList or a download
     * replaces it.
     */
    private ArrayList<User_Class> list;
    private SharedPreferences sp;
    /**
     * Sent as the user_id body parameter by both requests; it falls back to the literal "no" when
     * nothing is stored.
     */
    private String user_id;
    private boolean flag;
    /**
     * Display mode checked in getView, areAllItemsEnabled and isEnabled: 1 and 2 are exam modes, 3
     * is the sign-up mode, and other values leave only the sign-up button logic.
     */
    private int key;

    /**
     * Leaves list null, so the adapter reports 0 rows until setList supplies data.
     */
    public MyManagerClassFragmentAdapter(Activity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        netWorkUtil = NetWorkUtil.getInstance(context);
        parse = new CourseDataParser(context);
        sp = context.getSharedPreferences("config", 0);
        user_id = sp.getString("user_id", "no");
    }

    public MyManagerClassFragmentAdapter(Activity context, ArrayList<User_Class> list, int key) {
        this.context = context;
        this.list = list;
        this.key = key;
        this.inflater = LayoutInflater.from(context);
        netWorkUtil = NetWorkUtil.getInstance(context);
        parse = new CourseDataParser(context);
        sp = context.getSharedPreferences("config", 0);
        user_id = sp.getString("user_id", "no");
    }

    @Override
    public int getCount() {
        // The null check lets the one-argument constructor be used before any data arrives.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces data, context and mode together so the next redraw uses a consistent key; the
     * context also becomes the one used for toasts and exam intents.
     */
    public void setList(Activity context, ArrayList<User_Class> list, int key) {
        this.list = list;
        this.context = context;
        this.key = key;
        this.notifyDataSetChanged();
    }


    /**
     * Collapsed description height in lines, and the line count above which the expand toggle is
     * shown; with a 40px line height the collapsed view is 80px.
     */
    int maxDescripLine = 2;

    @Override
    public boolean areAllItemsEnabled() {
        // In mode 3 the rows themselves are not clickable, but the apply button inside each row
        // still handles its own clicks.
        return key == 3 ? false : super.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return key == 3 ? false : super.isEnabled(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder finalHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.managerclass_listitem, null);
            finalHolder = new ViewHolder();
            finalHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            finalHolder.trainingtype = (TextView) convertView.findViewById(R.id.tv_trainingtype);
            finalHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
            finalHolder.apply = (Button) convertView.findViewById(R.id.btn_apply);
            finalHolder.descriptionView = (TextView) convertView.findViewById(R.id.description_view);
            finalHolder.expandView = convertView.findViewById(R.id.expand_view);

            convertView.setTag(finalHolder);
        } else {
            finalHolder = (ViewHolder) convertView.getTag();
        }
        // Alternates backgrounds by parity, so position 4 is white and position 5 is gray1.
        convertView.setBackgroundResource((position & 1) == 0 ? R.color.white : R.color.gray1);// 设置条目背景
        final User_Class class_Study = list.get(position);
        finalHolder.title.setText(class_Study.getClass_name());
        finalHolder.trainingtype.setText(class_Study.getTraining_type());
        finalHolder.date.setText(class_Study.getStart() + "至" + class_Study.getEnd());

        finalHolder.descriptionView.setText(class_Study.getIntroduction());

        int singn_verify = class_Study.getSingn_verify();
        int class_exam = class_Study.getClass_exam();


        // Forces the collapsed height on every bind, so a recycled row left expanded starts
        // collapsed again.
        finalHolder.descriptionView.setHeight(finalHolder.descriptionView.getLineHeight() * maxDescripLine);

        if (!finalHolder.descriptionView.getText().equals("")) {
            finalHolder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            finalHolder.descriptionView.setVisibility(View.GONE);
        }
        // getLineCount is only meaningful after the TextView has been laid out, so the toggle
        // check is posted to run after this bind returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (finalHolder.descriptionView.getLineCount() > maxDescripLine) {
                    finalHolder.expandView.setVisibility(View.VISIBLE);
                } else {
                    finalHolder.expandView.setVisibility(View.GONE);
                }
            }
        });


        // Resets the toggle to its open icon, because a recycled row may still show the close
        // icon.
        finalHolder.expandView.setBackgroundResource(R.drawable.btn_group_open);
        // A new listener is attached on every bind, so isExpand starts false and the first tap
        // after rebinding always expands.
        convertView.findViewById(R.id.expand_view).setOnClickListener(new View.OnClickListener() {
            boolean isExpand;

            @Override
            public void onClick(View v) {
                isExpand = !isExpand;
                // Stops a running height animation so the new one starts from the current height;
                // a tap mid-animation reverses from where it is.
                finalHolder.descriptionView.clearAnimation();
                final int startValue = finalHolder.descriptionView.getHeight();
                int enValue;
                int duration = 350;

                Animation animation;
                if (isExpand) {
                    // Full height is line height times line count; with a 40px line height and 5
                    // lines that is 200px, so from 80px delta is 120.
                    enValue = finalHolder.descriptionView.getLineHeight() * finalHolder.descriptionView.getLineCount();
                    animation = new RotateAnimation(0f, 180f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(duration);
                    animation.setFillAfter(true);
                    finalHolder.expandView
                            .setBackgroundResource(R.drawable.btn_group_close);
                } else {
                    enValue = finalHolder.descriptionView.getLineHeight() * maxDescripLine;
                    animation = new RotateAnimation(180f, 0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(duration);
                    animation.setFillAfter(true);
                    finalHolder.expandView
                            .setBackgroundResource(R.drawable.btn_group_open);
                }
                final int delta = enValue - startValue;
                // Interpolates the height on each frame as startValue plus delta times progress;
                // halfway through the 80-to-200 case that is 140px.
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime,
                                                       Transformation t) {
                        finalHolder.descriptionView.setHeight((int) (startValue + delta
                                * interpolatedTime));

                    }
                };
                a.setDuration(duration);
                finalHolder.descriptionView.startAnimation(a);
            }
        });

        // singn_verify 0 means the user can sign up; 1, 2 and 3 only pick a pending, pass or
        // no-pass background and make the button non-clickable.
        switch (singn_verify) {
            case 0:
                finalHolder.apply.setBackgroundResource(R.drawable.btn_enroll);

                finalHolder.apply.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        RequestParams params = new RequestParams();
                        params.addBodyParameter("user_id", user_id);
                        params.addBodyParameter("class_id", class_Study.getId() + "");

                        // Only sends the sign-up request when a network is available; otherwise
                        // the offline branch below runs.
                        if (netWorkUtil.isNetworkAvailable()) {
                            netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.training.example/tm/device/clazz!sign.do", params, new RequestCallBack<String>() {

                                @Override
                                public void onFailure(
                                        com.lidroid.xutils.exception.HttpException error,
                                        String msg) {
                                    Toast.makeText(context, "报名失败!", Toast.LENGTH_SHORT)
                                            .show();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    // The body string "-1" is treated as failure; any other reply
                                    // triggers a full reload of the class list.
                                    if (responseInfo.result.equals("-1")) {
                                        Toast.makeText(context, "报名失败!", Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        DownloadAllStudyClass();
                                    }
                                }
                            });


                        } else {
                            // Offline: re-reads the cached class.json in mode 2 into list and
                            // redraws before reporting failure.
                            String target = MyApplication.getCachePath()
                                    + "/class.json";

                            list = parse.parseUserClasses(target, 2);
                            notifyDataSetChanged();
                            Toast.makeText(context, "报名失败!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                break;

            case 1:
                finalHolder.apply.setBackgroundResource(R.drawable.btn_pending);
                finalHolder.apply.setClickable(false);
                break;
            case 2:
                finalHolder.apply.setBackgroundResource(R.drawable.btn_pass);
                finalHolder.apply.setClickable(false);
                break;
            case 3:
                finalHolder.apply.setBackgroundResource(R.drawable.btn_nopass);
                finalHolder.apply.setClickable(false);
                break;

            default:
                break;
        }

        // Mode 1 overrides the sign-up button: class_exam 0 hides it, and any other value turns it
        // into an exam button that opens LocalCelaWebActivity with name and class_id extras.
        if (key == 1) {
            finalHolder.apply.setVisibility(View.VISIBLE);
            switch (class_exam) {
                case 0:
                    finalHolder.apply.setVisibility(View.GONE);
                    break;

                default:
                    finalHolder.apply.setBackgroundResource(R.drawable.btn_exam);
                    finalHolder.apply.setVisibility(View.VISIBLE);

                    finalHolder.apply.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(context,
                                    LocalCelaWebActivity.class);

                            intent.putExtra("name", "考试中心");
                            intent.putExtra("class_id", class_Study.getId() + "");
                            context.startActivity(intent);
                        }
                    });
                    break;
            }
        } else if (key == 3) {
            // Mode 3: the button stays visible, except for classes not yet signed up whose
            // getSign_open is 0.
            finalHolder.apply.setVisibility(View.VISIBLE);
            if (singn_verify == 0) {
                if (class_Study.getSign_open() == 0) {
                    finalHolder.apply.setVisibility(View.GONE);
                } else {
                    finalHolder.apply.setVisibility(View.VISIBLE);
                }
            }
        } else if (key == 2) {
            // Mode 2: class_exam 1 gives an enabled exam button; 2 and 3 give a pass or fail
            // background with the button disabled, so their click listener does not fire.
            switch (class_exam) {
                case 0:
                    finalHolder.apply.setVisibility(View.GONE);
                    break;

                default:
                    if (class_exam == 1) {
                        finalHolder.apply.setBackgroundResource(R.drawable.btn_exam);
                        finalHolder.apply.setEnabled(true);

                    } else if (class_exam == 2) {
                        finalHolder.apply.setBackgroundResource(R.drawable.btn_exam_pass);
                        finalHolder.apply.setEnabled(false);

                    } else if (class_exam == 3) {
                        finalHolder.apply.setBackgroundResource(R.drawable.btn_exam_unpass);
                        finalHolder.apply.setEnabled(false);
                    }
                    finalHolder.apply.setVisibility(View.VISIBLE);
                    finalHolder.apply.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(context,
                                    LocalCelaWebActivity.class);

                            intent.putExtra("name", "考试中心");
                            intent.putExtra("class_id", class_Study.getId() + "");
                            context.startActivity(intent);
                        }
                    });

                    break;
            }

        }

        // In mode 2, rows with class_type 0 show only the title and hide the ll_content block.
        if (key == 2 && class_Study.class_type == 0) {
            finalHolder.title.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.ll_content).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * POSTs user_id and downloads the class list to class.json, resuming a partial file and
     * auto-renaming as the flags below request. On success it re-parses the file in mode 2 into
     * list and redraws. A failure leaves list and the screen unchanged.
     */
    public void DownloadAllStudyClass() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        final String target = MyApplication.getCachePath() + "/class.json";

        netWorkUtil.getHttp()
                .download(HttpRequest.HttpMethod.POST, "http://www.training.example/tm/device/clazz.do", target, params,
                        true, //如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                        true, //如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                        new RequestCallBack<File>() {

                            @Override
                            public void onFailure(
                                    com.lidroid.xutils.exception.HttpException error,
                                    String msg) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {

                                list = parse.parseUserClasses(target, 2);
                                MyManagerClassFragmentAdapter.this.notifyDataSetChanged();

                            }
                        });
    }


    /**
     * Caches row subviews in the row's tag so a recycled convertView needs no further findViewById
     * calls.
     */
    class ViewHolder {
        TextView title;
        TextView trainingtype;
        TextView date;
        Button apply;
        TextView descriptionView;
        View expandView;
    }

}
