/*
 * Binds alarm records to item_alarm rows: getView formats the HHMM time, colors it and sets the
 * state icon by the enabled flag, and builds the weekday text from the weekDay bit mask.
 */
package com.telvetec.childwatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.Alarm;
import com.telvetec.childwatch.utils.NumUtil;

import java.util.List;

/**
 * Lists the alarms with their time (HHMM shown as HH:MM), weekdays and enabled state, as
 * StealthClassAdapter does for the class times.
 */
public class AlarmAdapter extends BaseAdapter {
    /**
     * Must not be null, since getCount reads its size directly; setAlarms replaces it without
     * notifying, so the caller refreshes the list.
     */
    private List<Alarm> alarms;
    private Context context;

    public AlarmAdapter(Context context, List<Alarm> alarms) {
        this.context = context;
        this.alarms = alarms;
    }

    public void setAlarms(List<Alarm> alarms) {
        this.alarms = alarms;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_alarm, null);
        }
        Alarm alarm = alarms.get(position);
        TextView time = (TextView) convertView.findViewById(R.id.tv_alarm_time);
        // Hours are time / 100 % 100 and minutes time % 100; 730 gives 7 and 30, 2359 gives 23 and
        // 59.
        time.setText(NumUtil.get2StrLenNum(alarm.getTime() / 100 % 100) + ":" + NumUtil.get2StrLenNum(alarm.getTime() % 100));
        // Enabled alarms use the selected color shared with class times; disabled ones use the
        // none color.
        time.setTextColor(context.getResources().getColor(alarm.isEnable()
                ? R.color.stealthclass_state_select : R.color.stealthclass_state_none));
        ((ImageView) convertView.findViewById(R.id.iv_alarm_state)).setSelected(alarm.isEnable());
        // weekDay bit 0 is Sunday ... bit 6 Saturday, in the order of the weekdays array.
        String[] days = context.getResources().getStringArray(R.array.weekdays);
        StringBuilder sb = new StringBuilder();
        // Days are joined with single spaces in bit order; a weekDay of 65 (bits 0 and 6) gives
        // days[0] then days[6], and an empty mask leaves the text empty.
        for (int i = 0; i < 7; i++) {
            if ((alarm.getWeekDay() >> i & 1) == 1) {
                sb.append(sb.length() > 0 ? " " : "").append(days[i]);
            }
        }
        ((TextView) convertView.findViewById(R.id.tv_alarm_week)).setText(sb.toString());
        return convertView;
    }
}
