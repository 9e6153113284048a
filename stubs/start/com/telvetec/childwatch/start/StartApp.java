/*
 * The start command's run (stubs/start.sh): under Robolectric, the Android host here, with the
 * platform stand-in in-process, both launchers are used as a new user would, and what the home
 * screen shows is printed. Not a test of the suite (its name matches no test pattern).
 */
package com.telvetec.childwatch.start;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.BindActivity;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.activity.HomeTestBase;
import com.telvetec.childwatch.activity.LoginActivity;
import com.telvetec.childwatch.activity.NewLoginActivity;
import com.telvetec.childwatch.activity.WhoIamActivity;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.eventbus.HeartBeatEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.eventbus.SubmitVerificationEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp extends HomeTestBase {

    @Test
    public void run() throws Exception {
        System.out.println("== launcher NewLoginActivity: phone number and SMS code");
        NewLoginActivity newLogin = open(NewLoginActivity.class, null);
        ((EditText) newLogin.findViewById(R.id.et_phone_number)).setText("13700137000");
        newLogin.findViewById(R.id.btn_get_yzm).performClick();
        String code = smsCode();
        ((EditText) newLogin.findViewById(R.id.et_yzm)).setText(code);
        newLogin.findViewById(R.id.btn_login).performClick();
        System.out.println("code " + code + " submitted: " + await(SubmitVerificationEvent.class).isSucceed() + ", next " + nextName());
        WhoIamActivity whoIam = open(WhoIamActivity.class, null);
        GridView presets = (GridView) whoIam.findViewById(R.id.gv_whoiam);
        presets.performItemClick(presets.getAdapter().getView(0, null, presets), 0, 0);
        whoIam.findViewById(R.id.btn_next).performClick();
        await(MobileEvent.class);
        System.out.println("nickname " + ((EditText) whoIam.findViewById(R.id.et_whoiam)).getText() + " sent, next " + nextName());
        open(BindActivity.class, null);

        System.out.println("== launcher LoginActivity: bind the watch 13900139000");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_watchnumber)).setText("13900139000");
        login.findViewById(R.id.btn_login).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.543);
        fix.setLongitude(114.058);
        shadowOf(lm).simulateLocation(fix);
        System.out.println("bound: " + await(LoginEvent.class).isSucceed() + ", next " + nextName());

        HomeActivity home = open(HomeActivity.class, null);
        await(LoginEvent.class);
        print("home screen", home);
        control("heartbeat?lat=22.55&lon=114.06&battery=64&locationType=2");
        await(HeartBeatEvent.class);
        control("chat?text=Hello");
        await(ChatEvent.class);
        print("after a heartbeat and a chat from the watch", home);
    }

    private static void print(String title, HomeActivity home) {
        System.out.println("== " + title);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < home.mTabGroup.getChildCount(); i++) {
            tabs.append(i == home.getCurrentItem() ? " [" : "  ").append(texts(home.mTabGroup.getChildAt(i)))
                    .append(i == home.getCurrentItem() ? "]" : "");
        }
        System.out.println("tabs:" + tabs);
        System.out.println("watches: " + texts(home.findViewById(R.id.account_list)));
        for (int id : new int[]{R.id.tv_watch_status, R.id.tv_battery, R.id.tv_locatetype, R.id.tv_locatetime, R.id.tv_address}) {
            System.out.println("  " + ((TextView) home.findViewById(id)).getText());
        }
        System.out.println("tool bar: " + texts(home.findViewById(R.id.item_toolsbar)));
    }

    /** The visible texts in the view, joined. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = texts(((ViewGroup) view).getChildAt(i));
            if (!t.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(t);
        }
        return sb.toString();
    }
}
