/*
 * Shows two swipeable lists in a ViewFlipper and switches between them with a two-tab title view:
 * family members bound to the watch as child 0 and phone book contacts as child 1. Both lists are
 * loaded from LitePalHelper. Their swipe menus offer dad and mom tag toggles plus a third action,
 * and each action sends a SmartWatch protocol message through MobileClient while a wait dialog
 * shows. Replies come back as PhoneBookEvent or FamilyMemberEvent and, on success, reload the
 * matching list; returning from the edit screens reloads by request code. While a row is being
 * swiped, dragging of the outer scroll view is turned off.
 */
package com.telvetec.childwatch.activity.settings.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.adapter.ContactListAdapter;
import com.telvetec.childwatch.adapter.PhoneBookListAdapter;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.FamilyMemberEvent;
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

public class ContactActivity extends ScrollerBaseUIActivity {
    private ContactListAdapter familyMemberAdapter;
    public SwipeMenuListView familyMemberList;
    private List<FamilyMember> familyMembers;
    private PhoneBookListAdapter phoneBookAdapter;
    private List<PhoneBook> phoneBooks;
    public TextView leftTitle;
    public TextView rightTitle;
    public SwipeMenuListView phonebooklist;
    private ViewFlipper viewFlipper;
    ImageView mAddImage;
    /**
     * 修改家庭成员信息 requestCode
     */
    private static final int REQUESTCODE_EDITCONTACT = 1;

