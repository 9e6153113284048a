/*
 * Lists the stored alarms and lets the user add, edit or delete them. The title-bar add button and
 * item clicks open AlarmEditActivity for a result, and returning from it reloads the list from the
 * local store. A long click asks for confirmation, then sends a protocol message through
 * MobileClient while a wait dialog shows. The reply arrives as an AlarmEvent, which the inherited
 * handler uses to close the dialog and, on success, to call refresh here. Each refresh replaces
 * the alarms field, and the click handlers read that field at click time, so they index into the
 * current list.
 */
package com.telvetec.childwatch.activity.settings.alarm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.adapter.AlarmAdapter;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Alarm;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.CommonDialog;

import java.util.List;

public class AlarmSetActivity extends AlarmParent{
    ListView mListView;
    //	save alarms and get alarms
    private List<Alarm> alarms;
    //	set adapter of listView
    private AlarmAdapter mAdapter;
    /**
     * Request codes for the editor screen; onActivityResult treats both in the same way.
     */
    private static final int REQUESTCODE_ADD = 1;
    private static final int REQUESTCODE_MODIFY = 2;
    ImageView mAddImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.alarm));
        backListener();
        View layout = mInflater.inflate(R.layout.activity_alarm, null);
        addMainView(layout);
        mAddImage = new ImageView(mBaseActivity);
        mAddImage.setImageResource(R.mipmap.ic_add);
        mAddImage.setScaleType(ImageView.ScaleType.CENTER);
        mTitleBar.setRightLayoutListener(mAddImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact count of five blocks adding. The count is queried from the store
                // on each tap rather than taken from the cached list.
                if (LitePalHelper.findAlarms().size() == 5) {
                    ToastUtils.showShortToast(mBaseActivity,getString(R.string.Up_to_five_alarm));
                } else {
                    // Add mode passes no alarm, position -1 and flag 0; the item click below
                    // passes the chosen alarm, its position and 1 instead.
                    Intent intent = AlarmEditActivity.openAlarmEditActivity(mBaseActivity, null, -1, 0);
                    startActivityForResult(intent, REQUESTCODE_ADD);
                    overridePendingTransition(R.anim.push_left_acc, 0);
                }
            }
        });
        initView(layout);
    }

    private void initView(View layout) {
        mListView = (ListView) layout.findViewById(R.id.lv_alarmlist);
        alarms = LitePalHelper.findAlarms();
        mAdapter = new AlarmAdapter(mBaseActivity, alarms);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = AlarmEditActivity.openAlarmEditActivity(mBaseActivity, alarms.get(position), position, 1);
                startActivityForResult(intent, REQUESTCODE_MODIFY);
                overridePendingTransition(R.anim.push_left_acc, 0);
            }
        });
        // Returning true consumes the long press, so the item click listener does not also fire.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                showConfirmDialog(position);
                return true;
            }
        });
    }

    /**
     * The id parameter is the list position from the long click, not a stored record id, and it is
     * sent as-is in the protocol built with 2 and no alarm.
     */
    private void showConfirmDialog(final int id) {
        CommonDialog dialog = new CommonDialog(mBaseActivity);
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(getString(R.string.really_delete));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SmartWatch.Protocols protocols =
                        ProtocolHelper.initAlarm(2, id, null);
                // The list is not changed here; it is reloaded only when the resulting AlarmEvent
                // reports success.
                MobileClient.send(protocols, mBaseActivity, creatWaitDialog(getString(R.string.operation_deleting)));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads after the editor returns, whatever the result code, so a cancelled edit
        // also triggers a reload.
        if(requestCode == REQUESTCODE_ADD || requestCode == REQUESTCODE_MODIFY){
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void refresh() {
        // The null check skips reloading if this is called before initView has created the
        // adapter.
        if (mAdapter != null) {
            alarms = LitePalHelper.findAlarms();
            mAdapter.setAlarms(alarms);
            mAdapter.notifyDataSetChanged();
        }
    }


}
