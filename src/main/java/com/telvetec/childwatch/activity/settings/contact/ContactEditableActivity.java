/*
 * Shows one family member's nickname and number and lets an admin remove that member from the
 * watch. The member arrives as a serialized intent extra built by the static factory, and onCreate
 * passes it to initView. The delete button opens a confirmation dialog, and confirming sends a
 * protocol through MobileClient while a wait dialog shows. The screen then waits for a
 * FamilyMemberEvent on the main thread, hides the wait dialog, and closes only when the event
 * reports success.
 */
package com.telvetec.childwatch.activity.settings.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.FamilyMemberEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.CommonDialog;

/**
 * 修改联系人
 */
public class ContactEditableActivity extends ScrollerBaseUIActivity {
    /**
     * Key shared by the factory and onCreate; both must use the same key for the member to
     * round-trip through the intent.
     */
    private static final String EXTRA_NAME  = "familyMember";
    
    /**
     * Callers start the returned intent themselves; the member is read back with
     * getSerializableExtra, so it travels as a serialized copy.
     */
    public static Intent openContactEditableActivity(Context context,FamilyMember familyMember){
        Intent intent=new Intent(context, ContactEditableActivity.class);
        intent.putExtra(EXTRA_NAME,familyMember);
        return intent;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.familymember));
        backListener();
        View mainView= mInflater.inflate(R.layout.activity_contact_edit,null);
        addMainView(mainView);
        FamilyMember familyMember=null;
        if(getIntent()!=null){
            familyMember=(FamilyMember)getIntent().getSerializableExtra(EXTRA_NAME);
        }
        initView(mainView,familyMember);
    
    }
    
    private void initView(View mainView, final FamilyMember familyMember){
        
        TextView tv_nickname=(TextView)mainView.findViewById(R.id.tv_fmnickname);
        // A null or empty nickname falls back to the "not set" string, so the row is never blank.
        tv_nickname.setText(TextUtils.isEmpty(familyMember.getNickName())?getString(R.string.not_setting):familyMember.getNickName());
        TextView tv_nunber=(TextView)mainView.findViewById(R.id.tv_fmnumber);
        // A number of 0 counts as no data: 0 shows the placeholder, while 13800 shows "13800".
        tv_nunber.setText(familyMember.getNumber()==0?getString(R.string.nodata):String.valueOf(familyMember.getNumber()));
        mainView.findViewById(R.id.btn_delcontact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only admins reach the confirmation dialog; anyone else gets a toast and no
                // protocol is sent.
                if(LitePalHelper.isAdmin()){
                    unbindWatch(familyMember);
                }else{
                    ToastUtils.showShortToast(mBaseActivity,getString(R.string.not_admin_canot_unbind));
                }
                
            }
        });
        
        
    }
    private void unbindWatch(final FamilyMember familyMember){
        //提示框
        CommonDialog commonDialog=new CommonDialog(mBaseActivity);
        commonDialog.setTitle(R.string.prompt);
        commonDialog.setMessage(getString(R.string.unbind_familymember_and_watch));
        commonDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //发送协议
                SmartWatch.Protocols protocol= ProtocolHelper.initFamilyMember(2,familyMember.getMobileId(),null);
                // The wait dialog stays up until onEventMainThread hides it when a
                // FamilyMemberEvent arrives.
                MobileClient.send(protocol,mBaseActivity,creatWaitDialog(getString(R.string.operation_unbinding)));
                dialog.dismiss();
            }
        });
        commonDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back dismisses the prompt without sending anything, the same as Cancel.
        commonDialog.setCancelable(true);
        commonDialog.show();
    }
    
    @Override
    public void onEventMainThread(Object object) {
        // Other event types are ignored, so they leave the wait dialog showing.
        if(object instanceof FamilyMemberEvent){
            hideWaitDialog();
            FamilyMemberEvent event=(FamilyMemberEvent)object;
            // On failure the screen stays open with the wait dialog hidden so the user can retry;
            // on success onBackPressed returns to the previous screen.
            if(event.isSucceed()){
                onBackPressed();
            }
        }
    }
}
