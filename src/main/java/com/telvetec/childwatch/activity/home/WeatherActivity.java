/*
 * Shows a city's weather screen built from locally stored data: current conditions, an alert line
 * and a forecast list, all read through LitePalHelper. onCreate first takes the city name from the
 * launching Intent and binds every view in initView. It then fills the views in order: current
 * conditions, then the alert, then a WeatherAdapter over a fresh list of forecasts. The static
 * getIconResIDByCode turns a numeric weather code into a large or small mipmap icon. When a stored
 * alert exists, tapping the alert line opens WeatherAlarmActivity with that alert.
 */
package com.telvetec.childwatch.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.adapter.WeatherAdapter;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.WeatherAlarm;
import com.telvetec.childwatch.litepal.model.WeatherForecast;
import com.telvetec.childwatch.litepal.model.WeatherLive;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气
 */
public class WeatherActivity extends ScrollerBaseUIActivity{
    /**
     * Extra key shared by openWeatherActivity and onCreate; both sides must use this same key for
     * the city name to arrive.
     */
    public static final String CITY = "city";

    private ListView lvForecast; // 天气预报

    private ImageView weathericon; // 天气icon
    private TextView tvCurtemp; // 当前温度
    private TextView tvState; // 当前状态
    private TextView tvCurhumidity; // 当前湿度
    private TextView tvCurvis; // 当前能见度
    private TextView tvCuraqi; // 当前空气质量
    private TextView tvCurwind; // 当前风速
    /**
     * Keeps its layout text and gets no click listener unless initWeatheralarm finds a stored
     * alert.
     */
    private TextView weatheralarm; // 天气预警

    private WeatherAdapter adapter; // 天气预报适配器
    /**
     * City name taken from the launching Intent; it is null when the screen is started without
     * this extra, and initView then shows an empty label.
     */
    private String city; // 城市

    /**
     * Builds, but does not start, the Intent for this screen; the caller passes the result to
     * startActivity. A null city is accepted and later shows as an empty label.
     */
    public static Intent openWeatherActivity(Context context, String city) {
        Intent intent = new Intent(context, WeatherActivity.class);
        intent.putExtra(WeatherActivity.CITY, city);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(this.getString(R.string.weather));
        backListener();

        // Inflated without a parent; addMainView is what places the content on screen.
        View mainView = mInflater.inflate(R.layout.activity_weather, null);
        addMainView(mainView);

        // Read before initView, which copies this field into the city label.
        city = getIntent().getStringExtra(CITY);
        // initView must run before the three fill steps below, because they write to the view
        // fields it assigns; calling any of them earlier would dereference null fields.
        initView(mainView);
        initLive(); // 初始化当前天气
        initWeatheralarm(); // 初始化预警信息

        // getForecastData gives the adapter a new ArrayList built here, separate from the list
        // LitePalHelper returns.
        adapter = new WeatherAdapter(this, getForecastData()); // 初始化预报
        lvForecast.setAdapter(adapter);
    }

    /**
     * 初始化布局
     */
    private void initView(View mainView) {
        // This local variable shadows the city field, so the next line needs this.city to reach
        // the stored name.
        TextView city = (TextView) mainView.findViewById(R.id.city);
        city.setText(this.city != null ? this.city : "");

        weathericon = (ImageView) mainView.findViewById(R.id.weathericon);
        tvCurtemp = (TextView) mainView.findViewById(R.id.tv_curtemp);
        tvState = (TextView) mainView.findViewById(R.id.tv_state);
        tvCurhumidity = (TextView) mainView.findViewById(R.id.tv_curhumidity);
        tvCurvis = (TextView) mainView.findViewById(R.id.tv_curvis);
        tvCuraqi = (TextView) mainView.findViewById(R.id.tv_curaqi);
        tvCurwind = (TextView) mainView.findViewById(R.id.tv_curwind);
        weatheralarm = (TextView) mainView.findViewById(R.id.weatheralarm);
        lvForecast = (ListView) mainView.findViewById(R.id.lv_forecast);
    }

