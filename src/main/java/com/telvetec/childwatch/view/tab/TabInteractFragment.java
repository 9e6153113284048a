/*
 * Shows a paged feed of posts in a pull-to-refresh list, with a title bar button that opens
 * IssueActivity to publish a new post. On the first refresh, the first page stored locally is
 * shown at once; after that, each refresh or load-more posts pageNumber and pageSize over HTTP and
 * parses the returned rows into InteractMsg objects. Page 1 replaces the in-memory list and the
 * stored copy, while later pages are added to the end. mCurrPage is the shared state between the
 * refresh listener and the HTTP callbacks: it moves forward before each request and is moved back
 * when a load-more fails.
 */
package com.telvetec.childwatch.view.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.interact.IssueActivity;
import com.telvetec.childwatch.adapter.InteractListAdapter;
import com.telvetec.childwatch.base.TabBaseFragment;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.InteractMsg;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.TDevice;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.pulltorefresh.IPullToRefresh;
import com.telvetec.childwatch.view.pulltorefresh.PullToRefreshListView;
import com.telvetec.childwatch.view.refresh.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 说说
 */
public class TabInteractFragment extends TabBaseFragment {

    private Activity mActivity;//上下文

    /**
     * Rows per request; it is also the page size used to read the local cache and to work out
     * mTotalPage.
     */
    private static final int PAGE_NUM = 15;
    private static final String TAG = "TabInteractFragment";

    private InteractListAdapter mInteractListAdapter;
    private PullToRefreshListView mRefreshList;//说说列表
    private List<InteractMsg> mInteractMsgList = new ArrayList<>();//用于内存中缓存信息
    /**
     * A value of -1 means the list has never been refreshed, and only in that state is the local
     * cache read.
     */
    private int mCurrPage = -1;//当前页
    /**
     * Worked out from the total sent with each page-1 response and compared against mCurrPage to
     * decide whether load-more stays enabled.
     */
    private int mTotalPage;//总页
    private int mInteractTotal;

    @Override
    public void fragmentView() {
        // Builds the whole tab from the fragment's root view. mActivity, set in onViewCreated, is
        // used by the listeners created here.
        initView(getView());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void errorViewListener() {
    }

    private void initView(View view) {
        //将Stub替换
        mViewStub.setLayoutResource(R.layout.layout_interact_tabs);
        mViewStub.inflate();

        //初始化标题栏
        titlebar.setTitle(getString(R.string.tab_interact));
        ImageView rightIv = new ImageView(view.getContext());//右侧图片
        rightIv.setBackgroundResource(R.drawable.ic_photo_normal);
        RelativeLayout rightLayout = titlebar.getRightLayout();
        rightLayout.addView(rightIv);
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(new View.OnClickListener() {//右边按钮事件
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, IssueActivity.class);
                // Request code 1 is not checked in onActivityResult; only the success extra in the
                // returned Intent decides whether to refresh.
                startActivityForResult(intent, 1);
                mActivity.overridePendingTransition(R.anim.push_left_acc, 0);
            }
        });

        ViewGroup.LayoutParams params = rightIv.getLayoutParams();
        // Sizes are given in dp and converted to pixels for the current screen density.
        params.width = (int) TDevice.dpToPixel(31);
        params.height = (int) TDevice.dpToPixel(23);
        int padding = (int) TDevice.dpToPixel(12);
        rightIv.setPadding(padding, padding, padding, padding);
        rightIv.setLayoutParams(params);

