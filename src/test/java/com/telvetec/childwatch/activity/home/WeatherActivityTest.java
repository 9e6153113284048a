/*
 * Checks WeatherActivity and WeatherAlarmActivity both with nothing stored and after weather is
 * pushed to the app. The push test posts the weather to the server's control path and waits until
 * LitePalHelper holds live weather. It then opens the activity with the current watch's city and
 * checks the live values, a three-row forecast and the alarm label. Tapping that label opens the
 * alarm detail screen, which is checked in turn.
 */
package com.telvetec.childwatch.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.settings.PlatformTestBase;
import com.telvetec.childwatch.litepal.LitePalHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

/** Weather pushed by the platform, shown by WeatherActivity and WeatherAlarmActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest extends PlatformTestBase {

    @Test
    public void nothingStoredShowsTheDefaults() {
        // Without register nothing is stored, so the screen shows the city from the intent, a "--"
        // temperature, the no-alarm text and an empty forecast, and tapping the alarm label starts
        // nothing.
        WeatherActivity activity = open("Shenzhen");
        assertEquals("Shenzhen", text(activity, R.id.city));
        assertEquals("--℃", text(activity, R.id.tv_curtemp));
        assertEquals(activity.getString(R.string.weather_no_alarm), text(activity, R.id.weatheralarm));
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_forecast)).getAdapter().getCount());
        activity.findViewById(R.id.weatheralarm).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pushedWeatherShowsLiveForecastAndAlarm() throws Exception {
        register(WATCH);
        // Sends the weather fields as query parameters on a POST. A 200 only means the server
        // accepted them, so the test then waits for the data to reach the database.
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:" + http
                + "/control/weather?city=Shenzhen&temp=28&status=305&statusTxt=Rain&humidity=95&vis=2&windSpeed=3"
                + "&alarm=Fog&alarmLevel=Orange&alarmState=Issued&alarmType=Fog").openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        await(() -> LitePalHelper.getWeatherLive() != null);

        // Uses the city stored on the current watch, not a literal.
        WeatherActivity activity = open(LitePalHelper.getCurLoginWatch().getCity());
        assertEquals("Shenzhen", text(activity, R.id.city));
        assertEquals("28℃", text(activity, R.id.tv_curtemp));
        assertEquals("Rain", text(activity, R.id.tv_state));
        assertEquals("Humidity 95% Visibility 2KM", text(activity, R.id.tv_curhumidity) + " " + text(activity, R.id.tv_curvis));
        // The pushed status number selects the matching icon, weather_305_b.
        assertEquals(R.mipmap.weather_305_b, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.weathericon))
                .getDrawable()).getCreatedFromResId());
        ListView list = (ListView) activity.findViewById(R.id.lv_forecast);
        // Three forecast rows; the first row's 23~31 range is not among the pushed fields.
        assertEquals(3, list.getAdapter().getCount());
        TextView temp = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_temp);
        assertEquals("23~31℃", temp.getText().toString());
        TextView label = (TextView) activity.findViewById(R.id.weatheralarm);
        assertEquals("Fog", label.getText().toString());
        // With this alarm the label text is drawn in red.
        assertEquals(activity.getResources().getColor(R.color.red), label.getCurrentTextColor());

        label.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherAlarmActivity.class.getName(), next.getComponent().getClassName());
        // Builds the alarm screen from the started intent and runs its lifecycle through setup.
        WeatherAlarmActivity alarm = Robolectric.buildActivity(WeatherAlarmActivity.class, next).setup().get();
        assertEquals("Fog", text(alarm, R.id.alarm_title));
        assertEquals("Level: Orange", text(alarm, R.id.alarm_level));
        assertEquals("Type: Fog", text(alarm, R.id.alarm_type));
        assertEquals("Fog", text(alarm, R.id.alarm_detail));
    }

    /**
     * Builds the intent through the activity's factory and drives the activity through setup.
     */
    private static WeatherActivity open(String city) {
        return Robolectric.buildActivity(WeatherActivity.class,
                WeatherActivity.openWeatherActivity(RuntimeEnvironment.getApplication(), city)).setup().get();
    }
}
