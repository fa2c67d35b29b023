/*
 * Adapts the static MsgListViewModel.msgList for a RecyclerView, with an extra header row at
 * position 0, so list index i maps to adapter position i + 1. The constructor subscribes to the
 * view model's change notices and turns each into the matching notify call with that offset. It
 * also rebinds a row whose previous message changed, because a row's time line depends on the
 * message before it. Message rows are NormalMessageView instances created per message type, and
 * binding gives each row the previous message's send time.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystem.viewmodel.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.MsgRecyclerView;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

import java.util.ArrayList;

/**
 * Rows of the message list: the pull-to-refresh header first, then MsgListViewModel.msgList
 * (message i at position i + 1), one row type per message type. It follows the list model's
 * index notices.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Message types' int values are used directly as view types, so no message type may map to 0
     * or it would be taken for the header.
     */
    private static final int TYPE_HEADER = 0;
    private final Context mContext;
    /**
     * Must be set before the header row is created, because onCreateViewHolder wraps whatever is
     * stored here.
     */
    private RefreshHeaderView headerView;

    public MessageAdapter(Context context) {
        mContext = context;
        MsgListViewModel.insertItemIndex.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                // Each notice carries a list index, and the header shifts it by one.
                notifyItemInserted(index + 1);
                // The row after it may now show its time line.
                notifyItemChanged(index + 2);
            }
        });
        MsgListViewModel.changedItemIndex.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                notifyItemChanged(index + 1);
            }
        });
        MsgListViewModel.moveMsg.observe(new Observer<int[]>() {
            @Override
            public void onChanged(int[] move) {
                // Both indices are list indices shifted past the header. The moved row is rebound
                // at its new place because its previous message changed.
                notifyItemMoved(move[0] + 1, move[1] + 1);
                notifyItemChanged(move[1] + 1);
            }
        });
        MsgListViewModel.updateAllMsg.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                notifyDataSetChanged();
            }
        });
        MsgListViewModel.removeItemIndex.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                notifyItemRemoved(index + 1);
                // After the removal, position index + 1 holds the message that followed. It is
                // rebound because the message before it is now a different one.
                notifyItemChanged(index + 1);
            }
        });
        MsgListViewModel.insertHeadIndex.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // count messages were added at the front, at positions 1..count. The old first
                // message, now at count + 1, is rebound because its previous message changed. For
                // example, count 20 inserts rows 1–20 and refreshes row 21.
                notifyItemRangeInserted(1, count);
                notifyItemChanged(count + 1);
            }
        });
        MsgListViewModel.insertTailIndex.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // The new messages are the last count of the list, so the range starts at size −
                // count + 1. For example, size 30 after adding 5 gives positions 26–30.
                notifyItemRangeInserted(MsgListViewModel.msgList.size() - count + 1, count);
            }
        });
    }

    public void setHeaderView(RefreshHeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header; every other position reads the message type of list item
        // position − 1.
        return position == 0 ? TYPE_HEADER : MsgListViewModel.msgList.get(position - 1).getMsgType().getIntValue();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new MsgRecyclerView.HeaderViewHolder(headerView);
        }
        // viewType is the message type's int value, passed on so the row can build its layout.
        return new MsgRecyclerView.NormalMessageHolder(new NormalMessageView(mContext, viewType));
    }

    /** Each row gets the send time of the row before it, for its time line. */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            return;
        }
        ArrayList<ChatMessage> list = MsgListViewModel.msgList;
        // Position 1, the first message, gets 0 as its previous time. Position 5 binds message 4
        // with message 3's send time.
        long previousTime = position > 1 ? list.get(position - 2).getSendTime() : 0;
        ((MsgRecyclerView.NormalMessageHolder) holder).setMessage(list.get(position - 1), previousTime);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only message rows have an animation to stop, so the header holder is skipped.
        if (holder instanceof MsgRecyclerView.NormalMessageHolder) {
            ((MsgRecyclerView.NormalMessageHolder) holder).stopAnimation();
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the header, so an empty list still shows the header.
        return MsgListViewModel.msgList.size() + 1;
    }

    /** Redraws the message's row (a translation arrived, feedback given, ...). */
    public void updateItem(ChatMessage message, int firstVisible, int lastVisible) {
        // indexOf compares with equals, and a message that is not in the list causes no refresh.
        int index = MsgListViewModel.msgList.indexOf(message);
        if (index >= 0) {
            notifyItemChanged(index + 1);
        }
    }
}
