/*
 * Checks three settings screens under Robolectric by their visible texts and by what their buttons
 * start or finish: the about screen, the course list and the dialog-style screen that shows any
 * title and layout it is given. title reads the text of the shared title bar that these screens
 * use.
 */
package com.telvetec.childwatch.activity.settings;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.CommonDialogActivity;
import com.telvetec.childwatch.activity.settings.courselist.CourseListActivity;
import com.telvetec.childwatch.activity.settings.syssetting.AboutusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen, the course list and the explanation dialog screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutCourseListDialogTest {

    private static String title(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.titlebar_title)).getText().toString();
    }

    @Test
    public void aboutShowsVersionNameAndCodeAndTapOpensMarket() {
        AboutusActivity about = Robolectric.setupActivity(AboutusActivity.class);
        assertEquals("About us", title(about));
        TextView version = (TextView) about.findViewById(R.id.tv_version);
        // The label joins the version name and the version code, here 1.0 and 1.
        assertEquals("Version 1.0 (1)", version.getText().toString());

        version.performClick();
        // Tapping the version opens the app's store page through ACTION_VIEW on a market Uri
        // naming the package.
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.telvetec.childwatch", market.getDataString());
    }

    @Test
    public void courseListOpensUnderItsTitleAndBackCloses() {
        CourseListActivity courses = Robolectric.setupActivity(CourseListActivity.class);
        assertEquals("Course list", title(courses));
        // The course list is placed as the single child of the subview container under the title
        // bar.
        assertEquals(1, ((ViewGroup) courses.findViewById(R.id.layout_subview)).getChildCount());

        View back = courses.findViewById(R.id.titlebar_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(courses.isFinishing());
    }

    @Test
    public void commonDialogActivityShowsTitleAndLayoutAndCloses() {
        // The intent carries a title string id and a layout id; the about layout is reused as
        // content, so its tv_version must appear inside fl_dialog_content.
        Intent intent = CommonDialogActivity.openCommonDialogActivity(RuntimeEnvironment.getApplication(),
                R.string.aboutus, R.layout.activity_aboutus);
        CommonDialogActivity dialog = Robolectric.buildActivity(CommonDialogActivity.class, intent).setup().get();
        assertEquals("About us", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.fl_dialog_content).findViewById(R.id.tv_version));

        dialog.findViewById(R.id.btn_dialog_close).performClick();
        assertTrue(dialog.isFinishing());
    }
}
