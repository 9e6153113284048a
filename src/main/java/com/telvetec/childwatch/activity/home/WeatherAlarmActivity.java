/*
 * Shows the details of one weather alert handed over by the screen that opens it: title, level,
 * state, type and full text. openWeatherAlarmActivity stores the alert in an Intent under
 * WEATHERALARM. onCreate reads it back with getSerializableExtra before initView fills the labels.
 */
package com.telvetec.childwatch.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.litepal.model.WeatherAlarm;

/**
 * 天气预警信息
 */
public class WeatherAlarmActivity extends ScrollerBaseUIActivity {
    public static final String WEATHERALARM = "weatherAlarm";
    private WeatherAlarm weatherAlarm;

    public static Intent openWeatherAlarmActivity(Context context, WeatherAlarm alarm) {
        Intent intent = new Intent(context, WeatherAlarmActivity.class);
        intent.putExtra(WEATHERALARM, alarm);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(this.getString(R.string.weather_alarm));
        backListener();
        View mainView = mInflater.inflate(R.layout.activity_weatheralarm, null);
        addMainView(mainView);

        // Must be read before initView, which fills the labels only when this is non-null; a
        // missing extra leaves the layout's own text.
        weatherAlarm = (WeatherAlarm) getIntent().getSerializableExtra(WEATHERALARM);
        initView(mainView);
    }

    private void initView(View mainView) {
        if (weatherAlarm != null) {
            TextView title = (TextView) mainView.findViewById(R.id.alarm_title);
            title.setText(weatherAlarm.getTitle()); // 标题
            TextView level = (TextView) mainView.findViewById(R.id.alarm_level);
            // Each value is appended directly after its label string, with no separator added
            // here.
            level.setText(getResources().getString(R.string.iweather_early_warning_level) + weatherAlarm.getLevel()); // 等级
            TextView state = (TextView) mainView.findViewById(R.id.alarm_state);
            state.setText(getResources().getString(R.string.iweather_early_warning_status) + weatherAlarm.getState()); // 状态
            TextView type = (TextView) mainView.findViewById(R.id.alarm_type);
            type.setText(
                    getResources().getString(R.string.iweather_early_warning_weather_type) + weatherAlarm.getType()); // 类型
            TextView detail = (TextView) mainView.findViewById(R.id.alarm_detail);
            detail.setText(weatherAlarm.getTxt()); // 详细信息
        }
    }
}
