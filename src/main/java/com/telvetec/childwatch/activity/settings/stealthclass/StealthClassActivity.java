/*
 * Lists the stealth class time slots stored locally as Lock records, in a ListView, and lets the
 * user add, edit or delete them. Adding and editing open StealthClassEditActivity for a result,
 * with a "type" extra of 0 or 1. When that result comes back, the list reloads from the local
 * store. A long press asks for confirmation and then sends a delete protocol. The LockEvent that
 * comes back is handled in StealthClassParent, which calls the refresh overridden here.
 */
package com.telvetec.childwatch.activity.settings.stealthclass;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.adapter.StealthClassAdapter;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Lock;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.CommonDialog;

import java.io.Serializable;
import java.util.List;

/**
 * 隐身上课界面
 * @Package com.telvetec.childwatch.activity.settings.stealthclass
 * @ClassName: StealthClassActivity
 */
public class StealthClassActivity extends StealthClassParent {

    private StealthClassAdapter mAdapter;
    /**
     * Request codes for the two edit flows; onActivityResult reloads the list for either one,
     * whatever the resultCode.
     */
    private static final int REQUESTCODE_ADD = 0x01;
    private static final int REQUESTCODE_MODIFY = 0x02;

    ListView mLvStealthtimes;
    ImageView mAddImage;
    /**
     * Holds the same list the adapter shows, so a clicked position indexes the row the user sees;
     * refresh replaces both together.
     */
    private List<Lock> locks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.stealthclass));
        backListener();

        View mainView = mInflater.inflate(R.layout.activity_stealthclass, null);
        addMainView(mainView);

        //添加按钮
        mAddImage = new ImageView(mBaseActivity);
        mAddImage.setImageResource(R.mipmap.ic_add);
        mAddImage.setScaleType(ImageView.ScaleType.CENTER);
        mTitleBar.setRightLayoutListener(mAddImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the number of stored slots at ten, counted from the local store each time
                // the add button is pressed.
                if (LitePalHelper.findLocks().size() >= 10) {
                    ToastUtils.showShortToast(mBaseActivity, R.string.locks_is_lessthan_ten);
                } else {
                    //添加上课模式
                    Intent intent = new Intent(mBaseActivity, StealthClassEditActivity.class);
                    // Type 0 tells the edit screen to add; item clicks pass type 1 together with
                    // the Lock and its position.
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, REQUESTCODE_ADD);
                    overridePendingTransition(R.anim.push_left_acc, 0);
                }
            }
        });
        this.initView(mainView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_ADD || requestCode == REQUESTCODE_MODIFY) {
            refresh();
        }
        // super runs after the refresh, so any base-class handling sees the updated list.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void refresh() {
        // The guard skips reloading if the adapter has not been created yet, because initView
        // creates it.
        if (mAdapter != null) {
            locks = LitePalHelper.findLocks();
            mAdapter.setLocks(locks);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initView(View mainView) {
        mLvStealthtimes = (ListView) mainView.findViewById(R.id.lv_stealth_times);
        // The first load; later loads go through refresh.
        locks = LitePalHelper.findLocks();
        mAdapter = new StealthClassAdapter(mBaseActivity, locks);
        mLvStealthtimes.setAdapter(mAdapter);
        mLvStealthtimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mBaseActivity, StealthClassEditActivity.class);
                intent.putExtra("lock", (Serializable) locks.get(position));
                // The list position is used as the slot id for edits, and showConfirmDialog also
                // uses it for deletes, so the local order must match the order the server uses.
                intent.putExtra("id", position);
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUESTCODE_MODIFY);
                overridePendingTransition(R.anim.push_left_acc, 0);
            }
        });
        mLvStealthtimes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showConfirmDialog(position);
                // Returning true consumes the long press, so no item click fires after it.
                return true;
            }
        });
    }

    private void showConfirmDialog(final int deleteId) {
        final CommonDialog dialog = new CommonDialog(mBaseActivity);
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(R.string.really_delete);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Action 2 with the row position and no Lock data asks the server to delete that
                // slot. A successful LockEvent then reaches StealthClassParent, which calls
                // refresh to redraw the list.
                SmartWatch.Protocols protocols = ProtocolHelper.initLock(2, deleteId, null);
                MobileClient.send(protocols, mBaseActivity,
                        creatWaitDialog(getString(R.string.operation_deleting)));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Tapping outside the dialog or pressing back dismisses it without sending anything.
        dialog.setCancelable(true);
        dialog.show();
    }
}
