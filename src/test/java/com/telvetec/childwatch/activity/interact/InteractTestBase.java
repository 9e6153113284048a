/*
 * Adds to the tabs test base a signed-in phone, the interaction tab hosted in a FragmentActivity
 * and helpers that read its pull-to-refresh list. post sends an xUtils request to port 8889 with
 * query parameters and optional image files, then waits through await until the callback fills in
 * the reply. image writes small real JPEG files into the cache directory for tests to attach, pick
 * or move.
 */
package com.telvetec.childwatch.activity.interact;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.view.MoreTextView;
import com.telvetec.childwatch.view.pulltorefresh.PullToRefreshListView;
import com.telvetec.childwatch.view.tab.TabInteractFragment;
import com.telvetec.childwatch.view.tab.TabsTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;

/** The platform stand-in on the app's HTTP port, a signed-in phone, the interaction tab. */
public abstract class InteractTestBase extends TabsTestBase {

    protected FragmentActivity home;
    protected TabInteractFragment feed;
    protected PullToRefreshListView list;

    @Before
    public void signIn() {
        // Runs before each test so every screen finds a mobile id and a nickname; a test needing
        // no nickname clears it itself.
        LitePalHelper.setMobileId(2001);
        LitePalHelper.setMobileNickName("Mum");
    }

    /** The interaction tab in a plain FragmentActivity, as the home screen hosts it. */
    void openFeed() {
        // Keeps the fragment in feed so tests can call it directly, such as passing it a posting
        // result.
        home = host(feed = new TabInteractFragment());
        list = (PullToRefreshListView) home.findViewById(R.id.plv_interact_list);
    }

    int rows() {
        // The list wraps its adapter with its header views, so the post count is read from the
        // wrapped adapter and leaves the headers out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    View row(int i) {
        // Idles first so pending layout is done; ListView children are only the visible rows after
        // the headers, so with one header and nothing scrolled row(1) is child 1 + 1 - 0 = 2.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    static String info(View row) {
        return ((MoreTextView) row.findViewById(R.id.tv_info)).getTextView().getText().toString();
    }

    /** Posts to the stand-in as the app does and returns the JSON reply. */
    static JSONObject post(String path, String... keyValues) throws Exception {
        return post(path, new File[0], keyValues);
    }

    static JSONObject post(String path, File[] images, String... keyValues) throws Exception {
        RequestParams params = new RequestParams("http://server.example:8889/" + path);
        // Keys and values alternate; an odd count would read past the end and throw.
        for (int i = 0; i < keyValues.length; i += 2) params.addQueryStringParameter(keyValues[i], keyValues[i + 1]);
        // Every file goes under the same body name imgs.
        for (File image : images) params.addBodyParameter("imgs", image);
        // A one-element array lets the callback hand its reply out; await idles the main looper
        // between checks, which lets the callback run.
        final String[] reply = new String[1];
        x.http().post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) { reply[0] = result; }
            // Errors become an error JSON so the wait ends at once and the caller still gets a
            // JSON object to inspect.
            public void onError(Throwable ex, boolean isOnCallback) { reply[0] = "{\"error\":true}"; }
            public void onCancelled(CancelledException cex) { }
            public void onFinished() { }
        });
        await(() -> reply[0] != null);
        return new JSONObject(reply[0]);
    }

    File image(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 60 by 40 bitmap compressed at quality 90 makes a genuine JPEG that decoders
            // accept.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
