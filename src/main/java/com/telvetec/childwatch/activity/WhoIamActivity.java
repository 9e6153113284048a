/*
 * Lets the user pick a nickname from a grid of presets or type one, then sends it through
 * MobileClient and routes on a later event. Tapping a grid cell copies that preset into the text
 * field. The last cell empties the field instead, so the user can type a name. The Next button
 * trims the field and refuses an empty value with a toast. Otherwise it sends a mobile-info
 * protocol while a wait dialog shows. A MobileEvent delivered on the main thread then chooses
 * between the binding screen and home, depending on whether any watch is stored locally.
 */
package com.telvetec.childwatch.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.BaseActivity;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.StatusBarUtils;
import com.telvetec.childwatch.utils.ToastUtils;

/**
 * 选择或输入昵称界面
 */
public class WhoIamActivity extends BaseActivity {
    private GridView gvWhoiam;
    private Button btnNext;
    private EditText whoiam;
    /**
     * Preset names loaded from the nicknames array resource. The last entry is treated as a
     * placeholder that clears the text field, not as a name.
     */
    private String[] nickNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_iam);
        // initData must run before initView, because the grid adapter created there reads
        // nickNames.length for its count.
        initData();
        initView();
        StatusBarUtils.setTranslucentStatus(true, this, R.color.white);
    }

    private void initData() {
        nickNames = getResources().getStringArray(R.array.nicknames);
    }

    @Override
    protected void initView() {
        whoiam = (EditText) findViewById(R.id.et_whoiam);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickName = whoiam.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.showLongToast(mBaseContext, getString(R.string.please_enter_your_nickname));
                } else {

                    // Only the nickname comes from the user; the -1L and null are passed to
                    // ProtocolHelper as they stand. The wait dialog is handed to MobileClient.send
                    // together with the message.
                    SmartWatch.Protocols protocols = ProtocolHelper.initUpMobileInfo(nickName, -1L, null);
                    MobileClient.send(protocols, mBaseContext, creatWaitDialog(getString(R.string.text_hint_submitting)));
                }
            }
        });
        gvWhoiam = (GridView) findViewById(R.id.gv_whoiam);
        gvWhoiam.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return nickNames.length;
            }

            @Override
            public Object getItem(int position) {
                return nickNames[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new item view is inflated for every position and convertView is not reused, so
                // each cell starts with fresh text and no selected state.
                View view = View.inflate(mBaseContext, R.layout.item_whoiam, null);
                // This local whoiam is the cell's TextView; inside getView it shadows the EditText
                // field of the same name.
                TextView whoiam = (TextView) view.findViewById(R.id.tv_whoiam);
                whoiam.setText((String) getItem(position));
                return view;
            }
        });
        gvWhoiam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the tapped row stays highlighted.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).setSelected(false);
                }
                view.setSelected(true);
                // Example: with five presets, tapping position 4 clears the field so the user can
                // type a name, while positions 0 to 3 copy that preset's text.
                if (position == nickNames.length - 1) {
                    whoiam.setText("");
                } else {
                    whoiam.setText(nickNames[position]);
                }
            }
        });
    }

    /**
     * Event-bus callback run on the main thread; event types other than MobileEvent are ignored.
     */
    @Override
    public void onEventMainThread(Object obj) {
        if (obj instanceof MobileEvent) {
            // Any MobileEvent triggers this check, and its contents are not read. If no watch is
            // stored locally, the user goes to binding and this screen closes. Otherwise the
            // user goes home, which logs in to the current watch.
            if (LitePalHelper.findWatchs().size() <= 0) {
                ToastUtils.showShortToast(mBaseContext, getString(R.string.no_binding_watch));
                startActivity(BindActivity.openBindActivity(mBaseContext));
                finish();
            } else {
                enterHome();
            }
        }
    }

}
