package com.telvetec.childwatch.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.adapter.TabsFragmentPagerAdapter;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.eventbus.HideAddMoreViewEvent;
import com.telvetec.childwatch.eventbus.SOSClickEvent;
import com.telvetec.childwatch.eventbus.SwitchSIMEvent;
import com.telvetec.childwatch.eventbus.UnCrashExceptionEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.utils.AppUtils;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NotificationUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.MyViewPager;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.tab.ITabClickListener;
import com.telvetec.childwatch.view.tab.TabHome;
import com.telvetec.childwatch.view.tab.TabInteract;
import com.telvetec.childwatch.view.tab.TabMe;
import com.telvetec.childwatch.view.tab.TabMsg;
import com.telvetec.childwatch.view.tab.TabOneView;
import com.telvetec.childwatch.view.tab.TabSetting;
import com.telvetec.childwatch.view.tab.TabViewGroup;

import de.greenrobot.event.EventBus;

public class HomeBaseUiActivity extends BaseUIActivity implements ITabClickListener
{
	public MyViewPager mViewpager;

	private MPageChangeListener mPageChangeListener;

	protected SparseArray mSpareArray = new SparseArray();

	public TabViewGroup mTabGroup;

	public TabOneView mTabHome;

	public TabOneView mTabMsg;

	public TabOneView mTabSetting;

	protected TabsFragmentPagerAdapter tabPagerAdapter;

	private static int unReadMsgCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initSpareArray();

		int cur_item = 0;
		if (savedInstanceState != null)
		{
			cur_item = savedInstanceState.getInt("cur_item", 0);
		}

		mViewpager = (MyViewPager) findViewById(R.id.view_pager);
		mPageChangeListener = new MPageChangeListener(this);
		mViewpager.addOnPageChangeListener(mPageChangeListener);

		mTabGroup = (TabViewGroup) findViewById(R.id.tab_group);
		mTabGroup.setTabClickListener(this);
		mTabHome = (TabOneView) findViewById(R.id.tab_home_tabview);
		mTabMsg = (TabOneView) findViewById(R.id.tab_msg_tabview);
		mTabSetting = (TabOneView) findViewById(R.id.tab_setting_tabview);

		ToBaseTabFrgment();
		initViewPage();
		setTabSelecteds(cur_item);

