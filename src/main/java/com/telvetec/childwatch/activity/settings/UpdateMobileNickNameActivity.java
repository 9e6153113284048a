/*
 * Lets the user choose or type the nickname that names their own phone among the stored family
 * members, then sends it to the server and waits for the reply. A preset relation chip copies its
 * label into the edit box and locks it. The custom chip unlocks the box and restores the nickname
 * passed in through the intent. On confirm from the title bar, the text is checked against the
 * preset labels and against other members' stored nicknames before a mobile-info protocol is sent
 * behind a wait dialog. The later MobileEvent hides the dialog, shows the outcome and closes the
 * screen on success.
 */
package com.telvetec.childwatch.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.ToastUtils;

import java.util.List;

/**
 * 类描述:修改成员昵称Activty
 */
public class UpdateMobileNickNameActivity extends ScrollerBaseUIActivity implements View.OnClickListener {

    /**
     * Intent extra key for the current nickname; initView reads it to prefill the box, and onClick
     * uses it again when the custom chip is tapped.
     */
    public final static String EXTRA_NICKNAME = "nickname";

    private EditText mNickName;
    private TextView tvDad,tvMam,tvGrandpa,tvGrandma,tvGrandfather,tvGrandmother,tvCustomnickname;
    /**
     * Nickname received through the intent; it is null when the extra is absent, which
     * initCheckState and onClick both guard against.
     */
    private String nickname;

