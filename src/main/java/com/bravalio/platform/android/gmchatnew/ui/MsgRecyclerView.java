/*
 * Wraps a RecyclerView of chat messages with pull-to-refresh at the top, a jump-to-bottom button
 * and, for game 133 only, an image-sending view. Touch handling follows the finger while the
 * refresh header is attached and starts a delayed history pull when the header reports a release.
 * Static LiveData in MsgListViewModel pushes updates into the view: scroll targets, changed
 * messages for the adapter, and a refresh-finished signal that resets the refresh state. mLastY
 * and mRefreshing carry state between touch events and these callbacks.
 */
package com.bravalio.platform.android.gmchatnew.ui;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.EverSendImageView;
import com.bravalio.platform.android.gmchatnew.ui.message.MessageAdapter;
import com.bravalio.platform.android.gmchatnew.ui.message.NormalMessageView;
import com.bravalio.platform.android.gmchatnew.ui.message.RefreshHeaderView;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.viewmodel.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

public class MsgRecyclerView extends FrameLayout {
    public RecyclerView mRvMsg;
    private MessageAdapter mAdapter;
    private LinearLayoutManager mLLManger;

    /**
     * The value -1 means no gesture is being tracked. The touch handler sets it from the first
     * event it sees and resets it on release.
     */
    private float mLastY = -1f;
    private boolean mRefreshing = false;
    private RefreshHeaderView mRefreshHeaderView;

    private CSUnreadBottomView toBottomBtn;

    public EverSendImageView sendImageView;

    private Context mContext;

    public MsgRecyclerView(@NonNull Context context) {
        super(context);
        mContext = context;

        // The view gets id 10 so its siblings can reference it in constraints. A height of 0 with
        // top and bottom constraints makes it fill the space between the views with ids 9 and 12
        // in the parent ConstraintLayout.
        this.setId(10);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        params.topToBottom = 9;
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToTop = 12;

        this.setLayoutParams(params);

        initView();
        initListener();
    }

    private void initView() {
        if (Constant.gameID == 176) {
            setBackgroundColor(-2563861);
        }
        mRefreshHeaderView = new RefreshHeaderView(mContext);
        mAdapter = new MessageAdapter(mContext);
        mAdapter.setHeaderView(mRefreshHeaderView);
        mLLManger = new LinearLayoutManager(mContext);

        mRvMsg = new RecyclerView(mContext);
        mRvMsg.setClipChildren(false);
        mRvMsg.setAdapter(mAdapter);
        mRvMsg.setLayoutManager(mLLManger);
        addView(mRvMsg);

        toBottomBtn = new CSUnreadBottomView(mContext);
        addView(toBottomBtn);

        // sendImageView is created only for game 133 and stays null for every other game.
        if (Constant.gameID == 133) {
            sendImageView = new EverSendImageView(mContext);
            addView(sendImageView);
        }

        MsgListViewModel.scrollPosition.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The list scrolls one row past the posted value. For example, a posted 4 scrolls
                // to adapter position 5.
                mRvMsg.scrollToPosition(integer + 1);
            }
        });
    }

    private void initListener() {
        // Every branch returns false, so the RecyclerView still gets each event and scrolls
        // normally while the header is moved.
        mRvMsg.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mLastY == -1) {
                    mLastY = event.getRawY();
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new touch posts event code 3 with no payload before tracking
                        // starts.
                        EventBus.getDefault().postMessage(3, null);
                        mLastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The finger movement is halved before it reaches the header. For example,
                        // dragging from rawY 300 to 340 gives a deltaY of 20.
                        final float deltaY = (event.getRawY() - mLastY) / 2;
                        mLastY = event.getRawY();
                        if (isOnTop() && deltaY != 0) {
                            mRefreshHeaderView.move(deltaY);
                            return false;
                        }
                        break;
                    // Default sits right above ACTION_UP, so any other action, such as a cancel,
                    // also resets tracking and checks for a release.
                    default:
                    case MotionEvent.ACTION_UP:
                        mLastY = -1;
                        if (isOnTop()) {
                            // A refresh starts only when the header's release() returns true.
                            // Otherwise the drag just ends.
                            if (mRefreshHeaderView.release()) {
                                refreshData();
                            }
                        }
                }
                return false;
            }
        });

        mRvMsg.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastPosition = mLLManger.findLastVisibleItemPosition();
                int itemCount = mAdapter.getItemCount();
                // The button hides once the last item is visible. With 20 items, lastPosition 19
                // gives 21 > 20 and hides it, while lastPosition 18 gives 20 > 20, which is false,
                // so it shows.
                if ((lastPosition + 2) > itemCount) {
                    toBottomBtn.setScrollToBottom(false);
                    return;
                }
                if (mLLManger.canScrollVertically()) {
                    toBottomBtn.setScrollToBottom(true);
                    // The button is brought to the front so it draws above the RecyclerView and
                    // any image view added after it.
                    toBottomBtn.bringToFront();
                } else {
                    toBottomBtn.setScrollToBottom(false);
                }
            }
        });

        toBottomBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRvMsg.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        });

        MsgListViewModel.chatMessageLiveData.observe(new Observer<ChatMessage>() {
            @Override
            public void onChanged(ChatMessage chatMessage) {
                // The adapter gets the visible range together with the changed message.
                int firs = mLLManger.findFirstVisibleItemPosition();
                int last = mLLManger.findLastVisibleItemPosition();
                mAdapter.updateItem(chatMessage, firs, last);
            }
        });

        MsgListViewModel.headerRefreshStatus.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Only status 0 ends a refresh. Any other value is ignored.
                if (integer == 0) {
                    refreshComplete();
                }
            }
        });
    }

    /**
     * The list counts as at the top when the refresh header view is currently attached to a
     * parent.
     */
    private boolean isOnTop() {
        return mRefreshHeaderView.getParent() != null;
    }

    private void refreshComplete() {
        // The mRefreshing guard means completions with no refresh in progress, or repeated ones,
        // do nothing.
        if (mRefreshing) {
            mRefreshing = false;
            mRefreshHeaderView.refreshComplete();
        }
    }

    private void refreshData() {
        mRefreshing = true;
        mRefreshHeaderView.refreshing();
        // The header shows its refreshing state right away, and the history pull is posted to run
        // 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatMessageUtils.pullHistoryMessage();
            }
        }, 500);
    }

    public static class NormalMessageHolder extends RecyclerView.ViewHolder {
        NormalMessageView ViewNormal;

        public NormalMessageHolder(View itemView) {
            super(itemView);
            // The item view must be a NormalMessageView, or this cast throws a ClassCastException.
            ViewNormal = (NormalMessageView) itemView;
        }

        public void setMessage(ChatMessage message, long id) {

            ViewNormal.setMessage(message, id);
        }

        public void stopAnimation() {
            if (ViewNormal != null) {
                ViewNormal.stopAnimation();
            }
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        RefreshHeaderView refreshHeaderView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // The item view must be the RefreshHeaderView the adapter was given, or this cast
            // throws.
            refreshHeaderView = (RefreshHeaderView) itemView;
        }
    }

}