		//注册eventbus
		EventBus.getDefault().register(this);
	}

	public void initSpareArray()
	{
		mSpareArray.put(0, new TabHome());

		mSpareArray.put(1, new TabMsg());

		mSpareArray.put(2, new TabMe());

		mSpareArray.put(3, new TabInteract());

		mSpareArray.put(4, new TabSetting());
	}

	/**
	 * 将mtabfragment（实现的{@link FragmentOper}接口）转型
	 */
	private void ToBaseTabFrgment()
	{
		for (int i = 0; i < mSpareArray.size(); i++)
		{
			FragmentOper fo = (FragmentOper) mSpareArray.get(i);
			fo.parseBTabFragment(getFragment(i));
		}
	}

	public Fragment getFragment(int position)
	{
		return getSupportFragmentManager().findFragmentByTag(getFragmentTag(mViewpager.getId(), position));
	}

	private String getFragmentTag(int viewId, long position)
	{
		return "android:switcher:" + viewId + ":" + position;
	}

	public void setViewpagerCanScroll(boolean can)
	{
		if (mViewpager != null)
		{
			mViewpager.setCanScroll(can);
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.home_menu_layout;
	}

	protected void initViewPage()
	{
		//适配器加载
		tabPagerAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager(), mSpareArray);
		mViewpager.setAdapter(tabPagerAdapter);
	}

	public void setOffscreenPageLimit(int position)
	{
		if (position == 0)
		{
			return;
		}
		int limit = 4;
		if (position == 1)
		{
			limit = 3;
		}
		if (mViewpager.getOffscreenPageLimit() < limit)
		{
			mViewpager.setOffscreenPageLimit(limit);
		}

	}

	public FragmentOper getFragmentOper(int position)
	{
		return (FragmentOper) mSpareArray.get(position);
	}

	/**
	 * 设置选择的标签页
	 */
	public void setTabSelecteds(int position)
	{
		mTabGroup.setTabOneViewSelected(position);
	}

	public void setCurrentTab(int position, boolean smoothScroll)
	{
		mTabGroup.setTabOneViewSelected(position);
		mViewpager.setCurrentItem(position, smoothScroll);
	}

	public int getCurrentItem()
	{
		return mViewpager.getCurrentItem();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		//移除延时的选中消息，否则它会查找已清空的标签
		mPageChangeListener.mHandler.removeMessages(1);
		mSpareArray.clear();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onStart()
	{
		LogUtils.i("HomeBaseUiActivity -  >  onStart");
		dismissNotification();
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			outState.putInt("cur_item", mViewpager.getCurrentItem());
		}
	}

	public class MPageChangeListener implements ViewPager.OnPageChangeListener, Handler.Callback
	{
		HomeBaseUiActivity mHBActivity;

		private Handler mHandler;

		private int state;

		private int curSelectPos;

		private int tempSelectPos;

		public MPageChangeListener(HomeBaseUiActivity mHBActivity)
		{
			this.mHBActivity = mHBActivity;
			tempSelectPos = 0;
			curSelectPos = 0;
			state = ViewPager.SCROLL_STATE_IDLE;
			mHandler = new Handler(this);
		}

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				if (curSelectPos != 0)
				{
					mHBActivity.getFragmentOper(curSelectPos).onTabSelected();
				}

				break;
			}
			return false;
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			mHandler.removeMessages(1);

			if (state != ViewPager.SCROLL_STATE_IDLE)
			{
				this.state = state;
				return;
			}

			this.state = state;
			if (curSelectPos != tempSelectPos)
			{
				mHBActivity.setTabSelecteds(curSelectPos);
				mHandler.sendEmptyMessageDelayed(1, 100);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			switch (state)
			{
			case ViewPager.SCROLL_STATE_DRAGGING:
			case ViewPager.SCROLL_STATE_SETTLING:
				int low = position;
				int hight = position + 1;
				float offset = positionOffset;
				if (mHBActivity.mViewpager.getCurrentItem() < position)
				{
					low = position + 1;
					hight = position;
					offset = 1f - positionOffset;
				}
				mHBActivity.mTabGroup.setTabViewAlpha(low, hight, offset);

				break;
			}

		}

		@Override
		public void onPageSelected(int position)
		{
			tempSelectPos = curSelectPos;
			curSelectPos = position;
			mHBActivity.setOffscreenPageLimit(position);
			if (state == ViewPager.SCROLL_STATE_IDLE)
			{
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, 100);
			}

			LogUtils.i("position = " + position);
			if (position == 1)
			{
				unReadMsgCount = 0;
				setTabRedHotVisibility(View.GONE, unReadMsgCount + "");
				dismissNotification();
			}
			EventBus.getDefault().post(new HideAddMoreViewEvent());
			hideSoftInputMethod();
		}

	}

	/**
	 * 设置首页tabView红点显示
	 */
	private void setTabRedHotVisibility(int isVisiable, String showCount)
	{
		if (mTabMsg != null)
		{
			mTabMsg.setTabRedHotVisibility(isVisiable, showCount);
		}
	}

	/**
	 * eventbus监听回调方法，判断事件
	 * @param event
	 */
	public void onEventMainThread(Object event)
	{
		if (event instanceof ChatEvent) //收到消息
		{
			ChatEvent chatEvent = (ChatEvent) event;
			if (chatEvent.getMobileId() == -1 || chatEvent.getWatchId() == -1)
			{
				//没有切换到对话界面才有提示
				if (mViewpager.getCurrentItem() != 1)
				{
					setTabRedHotVisibility(View.VISIBLE, (++unReadMsgCount > 99 ? "..." : unReadMsgCount + ""));
					showNotification((unReadMsgCount > 99 ? "99+" : (unReadMsgCount + "")));
				}
				else
				{
					//当前在聊天界面，应用不在前台时显示通知
					if (!AppUtils.isForeground(mBaseActivity, HomeActivity.class.getName()))
					{
						showNotification(0 + "");
					}

				}
			}

		}
		else if (event instanceof SOSClickEvent)
		{
			mTabGroup.setTabOneViewSelected(0);
			if (null != mTabGroup.IListener)
			{
				mTabGroup.IListener.tabClick(mTabHome, 0, R.id.tab_home_tabview);
			}
		}
		else if (event instanceof UnCrashExceptionEvent)
		{
			ToastUtils.showLongToast(mBaseActivity, getString(R.string.server_refuse));
			new Thread()
			{
				@Override
				public void run()
				{
					SystemClock.sleep(3000);
					finish();
				};
			}.start();
		}
		else if (event instanceof SwitchSIMEvent)  //SIM卡已经发生变化
		{
			//清空所有的数据数据
			LitePalHelper.clearDB(true, true);
			if (AppUtils.isForeground(mBaseActivity, HomeActivity.class.getName()))
			{
				LogUtils.i("当前应用在前台");
				//弹出提示框
				initCommonDialog();
			}
			else
			{
				LogUtils.i("当前应用在后台");
				//直接退出APP
				AppManager.getAppManager().AppExit(mBaseActivity);
			}
		}

	}

	private CommonDialog commonDialog;

	private void initCommonDialog()
	{
		if (commonDialog == null)
		{
			commonDialog = new CommonDialog(mBaseActivity);
		}
		commonDialog.setTitle(R.string.prompt);
		commonDialog.setMessage(getString(R.string.simcard_has_change));
		commonDialog.setPositiveButton(getString(R.string.exit_app), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				AppManager.getAppManager().AppExit(mBaseActivity);
				dialog.dismiss();
			}
		});
		if (commonDialog.isShowing())
		{
			return;
		}
		commonDialog.show();
	}

	@Override
	public void tabClick(View view, int curTabId, int viewId)
	{
		LogUtils.i("tabId = " + curTabId);
		mViewpager.setCurrentItem(curTabId, false);
	}

	/**
	 * 在状态栏显示新消息通知
	 */
	public void showNotification(String unReadCount)
	{
		String txt = "";
		String tickTxt = "";
		Chat chat = LitePalHelper.getLastChat();
		if (null != chat)
		{
			String name = chat.getNickName();
			if (chat.getType() == 1)//接收到的是文字消息
			{
				tickTxt = getString(R.string.format, chat.getNickName(), chat.getText());
				txt = chat.getText();
				if (chat.isSOS())
				{
					tickTxt = getString(R.string.format, chat.getNickName(), getString(R.string.chat_sos_alert));
					txt = getString(R.string.chat_sos_alert);
				}
				if (chat.isFenceNotice())
				{
					tickTxt = getString(R.string.format, chat.getNickName(), getString(R.string.chat_fence_alert));
					txt = getString(R.string.chat_fence_alert);
				}
			}
			else if (chat.getType() == 2) //语音消息
			{
				tickTxt = getString(R.string.chat_nitify_tickertxt, chat.getNickName());
				txt = getString(R.string.chat_new_audiomsg);
			}
			if (!unReadCount.equals("0"))
			{
				txt = getString(R.string.chat_unreadmsg_count, unReadCount) + txt;
			}
			NotificationUtils.showStandardNotification1(mBaseActivity, tickTxt, name, txt, new Intent(mBaseActivity,
				HomeActivity.class));
		}
	}

	/**
	 * 关闭notification
	 */
	public void dismissNotification()
	{
		NotificationUtils.dismissNotification();
	}
}
