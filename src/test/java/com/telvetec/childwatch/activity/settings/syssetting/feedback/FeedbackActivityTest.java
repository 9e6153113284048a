package com.telvetec.childwatch.activity.settings.syssetting.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.view.tab.TabsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends TabsTestBase {

    @Test
    public void anEmptyTextShowsItsToastAndATextIsSent() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        a.findViewById(R.id.btn_send).performClick();
        assertEquals(context.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_content)).setText("Works well");
        a.findViewById(R.id.btn_send).performClick();
        awaitToast("Thank you for your feedback");
        assertTrue(a.isFinishing());
    }
}
