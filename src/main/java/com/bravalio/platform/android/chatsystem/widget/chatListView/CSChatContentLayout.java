/*
 * Assembles the message area between the tab bar and the input bar, and keeps its overlays in step
 * with the current channel through EventBus listeners. Children are added in drawing order: tip
 * view, message list, announcement, then buttons and badges, so each later view draws over the
 * ones before it. Listeners that need the channel call ChatChannelUtils.getCurChannel() each time
 * instead of keeping one. Clicks forward to ChatSystem and ChatSystemStatus calls or post events
 * back onto the bus. The announcementOpen flag is the only state shared between click handlers and
 * listeners, and it resets to open on every channel change.
 */
package com.bravalio.platform.android.chatsystem.widget.chatListView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.ChatSystemStatus;
import com.bravalio.platform.android.chatsystem.ChatSystemViewID;
import com.bravalio.platform.android.chatsystem.model.ChatChannel;
import com.bravalio.platform.android.chatsystem.model.channel.CityAnnouncement;
import com.bravalio.platform.android.chatsystem.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.viewmodel.ListViewViewModel;

import org.json.JSONObject;

/**
 * The message area between the tabs (id 1) and the input (id 3): the channel tip, the city
 * announcement, the message list, and over it the unread jump, the scroll-to-bottom badge, the
 * back-to-original button, the response tip and the red-packet tip.
 */
public class CSChatContentLayout extends RelativeLayout {
    private Context mContext;
    private CSMessageListView listView;
    private CSBackToOriginalMsgButton backButton;
    private TextView unreadTopView, scrollBottomView, responseTipView;
    private ImageView redPacketView;
    private LinearLayout announcementView;
    private TextView announcementTitle, announcementContent, announcementTranslation;
    /**
     * Toggled by tapping the title and reset to open on each channel change; updateAnnouncement
     * reads it to show or hide the content and translation lines.
     */
    private boolean announcementOpen = true;

    public CSChatContentLayout(Context context) {
        super(context);
        mContext = context;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // BELOW and ABOVE the two bars' ids make this view fill the gap between them, which works
        // only when all three share the same RelativeLayout parent.
        lp.addRule(BELOW, ChatSystemViewID.CS_CHANNEL_TAB_LAYOUT_ID);
        lp.addRule(ABOVE, ChatSystemViewID.CS_CHAT_INTPUT_LAYOUT_ID);
        setLayoutParams(lp);
        setId(ChatSystemViewID.CS_CHAT_CONTENT_LAYOUT_ID);
        // Children are built first so the fields the listeners use are already set when the
        // listeners are registered.
        initChildView();
        initEvents();
    }

