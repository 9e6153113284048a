/*
 * Base for alarm settings screens: after the parent class handles an event, any alarm event closes
 * the wait dialog, and a successful one calls the back hook and then the refresh hook. Both hooks
 * do nothing unless a subclass overrides them.
 */
package com.telvetec.childwatch.activity.settings.alarm;

import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.AlarmEvent;

public abstract class AlarmParent extends ScrollerBaseUIActivity {
    /**
     * 如果提交成功回退到列表页面
     */
    @Override
    public void onEventMainThread(Object event) {
        super.onEventMainThread(event);
        if (event instanceof AlarmEvent) {
            hideWaitDialog();
            AlarmEvent alarmEvent = (AlarmEvent) event;
            if (alarmEvent.isSucceed()) {
                back();
                refresh();
            }
        }
    }

    protected void back() {
    }

    protected void refresh() {
    }

}
