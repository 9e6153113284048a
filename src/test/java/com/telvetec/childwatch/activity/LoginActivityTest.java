package com.telvetec.childwatch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvetec.childwatch.eventbus.LoginEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends HomeTestBase {

    @Test
    public void aStoredWatchLogsInAndGoesHome() throws Exception {
        register();
        LoginActivity login = start(LoginActivity.class, null);
        assertTrue(await(LoginEvent.class).isSucceed());
        assertTrue(login.isFinishing());
        HomeActivity home = (HomeActivity) next();
        assertEquals(5, home.mTabGroup.getChildCount());
    }
}
