/*
 * Screen for adding or editing one phonebook contact, with a nickname and a number. A caller opens
 * it through openPhonebookEditActivity, which passes the starting values, the operation code and
 * the target id as extras, and onCreate reads them back into fields. On submit the input is
 * checked for blanks, an 11-digit number and a nickname clash against the locally stored
 * phonebook. Only then is it wrapped in a phonebook protocol and sent through MobileClient. The
 * screen closes once a successful PhoneBookEvent comes back through onEventMainThread.
 */
package com.telvetec.childwatch.activity.settings.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.PhoneBookEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.PhoneBook;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.ToastUtils;

import java.util.List;

/**
 * 手机通讯录编辑页面
 * @ClassName: PhonebookEditActivity
 */
public class PhonebookEditActivity extends ScrollerBaseUIActivity {

    /**
     * Extra keys shared by openPhonebookEditActivity, which writes them, and onCreate, which reads
     * them, so the two must stay in step.
     */
    private static final String NICKNAME = "nickname";
    private static final String NUMBER = "number";
    private static final String OPERATION_TYPE = "operationType";
    private static final String MODIFY_ID = "modifyId";

    /**
     * Operation codes carried in the OPERATION_TYPE extra; onCreate falls back to OPERATION_ADD
     * when the extra is missing.
     */
    public static final int OPERATION_ADD = 51;
    public static final int OPERATION_MODIFY = 52;

    private String nickname;
    private String number;
    private long operationType;
    private long modifyId;

    private TextView tvNickname;
    private TextView tvNumber;

    Button submit;
    /**
     * Request code the calling activity receives in onActivityResult when this screen closes.
     */
    public static final int REQUESTCODE_PHONEBOOKEDITACTIVITY = 0x32;

    /**
     * operationType and modifyId go in as int extras and onCreate reads them with getIntExtra, so
     * changing either parameter to long would make onCreate fall back to its defaults.
     */
    public static void openPhonebookEditActivity(Activity activity, String nickName,
                                                 String number, int operationType,
                                                 int modifyId) {

        Intent intent = new Intent(activity, PhonebookEditActivity.class);
        intent.putExtra(NICKNAME, nickName);
        intent.putExtra(NUMBER, number);
        intent.putExtra(OPERATION_TYPE, operationType);
        intent.putExtra(MODIFY_ID, modifyId);
        activity.startActivityForResult(intent, REQUESTCODE_PHONEBOOKEDITACTIVITY);
        // Slides the new screen in from the left; 0 means the old screen gets no exit animation.
        activity.overridePendingTransition(R.anim.push_left_acc, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.phonebook_edit));
        backListener();

        View mainView = mInflater.inflate(R.layout.activity_phonebook_edit, null);
        addMainView(mainView);
        Intent intent = getIntent();
        nickname = intent.getStringExtra(NICKNAME);
        number = intent.getStringExtra(NUMBER);
        // Without the extra this is treated as an add, and modifyId becomes -1.
        operationType = intent.getIntExtra(OPERATION_TYPE, OPERATION_ADD);
        modifyId = intent.getIntExtra(MODIFY_ID, -1);

        initView(mainView);
    }

    private void initView(View mainView) {
        tvNickname = (TextView) mainView.findViewById(R.id.et_nickname);
        // For an add the caller may pass a null nickname and number, which leaves both fields
        // empty.
        tvNickname.setText(nickname);
        tvNumber = (TextView) mainView.findViewById(R.id.et_number);
        tvNumber.setText(number);
        submit = (Button)mainView.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newNickname = tvNickname.getText().toString().trim();
                String newNumber = tvNumber.getText().toString().trim();
                // The checks run in order and only the first failure is shown: blanks, then number
                // format, then nickname clash.
                if (TextUtils.isEmpty(newNickname) ||TextUtils.isEmpty(newNumber)){
                    ToastUtils.showShortToast(mBaseActivity,getString(R.string.nickname_or_number_is_null));
                }else if (newNumber.length()!=11 || newNumber.substring(0,1).equals("0")) {
                    ToastUtils.showShortToast(mBaseActivity,getString(R.string.number_is_unavailable));
                }else if(checkNickNameisRepeat(nickname,newNickname)){
                    ToastUtils.showShortToast(mBaseActivity,getString(R.string.pbnickname_is_cannot_repeat));
                }else {
                    SmartWatch.PhoneBook phoneBook = SmartWatch.PhoneBook.newBuilder()
                            .setNickName(newNickname)
                            .setNumber(Long.parseLong(newNumber)).build();
                    // If operationType is neither code, protocol stays null when it reaches
                    // MobileClient.send.
                    SmartWatch.Protocols protocol = null;
                    if (operationType==OPERATION_ADD){
                        protocol = ProtocolHelper.initPhoneBook(0,modifyId,phoneBook);
                    }else if (operationType==OPERATION_MODIFY){
                        protocol = ProtocolHelper.initPhoneBook(1,modifyId,phoneBook);
                    }
                    // The wait dialog stays up until onEventMainThread hides it when a reply event
                    // arrives.
                    MobileClient.send(protocol,mBaseActivity,
                            creatWaitDialog(getString(R.string.text_hint_submitting)));
                }
            }
        });
    }

    //判断昵称是否重复
    private boolean checkNickNameisRepeat(String initNickname,String newNickname){
        // Scans every locally stored phonebook entry and returns true at the first one whose
        // nickname equals newNickname, skipping entries treated as the contact being edited.
        boolean repeat = false;
        List<PhoneBook> phoneBookList = LitePalHelper.findPhoneBooks();
        for (PhoneBook phoneBook : phoneBookList){
            // A null starting nickname means an add, so any stored entry with the same nickname
            // counts as a repeat.
            if (initNickname==null){
                if (phoneBook.getNickName().equals(newNickname)){
                    repeat = true;
                    break;
                }
            }else {
                // When editing, entries whose nickname equals the starting nickname are skipped.
                // For example, renaming "Dad" to "Dad" is allowed, but renaming it to an existing
                // "Mom" is refused.
                if (!phoneBook.getNickName().equals(initNickname)){
                    if (phoneBook.getNickName().equals(newNickname)){
                        repeat = true;
                        break;
                    }
                }
            }
        }
        return repeat;
    }

    @Override
    public void onEventMainThread(Object obj) {
        // The wait dialog is hidden for any event, not only phonebook events.
        hideWaitDialog();
        if (obj instanceof PhoneBookEvent) {
            PhoneBookEvent event = (PhoneBookEvent) obj;
            if (event.isSucceed()){
                // Closes the screen after the server confirms, which returns control to the
                // caller's onActivityResult.
                onBackPressed();
            }
        }
    }
}
