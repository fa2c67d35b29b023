/*
 * Chat message ListView that owns its adapter, a pull-down refresh header and the event-bus wiring
 * around them. Touch moves drive a state machine of none, pull, release and refreshing. Each state
 * change goes through a Handler that shifts the header's top padding and broadcasts the state, and
 * releasing far enough calls the IRefreshListener. Scroll callbacks record whether the top row is
 * showing, which gates pulling, and post whether the scroll-to-bottom icon should show. A
 * quoted-message jump either selects its target at once or is parked in pendingJump until a pull
 * of older messages reports back.
 */
package com.bravalio.platform.android.chatsystem.widget.chatListView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bravalio.platform.android.chatsystem.ChatGestureDetector;
import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.ChatViewManager;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.viewmodel.ListViewViewModel;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Message list with a pull-down refresh header. It handles event 102 in registerMessage, 104 to
 * end a refresh, event 10 to reload the list, event 16 to scroll on new messages and 108 to retry
 * a jump to a quoted message once older messages came in.
 */
public class CSMessageListView extends ListView implements AdapterView.OnItemClickListener, EventBus.EventListener,
        AbsListView.OnScrollListener {
    private Context mContext;
    private Activity mActivity;
    private CSMessageListAdapter mAdapter;
    /**
     * Starting at 0 makes the first layout count as a height change, so the list begins scrolled
     * to the bottom.
     */
    private int listViewHeight = 0;
    /**
     * Every layout pass clears this flag, and checkIfNeedScroll sets it again.
     */
    private boolean showScroll = true;

    public CSMessageListView(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) mContext;
        setOnItemClickListener(this);
        setClipChildren(true);
        setClipToPadding(false);

        EventBus.getDefault().registerListener(EventCode.SCROLL_TO_BOTTOM, this);

        // The order matters: initRefreshView adds the header before init calls setAdapter, and
        // older Android versions reject header views added after an adapter is set.
        initView();
        initEvents();
        initRefreshView();
        init();
        ChatMessageUtils.bindView(this);
    }

    private void initRefreshView() {
        header = new CSListRefreshView(mActivity);
        header.setTag(new JSONObject());
        // The header has not been laid out yet, so it is measured by hand. Its height then hides
        // it with an equal negative top padding; for example, a height of 150 gives a top padding
        // of -150.
        measureView();
        headerHeight = header.getMeasuredHeight();
        XinydUtils.logE("headerHeight: " + headerHeight);
        topPadding(-headerHeight);
        addHeaderView(header);
        setOnScrollListener(this);
        EventBus.getDefault().registerListener(EventCode.REFRESH_COMPLETE, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject jsonObject) {
                refreshComplete();
            }
        });
    }

    /**
     * The header's own params are MATCH_PARENT by WRAP_CONTENT, so the height takes the
     * UNSPECIFIED branch and reports the content's natural height.
     */
    private void measureView() {
        ViewGroup.LayoutParams p = header.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        header.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Only the top padding changes: a negative value pulls the header up out of sight, and a
     * positive one pushes its content down.
     */
    private void topPadding(int topPadding) {
        header.setPadding(header.getPaddingLeft(), topPadding,
                header.getPaddingRight(), header.getPaddingBottom());
        header.invalidate();
    }

    /**
     * 列表是否滚动到顶部，为true时才可以开始下拉刷新。
     */
    private boolean isRemark;
    /**
     * This holds the latest AbsListView scroll state; onMove only allows the switch to release
     * during an active touch scroll.
     */
    private int scrollState;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    private int firstVisibleItem;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // Pulling is allowed only while list position 0, the header, is the first visible row.
        if (firstVisibleItem == 0) {
            isRemark = true;
        } else {
            isRemark = false;
        }
        checkIfNeedScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Outside the channel view, the gesture detector may consume the event before the list
        // scrolls or sees it.
        if (!ChatSystemStatus.isChannelView()) {
            if (ChatGestureDetector.onTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This is the baseline for the pull distance measured in onMove.
                startY = (int) ev.getY();
                hideInputPanel();
                break;
            case MotionEvent.ACTION_UP:
                // A release from the release state starts a refresh, so setIRefreshListener must
                // have been called before the first full pull.
                if (state == RELESE) {
                    state = REFRESHING;
                    refreshViewByState();
                    iRefreshListener.onRefresh();
                } else if (state == PULL) {
                    state = NONE;
                    isRemark = false;
                    refreshViewByState();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(ev);
                break;
        }
        // The superclass still receives every event, so ordinary scrolling continues during a
        // pull.
        return super.onTouchEvent(ev);
    }

    private final int NONE = 0;
    private final int PULL = 1;
    private final int RELESE = 2;
    private final int REFRESHING = 3;
    private IRefreshListener iRefreshListener;
    private int startY;
    private CSListRefreshView header;
    private int headerHeight;
    private int state;

    /**
     * The pull distance is the current y minus startY from ACTION_DOWN, so any upward drag gives a
     * negative value.
     */
    private void onMove(MotionEvent ev) {
        if (!isRemark) {
            return;
        }
        int tempY = (int) ev.getY();
        int space = tempY - startY;
        switch (state) {
            case NONE:
                // A drag of more than 20 pixels from the top starts a pull; for example, a pull
                // starts at a space of 21 but not at 20.
                if (space > 20) {
                    state = PULL;
                    refreshViewByState();
                }
                break;
            case PULL:
                topPadding(headerHeight);
                // For example, with a header height of 150, dragging 160 pixels while
                // touch-scrolling switches to release.
                if (space > headerHeight
                        && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    state = RELESE;
                    refreshViewByState();
                }
                break;
            case RELESE:
                topPadding(headerHeight);
                // Dropping back under the header height returns to pull.
                if (space < headerHeight) {
                    state = PULL;
                    refreshViewByState();
                } else if (space <= 0) {
                    state = NONE;
                    isRemark = false;
                    refreshViewByState();
                }
                break;
        }
    }

    /**
     * The handler is tied to the looper of the constructing thread. It reads state only when the
     * message runs, so several quick transitions apply just the latest state.
     */
    private Handler headerHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                // Only none and refreshing move the header; pull and release keep the padding that
                // onMove set.
                switch (state) {
                    case NONE:
                        topPadding(-headerHeight);
                        break;
                    case REFRESHING:
                        topPadding(headerHeight);
                        break;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", state);
                // CSListRefreshView receives this state, so it must be set in the JSON before
                // posting.
                EventBus.getDefault().postMessage(EventCode.REFRESH_LISTVIEW_HEARDERVIEW, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void refreshViewByState() {
        // The message carries no data; its arrival is the only signal.
        Message message = new Message();
        headerHandler.sendMessage(message);
    }

    /**
     * This resets the state machine and queues the header to hide. Both the refresh-complete event
     * and every message list update call it.
     */
    public void refreshComplete() {
        state = NONE;
        isRemark = false;
        refreshViewByState();
    }

    public void setIRefreshListener(IRefreshListener iRefreshListener) {
        this.iRefreshListener = iRefreshListener;
    }

    public interface IRefreshListener {
        public void onRefresh();
    }

    private void hideInputPanel() {
        ChatSystemUtils.log("hideInputPanel ---- on Item Click");
        ChatViewManager.hideInput();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideInputPanel();
    }

    /**
     * This handles SCROLL_TO_BOTTOM, registered in the constructor.
     */
    @Override
    public void registerMessage(JSONObject jsonObject) {
        // scroll to bottom
        XinydUtils.logE("listview scroll to bottom");
        // A zero-distance smooth scroll interrupts any running fling, so the selection below is
        // not carried away by it.
        smoothScrollBy(0, 0);
        if (jsonObject == null) {
            setSelection(getBottom());
        } else {
            // An explicit position in the event wins; without one, the fallback matches the null
            // case.
            int pos = jsonObject.optInt("position", getBottom());
            setSelection(pos);
        }
    }

    private void initView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, ChatSystemViewID.CS_CHAT_CHANNEL_TIP_VIEW);
        setLayoutParams(layoutParams);
        setDivider(null);
        setSelector(new ColorDrawable(0x00000000));
        setBackgroundColor(Color.rgb(160, 145, 125));
        setCacheColorHint(0);

        // This overrides the setClipChildren(true) in the constructor, because initView runs
        // afterwards.
        setClipChildren(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * List positions include the header, so the last message sits at position getListSize(). For
     * example, with 30 messages, last visible 30 posts ifShow false and last visible 25 posts
     * true.
     */
    private void checkIfNeedScroll() {
        if (mAdapter == null) {
            return;
        }
        int lastVisiblePosition = getLastVisiblePosition();
        // After a layout pass has cleared showScroll, the first scroll callback that is not at the
        // bottom only re-arms the flag and posts nothing. A callback at the bottom always posts.
        if (lastVisiblePosition < mAdapter.getListSize() && !showScroll) {
            showScroll = true;
            return;
        }
        showScroll = true;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ifShow", !(lastVisiblePosition >= mAdapter.getListSize()));
            EventBus.getDefault().postMessage(EventCode.SHOW_SCROLL_BOTTOM_ICON, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // The adapter starts empty; the update-message-list listener later replaces its list.
        mAdapter = new CSMessageListAdapter(mContext, new ArrayList<ChatMessage>());
        setAdapter(mAdapter);
    }

    private void initEvents() {
        EventBus.EventListener event = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject jsonObject) {
                // Without a current channel the event is ignored. Otherwise any refresh ends and
                // the adapter takes the channel's list.
                ChatChannel curChannel = ChatChannelUtils.getCurChannel();
                if (curChannel == null) {
                    return;
                }
                refreshComplete();
                mAdapter.updateList(curChannel.getMsgList());
            }
        };
        EventBus.getDefault().registerListener(EventCode.UPDATE_MESSAGE_LIST, event);

        EventBus.getDefault().registerListener(EventCode.REF_PULL_MESSAGE_COMPLETE, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject jsonObject) {
                // The pending jump is taken and cleared before retrying, so a jumpToRef that still
                // misses can store a fresh request and pull again.
                long[] jump = pendingJump;
                pendingJump = null;
                if (jump == null) {
                    return;
                }
                // A count above 0 retries the jump; a missing or zero count gives up with a tip.
                // The first array slot decodes isRef, where 1 means true.
                if (jsonObject != null && jsonObject.optInt("count", 0) > 0) {
                    jumpToRef(jump[0] == 1, jump[1], jump[2]);
                } else {
                    ChatSystem.showTipView(ChatSystemUtils.getMessage("reply_tips_1"));
                }
            }
        });

        EventBus.getDefault().registerListener(EventCode.PUSH_MESSAGES_SCROLL, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject jsonObject) {
                doPushScroll();
            }
        });

        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Any height change, such as the window resizing, jumps to the bottom and
                // remembers the new height. Every layout then clears showScroll.
                int newHeight = getHeight();
                if (listViewHeight != newHeight) {
                    // scroll to bottom
                    setSelection(getBottom());
                    listViewHeight = newHeight;
                }
                showScroll = false;
            }
        });
    }

    /**
     * With the header at position 0, list position size is the last message. For example, with
     * size 40, last visible 36 gives 41>40 and scrolls, while 35 gives 40 and posts an unread
     * update instead.
     */
    private void doPushScroll() {
        int pos = getLastVisiblePosition();
        int size = 0;
        ChatChannel curChannel = ChatChannelUtils.getCurChannel();
        if (curChannel != null) {
            size = curChannel.getMsgList().size();
        }
        ChatSystemUtils.log("doPushScroll " + size + " " + pos);
        if (pos + 5 > size) {
            smoothScrollToPosition(size);
        } else {
            EventBus.getDefault().postMessage(EventCode.UPDATE_CURRENT_UNREAD, null);
        }
    }

    /** Jump waiting for older messages: {isRef, target chat id, original chat id}. */
    private long[] pendingJump;

    /**
     * Scrolls to a message of the current channel and flashes it. For a quote (isRef) the
     * back-to-original button then leads to originalChatId. A target not loaded yet pulls older
     * messages from Unity and is tried again when they arrive (108); a pull that brings none
     * gives up with the reply_tips_1 tip.
     */
    public void jumpToRef(boolean isRef, long targetChatId, long originalChatId) {
        // Without a current channel the jump is dropped, and no pull is made.
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if (channel == null) {
            return;
        }
        int index = channel.findIndexFromId(targetChatId);
        if (index == -1) {
            // The request is packed as longs so the retry listener can rebuild all three
            // arguments.
            pendingJump = new long[]{isRef ? 1 : 0, targetChatId, originalChatId};
            ChatSystem.pullMessagesCallUnity(channel.getChannelId());
            return;
        }
        pendingJump = null;
        channel.getMsgList().get(index).setToBlack(true);
        if (isRef) {
            ChatSystemStatus.refChatId = targetChatId;
            ChatSystemStatus.originalChatId = originalChatId;
            ListViewViewModel.backToOriginalBtnChatId.setValue(originalChatId);
        }
        // Notifying the adapter rebinds the visible rows, so the target's flag set above shows at
        // once.
        mAdapter.notifyDataSetChanged();
        smoothScrollBy(0, 0);
        // Adding the header count turns the adapter index into a list position; for example, index
        // 12 with one header selects 13.
        setSelection(index + getHeaderViewsCount());
    }

    /** Whether the last message is out of sight. */
    public boolean isScrolledUp() {
        // The last message sits at list position getListSize() because the header occupies 0, so a
        // smaller last visible position means it is out of sight.
        return getLastVisiblePosition() < mAdapter.getListSize();
    }

    public void updateSingleMessage(ChatMessage message) {
        mAdapter.updateItem(this, message);
    }
}
