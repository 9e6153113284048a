/*
 * Shows images full screen by hosting an ImagePagerFragment that receives this activity's intent
 * extras unchanged. Either static starter builds the intent with the image array under IMAGES and
 * the start index under IMAGE_POSITION. Tapping an image closes the activity.
 */
package com.telvetec.childwatch.activity.interact;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.BaseActivity;
import com.telvetec.childwatch.base.BaseApplication;

import java.util.List;

/**
 * 图片浏览界面
 */
public class ImagePagerActivity extends BaseActivity implements ImagePagerFragment.ImagePagerListener {

    /**
     * 启动浏览图片页面
     */
    public static void startImagePager(String[] imageUrl, int selectIndex) {
        // The activity is started from the application context rather than an Activity, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        Intent intent = new Intent(BaseApplication.getmContext(), ImagePagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IMAGE_POSITION", selectIndex);
        intent.putExtra("IMAGES", imageUrl);
        BaseApplication.getContext().startActivity(intent);
    }

    /**
     * 启动浏览图片页面
     */
    public static void startImagePager(List<String> list, int selectIndex) {
        // Copies the list into an array, in order, before delegating to the array overload.
        String[] image = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            image[i] = list.get(i);
        }
        startImagePager(image, selectIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ImagePagerFragment fg = new ImagePagerFragment();
        Bundle bundle = getIntent().getExtras();
        // Passes the whole extras bundle, so IMAGES and IMAGE_POSITION reach the fragment as its
        // arguments.
        fg.setArguments(bundle);
        ft.replace(R.id.fg_image_pager, fg);
        ft.commit();

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onClick(int position, ImageView imageview, String url) {
        // Any image tap closes the viewer, whatever the position.
        finish();
    }

}
