package com.bravalio.platform.android.gmchatnew.utils;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.model.message.FormAnswerMessage;
import com.bravalio.platform.android.gmchatnew.model.message.ImageMessage;
import com.bravalio.platform.android.gmchatnew.model.message.RefMessage;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.utils.XinydToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * The customer-service chat's message engine: the first page, the 2-s poll, history, sends and
 * picture uploads, all through NetWorkRequestUtils into MsgListViewModel.
 */
public class ChatMessageUtils {
    /** Least time between two sends, in ms. */
    private static final long SEND_CD = 1000;
    /** Id of the "AI is answering" placeholder. */
    private static final long AI_TEMP_ID = -999;

    private static long lastSendTime;
    private static volatile boolean pulling;

    public interface onUploadImageListener {
        void onSuccess(String url);

        void onFailed(String msg);
    }

    /** By send time; the placeholder stays last. */
    public static class MsgComparator implements Comparator<ChatMessage> {
        @Override
        public int compare(ChatMessage a, ChatMessage b) {
            if ((a.getMsgId() == AI_TEMP_ID) != (b.getMsgId() == AI_TEMP_ID)) {
                return a.getMsgId() == AI_TEMP_ID ? 1 : -1;
            }
            return Long.compare(a.getSendTime(), b.getSendTime());
        }
    }