    private void initChildView() {
        // Added first, so the list and every overlay draw above it.
        addView(new CSChatChannelTipView(mContext));

        listView = new CSMessageListView(mContext);
        listView.setIRefreshListener(new CSMessageListView.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for the messages of whichever channel is current when the
                // refresh happens, not the one current when this listener was set.
                ChatSystem.pullMessagesCallUnity(ChatSystemStatus.getCurChannelId());
            }
        });
        addView(listView);

        initAnnouncementView();

        backButton = new CSBackToOriginalMsgButton(mContext);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the message id held by the button, then sets the shared
                // ListViewViewModel value to -1L.
                listView.jumpToRef(false, backButton.getChatId(), -1);
                ListViewViewModel.backToOriginalBtnChatId.setValue(-1L);
            }
        });
        addView(backButton);

        // Starts hidden like every badge; only updateUnreadTop changes its visibility, based on
        // the channel's unread jump id.
        unreadTopView = newBadge(ChatSystemUtils.getMessage("unread_tip"));
        unreadTopView.setId(ChatSystemViewID.CS_CHANNEL_UNREAD_TOP);
        LayoutParams unreadLp = badgeParams();
        unreadLp.addRule(BELOW, ChatSystemViewID.CS_CHAT_CHANNEL_TIP_VIEW);
        unreadLp.addRule(ALIGN_PARENT_RIGHT);
        addView(unreadTopView, unreadLp);
        unreadTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only posts to the bus; the SCROLL_TO_UNREAD listener in initEvents
                // does the jump and then hides this badge through updateUnreadTop.
                EventBus.getDefault().postMessage(EventCode.SCROLL_TO_UNREAD, null);
            }
        });

        scrollBottomView = newBadge("");
        LayoutParams bottomLp = badgeParams();
        bottomLp.addRule(ALIGN_PARENT_BOTTOM);
        bottomLp.addRule(ALIGN_PARENT_RIGHT);
        addView(scrollBottomView, bottomLp);
        scrollBottomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge hides at once instead of waiting for a SHOW_SCROLL_BOTTOM_ICON event
                // with ifShow false.
                ChatSystemStatus.scrollListViewToPosition(-1);
                scrollBottomView.setVisibility(GONE);
            }
        });

        responseTipView = newBadge("");
        responseTipView.setCompoundDrawablePadding(ChatSystemUtils.ui2px(10));
        LayoutParams responseLp = badgeParams();
        responseLp.addRule(ALIGN_PARENT_BOTTOM);
        responseLp.addRule(ALIGN_PARENT_LEFT);
        addView(responseTipView, responseLp);
        responseTipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSystem.respondChannelCallUnity(ChatSystemStatus.getCurChannelId());
            }
        });

        redPacketView = new ImageView(mContext);
        // The view is 110 by 110 UI units, centred vertically on the right edge with a 20-unit
        // right margin, and stays hidden until UPDATE_RED_PACKET_TIP finds an icon.
        LayoutParams packetLp = new LayoutParams(ChatSystemUtils.ui2px(110), ChatSystemUtils.ui2px(110));
        packetLp.addRule(ALIGN_PARENT_RIGHT);
        packetLp.addRule(CENTER_VERTICAL);
        packetLp.setMargins(0, 0, ChatSystemUtils.ui2px(20), 0);
        addView(redPacketView, packetLp);
        redPacketView.setVisibility(GONE);
        redPacketView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSystem.onRedPacketClickCallUnity();
            }
        });
    }

    /**
     * Title (tap folds or unfolds the text), content, translation, and translate / close buttons.
     */
    private void initAnnouncementView() {
        announcementView = new LinearLayout(mContext);
        announcementView.setOrientation(LinearLayout.VERTICAL);
        announcementView.setBackgroundColor(Color.argb(230, 52, 46, 39));
        int padding = ChatSystemUtils.ui2px(16);
        announcementView.setPadding(padding, padding, padding, padding);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Anchored BELOW the channel tip like the unread badge; because it is added before that
        // badge, the badge draws over it where the two overlap.
        lp.addRule(BELOW, ChatSystemViewID.CS_CHAT_CHANNEL_TIP_VIEW);
        addView(announcementView, lp);
        // Stays hidden until updateAnnouncement finds a CityAnnouncement on the current channel.
        announcementView.setVisibility(GONE);

        // Sizes are UI units passed through newText; colours are opaque ARGB literals.
        announcementTitle = newText(34, 0xFFE8951E);
        announcementTitle.setId(ChatSystemViewID.CS_CITY_ANNOUNCEMENT_TITLE);
        announcementContent = newText(30, 0xFFF7E7C6);
        announcementContent.setId(ChatSystemViewID.CS_CITY_ANNOUNCEMENT_CONTENT);
        announcementTranslation = newText(30, 0xFFBDAF95);
        announcementTranslation.setId(ChatSystemViewID.CS_CITY_ANNOUNCEMENT_TRANSLATE);
        announcementView.addView(announcementTitle);
        announcementView.addView(announcementContent);
        announcementView.addView(announcementTranslation);

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setGravity(Gravity.END);
        ImageView translate = new ImageView(mContext);
        translate.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_translate_button"));
        ImageView close = new ImageView(mContext);
        close.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_input_ref_close"));
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(56), ChatSystemUtils.ui2px(56));
        buttonLp.setMargins(ChatSystemUtils.ui2px(30), 0, 0, 0);
        buttons.addView(translate, buttonLp);
        // Each button gets its own LayoutParams; the copy keeps the same 56-unit size and 30-unit
        // left margin.
        buttons.addView(close, new LinearLayout.LayoutParams(buttonLp));
        announcementView.addView(buttons);

        announcementTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the change to open calls into Unity; folding changes nothing outside this
                // view. updateAnnouncement then applies the new flag.
                announcementOpen = !announcementOpen;
                if (announcementOpen) {
                    ChatSystem.showCityAnnouncementCallUnity();
                }
                updateAnnouncement();
            }
        });
        translate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSystem.translateCityAnnouncementCallUnity();
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view refreshes from the channel right after the call, so it hides only if
                // the channel no longer returns a CityAnnouncement by then.
                ChatSystem.closeCityAnnouncementCallUnity();
                updateAnnouncement();
            }
        });
    }

    /**
     * The size is converted from UI units to pixels and applied with COMPLEX_UNIT_PX, so the
     * system does not scale it a second time.
     */
    private TextView newText(int size, int color) {
        TextView textView = new TextView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(size));
        textView.setTextColor(color);
        return textView;
    }

    private TextView newBadge(String text) {
        TextView textView = newText(30, 0xFFF7C894);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        int padding = ChatSystemUtils.ui2px(14);
        // Horizontal padding is twice the vertical, 28 by 14 UI units.
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.rgb(31, 31, 31));
        drawable.setCornerRadius(ChatSystemUtils.ui2px(30));
        textView.setBackground(drawable);
        // Every badge starts GONE, and only click handlers and event listeners make it visible.
        textView.setVisibility(GONE);
        return textView;
    }

    private LayoutParams badgeParams() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = ChatSystemUtils.ui2px(20);
        lp.setMargins(margin, margin, margin, margin);
        return lp;
    }

    private void initEvents() {
        EventBus.getDefault().registerListener(EventCode.CHANGE_CURRENT_CHANNEL, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject object) {
                // A channel switch reopens the announcement and drops the old channel's
                // scroll-to-bottom count before refreshing both overlays from the new channel.
                announcementOpen = true;
                scrollBottomView.setVisibility(GONE);
                updateAnnouncement();
                updateUnreadTop();
            }
        });
        // 18: the last message is out of sight (ifShow)
        EventBus.getDefault().registerListener(EventCode.SHOW_SCROLL_BOTTOM_ICON, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject object) {
                // A null payload or a missing ifShow counts as false. A true value does nothing
                // here, because only UPDATE_CURRENT_UNREAD shows the badge, and it also sets the
                // count.
                boolean show = object != null && object.optBoolean("ifShow", false);
                if (!show) {
                    scrollBottomView.setVisibility(GONE);
                }
            }
        });
        // 13: messages came in below the visible part, or the unread count changed
        EventBus.getDefault().registerListener(EventCode.UPDATE_CURRENT_UNREAD, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject object) {
                updateUnreadTop();
                ChatChannel channel = ChatChannelUtils.getCurChannel();
                // Only a null payload can show the badge, and only while the list is scrolled up
                // and the channel has unread messages; for example, 3 unread shows "3". A non-null
                // payload refreshes the top badge and leaves this one as it is.
                if (object == null && channel != null && channel.getUnreadNum() > 0 && listView.isScrolledUp()) {
                    scrollBottomView.setText(String.valueOf(channel.getUnreadNum()));
                    scrollBottomView.setVisibility(VISIBLE);
                }
            }
        });
        EventBus.getDefault().registerListener(EventCode.SCROLL_TO_UNREAD, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject object) {
                ChatChannel channel = ChatChannelUtils.getCurChannel();
                if (channel != null && channel.getUnreadJumpId() != -1) {
                    // The jump id is cleared after jumping, so updateUnreadTop then sees -1 and
                    // hides the top badge, and a second tap does nothing.
                    listView.jumpToRef(false, channel.getUnreadJumpId(), -1);
                    channel.clearUnreadJumpId();
                }
                updateUnreadTop();
            }
        });
        EventBus.getDefault().registerListener(EventCode.UPDATE_RESPONSE_TIP, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject object) {
                ChatChannel channel = ChatChannelUtils.getCurChannel();
                // A null or empty tip hides the view. Text and the 44-unit left icon are set only
                // when showing, so a hidden view keeps its old text.
                boolean show = channel != null && !TextUtils.isEmpty(channel.getResponseTip());
                responseTipView.setVisibility(show ? VISIBLE : GONE);
                if (show) {
                    responseTipView.setText(channel.getResponseTip());
                    AsyncImageLoader.getInstance().setTextViewLeftDrawable(responseTipView, channel.getResponseIcon(), ChatSystemUtils.ui2px(44));
                }
            }
        });
        EventBus.getDefault().registerListener(EventCode.UPDATE_RED_PACKET_TIP, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject object) {
                ChatChannel channel = ChatChannelUtils.getCurChannel();
                // Only a null icon hides the packet; any non-null value, even an empty string,
                // shows the view and is passed to the image loader.
                boolean show = channel != null && channel.getRedPacketTipIcon() != null;
                redPacketView.setVisibility(show ? VISIBLE : GONE);
                if (show) {
                    AsyncImageLoader.getInstance().setImageBitmapAsync(redPacketView, channel.getRedPacketTipIcon());
                }
            }
        });
        // A single listener serves both the show and the translation events, since each only
        // rebuilds the view from the channel's current announcement.
        EventBus.EventListener announcement = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject object) {
                updateAnnouncement();
            }
        };
        EventBus.getDefault().registerListener(EventCode.SHOW_CITY_ANNOUNCEMENT, announcement);
        EventBus.getDefault().registerListener(EventCode.SHOW_CITY_ANNOUNCEMENT_TRANSLATION, announcement);
    }

    private void updateUnreadTop() {
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        // -1 means no jump target; any other id, including 0, shows the badge.
        unreadTopView.setVisibility(channel != null && channel.getUnreadJumpId() != -1 ? VISIBLE : GONE);
    }

    private void updateAnnouncement() {
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        CityAnnouncement cityAnnouncement = channel == null ? null : channel.getCityAnnouncement();
        // A missing channel and a channel without an announcement both hide the whole block.
        if (cityAnnouncement == null) {
            announcementView.setVisibility(GONE);
            return;
        }
        announcementView.setVisibility(VISIBLE);
        announcementTitle.setText(cityAnnouncement.getTitle());
        announcementContent.setText(cityAnnouncement.getContent());
        announcementTranslation.setText(cityAnnouncement.getTranslation());
        // Folding hides the content and translation but keeps the title, so it can still be tapped
        // to unfold.
        announcementContent.setVisibility(announcementOpen ? VISIBLE : GONE);
        // The translation line also needs non-empty text, so an announcement without a translation
        // shows only the title and content when open.
        announcementTranslation.setVisibility(announcementOpen && !TextUtils.isEmpty(cityAnnouncement.getTranslation()) ? VISIBLE : GONE);
    }
}
