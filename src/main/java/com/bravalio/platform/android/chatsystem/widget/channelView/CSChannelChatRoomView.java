/*
 * Draws a group chat room as a grid of avatars: up to nine, the creator plus members, spread over
 * three centered rows stacked vertically. The constructor builds the three empty rows once. After
 * that, each call to updateViewData clears the rows and refills them from the given room. getNum,
 * getSize and the margin rule in initAvatar all read the stored room, so the room must be assigned
 * before any avatar is added.
 */
package com.bravalio.platform.android.chatsystem.widget.channelView;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystem.model.ChatAvatar;
import com.bravalio.platform.android.chatsystem.model.channel.ChatRoom;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.chatMessage.CSMessageAvatarView;

public class CSChannelChatRoomView extends LinearLayout {
    private Context mContext;
    private ChatRoom chatRoom;

    LinearLayout row1, row2, row3;

    public CSChannelChatRoomView(Context context) {
        super(context);

        mContext = context;
        initView();
    }

    /**
     * Clears all rows even when the room is null, so a null room leaves an empty grid.
     */
    public void updateViewData(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
        row1.removeAllViews();
        row2.removeAllViews();
        row3.removeAllViews();
        if (chatRoom != null) {
            int num = getNum();
            // Each row holds at most perRow avatars, the ceiling of the square root of the count.
            // The max keeps it at 1 when num is 0 so the modulo below never divides by zero.
            int perRow = Math.max(1, (int) Math.ceil(Math.sqrt(num)));
            // The top row takes the remainder, so a short row sits on top. For example, num 5
            // gives perRow 3 and crow1 2: row1 gets the creator and member 0, and row2 gets
            // members 1 to 3. A zero remainder means the top row is full, as with num 9: 3, 3, 3.
            int crow1 = num % perRow;
            if(crow1 == 0)
                crow1 = perRow;
            // 先插入群主
            initAvatar(row1, chatRoom.getCreator());
            // The creator already fills one slot, so only num minus one members are placed.
            // Because num is capped at 9, members past the eighth are not shown. If the member
            // list is null, num is 0: only the creator is added and this loop does not run.
            for (int i = 0; i < num - 1; i++) {
                if (i < crow1 - 1) {
                    initAvatar(row1, chatRoom.getMembers().get(i));
                } else if(i < crow1 + perRow - 1) {
                    initAvatar(row2, chatRoom.getMembers().get(i));
                } else {
                    initAvatar(row3, chatRoom.getMembers().get(i));
                }
            }
        }
    }

    private void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_room_bg"));
        setClipChildren(false);

        addRows();
    }

    private LinearLayout getBaseRowLayout() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setClipChildren(false);

        return linearLayout;
    }

    private void addRows() {
        row1 = getBaseRowLayout();
        row2 = getBaseRowLayout();
        row3 = getBaseRowLayout();
        addView(row1);
        addView(row2);
        addView(row3);
    }

    private void initAvatar(LinearLayout layout, ChatAvatar avatar) {
        CSMessageAvatarView avatarView = new CSMessageAvatarView(mContext);
        avatarView.setAvatarViewData(avatar);
        avatarView.disableBox();
        avatarView.setSize(getSize(), avatar.getAvatarBox());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
        // A lone avatar gets no margin so it keeps its full size. Otherwise every side gets 2 ui
        // units converted to pixels.
        int margin = 2;
        if (getNum() > 1)
            margin = ChatSystemUtils.ui2px(margin);
        else margin = 0;
        layoutParams.setMargins(margin, margin, margin, margin);
        layout.addView(avatarView);
    }

    /**
     * Counts the creator plus the members, capped at 9. The result is 0 when there is no room or
     * no member list.
     */
    private int getNum() {
        if (chatRoom == null || chatRoom.getMembers() == null) {
            return 0;
        } else {
            return Math.min(chatRoom.getMembers().size() + 1, 9);
        }
    }

    /**
     * A count of 1 to 4 gives 68-unit avatars and anything else gives 45. A count of 0 also gives
     * 45.
     */
    private int getSize() {
        int num = getNum();
        if (num == 1) {
            return ChatSystemUtils.ui2px(68);
        } else if (num > 1 && num < 5) {
            return ChatSystemUtils.ui2px(68);
        } else {
            return ChatSystemUtils.ui2px(45);
        }
    }
}