    /**
     * Loads the first page; a chat opened from a failed login then sends the failure as a form
     * answer.
     */
    public static void initMsgList(final String loginFailedMsg, final String loginFailedType, final NetWorkRequestUtils.InitListener listener) {
        NetWorkRequestUtils.pullMessage(0, NetWorkRequestUtils.DIRECTION_NEXT, true, new NetWorkRequestUtils.onPullMessageListener() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> chatMessages) {
                MsgListViewModel.addAllMsgList(chatMessages);
                MsgListViewModel.scrollToBottom();
                if (loginFailedMsg != null) {
                    ChatMessage message = new ChatMessage(MsgType.FORM_ANSWER, loginFailedMsg);
                    message.setFormAnswerMessage(new FormAnswerMessage(loginFailedMsg, loginFailedType));
                    send(message);
                }
                listener.onSuccess();
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }

    /** Id of the newest message the server knows (0 when none). */
    private static long lastMsgId() {
        for (int i = MsgListViewModel.msgList.size() - 1; i >= 0; i--) {
            long id = MsgListViewModel.msgList.get(i).getMsgId();
            if (id > 0) {
                return id;
            }
        }
        return 0;
    }

    /** Called by the poll timer: fetches what came after the newest message, one pull at a time. */
    public static void tickPullMessage() {
        if (pulling) {
            return;
        }
        pulling = true;
        NetWorkRequestUtils.pullMessage(lastMsgId(), NetWorkRequestUtils.DIRECTION_NEXT, false, new NetWorkRequestUtils.onPullMessageListener() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> chatMessages) {
                pulling = false;
                MsgListViewModel.addNewMsgList(chatMessages);
            }

            @Override
            public void onFailed() {
                pulling = false;
            }
        });
    }

    /** Pull-to-refresh: the page before the oldest message, then the header closes. */
    public static void pullHistoryMessage() {
        long firstId = 0;
        for (ChatMessage message : MsgListViewModel.msgList) {
            if (message.getMsgId() > 0) {
                firstId = message.getMsgId();
                break;
            }
        }
        NetWorkRequestUtils.pullMessage(firstId, NetWorkRequestUtils.DIRECTION_PREV, false, new NetWorkRequestUtils.onPullMessageListener() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> chatMessages) {
                MsgListViewModel.insertHeadMsgList(chatMessages);
                MsgListViewModel.headerRefreshStatus.setValue(0);
            }

            @Override
            public void onFailed() {
                Constant.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgListViewModel.headerRefreshStatus.setValue(0);
                    }
                });
            }
        });
    }

    /** After the web form closes: the answers the form produced. */
    public static void pullMockMessage() {
        NetWorkRequestUtils.pullMockMessage(lastMsgId(), new NetWorkRequestUtils.onPullMessageListener() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> chatMessages) {
                MsgListViewModel.addNewMsgList(chatMessages);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /** Sends the text with the quoted message, if any, and clears the quote. */
    public static void sendTextMessage(String text) {
        ChatMessage message = new ChatMessage(MsgType.TEXT, text);
        ChatMessage ref = MsgListViewModel.refMessageLiveData.getValue();
        if (ref != null) {
            message.setRefMessage(new RefMessage(ref.getMsgId(), ref.getMsgType(), ref.getShareId(), ref.getMessage(), ref.isFromUser()));
            MsgListViewModel.refMessageLiveData.setValue(null);
        }
        send(message);
    }

    public static void sendQAMessage(QARepository repo) {
        ChatMessage message = new ChatMessage(MsgType.QUESTION_ANSWER_REPLAY, repo.getQuestion());
        message.setQaRepository(repo);
        send(message);
    }

    public static void sendStorylineMessage(QARepository repo) {
        ChatMessage message = new ChatMessage(MsgType.STORYLINE_NEW_REPLY, repo.getQuestion());
        message.setQaRepository(repo);
        send(message);
    }

    public static void sendImageMessage(int width, int height, String url, String localUrl, boolean isEmotion) {
        ChatMessage message = new ChatMessage(MsgType.IMG, "");
        message.setImageMessage(new ImageMessage(width, height, url, localUrl, isEmotion));
        send(message);
    }

    /** Picks a picture from the album, uploads it and sends it. */
    public static void chooseImageAndSend() {
        Xinyd.getImageFromAlbum(new XinydInterface.onSelectChatImageListener() {
            @Override
            public void onSuccess(int w, int h, String path) {
                uploadAndSendImage(new File(path), w, h);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /** Uploads the picture file, then sends it; a failed upload shows its message. */
    public static void uploadAndSendImage(final File file, final int w, final int h) {
        NetWorkRequestUtils.uploadImage(file, new onUploadImageListener() {
            @Override
            public void onSuccess(final String url) {
                Constant.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendImageMessage(w, h, url, file.getPath(), false);
                    }
                });
            }

            @Override
            public void onFailed(final String msg) {
                Constant.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            XinydToastUtil.showMessage(Constant.activity, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the message as sending, then sends it. Outside the common channel an assistant
     * answers: a placeholder waits for its reply.
     */
    private static void send(final ChatMessage message) {
        lastSendTime = System.currentTimeMillis();
        MsgListViewModel.addMsg(message);
        if (!GMChatSystem.getInstance().isCommon()) {
            ChatMessage placeholder = new ChatMessage(MsgType.AI_TEMP_TEXT, "");
            placeholder.setMsgId(AI_TEMP_ID);
            MsgListViewModel.addMsg(placeholder);
        }
        MsgListViewModel.scrollToBottom();
        NetWorkRequestUtils.sendMessageToPlatform(message, new NetWorkRequestUtils.onSendMessageListener() {
            @Override
            public void onSuccess(ChatMessage chatMessage, ArrayList<ChatMessage> chatMessages) {
                if (chatMessage.getMsgId() > 0) {
                    // The next poll must not bring the sent message again.
                    MsgListViewModel.msgIndexMap.add(chatMessage.getMsgId());
                }
                MsgListViewModel.updateSendMsg(chatMessage);
                if (chatMessages != null && !chatMessages.isEmpty()) {
                    MsgListViewModel.addNewMsgList(chatMessages);
                } else if (isAIReplying()) {
                    int last = MsgListViewModel.msgList.size() - 1;
                    MsgListViewModel.msgList.remove(last);
                    MsgListViewModel.removeItemIndex.setValue(last);
                }
            }
        });
    }

    /** True while the placeholder waits for the assistant's answer. */
    public static boolean isAIReplying() {
        int size = MsgListViewModel.msgList.size();
        return size > 0 && MsgListViewModel.msgList.get(size - 1).getMsgId() == AI_TEMP_ID;
    }

    /** True within SEND_CD of the last send. */
    public static boolean isMsgCd() {
        return System.currentTimeMillis() - lastSendTime < SEND_CD;
    }
}
