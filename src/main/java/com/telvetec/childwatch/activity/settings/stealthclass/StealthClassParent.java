/*
 * Base activity for the stealth class screens. It handles the LockEvent reply for them by hiding
 * the wait dialog and then, on success, calling the back and refresh hooks, which do nothing until
 * a subclass overrides them.
 */
package com.telvetec.childwatch.activity.settings.stealthclass;

import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.LockEvent;

/**
 * @Package com.telvetec.childwatch.activity.settings.stealthclass
 * @ClassName: StealthClassParent
 */

public abstract class StealthClassParent extends ScrollerBaseUIActivity {

    protected void back() {
    }

    protected void refresh() {
    }

    @Override
    public void onEventMainThread(Object obj) {
        // Other events still go to the base class first.
        super.onEventMainThread(obj);
        if (obj instanceof LockEvent) {
            hideWaitDialog();
            LockEvent event = (LockEvent) obj;
            if (event.isSucceed()) {
                // back runs before refresh, so a subclass that closes itself in back still gets
                // refresh called.
                back();
                refresh();
            }
        }
    }
}