    /**
     * 初始化当前天气信息
     */
    private void initLive() {
        // When nothing is stored, no view is touched and each keeps whatever text or image the
        // layout gave it.
        WeatherLive weatherLive = LitePalHelper.getWeatherLive();
        if (weatherLive != null) {
            // The live status code always asks for the large icon variant; isBig false selects the
            // small one.
            weathericon.setImageResource(getIconResIDByCode(weatherLive.getStatus(), true));
            // Units are appended as literal text. For example, a temperature of 25 shows as "25℃",
            // and a humidity of 60 shows as the humidity label followed by "60%".
            tvCurtemp.setText(weatherLive.getTemp() + "℃");
            tvState.setText(weatherLive.getStatusTxt()); // 当前状态
            tvCurhumidity.setText(
                    getResources().getString(R.string.iweather_humidity) + weatherLive.getHumidity() + "%");
            tvCurvis.setText(getResources().getString(R.string.iweather_visibility) + weatherLive.getVis() + "KM");
            tvCuraqi.setText(getResources().getString(R.string.iweather_air_quality) + weatherLive.getAqi());
            // Direction and speed are joined by two spaces and followed by the iweather_level
            // string. For example, a speed of 3 gives the direction text, two spaces, "3", then
            // that string.
            tvCurwind.setText(weatherLive.getWindDirection() + "  " + weatherLive.getWindSpeed()
                    + getResources().getString(R.string.iweather_level));
        }
    }

