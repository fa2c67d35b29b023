/*
 * Builds the full-screen chat panel, which stays hidden until initView makes it visible, sets a
 * background chosen by Constant.gameID, and adds the title, notice, message list, search-result
 * list, input and toast views to one ConstraintLayout. bindView then takes the send buttons, edit
 * text and image view from the input layout and message list that initView has just built, so it
 * must run after them. Text typed into the input runs a keyword search of stored Q&A entries, and
 * the results show in the search-result list only while the chat status is "pre-process" and the
 * chat is in common mode.
 */
package com.bravalio.platform.android.gmchatnew.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.ui.chatToastView.ChatToastView;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.EverSendImageView;
import com.bravalio.platform.android.gmchatnew.ui.input.InputEditText;
import com.bravalio.platform.android.gmchatnew.ui.input.InputLayout;
import com.bravalio.platform.android.gmchatnew.ui.input.SendButton;
import com.bravalio.platform.android.gmchatnew.ui.input.SendImageButton;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.notice.NoticeFlipperView;
import com.bravalio.platform.android.gmchatnew.ui.qaassociate.SearchResultListView;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSGMChatWarnningView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.QARepositoryUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

public class ChatMainView extends FrameLayout {
    private final Context mContext;

    public ConstraintLayout rootLayout;
    public TitleLayout titleLayout;
    public NoticeFlipperView noticeView;
    public MsgRecyclerView msgRecyclerView;
    private SearchResultListView searchResultListView;
    public InputLayout inputLayout;
    public ChatToastView toastView;
    public SendButton sendButton;
    public SendImageButton sendImageButton;
    public InputEditText inputEditText;
    public EverSendImageView sendImageView;

    /**
     * The panel starts as GONE until initView runs. It is clickable and focusable so it takes
     * touches itself rather than letting them reach views underneath.
     */
    public ChatMainView(Context context) {
        super(context);
        mContext = context;
        setVisibility(View.GONE);
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Children are added in this order, so later ones such as the toast and the warning view draw
     * above the earlier ones.
     */
    public void initView() {

        this.setVisibility(View.VISIBLE);

        // 设置背景
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                this.setBackgroundColor(-4938868);
                break;
            case 133:
                this.setBackground(ChatSystemUtils.getLocalDrawable("projectg_bg"));
                break;
            case 138:
                this.setBackgroundColor(Color.rgb(0xEA, 0xE8, 0xEB));
                break;
            case 141:
                this.setBackgroundColor(Color.rgb(208, 197, 176));
                break;
            case 144:
            case 168:
            case 173:
                this.setBackgroundColor(-11778497);
                break;
            case 170:
            case 175:
                this.setBackgroundColor(Color.rgb(247, 231, 229));
                break;
            case 174:
                this.setBackgroundColor(-12830667);
                break;
            case 176:
                this.setBackgroundColor(-14075305);
                break;
            default:
                this.setBackgroundColor(Color.rgb(0xa0, 0x91, 0x7d));
                break;
        }

        rootLayout = new ConstraintLayout(mContext);
        addView(rootLayout);

        titleLayout = new TitleLayout(mContext);
        // The title layout is always created, so titleLayout is never null, but it is attached
        // only for the listed game IDs. For any other game it has no parent and does not show.
        if (Constant.gameID == 138 ||
                Constant.gameID == 144 ||
                Constant.gameID == 168 ||
                Constant.gameID == 133 ||
                Constant.gameID == 170 ||
                Constant.gameID == 173 ||
                Constant.gameID == 174 ||
                Constant.gameID == 175 ||
                Constant.gameID == 176) {
            rootLayout.addView(titleLayout);
        }

        noticeView = new NoticeFlipperView(mContext);
        rootLayout.addView(noticeView);

        msgRecyclerView = new MsgRecyclerView(mContext);
        rootLayout.addView(msgRecyclerView);

        searchResultListView = new SearchResultListView(mContext);
        rootLayout.addView(searchResultListView);

        inputLayout = new InputLayout(mContext);
        rootLayout.addView(inputLayout);

        toastView = new ChatToastView(mContext);
        rootLayout.addView(toastView);

        // The selector is initialised with the global activity, not with this view's own context.
        ChatContentSelector.init(Constant.activity);

        // 警告添加
        if (Constant.gameID == 141) {
            SSGMChatWarnningView warnningView = new SSGMChatWarnningView(Constant.activity);
            rootLayout.addView(warnningView);
        }

        // bindView reads fields of inputLayout and msgRecyclerView, so it must come after both are
        // created above.
        bindView();
    }

    public void bindView() {
        sendButton = inputLayout.mSendBtn;
        sendImageButton = inputLayout.mImageBtn;
        inputEditText = inputLayout.mEditText;
        // MsgRecyclerView creates its sendImageView only for game 133, so for every other game
        // this field is null.
        sendImageView = msgRecyclerView.sendImageView;

        // The listener runs after each text change and receives the new text as delta. It either
        // clears the search list or refills it from a keyword search.
        inputEditText.setAfterTextChangedListener(new InputEditText.AfterTextChangedListener() {
            @Override
            public void afterTextChanged(String delta) {
                XinydUtils.logE("GMChatSystem.status ---> " + GMChatSystem.status);
                // The list is cleared when the status is not "pre-process", when the text is
                // empty, or when the chat is not in common mode. Emptying the input therefore also
                // empties the results.
                if (!GMChatSystem.status.equals("pre-process") ||
                        TextUtils.isEmpty(delta) ||
                        !GMChatSystem.getInstance().isCommon()) {
                    searchResultListView.clearData();
                    return;
                }
                // The second search argument is 2 for games 138, 144, 168 and 173, and 5 for every
                // other game. For example, gameID 141 passes 5.
                ArrayList<QARepository> repositoryList = QARepositoryUtils.searchQaListByKeyword(delta, Constant.gameID == 138 ||
                        Constant.gameID == 144 ||
                        Constant.gameID == 168 ||
                        Constant.gameID == 173 ? 2 : 5);
                // The keyword goes in together with the results, so the list gets both the entries
                // and the text that produced them.
                searchResultListView.setQARepositoryList(delta, repositoryList);
            }
        });
    }
}
