/*
 * Shows a family-member list and the watch phone book as two swipeable pages of a ViewFlipper,
 * switched by two title tabs. Both lists load from LitePalHelper. Tag, invite, add, edit, delete
 * and unbind actions do not change local data. They send a protocol message through MobileClient
 * with a wait dialog, and onEventMainThread hides the dialog and reloads the lists from
 * LitePalHelper when a success event arrives. One inline panel either invites a user by number
 * (left page) or adds or edits a phone book entry (right page), and the fields type, tempId and
 * editingPhoneBook carry the edit target from the item click to the OK button.
 */
package com.telvetec.childwatch.activity.settings.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.CommonDialogActivity;
import com.telvetec.childwatch.adapter.NewContactListAdapter;
import com.telvetec.childwatch.adapter.PhoneBookListAdapter;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.FamilyMemberEvent;
import com.telvetec.childwatch.eventbus.InviteBindEvent;
import com.telvetec.childwatch.eventbus.PhoneBookEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.litepal.model.PhoneBook;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.swipemenulistview.SwipeMenu;
import com.telvetec.childwatch.view.swipemenulistview.SwipeMenuCreator;
import com.telvetec.childwatch.view.swipemenulistview.SwipeMenuItem;
import com.telvetec.childwatch.view.swipemenulistview.SwipeMenuListView;

import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * 通讯录
 */
