/*
 * Wraps the chat's server calls. Each public method builds a string parameter map on a new
 * background thread and passes it with an endpoint path to XinydNetwork.makeRequest, whose
 * onResult callback parses the JSON reply. Message lists returned by receiving and sending go
 * through markMsgReadAndGetStatus, which stores the latest agent status in GMChatSystem.status and
 * reports unread agent message ids on another thread. Success results of pullMessage,
 * pullMockMessage and sendMessageToPlatform are posted through Constant.activity.runOnUiThread, so
 * Constant.activity must be set before these are called. Failure callbacks and the other methods
 * call their listeners directly from the request callback. Shared request context is read from
 * ChatConst and GMChatSystem.channel each time a request is built.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.model.NoticeModel;
import com.bravalio.platform.android.gmchatnew.model.SendMsgResponse;
import com.bravalio.platform.android.gmchatnew.model.message.FormAnswerMessage;
import com.bravalio.platform.android.gmchatnew.model.message.ImageMessage;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 和网络请求相关的工具类
 */
public class NetWorkRequestUtils {
    //最新消息
    public static final String DIRECTION_NEXT = "next";
    //历史消息
    public static final String DIRECTION_PREV = "prev";

    /**
     * Base URL prefix used only by uploadImage. It is a static copy of Constant.platformURL taken
     * when this class is initialised, so a later change to Constant.platformURL is not seen here
     * unless this field is reassigned.
     */
    public static String CONSTANT_URL = Constant.platformURL;

    public interface InitListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Result of pullMessage and pullMockMessage. onSuccess always gets a non-null list, which is
     * empty when nothing was parsed, and runs on the UI thread. onFailed runs on the request
     * callback thread.
     */
    public interface onPullMessageListener {
        void onSuccess(ArrayList<ChatMessage> chatMessages);

        void onFailed();
    }

    /**
     * Result of sendMessageToPlatform, and its only callback. Success or failure is carried by the
     * message's send status (0 sent, 3 failed), and the list argument is null whenever the request
     * failed or its reply could not be handled.
     */
    public interface onSendMessageListener {
        void onSuccess(final ChatMessage chatMessage, ArrayList<ChatMessage> chatMessages);
    }

    /**
     * Result of getNotice. Both methods are called directly from the request callback rather than
     * posted to the UI thread.
     */
    public interface onGetNoticeListener {
        void onSuccess(ArrayList<NoticeModel> noticeList);

        void onFailed();
    }

