/*
 * Shows the course list screen: it sets the title, wires the back action and adds the static
 * course list layout, with no data loading or listeners of its own.
 */
package com.telvetec.childwatch.activity.settings.courselist;

import android.os.Bundle;
import android.view.View;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;

public class CourseListActivity extends ScrollerBaseUIActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.course_list));
        backListener();

        View mainView = mInflater.inflate(R.layout.activity_course_list, null);
        addMainView(mainView);
    }
}