        //说说列表
        mRefreshList = (PullToRefreshListView) view.findViewById(R.id.plv_interact_list);
        mInteractListAdapter= new InteractListAdapter(mActivity, mInteractMsgList);
        mRefreshList.setAdapter(mInteractListAdapter);
        mRefreshList.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {
            }
            // Any change in scroll state hides the soft keyboard, using this list's window token.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideInputMethod(view);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //列表刷新
        mRefreshList.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the very first refresh shows the locally saved page 1 before the network
                // reply. Once mCurrPage is set to 1 it never returns to -1, so later refreshes
                // skip the cache.
                if (mCurrPage == -1) {
                    mInteractMsgList.clear();
                    mCurrPage = 1;
                    List<InteractMsg> messageList = LitePalHelper.findInteractMessage(mCurrPage, PAGE_NUM);
                    if (messageList != null && messageList.size() > 0) {
                        mInteractMsgList.addAll(messageList);
                        mInteractListAdapter.notifyDataSetChanged();
                    }
                }
                // Every refresh restarts from page 1, so the reply replaces the list instead of
                // adding to it.
                mCurrPage = 1;
                httpInteractList();
            }

            @Override
            public void onLoadMore() {
                // The page is moved forward before the request. Each failure path moves it back,
                // so the next load-more asks for the same page again.
                mCurrPage += 1;
                httpInteractList();
            }
        });
        // Begins a refresh as soon as the view is built, so the feed loads without the user
        // pulling.
        mRefreshList.startRefreshing();

    }

    //http请求动态列表s
    private void httpInteractList(){
        if (!NetUtils.isNetConnected(mActivity)) {
            ToastUtils.showShortToast(mActivity, getString(R.string.error_code_10_));
            mRefreshList.stopRefresh();
            mRefreshList.stopLoadMore();
            // With no network, the page counter moves back one step. For example, a load-more that
            // moved it from 2 to 3 leaves it at 2. Page 1 is never lowered.
            if (mCurrPage > 1) mCurrPage--;
            return;
        }

        RequestParams params = new RequestParams("http://bg.server.example:8889/message/list.mo");
        params.addBodyParameter("pageNumber", String.valueOf(mCurrPage));
        params.addBodyParameter("pageSize", String.valueOf(PAGE_NUM));
        params.addBodyParameter("mobileId", String.valueOf(LitePalHelper.getMobileId()));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // On page 1, load-more is turned back on here, because an earlier reply may
                    // have turned it off at the last page.
                    if (mCurrPage == 1) {
                        mRefreshList.stopRefresh();
                        mRefreshList.setPullLoadEnable(true);
                    } else {
                        mRefreshList.stopLoadMore();
                    }
                    JSONObject json = new JSONObject(result);
                    boolean isSucess = json.getBoolean("success");
                    if (isSucess) {
                        if (mCurrPage == 1) {
                            mInteractMsgList.clear();
                            mInteractTotal = json.getInt("total");
                            // Rounds up. A total of 31 gives 31/15 = 2 plus 1 for the remainder of
                            // 1, so 3 pages. A total of 30 gives exactly 2. A total of 0 gives 0,
                            // so load-more is turned off straight away.
                            mTotalPage = (mInteractTotal / PAGE_NUM) + (mInteractTotal % PAGE_NUM > 0 ? 1 : 0);
                            // Local rows are deleted so that the save below leaves only the newest
                            // first page in the database.
                            DataSupport.deleteAll(InteractMsg.class);
                        }
                        LogUtils.i("interact--->" + json.toString());
                        if (json.has("rows")) {
                            JSONArray jsonArray = json.getJSONArray("rows");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                InteractMsg msg = new InteractMsg();
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // Missing keys or wrong types throw here. The catch below still
                                // notifies the adapter, so any rows added before the failure are
                                // shown.
                                msg.setId(obj.getInt("id"));
                                msg.setMobileId(obj.getString("mobileId"));
                                msg.setMessage(obj.getString("message"));
                                msg.setLikeCount(obj.getInt("likeCount"));
                                msg.setCreateTime(obj.getString("createTime"));
                                // authorType is read as a string and parsed, so a non-numeric
                                // value throws NumberFormatException into the same catch.
                                msg.setAuthorType(Integer.parseInt(obj.getString("authorType")));
                                msg.setIsTop(obj.getInt("isTop"));
                                msg.setStatus(obj.getInt("status"));
                                msg.setSrcType(obj.getInt("srcType"));
                                msg.setName(obj.getString("name"));
                                msg.setIsLike(obj.getInt("isLike"));
                                msg.setCommentCount(obj.getInt("commentCount"));
                                JSONArray arr = obj.getJSONArray("imgUrls");
                                String[] imageUrl = new String[arr.length()];
                                for (int j = 0; j < arr.length(); j++) {
                                    imageUrl[j] = arr.getString(j);

                                }
                                msg.setImageUrl(imageUrl);
                                mInteractMsgList.add(msg);
                            }
                            mInteractListAdapter.notifyDataSetChanged();
                            if (mCurrPage == 1) {
                                // On page 1 the list was cleared above, so what is saved is
                                // exactly this page's rows.
                                LitePalHelper.saveInteractMessage(mInteractMsgList);
                            }
                        }
                        // mTotalPage is only updated by page-1 replies, so later pages are
                        // compared against the total from the latest refresh.
                        if (mCurrPage >= mTotalPage) {
                            mRefreshList.setPullLoadEnable(false);
                        }
                    } else {
                        // The server reported failure, so the load-more step is undone in the same
                        // way as on the no-network path.
                        if (mCurrPage > 1) mCurrPage--;
                        ToastUtils.showShortToast(mActivity, mContext.getString(R.string.internet_slow));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mInteractListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, ex.toString());
                if (mCurrPage > 1) mCurrPage--;
                // After a network error, load-more is turned on again only if some rows are
                // already shown, so an empty list does not offer paging.
                if (mInteractMsgList != null && mInteractMsgList.size() > 0 ) {
                    mRefreshList.setPullLoadEnable(true);
                }
                mRefreshList.stopRefresh();
                mRefreshList.stopLoadMore();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.e(TAG, "onCancelled " + cex.toString());
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The extra defaults to false, so a cancelled or empty result does not trigger a
            // refresh.
            boolean isSuccess = data.getBooleanExtra(IssueActivity.KEY_SEND_SUCCESS, false);
            if (isSuccess) {
                mRefreshList.startRefreshingAndScrollBack();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cached messages are released when the fragment is destroyed.
        if (mInteractMsgList != null) {
            mInteractMsgList.clear();
            mInteractMsgList = null;
        }
    }
    /**
     * 隐藏输入法
     */
    private void hideInputMethod(View v) {
        // Flag 0 hides the keyboard whether it was shown on request or forced.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
