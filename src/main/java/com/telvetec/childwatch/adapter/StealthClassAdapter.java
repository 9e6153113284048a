/*
 * Shows each Lock as a row with its time window, its on/off state and seven weekday icons. getView
 * turns the start and end times, stored as HHMM integers, into "HH:MM - HH:MM" text. It decodes
 * the weekDay bitmask into the selected state of the day icons, and colours the time text by
 * whether the lock is enabled.
 */
package com.telvetec.childwatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.Lock;
import com.telvetec.childwatch.utils.NumUtil;

import java.util.List;

public class StealthClassAdapter extends BaseAdapter {
    private List<Lock> locks;
    private Context context;

    public StealthClassAdapter(Context context, List<Lock> locks) {
        this.context = context;
        this.locks = locks;
    }

    public void setLocks(List<Lock> locks) {
        this.locks = locks;
    }

    @Override
    public int getCount() {
        // The list is read directly, so locks must be non-null here and after setLocks.
        return locks.size();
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
            convertView = View.inflate(context, R.layout.stealthclass_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Lock lock = locks.get(position);

        // Both the time colour and the state icon are set on every bind, so a recycled row never
        // keeps the previous lock's state.
        if(lock.isEnable()){
            holder.tvstealthtime.setTextColor(context.getResources().getColor(R.color.stealthclass_state_select));
        }else{
            holder.tvstealthtime.setTextColor(context.getResources().getColor(R.color.stealthclass_state_none));
        }
        holder.ivstate.setSelected(lock.isEnable());

        int startTime = lock.getStartTime();
        // Times are decimal HHMM values: 830 gives hour 8 and minute 30. The % 100 on the hour
        // also drops any digits above it, so 10830 reads the same. Each part goes through
        // NumUtil.get2StrLenNum.
        String startTimeStr = NumUtil.get2StrLenNum(startTime/100 % 100) +":"+NumUtil.get2StrLenNum(startTime%100);
        int endTime = lock.getEndTime();
        String endTimeStr = NumUtil.get2StrLenNum(endTime/100 % 100) +":"+NumUtil.get2StrLenNum(endTime%100);
        holder.tvstealthtime.setText(startTimeStr + " - " + endTimeStr);

        int weekDay = lock.getWeekDay();
        // weekDay is a bitmask in which bit 0 is Sunday, bit 1 Monday and so on up to bit 6,
        // Saturday. Padding the binary string to eight characters puts bit 0 at index 7. For
        // example, 62 becomes "00111110", which selects Monday to Friday. Index 0, bit 7, is never
        // read.
        String weekDayStr = Integer.toBinaryString(weekDay);
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<8-weekDayStr.length();i++){
            sb.append("0");
        }
        sb.append(weekDayStr);
        holder.ibSun.setSelected(sb.substring(7,8).equals("1"));
        holder.ibMon.setSelected(sb.substring(6,7).equals("1"));
        holder.ibTue.setSelected(sb.substring(5,6).equals("1"));
        holder.ibWed.setSelected(sb.substring(4,5).equals("1"));
        holder.ibThur.setSelected(sb.substring(3,4).equals("1"));
        holder.ibFri.setSelected(sb.substring(2,3).equals("1"));
        holder.ibSat.setSelected(sb.substring(1,2).equals("1"));

        return convertView;
    }

    public class ViewHolder{
        public final TextView tvstealthtime;
        public final ImageView ivstate;
        public final ImageView ibMon;
        public final ImageView ibTue;
        public final ImageView ibWed;
        public final ImageView ibThur;
        public final ImageView ibFri;
        public final ImageView ibSat;
        public final ImageView ibSun;
        /**
         * Keeps the inflated row view; nothing in this adapter reads it.
         */
        public final View root;

        public ViewHolder(View view){
            tvstealthtime = (TextView) view.findViewById(R.id.tv_stealthtime);
            ivstate = (ImageView) view.findViewById(R.id.iv_state);
            ibMon = (ImageView) view.findViewById(R.id.ib_mon);
            ibTue = (ImageView) view.findViewById(R.id.ib_tue);
            ibWed = (ImageView) view.findViewById(R.id.ib_wed);
            ibThur = (ImageView) view.findViewById(R.id.ib_thur);
            ibFri = (ImageView) view.findViewById(R.id.ib_fri);
            ibSat = (ImageView) view.findViewById(R.id.ib_sat);
            ibSun = (ImageView) view.findViewById(R.id.ib_sun);
            root = view;
        }

    }
}
