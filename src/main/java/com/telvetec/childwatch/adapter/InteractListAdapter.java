/*
 * Binds a list of InteractMsg posts to ListView rows that show the author, text, like count,
 * attached images and a collapsible comment panel with its own input box. getView fills a recycled
 * row through the ItemView holder and attaches click handlers that call onLike, getCommentList and
 * onComment, each of which posts to the server with xUtils. On success, the callbacks update the
 * InteractMsg in place and refresh either the whole list or the row's inner comment list.
 * mPreCommentLly and mPreCommentTv track the last expanded panel so that opening another one
 * collapses it. The isReply flag, set by ReplyOnClickListener, decides whether the input hint is
 * sent as a prefix of the comment.
 */
package com.telvetec.childwatch.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.interact.CopyCommitClickListener;
import com.telvetec.childwatch.activity.interact.CopyInteractClickListener;
import com.telvetec.childwatch.activity.interact.ImagePagerActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.InteractComment;
import com.telvetec.childwatch.litepal.model.InteractMsg;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.utils.TDevice;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.MoreTextView;
import com.telvetec.childwatch.view.NineGridlayout.CustomImageView;
import com.telvetec.childwatch.view.NineGridlayout.NineGridlayout;
import com.telvetec.childwatch.view.roundview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InteractListAdapter extends BaseAdapter {
    private List<InteractMsg> mInteractList;
    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * Half the screen width in pixels. handlerOneImage applies it to a single attached image.
     */
    private int mImageWidth;
    /**
     * The comment panel that the last expand click opened, with its toggle label below. They are
     * kept so the next expansion in another row can collapse it.
     */
    private LinearLayout mPreCommentLly;
    private TextView mPreCommentTv;
    /**
     * One flag for the whole adapter, not one per row. A tap on any comment sets it true, and
     * sending or toggling a panel sets it back to false.
     */
    private  Boolean isReply=false;
    private final String TAG=InteractListAdapter.class.getName();
    private  InputMethodManager imm;
    public InteractListAdapter(Activity context, List<InteractMsg> list) {
        super();
        mInteractList = list;
        mContext = context;
        mInflater = (LayoutInflater) this.mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics metrics = TDevice.getDisplayMetrics();
        // Integer division, so a width of 1081 px gives 540.
        mImageWidth = metrics.widthPixels / 2;
        imm= (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public int getCount() {
        return mInteractList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInteractList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids shift whenever the backing list changes.
        return position;
    }

    private void hideInputMethod(View v){
        // Flag 0 hides the keyboard unconditionally for the window this view belongs to.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
    }

    private void showInputMethod(View v){
       // The view takes focus first so the soft keyboard has a focused editor to attach to.
       v.requestFocus();
       imm.showSoftInput(v, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemView mItem;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_interact_list, null);
            mItem = new ItemView(convertView);
            convertView.setTag(mItem);
        } else {
            mItem = (ItemView) convertView.getTag();
            // A recycled row with an open panel is about to be reset and collapsed below, so its
            // keyboard is dismissed first.
            if (mItem.commentListLly.getVisibility()==View.VISIBLE){
                hideInputMethod(mItem.commentListLly);
            }
        }

        // A final alias, because the anonymous listeners below need the holder of this exact row.
        final ItemView itemHolder = mItem;

        final InteractMsg info = mInteractList.get(position);
        mItem.userNameTv.setText(info.getName());
        mItem.messageTv.setText(info.getMessage());
        mItem.likeNumTv.setText(String.valueOf(info.getLikeCount()));
        mItem.dateTv.setText(info.getCreateTime());
        // Shown in parentheses, for example a count of 3 becomes "(3)".
        mItem.commentCountTv.setText("("+String.valueOf(info.getCommentCount())+")");
        //初始化输入框
        mItem.commentEdit.setText("");
        mItem.commentList.setAdapter(null);
        // The unliked icon is set first and swapped below only for liked posts, so a recycled row
        // never keeps a stale like icon.
        setDrawable(mItem, R.drawable.dislike);
        // A null or empty array hides both image views. Exactly one URL uses the single enlarged
        // view. Two or more URLs use the grid, where a tap opens the pager at the tapped index.
        if (info.getImageUrl() == null || info.getImageUrl().length == 0) {
            mItem.customImageView.setVisibility(View.GONE);
            mItem.gridLayout.setVisibility(View.GONE);
        } else {
            if (info.getImageUrl().length == 1) {
                mItem.gridLayout.setVisibility(View.GONE);
                mItem.customImageView.setVisibility(View.VISIBLE);
                handlerOneImage(mItem.customImageView, info.getImageUrl()[0]);
            } else {
                mItem.gridLayout.setVisibility(View.VISIBLE);
                mItem.customImageView.setVisibility(View.GONE);
                mItem.gridLayout.setImagesData(info.getImageUrl());
                mItem.gridLayout.setNineGridLayoutListListener(new NineGridlayout.NineGridLayoutListListener() {
                    @Override
                    public void onListClick(View view, int position) {
                        // This position is the index of the tapped image, which shadows the row
                        // position.
                        ImagePagerActivity.startImagePager(info.getImageUrl(), position);
                    }
                });
            }
        }

        //初始化评论列表
        mItem.commentListLly.setVisibility(View.GONE);


        // An author type of 1 adds the official badge after the name. Any other value clears the
        // name's compound drawables.
        if (info.getAuthorType() == 1) {
            mItem.userNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_official), null);
        } else {
            mItem.userNameTv.setCompoundDrawables(null, null, null, null);
        }
        // An isTop value of 1 marks the date with the pinned badge.
        if (info.getIsTop() == 1) {
            mItem.dateTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_istop), null);
        } else {
            mItem.dateTv.setCompoundDrawables(null, null, null, null);
        }
        if (info.getIsLike() == 1) {
            setDrawable(mItem, R.drawable.like);
        }
        // The mobile id string is parsed as a long, so a null or non-numeric value throws out of
        // getView.
        PicassoUtils.showImage(mContext, AvatarUrlUtil.getMobileAvatarUrl(Long.parseLong(info.getMobileId())), mItem.headIv);
        mItem.likeLly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.like_show_anim);
                v.startAnimation(animationSet);
                // The like count changes only after the server confirms, inside onLike's callback.
                onLike(position, info);
            }
        });
        mItem.commentTv.setText(R.string.list_comment);

        //复制文本
        mItem.messageTv.setOnLongClickListener(new CopyInteractClickListener(mContext,mItem.messageTv));
        // The label toggles between "comment" and "take back". Both branches leave reply mode and
        // clear the hint. The collapse branch still rebinds the cached comments through
        // getCommentList.
        mItem.commentLly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断点击前列表是否展开
                if (itemHolder.commentListLly.getVisibility() == View.VISIBLE) {
                    itemHolder.commentListLly.setVisibility(View.GONE);
                    itemHolder.commentTv.setText(R.string.list_comment);
                    getCommentList(position, info, itemHolder.commentList,itemHolder.commentCountTv,itemHolder.commentEdit);
                    isReply=false;
                    itemHolder.commentEdit.setHint("");
                } else {
                    AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.like_show_anim);
                    v.startAnimation(animationSet);
                    //收起上一条的评论列表
                    if (mPreCommentLly != null) {
                        mPreCommentLly.setVisibility(View.GONE);
                        mPreCommentTv.setText(R.string.list_comment);
                    }
                    itemHolder.commentListLly.setVisibility(View.VISIBLE);
                    itemHolder.commentTv.setText(R.string.take_back);
                    // 显示评论
                    getCommentList(position, info, itemHolder.commentList,itemHolder.commentCountTv,itemHolder.commentEdit);
                    //记录上次显示
                    mPreCommentLly = itemHolder.commentListLly;
                    mPreCommentTv = itemHolder.commentTv;
                    isReply=false;
                    itemHolder.commentEdit.setHint("");
                }
            }
        });
        mItem.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComment(position, info,itemHolder.commentEdit,itemHolder.commentList,itemHolder.progressBar,itemHolder.commentCountTv);
            }
        });
        return convertView;
    }

    /**
     * setCompoundDrawablesRelative draws with the drawable's own bounds, so the bounds are set to
     * its minimum size first. Without this the icon could draw at zero size.
     */
    private void setDrawable(ItemView mItem, int drawableId) {
        Drawable drawable = mContext.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mItem.likeNumTv.setCompoundDrawablesRelative(drawable, null, null, null);
    }

    /**
     * Validates the typed text and builds the comment, prefixing the reply hint in reply mode. It
     * posts the comment and, on success, adds it to the top of the post's cached list and rebinds
     * the inner ListView and its count.
     */
    private void onComment(final int position, final InteractMsg info,final EditText view,final ListView listView, final ProgressBar progressBar,final TextView commentTvTotal) {
        final String text = view.getText().toString();
        final String hintText=(String)view.getHint();
        // Empty text only shows a toast and sends nothing. Whitespace-only text is not empty and
        // is sent.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShort(mContext.getString(R.string.toast_comment_error_null));
        } else {
            String commitMess=text;
            // Every ASCII "#" the user typed becomes a full-width "＃". After this, the only ASCII
            // "#" is the separator added for replies. For example, replying to Tom with "a#b"
            // sends the hint, then "#", then "a＃b".
            if (commitMess.contains("#")){
                commitMess=commitMess.replaceAll("#","＃");
            }
            // Shown before the request and hidden in onFinished.
            progressBar.setVisibility(View.VISIBLE);
            if (isReply){
                commitMess= hintText + "#" + commitMess;
            }
            final String sent = commitMess;
            RequestParams params=new RequestParams("http://server.example:8889/messageComment/add.mo");
            params.addBodyParameter("messageId",String.valueOf(info.getId()));
            params.addBodyParameter("comment",commitMess);
            params.addBodyParameter("name",LitePalHelper.getMobileNickName());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JSONObject json = null;
                    try {
                        LogUtils.i("add comment -->"+result);
                        json = new JSONObject(result);
                        // getBoolean throws if "success" is missing. The catch below only logs it,
                        // so no failure toast appears.
                        boolean isSucess=json.getBoolean("success");
                        if (isSucess) {
                            InteractComment com=new InteractComment();
                            com.setMessageId(info.getId());
                            com.setName(LitePalHelper.getMobileNickName());
                            com.setMessage(view.getHint()+view.getText().toString());
                            // The stored text is exactly what was sent, including any reply
                            // prefix.
                            if (isReply){
                                com.setMessage(sent);
                            }else{
                                com.setMessage(sent);
                            }
                            //清空输入框
                            view.setText("");
                            view.setHint("");
                            // The new comment goes to index 0, so it is the newest first. This
                            // matches the reversed order getCommentList builds. Without a cached
                            // list, a new one is created and stored on the post.
                            if (info.getCommentList()!=null) {
                                List<InteractComment> interactComments = info.getCommentList();
                                interactComments.add(0, com);
                                addAdapter(interactComments,listView,view);
                                commentTvTotal.setText("("+interactComments.size()+")");
                            } else {
                                List<InteractComment> list=new ArrayList<>();
                                list.add(com);
                                info.setCommentList(list);
                                addAdapter(list,listView,view);
                                commentTvTotal.setText("( "+list.size()+" )");
                            }
                            // The count is kept in sync so the next getView shows the new total.
                            info.setCommentCount(info.getCommentList().size());
                        } else {
                            commentTip();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network and server errors both show the same failure toast.
                    commentTip();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so reply mode ends and the spinner
                    // hides in every case.
                    isReply=false;
                    progressBar.setVisibility(View.GONE);
                }
            });
            // The keyboard is dismissed right after the request is queued, without waiting for the
            // response.
            hideInputMethod(view);
           view.clearFocus();
        }
    }
    private void commentTip(){
        ToastUtils.showShort(mContext.getString(R.string.toast_comment_fail));
    }
    /**
     * Builds a fresh adapter over the given list, which is the same list object cached on the
     * post, so later inserts show up. Tapping a comment enters reply mode, and a long press copies
     * it.
     */
    public void addAdapter(List<InteractComment> commentList,ListView listView,EditText view){
        InteractCommentAdapter adapter=new InteractCommentAdapter(mContext,commentList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ReplyOnClickListener(commentList,view));
        listView.setOnItemLongClickListener(new CopyCommitClickListener(mContext,commentList));
        adapter.notifyDataSetChanged();
    }


    /**
     * Sends a like request without checking isLike on the client, so the server decides whether to
     * accept it. On rejection the server's "message" field is shown in a toast.
     */
    public void onLike(final int position, final InteractMsg info) {
        RequestParams params = new RequestParams("http://server.example:8889/message/addLike.mo");
        params.addBodyParameter("id", String.valueOf(info.getId()));
        params.addBodyParameter("mobileId", String.valueOf(LitePalHelper.getMobileId()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = null;
                try {
                    LogUtils.i("doLike-->" + result);
                    json = new JSONObject(result);
                    boolean isSucess = json.getBoolean("success");
                    if (isSucess) {
                        // The count is incremented locally instead of re-fetched.
                        // notifyDataSetChanged then rebinds every row, which also collapses any
                        // open comment panel.
                        info.setLikeCount(info.getLikeCount() + 1);
                        info.setIsLike(1);
                        notifyDataSetChanged();
                    } else {
                        ToastUtils.showShort(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Uses the post's cached comments if present. Otherwise it fetches the first page of up to 200
     * comments, caches them on the post and binds them.
     */
    public void getCommentList(final int position,InteractMsg info,final ListView listView, TextView commentTvTotal,EditText view){
        if (info.getCommentList()!=null){
            addAdapter(info.getCommentList(),listView,view);
            commentTvTotal.setText("("+info.getCommentList().size()+")");
        }else {
            RequestParams params = new RequestParams("http://server.example:8889/messageComment/list.mo");
            params.addBodyParameter("messageId", String.valueOf(info.getId()));
            params.addBodyParameter("pageNumber", "1");
            params.addBodyParameter("pageSize", "200");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JSONObject json = null;
                    try {
                        LogUtils.i("getComent_list-->"+result);
                        json = new JSONObject(result);
                        boolean isSucess = json.getBoolean("success");
                        if (isSucess) {
                            List<InteractComment> list = new ArrayList<>();
                            JSONArray array = json.getJSONArray("rows");
                            // The rows are walked from last to first, so the server's order is
                            // reversed: rows [A, B, C] become [C, B, A].
                            for (int i = array.length()-1; i >=0; i--){
                                JSONObject row = array.getJSONObject(i);
                                InteractComment comment=new InteractComment();
                                // Any missing field throws, and that aborts the whole list.
                                // Nothing is cached, so the next expansion fetches again.
                                comment.setId(row.getInt("id"));
                                comment.setMessageId(row.getInt("messageId"));
                                comment.setName(row.getString("name"));
                                comment.setMessage(row.getString("comment"));
                                comment.setCreateTime(row.getString("createTime"));
                                list.add(comment);
                            }
                            // Cached so later expansions skip the network.
                            info.setCommentList(list);
                            info.setCommentCount(list.size());
                            commentTvTotal.setText("("+list.size()+")");
                            addAdapter(list,listView,view);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }


    /**
     * Looks up the row's child views once per inflated row and stores them on it as a tag, so
     * recycled rows skip findViewById.
     */
    static class ItemView {
        public RoundedImageView headIv;
        public TextView userNameTv;
        public MoreTextView messageTv;
        public TextView dateTv;
        public LinearLayout commentLly;
        public LinearLayout likeLly;
        public TextView likeNumTv;
        public NineGridlayout gridLayout;
        public CustomImageView customImageView;
        public LinearLayout commentListLly;
        public TextView commentTv;
        public ListView commentList;
        public EditText commentEdit;
        public Button sendBtn;
        public ProgressBar progressBar;
        public TextView commentCountTv;
        public ItemView(View convertView) {
            headIv = (RoundedImageView) convertView.findViewById(R.id.iv_head);
            userNameTv= (TextView) convertView.findViewById(R.id.tv_nickname);
            messageTv = (MoreTextView) convertView.findViewById(R.id.tv_info);
            dateTv = (TextView) convertView.findViewById(R.id.tv_date);
            commentLly = (LinearLayout) convertView.findViewById(R.id.lly_comment);
            likeLly = (LinearLayout) convertView.findViewById(R.id.lly_like);
            likeNumTv = (TextView) convertView.findViewById(R.id.tv_likenum);
            gridLayout = (NineGridlayout) convertView.findViewById(R.id.iv_ngrid_layout);
            customImageView = (CustomImageView) convertView.findViewById(R.id.iv_oneimage);
            commentListLly = (LinearLayout) convertView.findViewById(R.id.lly_comment_list);
            commentTv = (TextView) convertView.findViewById(R.id.tv_comment);
            commentList = (ListView) convertView.findViewById(R.id.lv_comment_list);
            commentEdit = (EditText) convertView.findViewById(R.id.edit_comment);
            sendBtn = (Button) convertView.findViewById(R.id.button_send);
            progressBar=(ProgressBar)convertView.findViewById(R.id.progressBar);
            commentCountTv=(TextView)convertView.findViewById(R.id.tv_comment_total);

        }
    }

    /**
     * Only the width is forced to half the screen. The height comes from the layout.
     */
    private void handlerOneImage(CustomImageView view,final  String url){
        ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
        layoutparams.width = mImageWidth;
        view.setLayoutParams(layoutparams);
        view.setClickable(true);
        view.setImageUrl(url);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePagerActivity.startImagePager(new String[]{url}, 0);
            }
        });
    }
   /**
    * A tap on a comment switches into reply mode. The hint becomes the "reply" text plus the
    * author name, and onComment later sends that hint as a prefix before "#".
    */
   public  class ReplyOnClickListener implements AdapterView.OnItemClickListener{
        List<InteractComment> commentList;
        EditText view;
        public ReplyOnClickListener(List<InteractComment> commentList, EditText view) {
            this.commentList = commentList;
            this.view = view;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This flag is shared by all rows, not stored on this list.
            isReply=true;
            this.view.setHint(mContext.getString(R.string.reply)+commentList.get(position).getName());
          showInputMethod(this.view);
            this.view.requestFocus();

        }

    }
}