    /**
     * 初始化预警信息
     */
    private void initWeatheralarm() {
        // Declared final so the anonymous click listener below can capture it.
        final WeatherAlarm weatherAlarm = LitePalHelper.getWeatherAlarm();
        if (weatherAlarm != null) {
            weatheralarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mBaseActivity serves as the Context for the Intent, and the captured alert
                    // object travels as its extra.
                    Intent intent = WeatherAlarmActivity.openWeatherAlarmActivity(mBaseActivity, weatherAlarm);
                    startActivity(intent);
                    // Must come right after startActivity to apply to that transition; the 0 means
                    // no exit animation for this screen.
                    overridePendingTransition(R.anim.push_left_acc, 0); // 动画
                }
            });
            // The red colour and the alert title are applied only when an alert is stored;
            // otherwise the line keeps its layout styling.
            weatheralarm.setTextColor(getResources().getColor(R.color.red));
            weatheralarm.setText(weatherAlarm.getTitle());
        }
    }

    /**
     * 获取天气预报数据
     */
    private List<WeatherForecast> getForecastData() {
        // Starts from an empty list, so the adapter receives only the stored forecasts copied in
        // by addAll.
        List<WeatherForecast> weatherForecastList = new ArrayList<>();
        weatherForecastList.addAll(LitePalHelper.findWeatherForecasts());
        return weatherForecastList;
    }

    /**
     * 根据天气code获取对应天气资源图标
     *
     * @param code  天气的数值
     * @param isBig 是否需要大图
     *
     * @return 返回code对应的资源id
     */
    public static int getIconResIDByCode(int code, boolean isBig) {
        // Every branch below, including default, assigns ret, so it needs no initial value.
        int ret;
        // Each listed code maps to a pair of mipmaps named after it, with suffix _b for large and
        // _s for small. For example, 100 with isBig true gives weather_100_b, and with false gives
        // weather_100_s.
        switch (code) {
            case 100:
                if (isBig) {
                    ret = R.mipmap.weather_100_b;
                } else {
                    ret = R.mipmap.weather_100_s;
                }
                break;
            case 101:
                if (isBig) {
                    ret = R.mipmap.weather_101_b;
                } else {
                    ret = R.mipmap.weather_101_s;
                }
                break;
            case 102:
                if (isBig) {
                    ret = R.mipmap.weather_102_b;
                } else {
                    ret = R.mipmap.weather_102_s;
                }
                break;
            case 103:
                if (isBig) {
                    ret = R.mipmap.weather_103_b;
                } else {
                    ret = R.mipmap.weather_103_s;
                }
                break;
            case 104:
                if (isBig) {
                    ret = R.mipmap.weather_104_b;
                } else {
                    ret = R.mipmap.weather_104_s;
                }
                break;
            case 200:
                if (isBig) {
                    ret = R.mipmap.weather_200_b;
                } else {
                    ret = R.mipmap.weather_200_s;
                }
                break;
            case 201:
                if (isBig) {
                    ret = R.mipmap.weather_201_b;
                } else {
                    ret = R.mipmap.weather_201_s;
                }
                break;
            case 202:
                if (isBig) {
                    ret = R.mipmap.weather_202_b;
                } else {
                    ret = R.mipmap.weather_202_s;
                }
                break;
            case 203:
                if (isBig) {
                    ret = R.mipmap.weather_203_b;
                } else {
                    ret = R.mipmap.weather_203_s;
                }
                break;
            case 204:
                if (isBig) {
                    ret = R.mipmap.weather_204_b;
                } else {
                    ret = R.mipmap.weather_204_s;
                }
                break;
            case 205:
                if (isBig) {
                    ret = R.mipmap.weather_205_b;
                } else {
                    ret = R.mipmap.weather_205_s;
                }
                break;
            case 206:
                if (isBig) {
                    ret = R.mipmap.weather_206_b;
                } else {
                    ret = R.mipmap.weather_206_s;
                }
                break;
            case 207:
                if (isBig) {
                    ret = R.mipmap.weather_207_b;
                } else {
                    ret = R.mipmap.weather_207_s;
                }
                break;
            case 208:
                if (isBig) {
                    ret = R.mipmap.weather_208_b;
                } else {
                    ret = R.mipmap.weather_208_s;
                }
                break;
            case 209:
                if (isBig) {
                    ret = R.mipmap.weather_209_b;
                } else {
                    ret = R.mipmap.weather_209_s;
                }
                break;
            case 210:
                if (isBig) {
                    ret = R.mipmap.weather_210_b;
                } else {
                    ret = R.mipmap.weather_210_s;
                }
                break;
            case 211:
                if (isBig) {
                    ret = R.mipmap.weather_211_b;
                } else {
                    ret = R.mipmap.weather_211_s;
                }
                break;
            case 212:
                if (isBig) {
                    ret = R.mipmap.weather_212_b;
                } else {
                    ret = R.mipmap.weather_212_s;
                }
                break;
            case 213:
                if (isBig) {
                    ret = R.mipmap.weather_213_b;
                } else {
                    ret = R.mipmap.weather_213_s;
                }
                break;
            case 300:
                if (isBig) {
                    ret = R.mipmap.weather_300_b;
                } else {
                    ret = R.mipmap.weather_300_s;
                }
                break;
            case 301:
                if (isBig) {
                    ret = R.mipmap.weather_301_b;
                } else {
                    ret = R.mipmap.weather_301_s;
                }
                break;
            case 302:
                if (isBig) {
                    ret = R.mipmap.weather_302_b;
                } else {
                    ret = R.mipmap.weather_302_s;
                }
                break;
            case 303:
                if (isBig) {
                    ret = R.mipmap.weather_303_b;
                } else {
                    ret = R.mipmap.weather_303_s;
                }
                break;
            case 304:
                if (isBig) {
                    ret = R.mipmap.weather_304_b;
                } else {
                    ret = R.mipmap.weather_304_s;
                }
                break;
            case 305:
                if (isBig) {
                    ret = R.mipmap.weather_305_b;
                } else {
                    ret = R.mipmap.weather_305_s;
                }
                break;
            case 306:
                if (isBig) {
                    ret = R.mipmap.weather_306_b;
                } else {
                    ret = R.mipmap.weather_306_s;
                }
                break;
            case 307:
                if (isBig) {
                    ret = R.mipmap.weather_307_b;
                } else {
                    ret = R.mipmap.weather_307_s;
                }
                break;
            case 308:
                if (isBig) {
                    ret = R.mipmap.weather_308_b;
                } else {
                    ret = R.mipmap.weather_308_s;
                }
                break;
            case 309:
                if (isBig) {
                    ret = R.mipmap.weather_309_b;
                } else {
                    ret = R.mipmap.weather_309_s;
                }
                break;
            case 310:
                if (isBig) {
                    ret = R.mipmap.weather_310_b;
                } else {
                    ret = R.mipmap.weather_310_s;
                }
                break;
            case 311:
                if (isBig) {
                    ret = R.mipmap.weather_311_b;
                } else {
                    ret = R.mipmap.weather_311_s;
                }
                break;
            case 312:
                if (isBig) {
                    ret = R.mipmap.weather_312_b;
                } else {
                    ret = R.mipmap.weather_312_s;
                }
                break;
            case 313:
                if (isBig) {
                    ret = R.mipmap.weather_313_b;
                } else {
                    ret = R.mipmap.weather_313_s;
                }
                break;
            case 400:
                if (isBig) {
                    ret = R.mipmap.weather_400_b;
                } else {
                    ret = R.mipmap.weather_400_s;
                }
                break;
            case 401:
                if (isBig) {
                    ret = R.mipmap.weather_401_b;
                } else {
                    ret = R.mipmap.weather_401_s;
                }
                break;
            case 402:
                if (isBig) {
                    ret = R.mipmap.weather_402_b;
                } else {
                    ret = R.mipmap.weather_402_s;
                }
                break;
            case 403:
                if (isBig) {
                    ret = R.mipmap.weather_403_b;
                } else {
                    ret = R.mipmap.weather_403_s;
                }
                break;
            case 404:
                if (isBig) {
                    ret = R.mipmap.weather_404_b;
                } else {
                    ret = R.mipmap.weather_404_s;
                }
                break;
            case 405:
                if (isBig) {
                    ret = R.mipmap.weather_405_b;
                } else {
                    ret = R.mipmap.weather_405_s;
                }
                break;
            case 406:
                if (isBig) {
                    ret = R.mipmap.weather_406_b;
                } else {
                    ret = R.mipmap.weather_406_s;
                }
                break;
            case 407:
                if (isBig) {
                    ret = R.mipmap.weather_407_b;
                } else {
                    ret = R.mipmap.weather_407_s;
                }
                break;
            case 500:
                if (isBig) {
                    ret = R.mipmap.weather_500_b;
                } else {
                    ret = R.mipmap.weather_500_s;
                }
                break;
            case 501:
                if (isBig) {
                    ret = R.mipmap.weather_506_b;
                } else {
                    ret = R.mipmap.weather_506_s;
                }
                break;
            case 502:
                if (isBig) {
                    ret = R.mipmap.weather_502_b;
                } else {
                    ret = R.mipmap.weather_502_s;
                }
                break;
            case 503:
                if (isBig) {
                    ret = R.mipmap.weather_503_b;
                } else {
                    ret = R.mipmap.weather_503_s;
                }
                break;
            case 504:
                if (isBig) {
                    ret = R.mipmap.weather_504_b;
                } else {
                    ret = R.mipmap.weather_504_s;
                }
                break;
            case 507:
                if (isBig) {
                    ret = R.mipmap.weather_507_b;
                } else {
                    ret = R.mipmap.weather_507_s;
                }
                break;
            case 508:
                if (isBig) {
                    ret = R.mipmap.weather_508_b;
                } else {
                    ret = R.mipmap.weather_508_s;
                }
                break;
            case 900:
                if (isBig) {
                    ret = R.mipmap.weather_900_b;
                } else {
                    ret = R.mipmap.weather_900_s;
                }
                break;
            case 901:
                if (isBig) {
                    ret = R.mipmap.weather_901_b;
                } else {
                    ret = R.mipmap.weather_901_s;
                }
                break;
            case 999:
                if (isBig) {
                    ret = R.mipmap.weather_999_b;
                } else {
                    ret = R.mipmap.weather_999_s;
                }
                break;
            // Any code not listed (for example 0 or 600) returns weather_100_s whatever isBig is,
            // so callers always get a usable resource id.
            default:
                ret = R.mipmap.weather_100_s;
                break;
        }
        // The returned value is a drawable resource id, ready for ImageView.setImageResource as
        // initLive uses it.
        return ret;
    }
}
