/*
 * Implements the chat input bar's toggle button, which shows either an emoji icon or a keyboard
 * icon. The constructor runs three steps in a fixed order. initView picks asset names, icon sizes
 * and outer margins for Constant.gameID and sets the starting visibility. initChildView then adds
 * a centred ImageView holding EMOJI_IMG, so it needs the name initView set. initEvents last
 * subscribes to MsgListViewModel: changeEmojiView swaps the icon through changeView, which needs
 * iconView to exist, and showEmojiBtn shows or hides the whole button.
 */
package com.bravalio.platform.android.gmchatnew.ui.input;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.viewmodel.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

public class CSChatInputEmojiButton extends RelativeLayout {

    private Context mContext;

    /**
     * Drawable name and size, in UI units passed to ChatSystemUtils.ui2px, shown while mIfEmoji is
     * false; they stay null and 0 for game IDs not handled in initView's switch.
     */
    private String EMOJI_IMG;
    private int EMOJI_IMG_WIDTH;
    private int EMOJI_IMG_HEIGHT;

    /**
     * Image and size shown while mIfEmoji is true; for games 141, 174 and 176 the name and size
     * equal the emoji ones, so toggling leaves the icon unchanged.
     */
    private String KEYBOARD_IMG;
    private int KEYBOARD_IMG_WIDTH;
    private int KEYBOARD_IMG_HEIGHT;
    /**
     * Last value handed to changeView; stays false until changeEmojiView first delivers a value.
     */
    private boolean mIfEmoji = false;


    /**
     * The only child view; changeView edits its layout params in place.
     */
    ImageView iconView;

    public CSChatInputEmojiButton(Context context) {
        super(context);
        mContext = context;
        initView();
        initChildView();
        initEvents();
    }

