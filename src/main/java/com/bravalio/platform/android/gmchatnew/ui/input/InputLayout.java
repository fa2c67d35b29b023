/*
 * Builds the chat input bar as a vertical stack: an optional divider strip, a quoted-message
 * preview, a horizontal row holding the text field and buttons, and an emoji panel at the bottom.
 * Constant.gameID decides the padding, colours and minimum heights, and which buttons the row
 * gets; for some games the chat channel also decides. Listeners link the emoji button,
 * keyboard-height updates, quoted-message updates and an event-bus close request, so the emoji
 * panel and the soft keyboard take turns. The constructor and refreshView both run the same three
 * steps in order: views, then row children, then listeners.
 */
package com.bravalio.platform.android.gmchatnew.ui.input;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.input.emojiView.CSEmojiLayout;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.KeyboardUtils;
import com.bravalio.platform.android.chatsystem.viewmodel.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class InputLayout extends LinearLayout{

    private Context mContext;

    private LinearLayout mInputAreaLayout;
    /**
     * Public so other chat code can reach it. refreshView replaces this field with a new instance,
     * so a reference held from before a rebuild points at a removed view.
     */
    public InputEditText mEditText;
    private CSChatInputEmojiButton mEmojiBtn;
    public SendButton mSendBtn;
    public SendImageButton mImageBtn;
    private LayoutParams mLp;

    /**
     * Sits below the input row and starts hidden. Only the listeners in initListener show or hide
     * it.
     */
    private CSEmojiLayout csEmojiLayout;

    /**
     * Receives this layout in its constructor, and its content is set through setRefChatMessage.
     */
    private CSChatInputRefView inputRefView;

    public InputLayout(Context context) {
        super(context);
        this.mContext = context;
        // Gives the view the fixed id 12 so it can be found or referenced by that id. refreshView
        // does not reset it.
        setId(12);
        // The order matters. initChildView adds into mInputAreaLayout, which initView creates, and
        // initListener uses mEmojiBtn, mEditText and csEmojiLayout from both earlier steps.
        initView();
        initChildView();
        initListener();
    }

    //初始化监听
    private void initListener() {

        //监听是否有引用，动态更改输入布局
        MsgListViewModel.refMessageLiveData.observe(new Observer<ChatMessage>() {
            @Override
            public void onChanged(ChatMessage chatMessage) {
                // Every change is forwarded, null included, so clearing the quoted message also
                // clears the preview.
                setRefChatMessage(chatMessage);
            }
        });

        //监听消息"关闭输入框"
        EventBus.getDefault().registerListener(3, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject msg) {
                if (mEmojiBtn.getIfEmoji()) {
                    csEmojiLayout.hide();
                    mEmojiBtn.changeView(false);
                } else {
                    KeyboardUtils.hideKeyboard(mEditText);
                }
            }
        });

        //点击表情图标，在表情布局与键盘之间切换
        mEmojiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEmojiBtn.getIfEmoji()) {
                    XinydUtils.logE("aattt click emojiBtn: "+mEmojiBtn.getIfEmoji());
                    csEmojiLayout.hide();
                    mEmojiBtn.changeView(false);
                    // Focus has to be on the field before the keyboard is shown for it. Once the
                    // keyboard height passes 100, the height observer also calls
                    // changeView(false).
                    mEditText.requestFocus();
                    KeyboardUtils.showKeyboard(mEditText);
                } else {
                    XinydUtils.logE("aattt click emojiBtn: "+mEmojiBtn.getIfEmoji());
                    // Emoji mode is switched on before the keyboard is hidden. When the height
                    // observer later gets a small height, its getIfEmoji check then leaves the
                    // panel open instead of hiding it.
                    mEmojiBtn.changeView(true);
                    MsgListViewModel.scrollToBottom();
                    KeyboardUtils.hideKeyboard(mEditText);
                    csEmojiLayout.show();
                }
            }
        });

        //监听输入框可视高度确定出现的是键盘或表情布局还是隐藏表情布局
        MsgListViewModel.keyboardHeight.observe(new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                XinydUtils.logD("aattt InputLayout integer --> " + integer);

                // Height updates are ignored while the chat system is not shown, so keyboard
                // changes on other screens do not touch the panel.
                if(!GMChatSystem.getInstance().isShown()) return;
                // A height above 100 counts as the keyboard being up. For example, 600 hands the
                // height to the emoji layout, re-measures this view and takes the button out of
                // emoji mode. A height of 0 goes to the else branch.
                if (integer > 100) {
                    csEmojiLayout.setInVisible(integer);
                    requestLayout();
                    mEmojiBtn.changeView(false);
                } else {
                    // When the keyboard goes away, the panel stays only in emoji mode. A height of
                    // 0 with emoji mode off hides it.
                    if (!mEmojiBtn.getIfEmoji()) {
                        csEmojiLayout.hide();
                    }
                }
            }
        });
    }

    private void initView(){
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar spans the full width and grows
        // with its content.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, -2);
        // 0 is ConstraintLayout's PARENT_ID, which pins the bar to the parent's bottom, left and
        // right edges.
        params.bottomToBottom = 0;
        params.leftToLeft = 0;
        params.rightToRight = 0;
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);

        // Each of these game ids adds its own divider strip above everything else. This one has no
        // side margins; the next two use 40-unit margins.
        if (Constant.gameID == 138) {
            ImageView iView = new ImageView(mContext);
            LayoutParams iLp  = new LayoutParams(-1,ChatSystemUtils.ui2px(5));
            iView.setLayoutParams(iLp);
            iView.setBackground(ChatSystemUtils.getLocalDrawable("hollywood_chat_input_interval"));
            addView(iView);
        }
        if (Constant.gameID == 170) {
            ImageView iView = new ImageView(mContext);
            LayoutParams iLp  = new LayoutParams(-1,ChatSystemUtils.ui2px(5));
            iLp.setMargins(ChatSystemUtils.ui2px(40),0,ChatSystemUtils.ui2px(40),0);
            iView.setLayoutParams(iLp);
            iView.setBackground(ChatSystemUtils.getLocalDrawable("hm_chat_input_interval"));
            addView(iView);
        }
        if (Constant.gameID == 175) {
            ImageView iView = new ImageView(mContext);
            LayoutParams iLp  = new LayoutParams(-1,ChatSystemUtils.ui2px(5));
            iLp.setMargins(ChatSystemUtils.ui2px(40),0,ChatSystemUtils.ui2px(40),0);
            iView.setLayoutParams(iLp);
            iView.setBackground(ChatSystemUtils.getLocalDrawable("ft_chat_input_interval"));
            addView(iView);
        }

        // These three ids share a thinner 2-unit strip with 60-unit side margins.
        if (Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
            ImageView iView = new ImageView(mContext);
            LayoutParams iLp  = new LayoutParams(-1,ChatSystemUtils.ui2px(2));
            iLp.setMargins(ChatSystemUtils.ui2px(60),0,ChatSystemUtils.ui2px(60),0);
            iView.setLayoutParams(iLp);
            iView.setBackground(ChatSystemUtils.getLocalDrawable("dino_chat_input_interval"));
            addView(iView);
        }

        // The addView order sets the vertical order: divider, quoted preview, input row, emoji
        // panel.
        inputRefView = new CSChatInputRefView(mContext,this);
        addView(inputRefView);

        LayoutParams layoutParams = new LayoutParams(-1, -2);
        mInputAreaLayout = new LinearLayout(mContext);
        mInputAreaLayout.setLayoutParams(layoutParams);
        // Bottom gravity with baseline alignment off keeps the buttons level with the bottom of
        // the row when the text field grows taller.
        mInputAreaLayout.setGravity(Gravity.BOTTOM);
        mInputAreaLayout.setBaselineAligned(false);
        addView(mInputAreaLayout);

        csEmojiLayout = new CSEmojiLayout(mContext);
        csEmojiLayout.hide();
        addView(csEmojiLayout);

        // Per-game styling. Some cases style this whole bar and others style only the input row,
        // and most of them set a minimum height.
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                // The common chat gets a black bar with 35-unit vertical padding. Other chats get
                // a drawable background on the row with a 146-unit minimum height.
                if(GMChatSystem.getInstance().isCommon()){
                    mInputAreaLayout.setPadding(ChatSystemUtils.ui2px(0),ChatSystemUtils.ui2px(35),ChatSystemUtils.ui2px(0),ChatSystemUtils.ui2px(35));
                    setBackgroundColor(Color.BLACK);
                }else {
                    mInputAreaLayout.setMinimumHeight(ChatSystemUtils.ui2px(146));
                    mInputAreaLayout.setPadding(ChatSystemUtils.ui2px(0),ChatSystemUtils.ui2px(35),ChatSystemUtils.ui2px(0),ChatSystemUtils.ui2px(25));
                    mInputAreaLayout.setBackground(ChatSystemUtils.getLocalDrawable("mafia_ai_input_layout_bg"));
                }
                break;
            case 133:
                mInputAreaLayout.setPadding(ChatSystemUtils.ui2px(0),ChatSystemUtils.ui2px(35),ChatSystemUtils.ui2px(0),0);
                setBackgroundColor(0xFF3B576D);
                setMinimumHeight(ChatSystemUtils.ui2px(100));
                break;
            case 138://hollywood
                setPadding(ChatSystemUtils.ui2px(42),0,ChatSystemUtils.ui2px(42),0);
                setBackgroundColor(0x0FFFFF9F);
                setMinimumHeight(XinydUtils.ui2px(170));
                break;
            case 141:
                mInputAreaLayout.setPadding(ChatSystemUtils.ui2px(50),ChatSystemUtils.ui2px(23),ChatSystemUtils.ui2px(0),ChatSystemUtils.ui2px(23));
                setBackgroundColor(Color.rgb(125,106,88));
                setMinimumHeight(ChatSystemUtils.ui2px(126));
                break;
            case 144:
            case 168:
            case 173:
                mInputAreaLayout.setPadding(ChatSystemUtils.ui2px(60),0,ChatSystemUtils.ui2px(60),0);
                setBackgroundColor(0xFF4C463F);
                setMinimumHeight(XinydUtils.ui2px(132));
                break;
            case 170:
            case 175:
                setBackgroundColor(0xFFFFF7F6);
                mInputAreaLayout.setBackgroundColor(0xFFFFF7F6);
                mInputAreaLayout.setPadding(ChatSystemUtils.ui2px(42),0,ChatSystemUtils.ui2px(42),0);
                setMinimumHeight(XinydUtils.ui2px(175));
                break;
            case 174:
                mInputAreaLayout.setPadding(ChatSystemUtils.ui2px(40),0,ChatSystemUtils.ui2px(20),0);
                setBackgroundColor(0xFF58544D);
                setMinimumHeight(XinydUtils.ui2px(100));
                break;
            case 176:
                setBackgroundColor(Color.argb(255,216,224,235));
                mInputAreaLayout.setPadding(ChatSystemUtils.ui2px(20),0,ChatSystemUtils.ui2px(20),0);
                mInputAreaLayout.setBackground(ChatSystemUtils.getLocalDrawable("pw_gm_input_bg"));
                setMinimumHeight(XinydUtils.ui2px(195));
                break;
            // Any id not listed gets a 140-unit minimum height and a dark grey (31,31,31)
            // background.
            default:
                setMinimumHeight(XinydUtils.ui2px(140));
                setBackgroundColor(Color.rgb(31,31,31));

        }
    }

    private void initChildView(){
        mEditText = new InputEditText(mContext);
        mEditText.bindInputLayout(this);
        mEmojiBtn = new CSChatInputEmojiButton(mContext);
        mImageBtn = new SendImageButton(mContext);
        mSendBtn = new SendButton(mContext);
        /* add the view to layout according to the game and channel. */
        if((Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169)){
            if(GMChatSystem.channel.equals("common")){
                mInputAreaLayout.addView(mImageBtn);
                mInputAreaLayout.addView(mEditText);
                mInputAreaLayout.addView(mEmojiBtn);
                mInputAreaLayout.addView(mSendBtn);
            }else {
                mInputAreaLayout.addView(mEditText);
                mInputAreaLayout.addView(mSendBtn);
            }
        }else {
            mInputAreaLayout.addView(mEditText);
            // For the listed ids the emoji button is still created and used by the listeners, but
            // it is not placed in the row, so it cannot be tapped.
            if(Constant.gameID != 138
            && Constant.gameID != 144
            && Constant.gameID != 168
            && Constant.gameID != 170
            && Constant.gameID != 173
            && Constant.gameID != 175) {
                mInputAreaLayout.addView(mEmojiBtn);
            }
            mInputAreaLayout.addView(mImageBtn);
            mInputAreaLayout.addView(mSendBtn);
        }

        // 1 is View.LAYOUT_DIRECTION_RTL, so for Arabic the row's child order is mirrored.
        if(Constant.language.equals("ar_SA")){
            mInputAreaLayout.setLayoutDirection(1);
        }
    }

    /**
     * A status of 0 disables the send button, and any other value enables it. Setting both enabled
     * and clickable means taps are dropped while it is disabled. Games not named here keep the
     * button unchanged. The disabled button shows the _disabled icon.
     */
    public void changeToolStatus(int status){
        // This branch is picked by XinydUtils.isHollywood() rather than by a gameID check. It
        // swaps only the background, not the icon.
        if (XinydUtils.isHollywood()) {
            if (status == 0) {
                mSendBtn.setEnabled(false);
                mSendBtn.setClickable(false);
                mSendBtn.setBackground(ChatSystemUtils.getLocalDrawable("hollywood_chat_btn_send_bg_disabled"));
            } else {
                mSendBtn.setEnabled(true);
                mSendBtn.setClickable(true);
                mSendBtn.setBackground(ChatSystemUtils.getLocalDrawable("hollywood_chat_btn_send_bg"));
            }
        }
        else if (Constant.gameID == 170) {
            if (status == 0) {
                mSendBtn.setEnabled(false);
                mSendBtn.setClickable(false);
                mSendBtn.setBackground(ChatSystemUtils.getLocalDrawable("hm_chat_btn_send_bg_disabled"));
                mSendBtn.setIconViewImage("hm_chat_input_send_btn_disabled");
            } else {
                mSendBtn.setEnabled(true);
                mSendBtn.setClickable(true);
                mSendBtn.setBackground(ChatSystemUtils.getLocalDrawable("hm_chat_btn_send_bg"));
                mSendBtn.setIconViewImage("hm_chat_input_send_btn");
            }
        }
        else if (Constant.gameID == 175) {
            if (status == 0) {
                mSendBtn.setEnabled(false);
                mSendBtn.setClickable(false);
                mSendBtn.setBackground(ChatSystemUtils.getLocalDrawable("ft_chat_btn_send_bg_disabled"));
                mSendBtn.setIconViewImage("ft_chat_input_send_btn_disabled");
            } else {
                mSendBtn.setEnabled(true);
                mSendBtn.setClickable(true);
                mSendBtn.setBackground(ChatSystemUtils.getLocalDrawable("ft_chat_btn_send_bg"));
                mSendBtn.setIconViewImage("ft_chat_input_send_btn");
            }
        }
        else if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169){
            // These ids keep the same images and dim the button instead. For example, status 0
            // gives alpha 0.7, and status 1 gives back full opacity.
            if (status == 0) {
                mSendBtn.setEnabled(false);
                mSendBtn.setClickable(false);
                mSendBtn.setAlpha(0.7f);
            } else {
                mSendBtn.setEnabled(true);
                mSendBtn.setClickable(true);
                mSendBtn.setAlpha(1f);
            }
        }
    }

    //sets the referenced message and focuses the input when there is one.
    public void setRefChatMessage(ChatMessage chatMessage){
        // A null message goes straight to the preview view and leaves focus and keyboard as they
        // are. Showing the keyboard makes the height observer take the button out of emoji mode.
        inputRefView.setRefChatMessage(chatMessage);
        if(chatMessage!=null){
            mEditText.requestFocus();
            KeyboardUtils.showKeyboard(mEditText);
        }
    }

    public void refreshView() {
        // All children are removed first, so the rebuild starts from an empty stack. The fields
        // are then pointed at the newly created views.
        removeAllViews();
        initView();
        initChildView();
        // The listeners are registered again against the newly created buttons and panel. The
        // callbacks read the fields when they run, so any that were registered earlier also act on
        // the rebuilt views.
        initListener();
    }
}