    /**
     * Only builds the launch intent; the caller must start it. Passing null leaves the edit box
     * empty and no chip selected.
     */
    public static Intent openUpdateMobileNickNameActivity(Context context, String nickname){
        Intent intent = new Intent(context,UpdateMobileNickNameActivity.class);
        intent.putExtra(EXTRA_NICKNAME,nickname);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.updatenickname));
        backListener();
        // The content view must be added before initView runs, because initView looks up every
        // widget through the activity's findViewById.
        View view = mInflater.inflate(R.layout.activity_update_nickname,null);
        addMainView(view);
        initView();
    }

    /**
     * Wires all seven chips to this activity's onClick and installs the title-bar confirm button.
     * It then marks the preset chip whose label equals the incoming nickname.
     */
    private void initView() {
        nickname = getIntent().getStringExtra(EXTRA_NICKNAME);
        mNickName = (EditText) findViewById(R.id.mobile_nickname);
        mNickName.setText(nickname);
        tvDad = (TextView) findViewById(R.id.tv_dad);
        tvDad.setOnClickListener(this);
        tvMam = (TextView) findViewById(R.id.tv_mam);
        tvMam.setOnClickListener(this);
        tvGrandpa = (TextView) findViewById(R.id.tv_grandpa);
        tvGrandpa.setOnClickListener(this);
        tvGrandma = (TextView) findViewById(R.id.tv_grandma);
        tvGrandma.setOnClickListener(this);
        tvGrandfather = (TextView) findViewById(R.id.tv_grandfather);
        tvGrandfather.setOnClickListener(this);
        tvGrandmother = (TextView) findViewById(R.id.tv_grandmother);
        tvGrandmother.setOnClickListener(this);
        tvCustomnickname = (TextView) findViewById(R.id.tv_customnickname);
        tvCustomnickname.setOnClickListener(this);
        addEditListener();
        initCheckState(nickname);
    }

    /**
     * Selects a preset chip only on an exact, case-sensitive match with its shown text. The custom
     * chip is never selected here, and a null nickname leaves every chip unselected.
     */
    private void initCheckState(String nickname) {
        if(nickname != null) {
            tvDad.setSelected(nickname.equals(tvDad.getText().toString()));
            tvMam.setSelected(nickname.equals(tvMam.getText().toString()));
            tvGrandpa.setSelected(nickname.equals(tvGrandpa.getText().toString()));
            tvGrandma.setSelected(nickname.equals(tvGrandma.getText().toString()));
            tvGrandfather.setSelected(nickname.equals(tvGrandfather.getText().toString()));
            tvGrandmother.setSelected(nickname.equals(tvGrandmother.getText().toString()));
        }
    }

    private void addEditListener() {
         // The confirm button is built in code and placed in the title bar's right slot; its click
         // handler does all validation and sending.
         TextView tv = new TextView(mBaseActivity);
         tv.setText(R.string.complement);
         tv.setGravity(Gravity.CENTER);
         tv.setTextColor(getResources().getColor(R.color.white));
         mTitleBar.setRightLayoutListener(tv, new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Trimmed first, so a box holding only spaces counts as empty and gets the
                 // unavailable toast.
                 String nickName = mNickName.getText().toString().trim();
                 if (!TextUtils.isEmpty(nickName)) {
                     // A typed name may not equal a preset label. The same text is accepted only
                     // while a preset chip is selected (tapped, or matched at start).
                     if(checkNickName(nickName) && !(tvDad.isSelected() || tvMam.isSelected() || tvGrandpa.isSelected()
                             || tvGrandma.isSelected() || tvGrandfather.isSelected() || tvGrandmother.isSelected())){
                         ToastUtils.showShortToast(mBaseActivity,getString(R.string.nickname_canot_same_with_optional));
                         return;
                     }
                     // Runs even when a preset chip is selected, so a relation label already used
                     // by another member is refused too.
                     if(checkNickNameInFamilyMebers(nickName)){
                         ToastUtils.showShortToast(mBaseActivity,getString(R.string.nickname_canot_same_with_otherfamily));
                         return;
                     }
                     // Only the nickname is meaningful here; -1L and null are passed for the other
                     // two arguments as given.
                     SmartWatch.Protocols protocols =
                             ProtocolHelper.initUpMobileInfo(nickName, -1L, null);
                     // The wait dialog stays up until onEventMainThread receives a MobileEvent.
                     MobileClient.send(protocols, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
                 } else {
                     ToastUtils.showShortToast(mBaseActivity,
                             getString(R.string.nickname_is_unavailable));
                 }
             }
         });
    }

    /**
     * Compares with the six preset string resources rather than the chips' shown text, and returns
     * true on any exact, case-sensitive match.
     */
    private boolean checkNickName(String nickname) {
        boolean reslut = false;
        if(nickname.equals(getString(R.string.dad))
                || nickname.equals(getString(R.string.mam))
                || nickname.equals(getString(R.string.grandpa))
                || nickname.equals(getString(R.string.grandma))
                || nickname.equals(getString(R.string.grandfather))
                || nickname.equals(getString(R.string.grandmother))) reslut = true;
        return reslut;
    }

    /**
     * Scans every stored member and returns true if any member with a different mobile id has the
     * same nickname. The user's own record is skipped, so resubmitting one's current name passes.
     */
    private boolean checkNickNameInFamilyMebers(String nickname) {
        boolean result = false;
        List<FamilyMember> familyMembers = LitePalHelper.findFamilyMembers();
        long myMobileId = LitePalHelper.getMobileId();
        for (int i = 0; i < familyMembers.size(); i++) {
            FamilyMember familyMember = familyMembers.get(i);
            if(nickname.equals(familyMember.getNickName()) && familyMember.getMobileId() != myMobileId) result = true;
        }
        return result;
    }

    @Override
    public void onEventMainThread(Object event) {
        // Other event types are ignored. Every MobileEvent hides the dialog, and on failure the
        // screen stays open so the user can retry.
        if (event instanceof MobileEvent) {
            MobileEvent mobileEvent = (MobileEvent) event;
            hideWaitDialog();
            ToastUtils.showShortToast(mBaseActivity, mobileEvent.isSucceed() ? getString(R.string.text_sucess):getString(R.string.text_failed));
            if(mobileEvent.isSucceed()) {
                onBackPressed();
            }
        }
    }

    /**
     * Clears all seven chips first, so the flip on the last line always leaves the tapped chip
     * selected. A preset chip copies its trimmed label into a disabled box. The custom chip
     * enables the box and restores the original nickname, or "" when that is null.
     */
    @Override
    public void onClick(View view) {
        tvDad.setSelected(false);
        tvMam.setSelected(false);
        tvGrandpa.setSelected(false);
        tvGrandma.setSelected(false);
        tvGrandfather.setSelected(false);
        tvGrandmother.setSelected(false);
        tvCustomnickname.setSelected(false);
        mNickName.setEnabled(view.getId() == R.id.tv_customnickname);
        mNickName.setText(view.getId() != R.id.tv_customnickname ? ((TextView)view).getText().toString().trim() : (nickname != null ? nickname : ""));
        // Moves the cursor to the end of the text just set.
        mNickName.setSelection(mNickName.getText().toString().length());
        view.setSelected(!view.isSelected());
    }
}
