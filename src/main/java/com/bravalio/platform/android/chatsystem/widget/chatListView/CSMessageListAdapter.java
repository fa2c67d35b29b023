/*
 * Adapts a ChatMessage list to a ListView, choosing one of five row views by chat type and reusing
 * a recycled row only within its type. Each row is bound with its message and the previous
 * message's timestamp, and binding marks that message read. updateList swaps in a whole new list
 * and asks ChatSystemStatus to scroll according to how many items were added. updateItem rebinds
 * the on-screen row of one changed message in place, working out the child index around the list's
 * single header view.
 */
package com.bravalio.platform.android.chatsystem.widget.chatListView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.chatMessageView.CSMViewFight;
import com.bravalio.platform.android.chatsystem.widget.chatMessageView.CSMViewNormal;
import com.bravalio.platform.android.chatsystem.widget.chatMessageView.CSMViewPosition;
import com.bravalio.platform.android.chatsystem.widget.chatMessageView.CSMViewRedPacket;
import com.bravalio.platform.android.chatsystem.widget.chatMessageView.CSMViewSystem;

import java.util.ArrayList;

public class CSMessageListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ChatMessage> mMsgList;

    public CSMessageListAdapter(Context mContext, ArrayList<ChatMessage> msgList) {
        this.mContext = mContext;
        mMsgList = msgList;
    }

    /**
     * This returns 0 when the list is null; getCount reads the list without that check.
     */
    public int getListSize() {
        int size = 0;
        if (mMsgList != null) {
            size = mMsgList.size();
        }
        return size;
    }

    /**
     * Both the current list and the new one must be non-null, because both sizes are read before
     * the swap.
     */
    public void updateList(ArrayList<ChatMessage> list) {
        int oldSize = mMsgList.size();
        int newSize = list.size();
        mMsgList = list;
        notifyDataSetChanged();
        // Only growth scrolls: the scroll target is the added count minus one, as a zero-based
        // position. For example, an old size of 20 and a new size of 30 give a diff of 10 and a
        // scroll to position 9; a list that shrank or kept its size does not scroll.
        int diff = newSize - oldSize;

        if (diff > 0) {
            diff = diff - 1;
            ChatSystemStatus.scrollListViewToPosition(diff);
        }
    }

    /**
     * This must match the range of getItemViewType, so that ListView keeps one recycle bucket per
     * chat type.
     */
    public int getViewTypeCount() {
        return ChatMessage.getTypeCount();
    }

    public int getItemViewType(int position) {
        // Chat types at or above the type count fall back to 0, so the recycler never receives an
        // index past getViewTypeCount.
        if (mMsgList.get(position).getChatType() >= ChatMessage.getTypeCount()) {
            return 0;
        }
        return mMsgList.get(position).getChatType();
    }

    public int getCount() {
        return mMsgList.size();
    }

    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    public long getItemId(int position) {
        // The row id is the message's chat id, not its position.
        return mMsgList.get(position).getChatId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = mMsgList.get(position);
        // Marking read happens on every bind, including rebinds from updateItem, whether or not
        // the user has scrolled to the row.
        message.setRead();
        // The first row has no predecessor, so it gets 0 as its previous timestamp.
        long prevTimeStamp = 0;
        if (position == 0) {
            prevTimeStamp = 0;
        } else {
            prevTimeStamp = mMsgList.get(position - 1).getTimeStamp();
        }

        ChatSystemUtils.log("List Get View " + "--------- pos: " + position + " msg: " + message.getChatId());

        // Each case casts convertView to its own class. This only holds because getItemViewType
        // sends a row of the same type back to the same bucket.
        switch (message.getChatType()) {
            case ChatMessage.POSITION:
                CSMViewPosition messageViewPosition;
                if (convertView != null) {
                    messageViewPosition = (CSMViewPosition) convertView;
                } else {
                    messageViewPosition = new CSMViewPosition(mContext);
                }
                messageViewPosition.setMessage(message, prevTimeStamp);

                return messageViewPosition;

            case ChatMessage.RED_PACKET:
                CSMViewRedPacket messageViewRedPacket;
                if (convertView != null) {
                    messageViewRedPacket = (CSMViewRedPacket) convertView;
                } else {
                    messageViewRedPacket = new CSMViewRedPacket(mContext);
                }
                messageViewRedPacket.setMessage(message, prevTimeStamp);
                return messageViewRedPacket;

            case ChatMessage.SYSTEM:
                CSMViewSystem messageViewSystem;
                if (convertView != null) {
                    messageViewSystem = (CSMViewSystem) convertView;
                } else {
                    messageViewSystem = new CSMViewSystem(mContext);
                }
                messageViewSystem.setMessage(message, prevTimeStamp);
                return messageViewSystem;

            case ChatMessage.FIGHT:
                CSMViewFight messageViewFight;
                if (convertView != null) {
                    messageViewFight = (CSMViewFight) convertView;
                } else {
                    messageViewFight = new CSMViewFight(mContext);
                }
                messageViewFight.setMessage(message, prevTimeStamp);
                return messageViewFight;

            default:

                CSMViewNormal messageViewNormal;
                if (convertView != null) {
                    messageViewNormal = (CSMViewNormal) convertView;
                } else {
                    // Only a newly built normal row receives the chat type; a recycled one keeps
                    // the type it was built with, since reuse only calls setMessage.
                    messageViewNormal = new CSMViewNormal(mContext, message.getChatType());
                }
                messageViewNormal.setMessage(message, prevTimeStamp);
                return messageViewNormal;

        }
    }

    /**
     * Messages from any channel other than the current one are ignored.
     */
    public void updateItem(ListView listView, ChatMessage message) {
        if (message.getChannelId() != ChatSystemStatus.getCurChannelId()) {
            return;
        }
        // One is subtracted because list positions count the header that CSMessageListView adds,
        // so adapter index i sits at list position i+1. For example, with first visible list
        // position 5 the start is 4, and adapter item 7 is child 7-4=3.
        int visiblePosStart = listView.getFirstVisiblePosition() - 1;
        int visiblePosEnd = listView.getLastVisiblePosition();
        for (int i = visiblePosStart; i <= visiblePosEnd; i++) {
            // The range can run one past the last visible adapter item, and it starts at -1 when
            // the header is on screen, so out-of-range indices are skipped.
            if (i >= 0 && i < mMsgList.size()) {
                // Matching uses ChatMessage.equals, and only the first match is rebound.
                if (mMsgList.get(i).equals(message)) {
                    View view = listView.getChildAt(i - visiblePosStart);
                    // The returned view is discarded because setMessage updates the existing child
                    // in place.
                    getView(i, view, listView);
                    break;
                }
            }
        }
    }
}