    /**
     * MySwipeMenuCreator compares its type against these strings with equals to decide whether the
     * third menu item is added.
     */
    private String typeFamilymember = "FamilyMember";
    private String typePhoneBook = "PhoneBook";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.familymember));
        backListener();
        initTitleBar();
        View layout = mInflater.inflate(R.layout.activity_contact, null);
        addMainView(layout);
        initTitlebarRightView();
        initView(layout);

    }

    private void initTitlebarRightView() {
        mAddImage = new ImageView(mBaseActivity);
        mAddImage.setImageResource(R.mipmap.ic_add);
        mAddImage.setScaleType(ImageView.ScaleType.CENTER);
        mTitleBar.setRightLayoutListener(mAddImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ten or more stored contacts block adding; the count comes from the store, not
                // from the cached list.
                if (LitePalHelper.findPhoneBooks().size() >= 10) {
                    ToastUtils.showShortToast(mBaseActivity, getString(R.string.phonebook_is_lessthan_ten));
                } else {
                    // Opens the editor in add mode with an empty name and number and position -1.
                    PhonebookEditActivity.openPhonebookEditActivity(mBaseActivity, "", "", PhonebookEditActivity.OPERATION_ADD, -1);
                }
            }
        });
        // Hidden at start because the family member tab shows first; titleBtnLisener makes it
        // visible only on the phone book tab.
        mTitleBar.setRightViewVisibility(View.INVISIBLE);
    }

    private void initTitleBar() {
        View title = getLayoutInflater().inflate(R.layout.layout_contact_ext_title, null);
        leftTitle = (TextView) title.findViewById(R.id.ext_title_left);
        leftTitle.setOnClickListener(titleBtnLisener);
        rightTitle = (TextView) title.findViewById(R.id.ext_title_right);
        rightTitle.setOnClickListener(titleBtnLisener);
        mTitleBar.setTitleCenterView(title);
        // The plain title is hidden in favour of the two-tab view, and the left tab starts
        // selected to match the flipper's first child.
        mTitleBar.titleHide();
        leftTitle.setSelected(true);
    }

    private void initView(View view) {
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        familyMemberList = (SwipeMenuListView) view.findViewById(R.id.lv_familymemberlist);
        familyMembers = LitePalHelper.findFamilyMembers();
        familyMemberAdapter = new ContactListAdapter(mBaseActivity, familyMembers);
        familyMemberList.setAdapter(familyMemberAdapter);
        familyMemberList.setOnItemClickListener(new FmOnItemClickListener());
        familyMemberList.setMenuCreator(new MySwipeMenuCreator(typeFamilymember));
        // The index follows the order in which MySwipeMenuCreator adds items: 0 dad, 1 mom, 2
        // unbind, with the last one present only for an admin.
        familyMemberList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                FamilyMember familyMember = familyMembers.get(position);
                switch (index) {
                    case 0://dad
                        // This toggles the tag: an existing dad tag is cleared, otherwise one is
                        // set. For example, a member whose isFather() is true gets
                        // FAMILY_DAD_CLEAR_VALUE.
                        int familyTag = familyMember.isFather() ? SmartWatch.Command.FAMILY_DAD_CLEAR_VALUE : SmartWatch.Command.FAMILY_DAD_SET_VALUE;
                        setFamilyTag(familyMember, familyTag);
                        break;
                    case 1://mom
                        familyTag = familyMember.isMother() ? SmartWatch.Command.FAMILY_MOM_CLEAR_VALUE : SmartWatch.Command.FAMILY_MOM_SET_VALUE;
                        setFamilyTag(familyMember, familyTag);
                        break;
                    case 2://unbind
                        unbindWatch(familyMembers.get(position));
                        break;
                }
            }
        });

        // Dragging of the enclosing scroll view is turned off for the length of a swipe and turned
        // back on when it ends, so the two gestures do not both move the screen.
        familyMemberList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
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
        initPhoneBook(view);
    }

    /**
     * Taps on admin entries are ignored. Other entries open ContactEditableActivity for a result
     * under REQUESTCODE_EDITCONTACT, which leads to refreshFamilymember in onActivityResult.
     */
    class FmOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!familyMembers.get(position).isAdmin()) {
                Intent intent = ContactEditableActivity.openContactEditableActivity(mBaseActivity, familyMembers.get(position));
                mBaseActivity.startActivityForResult(intent, REQUESTCODE_EDITCONTACT);
                mBaseActivity.overridePendingTransition(R.anim.push_left_acc, 0);
            }
        }
    }

    private void setFamilyTag(FamilyMember familyMember, int type) {
        familyMember.isFather();
        familyMember.isMother();
        // Only the member's mobile id goes into the message; the type argument, one of the dad or
        // mom set or clear command values, selects the change. The local list changes only after a
        // successful FamilyMemberEvent.
        SmartWatch.Protocols model = ProtocolHelper.initFamilyMemberTag(SmartWatch.FamilyMember.newBuilder().setId(familyMember.getMobileId()).build(), type);
        MobileClient.send(model, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
    }

    /**
     * 设置联系人标签
     * @param phoneBook
     * @param type
     */
    private void setPhonebookTag(PhoneBook phoneBook, int type) {
        phoneBook.isFather();
        phoneBook.isMother();
        // The contact is identified by its nickname and number rather than by an id, and the type
        // argument is one of the PHONE_BOOK dad or mom set or clear values.
        SmartWatch.Protocols model = ProtocolHelper.initPhoneBookTag(SmartWatch.PhoneBook.newBuilder()
                .setNickName(phoneBook.getNickName())
                .setNumber(phoneBook.getNumber())
                .build(), type);
        MobileClient.send(model, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
    }

    /**
     * 初始化联系人
     * @param layout
     */
    private void initPhoneBook(View layout) {
        // The same layout as the family list, but phone book rows also respond to long presses,
        // and their third swipe item deletes instead of unbinding.
        phonebooklist = (SwipeMenuListView) layout.findViewById(R.id.lv_phonebooklist);
        phoneBooks = LitePalHelper.findPhoneBooks();
        phoneBookAdapter = new PhoneBookListAdapter(mBaseActivity, phoneBooks);
        phonebooklist.setAdapter(phoneBookAdapter);
        phonebooklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhoneBook phoneBook = phoneBooks.get(position);
                // Concatenating with an empty string turns the number into text whatever its type,
                // and the row position identifies the entry in modify mode.
                PhonebookEditActivity.openPhonebookEditActivity(mBaseActivity, phoneBook.getNickName(), phoneBook.getNumber() + "", PhonebookEditActivity.OPERATION_MODIFY, position);
            }
        });
        phonebooklist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long press and the swipe menu's third item both lead to the same
                // confirmation dialog; returning true stops the normal item click.
                showDelPhonebookDialog(position);
                return true;
            }
        });
        // Phone book rows always get the third menu item, whatever the user's admin status.
        phonebooklist.setMenuCreator(new MySwipeMenuCreator(typePhoneBook));
        phonebooklist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                PhoneBook phoneBook = phoneBooks.get(position);
                switch (index) {
                    case 0://dad
                        // The same toggle as for family members, using the PHONE_BOOK command
                        // values instead.
                        int familyTag = phoneBook.isFather() ? SmartWatch.Command.PHONE_BOOK_DAD_CLEAR_VALUE : SmartWatch.Command.PHONE_BOOK_DAD_SET_VALUE;
                        setPhonebookTag(phoneBook, familyTag);
                        break;
                    case 1://mom
                        familyTag = phoneBook.isMother() ? SmartWatch.Command.PHONE_BOOK_MOM_CLEAR_VALUE : SmartWatch.Command.PHONE_BOOK_MOM_SET_VALUE;
                        setPhonebookTag(phoneBook, familyTag);
                        break;
                    case 2://delete
                        showDelPhonebookDialog(position);
                        break;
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
     * delete phonebook
     *
     * @param id
     */
    private void showDelPhonebookDialog(final int id) {
        // The id parameter is the list position. It is sent with 2 and no phone book, and the list
        // reloads only after a successful PhoneBookEvent.
        CommonDialog dialog = new CommonDialog(mBaseActivity);
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(R.string.really_delete);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SmartWatch.Protocols protocols =
                        ProtocolHelper.initPhoneBook(2, id, null);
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

    /*
	 * 解绑定手表
	 */
    private void unbindWatch(final FamilyMember familyMember) {
        // The member is identified by mobile id here, unlike the phone book delete, which sends a
        // list position. Confirming sends the message built with 2 and that id; cancelling sends
        // nothing.
        CommonDialog dialog = new CommonDialog(mBaseActivity);
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(getString(R.string.unbind_familymember_and_watch));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SmartWatch.Protocols protocols =
                        ProtocolHelper.initFamilyMember(2, familyMember.getMobileId(), null);
                MobileClient.send(protocols, mBaseActivity, creatWaitDialog(getString(R.string.operation_unbinding)));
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

    /**
     * Builds the swipe menu for each row; the type string fixed at construction decides whether
     * the third item appears.
     */
    class MySwipeMenuCreator implements SwipeMenuCreator {
        private String type;

        public MySwipeMenuCreator(String type) {
            this.type = type;
        }

        @Override
        public void create(SwipeMenu menu) {

            SwipeMenuItem dadTagItem = new SwipeMenuItem(mBaseActivity);
            dadTagItem.setBackground(R.color.family_dad_bg_add);
            // Each item is 60 dp wide, converted to pixels for the screen density, so a full menu
            // of three items spans 180 dp.
            dadTagItem.setWidth(DensityUtil.dip2px(60));
            dadTagItem.setIcon(R.mipmap.family_dad_add);
            menu.addMenuItem(dadTagItem);

            SwipeMenuItem momTagItem = new SwipeMenuItem(mBaseActivity);
            momTagItem.setBackground(R.color.family_mom_bg_add);
            momTagItem.setWidth(DensityUtil.dip2px(60));
            momTagItem.setIcon(R.mipmap.family_mom_add);
            menu.addMenuItem(momTagItem);

            // Family rows get the third item only when LitePalHelper.isAdmin() is true, so for
            // other users index 2 never reaches the family menu listener.
            if ((type.equals(typeFamilymember) && LitePalHelper.isAdmin()) || type.equals(typePhoneBook)) {
                SwipeMenuItem unbindItem = new SwipeMenuItem(mBaseActivity);
                unbindItem.setBackground(R.color.family_unbind_bg);
                unbindItem.setWidth(DensityUtil.dip2px(60));
                unbindItem.setTitle(R.string.family_undind);
                unbindItem.setTitleSize(18);
                unbindItem.setTitleColor(getResources().getColor(R.color.white));
                menu.addMenuItem(unbindItem);
            }
        }
    }


    /**
     * Both tabs share this listener and derive everything from the clicked view's id. The left tab
     * selects flipper child 0 and hides the add button; the right tab selects child 1 and shows
     * it.
     */
    View.OnClickListener titleBtnLisener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            leftTitle.setSelected(view.getId() == R.id.ext_title_left);
            rightTitle.setSelected(view.getId() == R.id.ext_title_right);
            viewFlipper.setDisplayedChild(view.getId() == R.id.ext_title_left ? 0 : 1);
            mTitleBar.setRightViewVisibility(view.getId() == R.id.ext_title_left ? View.INVISIBLE : View.VISIBLE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads are chosen by request code alone, without looking at the result code.
        if (requestCode == REQUESTCODE_EDITCONTACT) {
            refreshFamilymember();
        } else if (requestCode == PhonebookEditActivity.REQUESTCODE_PHONEBOOKEDITACTIVITY) {
            refreshPhonebook();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 刷新家庭成员
     */
    private void refreshFamilymember() {
        // There is no null check here, so this must run only after initView has created the
        // adapter.
        familyMembers = LitePalHelper.findFamilyMembers();
        familyMemberAdapter.setFamilyMembers(familyMembers);
        familyMemberAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新联系人
     */
    private void refreshPhonebook() {
        // The guard skips reloading until initPhoneBook has set up the list and its data.
        if (phoneBooks != null && phonebooklist != null) {
            phoneBooks = LitePalHelper.findPhoneBooks();
            phoneBookAdapter.setPhoneBooks(phoneBooks = LitePalHelper.findPhoneBooks());
            phoneBookAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEventMainThread(Object event) {
        // The wait dialog is hidden for every event received, whatever its type or outcome; only a
        // successful PhoneBookEvent or FamilyMemberEvent reloads its list.
        hideWaitDialog();
        if (event instanceof PhoneBookEvent) {
            PhoneBookEvent phoneBookEvent = (PhoneBookEvent) event;
            if (phoneBookEvent.isSucceed()) {
                refreshPhonebook();
            }
        } else if (event instanceof FamilyMemberEvent) {
            FamilyMemberEvent familyMemberEvent = (FamilyMemberEvent) event;
            if (familyMemberEvent.isSucceed()) {
                refreshFamilymember();
            }
        }
    }
}