    private void initView() {
        // icon assets and placement depend on the game id
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169: {
                EMOJI_IMG = "mafia_chat_input_emoji_btn";
                EMOJI_IMG_WIDTH = 60;
                EMOJI_IMG_HEIGHT = 60;
                KEYBOARD_IMG = "mafia_chat_input_keyboard_btn";
                KEYBOARD_IMG_WIDTH = 60;
                KEYBOARD_IMG_HEIGHT = 60;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(EMOJI_IMG_WIDTH), ChatSystemUtils.ui2px(EMOJI_IMG_HEIGHT));
                lp.gravity = Gravity.BOTTOM;
                // For ar_SA the horizontal margins are mirrored, 10 left and 25 right instead of
                // 25 left and 10 right, so the wider gap sits on the other side of the button.
                if (Constant.language.equals("ar_SA")) {
                    lp.setMargins(ChatSystemUtils.ui2px(10), 0, ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(6));
                } else {
                    lp.setMargins(ChatSystemUtils.ui2px(25), 0, ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(6));
                }
                setLayoutParams(lp);
                break;
            }
            case 127:
            case 140:
            case 178: {
                EMOJI_IMG = "grand_chat_input_emoji_btn";
                EMOJI_IMG_WIDTH = 62;
                EMOJI_IMG_HEIGHT = 62;
                KEYBOARD_IMG = "grand_chat_input_keyboard_btn";
                // The keyboard size 64x49 differs from the emoji size 62x62, so changeView resizes
                // the icon on each toggle for these games.
                KEYBOARD_IMG_WIDTH = 64;
                KEYBOARD_IMG_HEIGHT = 49;
                setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_red_btn_bg"));

                // The 92x84 box is larger than the 62x62 icon that initChildView's default branch
                // creates, so the red background drawable shows around the icon.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(92), ChatSystemUtils.ui2px(84));
                lp.setMargins(0,0,ChatSystemUtils.ui2px(10),ChatSystemUtils.ui2px(28));
                if (Constant.language.equals("ar_SA")) {
                    lp.setMargins(ChatSystemUtils.ui2px(10),0,0,ChatSystemUtils.ui2px(28));
                } else {
                    lp.setMargins(0,0,ChatSystemUtils.ui2px(10),ChatSystemUtils.ui2px(28));
                }
                setLayoutParams(lp);
                break;
            }
            case 141: {
                EMOJI_IMG = "ss_chat_input_emoji_btn";
                EMOJI_IMG_WIDTH = 80;
                EMOJI_IMG_HEIGHT = 80;
                KEYBOARD_IMG = "ss_chat_input_emoji_btn";
                KEYBOARD_IMG_WIDTH = 80;
                KEYBOARD_IMG_HEIGHT = 80;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(EMOJI_IMG_WIDTH),ChatSystemUtils.ui2px(EMOJI_IMG_HEIGHT));
                lp.gravity = Gravity.BOTTOM;
                lp.setMargins(ChatSystemUtils.ui2px(15), 0, ChatSystemUtils.ui2px(3), 0);
                setLayoutParams(lp);
                break;
            }
            case 133:{
                EMOJI_IMG = "projectg_chat_input_emoji_btn";
                EMOJI_IMG_WIDTH = 84;
                EMOJI_IMG_HEIGHT = 84;
                KEYBOARD_IMG = "projectg_chat_input_keyboard_btn";
                KEYBOARD_IMG_WIDTH = 84;
                KEYBOARD_IMG_HEIGHT = 84;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(EMOJI_IMG_WIDTH), ChatSystemUtils.ui2px(EMOJI_IMG_HEIGHT));
                lp.setMargins(0, 0, ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(27));
                setLayoutParams(lp);
                break;
            }
            case 174:{
                EMOJI_IMG = "dino_gm_input_emoji_btn";
                EMOJI_IMG_WIDTH = 68;
                EMOJI_IMG_HEIGHT = 68;
                KEYBOARD_IMG = "dino_gm_input_emoji_btn";
                KEYBOARD_IMG_WIDTH = 68;
                KEYBOARD_IMG_HEIGHT = 68;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(EMOJI_IMG_WIDTH), ChatSystemUtils.ui2px(EMOJI_IMG_HEIGHT));
                lp.gravity = Gravity.BOTTOM;
                lp.setMargins(0, 0, ChatSystemUtils.ui2px(35), ChatSystemUtils.ui2px(17));
                setLayoutParams(lp);
                break;
            }

            case 176:{
                EMOJI_IMG = "pw_gm_input_emoji_btn";
                EMOJI_IMG_WIDTH = 100;
                EMOJI_IMG_HEIGHT = 104;
                KEYBOARD_IMG = "pw_gm_input_emoji_btn";
                KEYBOARD_IMG_WIDTH = 100;
                KEYBOARD_IMG_HEIGHT = 104;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(EMOJI_IMG_WIDTH), ChatSystemUtils.ui2px(EMOJI_IMG_HEIGHT));
                lp.gravity = Gravity.BOTTOM;
                lp.setMargins(ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(35), 0, ChatSystemUtils.ui2px(55));
                setLayoutParams(lp);
                break;
            }
        }
        // Padding is cleared so the centred icon is framed only by the box size and margins chosen
        // above.
        setPadding(0, 0, 0, 0);
        setSoundEffectsEnabled(false);

        setGravity(Gravity.CENTER);

        // Starting visibility comes from the flag's current value; the showEmojiBtn observer in
        // initEvents applies later changes.
        if (MsgListViewModel.showEmojiBtn.getValue()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * The icon size here matches EMOJI_IMG_WIDTH and HEIGHT for 141, 133, 174 and 176; the default
     * 62x62 also covers 93, 97 and 169, whose first changeView call sets 60x60.
     */
    private void initChildView() {
        RelativeLayout.LayoutParams totalsm;
        switch (Constant.gameID) {
            case 141: {
                totalsm = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(80), ChatSystemUtils.ui2px(80));
                break;
            }
            case 133:{
                totalsm = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(84), ChatSystemUtils.ui2px(84));
                break;
            }
            case 174:{
                totalsm = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(68), ChatSystemUtils.ui2px(68));
                break;
            }
            case 176:{
                totalsm = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(100), ChatSystemUtils.ui2px(104));
                break;
            }
            default:
            {
                totalsm = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(62), ChatSystemUtils.ui2px(62));
                break;
            }
        }
        totalsm.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView = new ImageView(mContext);
        iconView.setLayoutParams(totalsm);
        // FIT_XY stretches the drawable to exactly the layout params, so the sizes set in
        // changeView alone decide the drawn size.
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(EMOJI_IMG));
        addView(iconView);
    }

    private void initEvents() {
        MsgListViewModel.changeEmojiView.observe(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                changeView(value);
            }
        });
        MsgListViewModel.showEmojiBtn.observe(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // View.post runs the visibility change from the view's message queue on the UI
                // thread, whichever thread delivers the value.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (aBoolean) {
                            setVisibility(VISIBLE);
                        } else {
                            setVisibility(GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * true switches to KEYBOARD_IMG and its size, false back to EMOJI_IMG. For example, game 127
     * with true gives ui2px(64) x ui2px(49). lp is the object iconView already holds, so editing
     * its fields and calling requestLayout applies the size without setLayoutParams.
     */
    public void changeView(boolean ifEmoji) {
        mIfEmoji = ifEmoji;
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        if (ifEmoji) {
            iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(KEYBOARD_IMG));
            lp.width = ChatSystemUtils.ui2px(KEYBOARD_IMG_WIDTH);
            lp.height = ChatSystemUtils.ui2px(KEYBOARD_IMG_HEIGHT);
        } else {
            iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable(EMOJI_IMG));
            lp.width = ChatSystemUtils.ui2px(EMOJI_IMG_WIDTH);
            lp.height = ChatSystemUtils.ui2px(EMOJI_IMG_HEIGHT);
        }
        iconView.requestLayout();
    }

    /**
     * Reports the state last set by changeView, so callers can tell which icon is showing.
     */
    public boolean getIfEmoji() {
        return mIfEmoji;
    }
}