    /**
     * 拉取历史消息
     */
    final public static void pullMessage(final long msgId, final String queryDirection, final boolean isStartChat, final onPullMessageListener listener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // msg_id plus direct selects a page relative to a known message; the
                    // DIRECTION_NEXT and DIRECTION_PREV constants hold the two direction strings.
                    // is_start_chat is sent as "1" or "0".
                    HashMap<String, String> params = new HashMap<>();
                    params.put("message_source", ChatConst.msgSourcd);
                    params.put("condition", ChatConst.condition);
                    params.put("server_id", ChatConst.serverId);
                    params.put("msg_id", String.valueOf(msgId));
                    params.put("direct", queryDirection);
                    params.put("is_start_chat", isStartChat ? "1" : "0");
                    params.put("channel", GMChatSystem.channel);

                    // The callback below runs when the reply arrives. Only resultCode 0 is treated
                    // as success.
                    XinydNetwork.makeRequest(params, "apis/sdk/gm/recv_msg", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int resultCode, String msg, JSONObject dataInfo) {
                            try {
                                if (resultCode == 0) {
                                    // optJSONObject gives null when "data" is missing, and that
                                    // null is passed on to the parsers. A null message list is
                                    // replaced below by an empty one, so the listener never
                                    // receives null.
                                    JSONObject data = dataInfo.optJSONObject("data");
                                    final ArrayList<ChatMessage> chatMessages = JsonParserUtils.parseMsgList(data);
                                    ArrayList<ChatMessage> tempList;
                                    if (chatMessages == null) {
                                        tempList = new ArrayList<>();
                                    } else {
                                        tempList = chatMessages;
                                    }
                                    final ArrayList<ChatMessage> finalChatMessages = tempList;
                                    // Recalled message ids come from the same data object. Before
                                    // the UI hand-off, the new messages are passed to
                                    // markMsgReadAndGetStatus, which updates the global status and
                                    // reports unread ids.
                                    final ArrayList<Long> recallMsgIds = JsonParserUtils.parseRecallMsgIds(data);
                                    //将消息标记为已读
                                    markMsgReadAndGetStatus(finalChatMessages);

                                    // Recalled messages are removed from the view model first and
                                    // the new list is handed over after, both in one UI-thread
                                    // task.
                                    Constant.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MsgListViewModel.removeMsgsByIds(recallMsgIds);
                                            listener.onSuccess(finalChatMessages);
                                        }
                                    });


                                } else {
                                    // A non-zero result calls onFailed on the callback thread, not
                                    // the UI thread.
                                    listener.onFailed();
                                }
                            } catch (Exception e) {
                                SDKLog.writeExceptionLog(e);
                                // A parsing exception is logged and reported as failure on the
                                // callback thread.
                                listener.onFailed();
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception while building or starting the request is only logged, and the
                    // listener is never called.
                    SDKLog.writeExceptionLog((e));
                }
            }
        })).start();
    }

    /**
     * Follows the same flow as pullMessage against the mock endpoint, sending only the message id
     * with the shared context. Recalled ids are not handled and messages are not marked read.
     */
    final public static void pullMockMessage(final long msgId, final onPullMessageListener listener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("message_source", ChatConst.msgSourcd);
                    params.put("condition", ChatConst.condition);
                    params.put("server_id", ChatConst.serverId);
                    params.put("msg_id", String.valueOf(msgId));

                    XinydNetwork.makeRequest(params, "apis/sdk/gm/recv_mock_msg", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int resultCode, String msg, JSONObject dataInfo) {
                            try {
                                if (resultCode == 0) {
                                    JSONObject data = dataInfo.optJSONObject("data");
                                    final ArrayList<ChatMessage> chatMessages = JsonParserUtils.parseMsgList(data);

                                    ArrayList<ChatMessage> tempList;
                                    if (chatMessages == null) {
                                        tempList = new ArrayList<>();
                                    } else {
                                        tempList = chatMessages;
                                    }
                                    final ArrayList<ChatMessage> finalChatMessages = tempList;

                                    // As in pullMessage, the listener's success call is posted to
                                    // the UI thread.
                                    Constant.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onSuccess(finalChatMessages);
                                        }
                                    });
                                } else {
                                    listener.onFailed();
                                }
                            } catch (Exception e) {
                                SDKLog.writeExceptionLog(e);
                                listener.onFailed();
                            }
                        }
                    });
                } catch (Exception e) {
                    SDKLog.writeExceptionLog((e));
                }
            }
        })).start();
    }


    /**
     * 向后台发消息
     */
    final public static void sendMessageToPlatform(final ChatMessage chatMessage, final onSendMessageListener listener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike pullMessage, no msg_id or direction is sent. The message itself
                    // travels in msg_data_list below.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("message_source", ChatConst.msgSourcd);
                    params.put("condition", ChatConst.condition);
                    params.put("server_id", ChatConst.serverId);
                    params.put("channel", GMChatSystem.channel);


                    // Every entry carries the format string, send time and temporary sdk id. The
                    // server's reply is keyed by that temporary id, which is how the response is
                    // matched back to this message.
                    JSONObject msgData = new JSONObject();
                    MsgType msgType = chatMessage.getMsgType();
                    msgData.put("msg_format", msgType.getStrValue());
                    msgData.put("send_time", chatMessage.getSendTime());
                    msgData.put("sdk_msg_id", chatMessage.getTempMsgId());

                    // Only one branch adds a payload. A type matched by none of them is sent with
                    // format, time and temporary id only.
                    if (chatMessage.isTextMsg()) {
                        //文字类型
                        msgData.put("message", chatMessage.getMessage());
                        if (chatMessage.getRefMessage() != null) {
                            msgData.put("ref_message", chatMessage.getRefMessage().toJson());
                        }

                    } else if (chatMessage.isImgMsg()) {
                        //图片类型
                        ImageMessage imageMessage = chatMessage.getImageMessage();
                        JSONObject imgMsg = new JSONObject();
                        // An image message sends its ImageMessage JSON together with the message
                        // text.
                        msgData.put("img_message", imageMessage.toJson());
                        msgData.put("message", chatMessage.getMessage());
                    } else if (msgType == MsgType.STORYLINE_NEW_REPLY) {
                        //剧情
                        QARepository qaRepository = chatMessage.getQaRepository();
                        // A storyline reply sends only the qa_id of the chosen repository entry,
                        // and its question text becomes the message.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("qa_id", qaRepository.getQaId());
                        msgData.put("storyline_reply_message", jsonObject);
                        msgData.put("message", qaRepository.getQuestion());

                    } else if (msgType == MsgType.QUESTION_ANSWER_REPLAY) {
                        //联想问题

                        QARepository qaRepository = chatMessage.getQaRepository();
                        // Same shape as the storyline branch, but the qa_id goes under
                        // question_answer_ask_message.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("qa_id", qaRepository.getQaId());
                        msgData.put("question_answer_ask_message", jsonObject);
                        msgData.put("message", qaRepository.getQuestion());
                    }else if (msgType == MsgType.FORM_ANSWER) {
                        // A form answer sends its JSON and the message text. extra wraps the
                        // login-failed type, for example {"type": value}.
                        FormAnswerMessage formAnswerMessage = chatMessage.getFormAnswerMessage();
                        // 新增表单
                        msgData.put("form_answer_message", formAnswerMessage.toJson());
                        msgData.put("message", chatMessage.getMessage());


                        msgData.put("extra",new JSONObject().put("type",formAnswerMessage.getLoginFailedType()));
                    }
                    // The server takes a list, so the single entry is wrapped in a JSONArray and
                    // sent as its string form, e.g. "[{...}]".
                    JSONArray msgDataList = new JSONArray();
                    msgDataList.put(msgData);
                    params.put("msg_data_list", msgDataList.toString());

                    XinydNetwork.makeRequest(params, "apis/sdk/gm/send_msg", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int resultCode, String msg, JSONObject dataInfo) {
                            try {
                                // Stays null when resultCode is non-zero, so on failure the
                                // listener gets a null list.
                                ArrayList<ChatMessage> chatMessages = null;
                                if (resultCode == 0) {
                                    JSONObject data = dataInfo.optJSONObject("data");
                                    chatMessages = JsonParserUtils.parseMsgList(data);
                                    // Maps each temporary sdk id from the request to the server's
                                    // id and send time for that message.
                                    HashMap<Long, SendMsgResponse> msgIdMap = JsonParserUtils.parseMsgIdMap(data);
                                    //更新该条消息的状态
                                    chatMessage.setSendStatus(0);
                                    // When the reply has an entry for this temporary id, the
                                    // server id and send time replace the local ones. Otherwise
                                    // the status is still set to 0 but the local values are kept.
                                    SendMsgResponse sendMsgResponse = msgIdMap.get(chatMessage.getTempMsgId());
                                    if (sendMsgResponse != null) {
                                        chatMessage.setMsgId(sendMsgResponse.getMsgId());
                                        chatMessage.setSendTime(sendMsgResponse.getSendTime());
                                    }
                                } else {
                                    //发送失败，消息状态改为失败
                                    chatMessage.setSendStatus(3);
                                }
                                // The list, which may be null, is also passed to
                                // markMsgReadAndGetStatus, which does nothing for null.
                                final ArrayList<ChatMessage> finalChatMessages = chatMessages;

                                //将消息标记为已读
                                markMsgReadAndGetStatus(finalChatMessages);

                                // The listener's onSuccess runs on the UI thread in both cases;
                                // callers must read chatMessage's send status to tell sent from
                                // failed.
                                Constant.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess(chatMessage, finalChatMessages);
                                    }
                                });
                            } catch (Exception e) {
                                // An exception here is logged, the message is marked failed and
                                // the listener is called with a null list.
                                SDKLog.writeExceptionLog(e);
                                chatMessage.setSendStatus(3);
                                Constant.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess(chatMessage, null);
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    // Errors while building msgData (for example a null repository entry) end up
                    // here. They are only logged, the status is left unchanged and the listener is
                    // not called.
                    SDKLog.writeExceptionLog((e));
                }
            }
        })).start();
    }

    /**
     * Requests a translation of the message text and stores it on the message. On a non-zero
     * result, or an exception, nothing on the message changes and no view update happens.
     */
    final public static void getTranslation(final ChatMessage chatMessage) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("index", String.valueOf(chatMessage.getMsgId()));
                    params.put("message", chatMessage.getMessage());

                    // The target is the default locale's language code, e.g. "en" or "zh". A
                    // locale with script Hant sends zh-TW and one with Hans sends zh-CN.
                    // Locale.getScript returns an empty string when no script is set, so in that
                    // case the null check passes and neither override applies.
                    Locale locale = Locale.getDefault();
                    String targetLanguage = locale.getLanguage();
                    String script = locale.getScript();
                    if (script != null) {
                        XinydUtils.logD("script : " + script);
                        if (script.equals("Hant")) {
                            //这里可能要修改
                            targetLanguage = "zh-TW";
                        }
                        if (script.equals("Hans")) {
                            //这里可能要修改
                            targetLanguage = "zh-CN";
                        }
                    }
                    
                    params.put("target_lang", targetLanguage);

                    params.put("game_id", String.valueOf(Constant.gameID));
                    params.put("force_trans", "1");

                    XinydNetwork.makeRequest(params, "apis/sdk/translate_chat_msg", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int resultCode, String msg, JSONObject dataInfo) {
                            if (resultCode == 0) {
                                try {
                                    // optString yields an empty string when message_trans is
                                    // absent. The message then gets an empty translation and is
                                    // still marked with translate status 3.
                                    String translation = dataInfo.optString("message_trans");
                                    chatMessage.setTranslation(translation);
                                    chatMessage.setTranslateStatus(3);
                                    // The view model is told about the changed message on the UI
                                    // thread.
                                    Constant.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MsgListViewModel.updateMsg(chatMessage);
                                        }
                                    });
                                } catch (Exception e) {
                                    SDKLog.writeExceptionLog(e);
                                }
                                return;
                            }
                        }
                    });
                } catch (Exception e) {
                    SDKLog.writeExceptionLog((e));
                }
            }
        })).start();
    }

    /**
     * Uploads an image as the multipart part img_file and reports its visit_url. The upload runs
     * synchronously on this new thread, and every listener call is made from that thread.
     */
    public final static void uploadImage(final File imgFile, final ChatMessageUtils.onUploadImageListener uploadImageListener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // These params are built outside the try block. File.length() returns 0 when the
                // file does not exist, so image_size would then be "0".
                HashMap<String, String> params = new HashMap<>();
                params.put("game_id", String.valueOf(Constant.gameID));
                params.put("player_id", Constant.currentPlayerID);
                params.put("image_size", String.valueOf(imgFile.length()));
                params.put("local_name", imgFile.getName());
                try {
                    // The upload goes straight to CONSTANT_URL + path instead of through
                    // XinydNetwork.makeRequest, and returns the raw response text.
                    String response = XinydFileUtils.uploadFile(CONSTANT_URL + "apis/sdk/upload_chat_img", imgFile, params, "img_file", "multipart/form-data", false);

                    XinydUtils.logE("upload_chat_img" + ",result: " + response);

                    // CommonResult turns the raw response into a success flag, a data object and
                    // an error message. The tag "upload_chat_img" is passed in with it.
                    CommonResult result = CommonResult.parseCommonResult("upload_chat_img", response);
                    if (result.isSuccess()) {
                        JSONObject data = result.getData();
                        // A successful reply without a usable visit_url is still reported as a
                        // failure, with the localised "sdk_image_upload_failed" text.
                        String url = data.optString("visit_url", "");
                        if (TextUtils.isEmpty(url)) {
                            uploadImageListener.onFailed(ChatSystemUtils.getMessage("sdk_image_upload_failed"));
                        } else {
                            uploadImageListener.onSuccess(url);
                        }
                    } else {
                        uploadImageListener.onFailed(result.getErrorMsg());
                    }
                } catch (Exception e) {
                    // The exception's message, which may be null, is passed to the listener before
                    // logging.
                    uploadImageListener.onFailed(e.getMessage());
                    SDKLog.writeExceptionLog((e));
                }
            }
        })).start();
    }

    public static void getNotice(final onGetNoticeListener listener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    // Notices are requested for the current server id only.
                    params.put("server_id", ChatConst.serverId);

                    XinydNetwork.makeRequest(params, "apis/sdk/gm/get_notice", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int resultCode, String msg, JSONObject dataInfo) {
                            try {
                                if (resultCode == 0) {
                                    // When data or notice_list is absent, array stays null and
                                    // NoticeModel.parseJson is handed null.
                                    JSONObject jsonObject = dataInfo.optJSONObject("data");
                                    JSONArray array = null;
                                    if (jsonObject != null) {
                                        array = jsonObject.optJSONArray("notice_list");
                                    }
                                    ArrayList<NoticeModel> arrayList = NoticeModel.parseJson(array);

                                    // The listener is called on the request callback thread, not
                                    // the UI thread.
                                    listener.onSuccess(arrayList);
                                } else {
                                    listener.onFailed();
                                }
                            } catch (Exception e) {
                                SDKLog.writeExceptionLog((e));
                                listener.onFailed();
                            }


                        }
                    });
                } catch (Exception e) {
                    SDKLog.writeExceptionLog((e));
                }
            }
        })).start();
    }

    /**
     * Fetches Q&A changes since localVersion and applies them through
     * QARepositoryUtils.updateRepository. No caller is notified of the outcome.
     */
    public static void getQaRepository(final int localVersion) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("version", String.valueOf(localVersion));
                    params.put("server_id", ChatConst.serverId);

                    XinydNetwork.makeRequest(params, "apis/sdk/gm/get_qa", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int resultCode, String msg, JSONObject dataInfo) {
                            // A non-zero result leaves the local repository unchanged.
                            if (resultCode != 0) {
                                return;
                            }
                            try {
                                JSONObject data = dataInfo.optJSONObject("data");
                                if (data != null) {
                                    // optInt gives 0 when version is missing. The added and
                                    // removed lists are parsed the same way and applied together
                                    // with that version.
                                    int version = data.optInt("version");
                                    JSONArray addQaList = data.optJSONArray("add_qa_list");
                                    JSONArray deleteQaList = data.optJSONArray("delete_qa_list");
                                    QARepositoryUtils.updateRepository(version, QARepository.parseJson(addQaList), QARepository.parseJson(deleteQaList));
                                }
                            } catch (Exception e) {
                                SDKLog.writeExceptionLog((e));
                            }

                        }
                    });
                } catch (Exception e) {
                    SDKLog.writeExceptionLog((e));
                }
            }
        })).start();
    }

    /**
     * Sends a feedback value for one message. The reply is ignored, so failures are neither
     * retried nor reported.
     */
    public static void sendFeedback(final long msgId, final int feedbackResult){
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("msg_id", String.valueOf(msgId));
                    params.put("feedback_result", String.valueOf(feedbackResult));

                    XinydNetwork.makeRequest(params, "apis/sdk/gm/send_feedback", new XinydInterface.onRequestListener() {
                        @Override
                        public void onResult(int resultCode, String msg, JSONObject dataInfo) {

                        }
                    });
                } catch (Exception e) {
                    SDKLog.writeExceptionLog((e));
                }
            }
        })).start();
    }

    /**
     * 将消息标记为已读
     */
    public static void markMsgReadAndGetStatus(ArrayList<ChatMessage> chatMessages) {
        // A null list changes nothing and sends no request.
        if (chatMessages != null) {

            final JSONArray readMsgId = new JSONArray();

            // status starts at the current global value and is overwritten by each non-user
            // message in order, so after the loop it holds the last agent message's status. For
            // example, [agent "a", user, agent "b"] gives "b"; with no agent message it stays
            // unchanged.
            String status = GMChatSystem.status;

            for (int i = 0; i < chatMessages.size(); i++) {
                ChatMessage chatMessage = chatMessages.get(i);
                // Messages sent by the user never change the status and are never reported as
                // read.
                if (!chatMessage.isFromUser()) {
                    String strValue = chatMessage.getStatus();
                    status = strValue;
                    if (chatMessage.isUnread()) {
                        readMsgId.put(chatMessage.getMsgId());
                    }
                }
            }
            GMChatSystem.status = status;


            // No request is made when there is nothing unread.
            if (readMsgId.length() == 0) {
                return;
            }

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The ids are sent as a JSON array string, e.g. "[101,102]". The reply is
                        // ignored, so the messages' local unread state is not changed here.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("mark_type", "read");
                        params.put("msg_id_list", readMsgId.toString());

                        XinydNetwork.makeRequest(params, "apis/sdk/gm/mark_msg", new XinydInterface.onRequestListener() {
                            @Override
                            public void onResult(int resultCode, String msg, JSONObject dataInfo) {

                            }
                        });
                    } catch (Exception e) {
                        SDKLog.writeExceptionLog((e));
                    }
                }
            })).start();
        }
    }


}
