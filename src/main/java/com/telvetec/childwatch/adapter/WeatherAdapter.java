/*
 * Formats each WeatherForecast into one row of layout_weather_item. The row shows the date, the
 * icon for the day status code, the temperature range, the condition text, humidity, visibility
 * and wind level. getView does the simple fields itself. It hands the condition text to setState
 * and the date to getDateStr.
 */
package com.telvetec.childwatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.home.WeatherActivity;
import com.telvetec.childwatch.litepal.model.WeatherForecast;

import java.util.List;

public class WeatherAdapter extends BaseAdapter {
    private List<WeatherForecast> weatherForecasts;
    private Context context;

    public WeatherAdapter(Context context, List<WeatherForecast> weatherForecasts) {
        this.weatherForecasts = weatherForecasts;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list is read directly, so it must be non-null.
        return weatherForecasts.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.layout_weather_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WeatherForecast weatherForecast = weatherForecasts.get(position);
        holder.tvdate.setText(getDateStr(weatherForecast.getDay()));
        holder.ivweathericon.setImageResource(WeatherActivity.getIconResIDByCode(weatherForecast.getDayStatus(),true));
        // For example, a minimum of 18 and a maximum of 25 display as "18~25℃".
        holder.tvtemp.setText(weatherForecast.getTempMin()+"~"+weatherForecast.getTempMax()+"℃");
        setState(holder.tvstate,weatherForecast);
        holder.tvhumidity.setText(context.getString(R.string.iweather_humidity) + weatherForecast.getHumidity()+"%");
        holder.tvvis.setText(context.getString(R.string.iweather_visibility) + weatherForecast.getVis()+"KM");
        // The wind line joins the direction, two spaces, the speed and the localized level suffix.
        holder.tvwind.setText(weatherForecast.getWindDirection()+"  "+weatherForecast.getWindSpeed()+context.getString(R.string.iweather_level));
        return convertView;
    }

    /**
     * If the day and night condition texts are equal, the text is shown once; otherwise it reads
     * "day转night". If either text is null, the TextView is left as it was.
     */
    private void setState(TextView tvstate, WeatherForecast weatherForecast) {
        if (weatherForecast.getDayStatusTxt()!=null&&weatherForecast.getNightStatusTxt()!=null){
            if (weatherForecast.getDayStatusTxt().equals(weatherForecast.getNightStatusTxt())){
                tvstate.setText(weatherForecast.getDayStatusTxt());
            }else {
                tvstate.setText(weatherForecast.getDayStatusTxt()+"转"+weatherForecast.getNightStatusTxt());
            }
        }
    }


    /**
     * Expects an eight-digit value in year-month-day order. The month is taken from the fifth and
     * sixth digits and the day from the last two, both without leading zeros, so digits ending in
     * 0315 give "3月15日". Any other length returns the fixed "1月1日".
     */
    private String getDateStr(long date) {
        String dateStr = date + "";
        if (dateStr.length() != 8) {
            return "1月1日";
        }
        long dateMonthNum = date / 100 % 100;
        long dateDayNum = date % 100;
        return dateMonthNum + "月" + dateDayNum + "日";
    }

    public class ViewHolder{
        public final TextView tvdate;
        public final ImageView ivweathericon;
        public final TextView tvtemp;
        public final TextView tvstate;
        public final TextView tvhumidity;
        public final TextView tvvis;
        public final TextView tvwind;

        public ViewHolder(View view){
            tvdate = (TextView) view.findViewById(R.id.tv_date);
            ivweathericon = (ImageView) view.findViewById(R.id.iv_weathericon);
            tvtemp = (TextView) view.findViewById(R.id.tv_temp);
            tvstate = (TextView) view.findViewById(R.id.tv_state);
            tvhumidity = (TextView) view.findViewById(R.id.tv_humidity);
            tvvis = (TextView) view.findViewById(R.id.tv_vis);
            tvwind = (TextView) view.findViewById(R.id.tv_wind);
        }
    }
}