public class NewContactActivity extends ScrollerBaseUIActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult answers by reloading the family-member list.
     */
    private static final int REQUESTCODE_EDITCONTACT = 0x1;
    /**
     * Index of the family-member page in the ViewFlipper; it also decides which half of the panel
     * shows and what OK sends.
     */
    public static final int WHICHCHLID_LEFT = 0x0;
    /**
     * Index of the phone book page in the ViewFlipper; on this page the panel adds or edits an
     * entry.
     */
    public static final int WHICHCHLID_RIGHT = 0x1;
    private LinearLayout llDialog;
    private ImageView ivAddmore;
    private ViewFlipper viewFlipper;
    private LinearLayout llAddPhonebook;
    private EditText etPhonebookNickname;
    private EditText etPhonebookNumber;
    /**
     * Same list object the phone book adapter holds; swipe-menu positions index into it, so
     * refreshPhonebook replaces it together with the adapter's list.
     */
    private List<PhoneBook> phoneBooks;
    private List<FamilyMember> familyMembers;
    /**
     * Entry being edited, or null when adding; its old nickname is excluded from the
     * duplicate-name check.
     */
    private PhoneBook editingPhoneBook;
    private PhoneBookListAdapter phoneBookAdapter;
    public SwipeMenuListView familyMemberList, phonebooklist;
    ImageView mAddImage;
    public TextView leftTitle, rightTitle;
    private NewContactListAdapter familyMemberAdapter;
    private RelativeLayout rlInviteNewuser;
    private EditText etInviteNumber;
    /**
     * 0 means add and 1 means edit; set by showllDialog and read by the OK branch to choose the
     * initPhoneBook operation.
     */
    private int type;
    private int tempId;//记录编辑或删除的联系人id
    /**
     * Kept in a field so hidellDialog can re-attach it after showllDialog detaches it.
     */
    private AdapterView.OnItemClickListener phoneBookOnItemlistener;
    /**
     * Tag passed to MySwipeMenuCreator; together with typePhoneBook it decides whether the third
     * menu item is created.
     */
    private String typeFamilymember = "FamilyMember";//标签类型
    private String typePhoneBook = "PhoneBook";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.familymember));
        backListener();
        initTitleBar();
        initTitlebarRightView();
        View view = mInflater.inflate(R.layout.activity_new_contact, null);
        addMainView(view);
        // initView loads both lists and assigns the views that the panel methods and the tab
        // listener use.
        initView(view);
    }

    private void initTitlebarRightView() {
        mAddImage = new ImageView(mBaseActivity);
        mAddImage.setImageResource(R.mipmap.ic_add);
        mAddImage.setScaleType(ImageView.ScaleType.CENTER);
        mTitleBar.setRightLayoutListener(mAddImage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit of 10 entries is counted from the database, not from the adapter's
                // list.
                if (LitePalHelper.findPhoneBooks().size() >= 10) {
                    ToastUtils.showShortToast(mBaseActivity, getString(R.string.phonebook_is_lessthan_ten));
                } else {
                    // Opens the editor in add mode with empty nickname and number fields.
                    PhonebookEditActivity.openPhonebookEditActivity(mBaseActivity, "", "", PhonebookEditActivity.OPERATION_ADD, -1);
                }
            }
        });
        // Hidden at start because the family page shows first; the tab listener shows it only on
        // the phone book page.
        mTitleBar.setRightViewVisibility(View.INVISIBLE);
    }

    private void initTitleBar() {
        View titleView = getLayoutInflater().inflate(R.layout.layout_contact_ext_title, null);
        leftTitle = (TextView) titleView.findViewById(R.id.ext_title_left);
        leftTitle.setOnClickListener(titleBtnLisener);
        rightTitle = (TextView) titleView.findViewById(R.id.ext_title_right);
        rightTitle.setOnClickListener(titleBtnLisener);
        mTitleBar.setTitleCenterView(titleView);
        mTitleBar.titleHide();
        // Matches the flipper's first child, the family page, which a ViewFlipper displays by
        // default.
        leftTitle.setSelected(true);
    }

    View.OnClickListener titleBtnLisener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closes the panel without animation, so a panel opened on one page does not stay open
            // with the other page's fields.
            hidellDialog(false);
            // One click sets the tab selection, the flipper page and the add-button visibility;
            // any view other than the left tab counts as the right tab.
            leftTitle.setSelected(view.getId() == R.id.ext_title_left);
            rightTitle.setSelected(view.getId() == R.id.ext_title_right);
            viewFlipper.setDisplayedChild(view.getId() == R.id.ext_title_left ? WHICHCHLID_LEFT : WHICHCHLID_RIGHT);
            mTitleBar.setRightViewVisibility(view.getId() == R.id.ext_title_left ? View.INVISIBLE : View.VISIBLE);
        }
    };

    private void initView(View view) {
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        familyMemberList = (SwipeMenuListView) view.findViewById(R.id.lv_familymemberlist);
        // The adapter gets this same list, and the menu listener below indexes into it by
        // position.
        familyMembers = LitePalHelper.findFamilyMembers();
        familyMemberAdapter = new NewContactListAdapter(mBaseActivity, familyMembers);
        familyMemberList.setAdapter(familyMemberAdapter);
        familyMemberList.setMenuCreator(new MySwipeMenuCreator(typeFamilymember));
        familyMemberList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                FamilyMember familyMember = familyMembers.get(position);
                // The index follows the order of items in MySwipeMenuCreator.create: 0 is dad, 1
                // is mom, and 2 is unbind, which exists only for an admin.
                switch (index) {
                    case 0: {
                        // Toggles the tag: a member already marked as father gets the clear
                        // command, any other member gets the set command.
                        setFamilyTag(familyMember, familyMember.isFather() ? SmartWatch.Command.FAMILY_DAD_CLEAR_VALUE : SmartWatch.Command.FAMILY_DAD_SET_VALUE);
                        break;
                    }
                    case 1: {
                        setFamilyTag(familyMember, familyMember.isMother() ? SmartWatch.Command.FAMILY_MOM_CLEAR_VALUE : SmartWatch.Command.FAMILY_MOM_SET_VALUE);
                        break;
                    }
                    case 2: {
                        unbindWatch(familyMembers.get(position));
                        break;
                    }
                }

            }
        });
        familyMemberList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                LogUtils.i("开始侧滑");
                // Stops the parent from dragging while a row is swiped; onSwipeEnd turns dragging
                // back on.
                parentScrollView.setDrag(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                LogUtils.i("结束侧滑");
                parentScrollView.setDrag(true);
            }
        });
        llDialog = (LinearLayout) view.findViewById(R.id.ll_dialog);
        llAddPhonebook = (LinearLayout) view.findViewById(R.id.ll_add_phonebook);
        rlInviteNewuser = (RelativeLayout) view.findViewById(R.id.rl_invite_newuser);
        etPhonebookNickname = (EditText) view.findViewById(R.id.et_phonebook_nickname);
        etPhonebookNumber = (EditText) view.findViewById(R.id.et_phonebook_number);
        etInviteNumber = (EditText) view.findViewById(R.id.et_invite_number);
        ivAddmore = (ImageView) view.findViewById(R.id.iv_addmore);
        ivAddmore.setOnClickListener(this);
        view.findViewById(R.id.iv_invite_shuoming).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        view.findViewById(R.id.iv_ok).setOnClickListener(this);
        // Runs last because it assigns phonebooklist, which showllDialog and hidellDialog use.
        initPhoneBook(view);
    }

    /**
     * A null argument means the panel opens empty, for an invite or a new entry; a non-null one
     * fills the fields for editing.
     */
    private void showllDialog(PhoneBook phoneBook) {
        // The visible half of the panel follows the current page: the invite row on the left, the
        // nickname and number fields on the right.
        if (viewFlipper.getDisplayedChild() == WHICHCHLID_LEFT) {
            rlInviteNewuser.setVisibility(View.VISIBLE);
            llAddPhonebook.setVisibility(View.GONE);

        } else if (viewFlipper.getDisplayedChild() == WHICHCHLID_RIGHT) {
            rlInviteNewuser.setVisibility(View.GONE);
            llAddPhonebook.setVisibility(View.VISIBLE);
        }
        if (phoneBook == null) {
            // The limit applies only on the phone book page. With 10 stored entries the right page
            // shows a toast and returns before the panel opens, but the left page still opens its
            // invite panel.
            if (LitePalHelper.findPhoneBooks().size() >= 10 && viewFlipper.getDisplayedChild() == WHICHCHLID_RIGHT) {
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.phonebook_is_lessthan_ten));
                return;
            }
            // Clears editingPhoneBook so the later duplicate check compares the new nickname
            // against every entry.
            type = 0;
            etPhonebookNickname.setText("");
            etPhonebookNumber.setText("");
            editingPhoneBook = null;
        } else {
            type = 1;
            etPhonebookNickname.setText(phoneBook.getNickName());
            etPhonebookNumber.setText(String.valueOf(phoneBook.getNumber()));
        }
        // Detaches item clicks while the panel is open, so tapping another row cannot overwrite
        // editingPhoneBook and tempId in the middle of an edit.
        phonebooklist.setOnItemClickListener(null);
        llDialog.setVisibility(View.VISIBLE);
        ivAddmore.setVisibility(View.GONE);
        llDialog.startAnimation(AnimationUtils.loadAnimation(mBaseActivity, R.anim.in));
    }

    private void hidellDialog(boolean isNeedAnim) {
        // Re-attaches the item listener that showllDialog detached.
        phonebooklist.setOnItemClickListener(phoneBookOnItemlistener);
        llDialog.setVisibility(View.GONE);
        ivAddmore.setVisibility(View.VISIBLE);
        // Only cancel and submit animate out; tab switches and family success events close the
        // panel at once.
        if (isNeedAnim) {
            llDialog.startAnimation(AnimationUtils.loadAnimation(mBaseActivity, R.anim.out));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_invite_shuoming:
                // Opens the help page that explains invitations.
                startActivity(CommonDialogActivity.openCommonDialogActivity(mBaseActivity, R.string.shuoming_yaoqing, R.layout.layout_yaoqing_shuoming2));
                break;
            case R.id.iv_addmore:
                showllDialog(null);
                break;
            case R.id.iv_cancel:
                hidellDialog(true);
                break;
            case R.id.iv_ok:
                if (viewFlipper.getDisplayedChild() == WHICHCHLID_LEFT) {
                    String inviteNumberStr = etInviteNumber.getText().toString().trim();
                    // Only exactly 11 characters pass; for example "12345678901" is sent, while
                    // "1234567" or an empty field shows the toast.
                    if (!TextUtils.isEmpty(inviteNumberStr) && inviteNumberStr.length() == 11) {
                        SmartWatch.Protocols protocol = ProtocolHelper.invitePhoneBind(Long.parseLong(inviteNumberStr));
                        // The wait dialog stays until onEventMainThread hides it on the next
                        // event.
                        MobileClient.send(protocol, mBaseActivity, creatWaitDialog(getString(R.string.inviting)));
                    } else {
                        ToastUtils.showShortToast(mBaseActivity, R.string.please_input_right_number);
                    }
                } else if (viewFlipper.getDisplayedChild() == WHICHCHLID_RIGHT) {
                    String nickNameStr = etPhonebookNickname.getText().toString().trim();
                    String numberStr = etPhonebookNumber.getText().toString().trim();
                    // Nickname and number must both be non-empty and the number at most 15
                    // characters long, which always fits in a long.
                    if (!TextUtils.isEmpty(nickNameStr) && (!TextUtils.isEmpty(numberStr)) && numberStr.length() <= 15) {
                        // When editing, the entry's old nickname is passed so that keeping the
                        // same nickname does not count as a repeat.
                        if (checkNickNameisRepeat(editingPhoneBook != null ? editingPhoneBook.getNickName() : null, nickNameStr)) {
                            ToastUtils.showShortToast(mBaseActivity, getString(R.string.pbnickname_is_cannot_repeat));
                            return;
                        }
                        SmartWatch.PhoneBook phoneBookPb = SmartWatch.PhoneBook.newBuilder().setNickName(nickNameStr).setNumber(Long.parseLong(numberStr)).build();
                        SmartWatch.Protocols protocol = null;
                        // Add sends operation 0 with id -1; edit sends operation 1 with the
                        // clicked list position held in tempId.
                        if (type == 0) {
                            protocol = ProtocolHelper.initPhoneBook(0, -1L, phoneBookPb);
                        } else if (type == 1) {
                            protocol = ProtocolHelper.initPhoneBook(1, tempId, phoneBookPb);
                        }
                        MobileClient.send(protocol, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
                        // The panel closes right after sending; the list is refreshed only when a
                        // successful PhoneBookEvent arrives.
                        hidellDialog(true);
                    } else {
                        // The same toast covers an empty nickname and a bad number.
                        ToastUtils.showShortToast(mBaseActivity, R.string.please_input_right_number);
                    }
                }
                break;
        }

    }

    /**
     * 比较nickName是否重复
     */
    private boolean checkNickNameisRepeat(String editNickName, String newNickName) {
        // Compares against the database, not the adapter's list.
        List<PhoneBook> phoneBooks = LitePalHelper.findPhoneBooks();
        boolean isRepeat = false;
        for (PhoneBook phoneBook : phoneBooks) {
            // Skips entries whose nickname equals the one being edited. Renaming "Mom" to "Mom"
            // finds no repeat, while renaming it to "Dad" returns true if a "Dad" entry exists.
            if (editNickName == null || (!phoneBook.getNickName().equals(editNickName))) {
                if (phoneBook.getNickName().equals(newNickName)) {
                    isRepeat = true;
                    break;
                }
            }
        }
        return isRepeat;
    }

    private void setFamilyTag(FamilyMember familyMember, int familyTagType) {
        // The family tag message identifies the member only by its mobile id.
        SmartWatch.Protocols protocol = ProtocolHelper.initFamilyMemberTag(SmartWatch.FamilyMember.newBuilder().setId(familyMember.getMobileId()).build(), familyTagType);
        MobileClient.send(protocol, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
    }

    private void setPhonebookTag(PhoneBook phoneBook, int familyTagType) {
        // The phone book tag message identifies the entry by nickname and number, since it sends
        // no id.
        SmartWatch.Protocols protocol = ProtocolHelper.initPhoneBookTag(SmartWatch.PhoneBook.newBuilder().setNickName(phoneBook.getNickName()).setNumber(phoneBook.getNumber()).build(), familyTagType);
        MobileClient.send(protocol, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
    }

    private void initPhoneBook(View view) {
        phonebooklist = (SwipeMenuListView) view.findViewById(R.id.lv_phonebooklist);
        phoneBooks = LitePalHelper.findPhoneBooks();
        phoneBookAdapter = new PhoneBookListAdapter(mBaseActivity, phoneBooks);
        phonebooklist.setAdapter(phoneBookAdapter);
        phoneBookOnItemlistener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position doubles as the entry id for the edit message.
                tempId = position;
                List<PhoneBook> phoneBooks = LitePalHelper.findPhoneBooks();
                // Takes the entry from a fresh query, so this relies on the database order
                // matching the adapter's order.
                editingPhoneBook = phoneBooks.get(position);
                showllDialog(editingPhoneBook);
            }
        };
        phonebooklist.setOnItemClickListener(phoneBookOnItemlistener);
        phonebooklist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDelPhonebookDialog(position);
                // Returning true consumes the long press so the item click does not also open the
                // edit panel.
                return true;
            }
        });
        phonebooklist.setMenuCreator(new MySwipeMenuCreator(typePhoneBook));
        phonebooklist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Uses the field, which refreshPhonebook replaces whenever the adapter's list
                // changes.
                PhoneBook phoneBook = phoneBooks.get(position);
                switch (index) {
                    case 0: {
                        setPhonebookTag(phoneBook, phoneBook.isFather() ? SmartWatch.Command.PHONE_BOOK_DAD_CLEAR_VALUE : SmartWatch.Command.PHONE_BOOK_DAD_SET_VALUE);
                        break;
                    }
                    case 1: {
                        setPhonebookTag(phoneBook, phoneBook.isMother() ? SmartWatch.Command.PHONE_BOOK_MOM_CLEAR_VALUE : SmartWatch.Command.PHONE_BOOK_MOM_SET_VALUE);
                        break;
                    }
                    case 2: {
                        showDelPhonebookDialog(position);
                        break;
                    }
                }
            }
        });
        phonebooklist.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                LogUtils.i("开始侧滑");
                parentScrollView.setDrag(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                LogUtils.i("结束侧滑");
                parentScrollView.setDrag(true);
            }
        });
    }

    /**
     * 显示是否删除电话簿对话框
     */
    private void showDelPhonebookDialog(final int deleteId) {
        // deleteId is a list position, which is sent as the id of the delete operation.
        final CommonDialog commonDialog = new CommonDialog(mBaseActivity);
        commonDialog.setTitle(R.string.prompt);
        commonDialog.setMessage(R.string.really_delete);
        commonDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Operation 2 deletes and takes no payload; the list shrinks only after a
                // successful PhoneBookEvent.
                SmartWatch.Protocols protocol = ProtocolHelper.initPhoneBook(2, deleteId, null);
                MobileClient.send(protocol, mBaseActivity, creatWaitDialog(getString(R.string.operation_deleting)));
                dialog.dismiss();
            }
        });
        commonDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        commonDialog.setCancelable(true);
        commonDialog.show();
    }

    private void unbindWatch(final FamilyMember familyMember) {
        CommonDialog commonDialog = new CommonDialog(mBaseActivity);
        commonDialog.setTitle(R.string.prompt);
        commonDialog.setMessage(getString(R.string.unbind_familymember_and_watch));
        commonDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Operation 2 of initFamilyMember unbinds the member identified by its mobile id;
                // the list reloads on a successful FamilyMemberEvent.
                SmartWatch.Protocols protocol = ProtocolHelper.initFamilyMember(2, familyMember.getMobileId(), null);
                MobileClient.send(protocol, mBaseActivity, creatWaitDialog(getString(R.string.operation_unbinding)));
                dialog.dismiss();
            }
        });
        commonDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        commonDialog.setCancelable(true);
        commonDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the list matching the request code, whatever the result code is.
        if (requestCode == REQUESTCODE_EDITCONTACT) {
            refreshFamilymember();
        } else if (requestCode == PhonebookEditActivity.REQUESTCODE_PHONEBOOKEDITACTIVITY) {
            refreshPhonebook();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshFamilymember() {
        familyMembers = LitePalHelper.findFamilyMembers();
        familyMemberAdapter.setFamilyMembers(familyMembers);
        familyMemberAdapter.notifyDataSetChanged();
    }

    private void refreshPhonebook() {
        // Does nothing until initPhoneBook has assigned the list and its view.
        if (phoneBooks != null && phonebooklist != null) {
            phoneBooks = LitePalHelper.findPhoneBooks();
            phoneBooks = LitePalHelper.findPhoneBooks();
            // Hands the new list to the adapter so that the adapter and the menu listener index
            // the same data.
            phoneBookAdapter.setPhoneBooks(phoneBooks);
            phoneBookAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEventMainThread(Object object) {
        // Hides the wait dialog for every event before checking its type, so an unrelated event
        // also ends the wait.
        hideWaitDialog();
        if (object instanceof PhoneBookEvent) {
            PhoneBookEvent event = (PhoneBookEvent) object;
            if (event.isSucceed()) {
                // A failed phone book event leaves the list unchanged and shows no message.
                refreshPhonebook();
            }
        } else if (object instanceof FamilyMemberEvent) {
            FamilyMemberEvent event = (FamilyMemberEvent) object;
            if (event.isSucceed()) {
                // A family success closes the panel and clears the invite number, so the next
                // invite starts empty.
                hidellDialog(false);
                if (etInviteNumber != null) {
                    etInviteNumber.setText("");
                }
                refreshFamilymember();
            }
        } else if (object instanceof InviteBindEvent) {
            InviteBindEvent event = (InviteBindEvent) object;
            if (event.isSucceed()) {
                ToastUtils.showShortToast(mBaseActivity, R.string.invite_suc);
            } else {
                // A failed invite shows the message carried by the event.
                ToastUtils.showShortToast(mBaseActivity, event.getMsg());
            }
        }


    }


    /**
     * SwipeMenuListView创建菜单的监听
     */
    class MySwipeMenuCreator implements SwipeMenuCreator {
        /**
         * Compared against typeFamilymember and typePhoneBook to decide whether the third item is
         * added.
         */
        private String type;

        public MySwipeMenuCreator(String type) {
            this.type = type;
        }

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem dadTagItem = new SwipeMenuItem(mBaseActivity);
            dadTagItem.setBackground(R.color.family_dad_bg_add);
            dadTagItem.setWidth(DensityUtil.dip2px(60));
            dadTagItem.setIcon(R.mipmap.family_dad_add);
            menu.addMenuItem(dadTagItem);

            SwipeMenuItem momTagItem = new SwipeMenuItem(mBaseActivity);
            momTagItem.setBackground(R.color.family_mom_bg_add);
            momTagItem.setWidth(DensityUtil.dip2px(60));
            momTagItem.setIcon(R.mipmap.family_mom_add);
            menu.addMenuItem(momTagItem);
            // The third item is always added for the phone book, but for family members only when
            // the user is an admin; without it, index 2 never reaches the family menu listener.
            if ((type.equals(typeFamilymember) && LitePalHelper.isAdmin()) || type.equals(typePhoneBook)) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mBaseActivity);
                deleteItem.setBackground(R.color.family_unbind_bg);
                deleteItem.setWidth(DensityUtil.dip2px(60));
                deleteItem.setTitle(R.string.family_undind);
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                menu.addMenuItem(deleteItem);
            }
        }
    }
}
