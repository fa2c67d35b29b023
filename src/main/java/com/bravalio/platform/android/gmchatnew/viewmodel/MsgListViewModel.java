/*
 * Holds one process-wide chat message list in static fields and turns each change to it into a
 * LiveData event that a list view can observe. The batch loaders addAllMsgList, addNewMsgList and
 * insertHeadMsgList pass incoming messages through filterMsg, which uses msgIndexMap to drop ids
 * already accepted. Each loader then publishes either an index or a count of inserted items.
 * Removal, re-sorting after a send and targeted refreshes publish single indices, and an id of
 * -999 marks a trailing waiting placeholder that later messages replace. Every member is static,
 * so all callers share the same list, id set and event streams.
 */
package com.bravalio.platform.android.gmchatnew.viewmodel;

import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.NoticeModel;
import com.bravalio.platform.android.gmchatnew.model.message.RefMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystem.viewmodel.livedata.LiveData;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 消息列表相关ViewModel
 */
public class MsgListViewModel {
    /**
     * Kept in display order; every position published through the LiveData fields below is an
     * index into this list at the moment it is published.
     */
    public static ArrayList<ChatMessage> msgList = new ArrayList<>();
    
    /**
     * Ids already accepted by filterMsg, used to reject repeats; it is cleared by addAllMsgList
     * and shrunk by removeMsgsByIds.
     */
    public static HashSet<Long> msgIndexMap = new HashSet<>();
    
    /**
     * Every id passed to removeMsgsByIds is recorded here, whether or not a matching message was
     * in the list.
     */
    public static HashSet<Long> recalledMsgIds = new HashSet<>();
    
    public static LiveData<Integer> changedItemIndex = new LiveData<>();
    
    public static LiveData<ChatMessage> chatMessageLiveData = new LiveData<>();
    
    /**
     * Carries {oldIndex, newIndex} when the re-sort in updateSendMsg moved a message.
     */
    public static LiveData<int[]> moveMsg = new LiveData<>();
    
    public static LiveData<Integer> insertItemIndex = new LiveData<>();

    /**
     * Carries the list size after a full replace, or 0 when the list was emptied.
     */
    public static LiveData<Integer> updateAllMsg = new LiveData<>();

    public static LiveData<Integer> removeItemIndex = new LiveData<>();

    /**
     * Carries the number of messages inserted at the head, not an index.
     */
    public static LiveData<Integer> insertHeadIndex = new LiveData<>();

    /**
     * Carries the number of messages appended at the tail, not an index.
     */
    public static LiveData<Integer> insertTailIndex = new LiveData<>();

    /**
     * Target position for scrolling; scrollToMsgId publishes -1 when the id is not in the list.
     */
    public static LiveData<Integer> scrollPosition = new LiveData<>();

    public static LiveData<String> alertString = new LiveData<>();
    
    public static LiveData<ChatMessage> refMessageLiveData = new LiveData<>();
    
    public static void addMsg(ChatMessage newMsg) {
        // Appended without filterMsg, so the id is neither checked for repeats nor recorded in
        // msgIndexMap.
        msgList.add(newMsg);
        insertItemIndex.setValue(msgList.size() - 1);
    }


    /**
     * Keeps messages whose id is -1 or not yet in msgIndexMap, and records each kept id as it
     * goes, so repeats inside the same batch are dropped too. Example: with an empty set, ids [5,
     * 5, -1, -1] yield [5, -1, -1] and the set becomes {5, -1}.
     */
    private static ArrayList<ChatMessage> filterMsg(ArrayList<ChatMessage> messages) {
        ArrayList<ChatMessage> tempMessages = new ArrayList<>();
        for (int i = 0; i < messages.size(); ++i) {
            ChatMessage message = messages.get(i);
            long msgId = message.getMsgId();
            if (msgId == -1 || !msgIndexMap.contains(msgId)) {
                tempMessages.add(message);
                msgIndexMap.add(msgId);
            }
        }
        return tempMessages;
    }

    public static void updateMsg(ChatMessage message) {
        chatMessageLiveData.setValue(message);
    }

    public static void updateSendMsg(ChatMessage message) {
        // Both scans compare by reference, so the exact instance held in msgList must be passed;
        // if it is absent, both indices stay 0 and changedItemIndex(0) is published. The scan runs
        // backward without breaking, so the lowest matching position wins.
        int oldIndex = 0;
        for (int i = msgList.size() - 1; i >= 0; --i) {
            if (msgList.get(i) == message) {
                oldIndex = i;
            }
        }
        // Sorting after the message's state changed may move it; the order comes from
        // ChatMessageUtils.MsgComparator.
        Collections.sort(msgList, new ChatMessageUtils.MsgComparator());
        int newIndex = 0;
        for (int i = msgList.size() - 1; i >= 0; --i) {
            if (msgList.get(i) == message) {
                newIndex = i;
            }
        }

        // Example: a message at 3 that sorts to 7 publishes moveMsg {3, 7}; one that stays at 3
        // publishes changedItemIndex(3).
        if (oldIndex != newIndex) {
            XinydUtils.logD("moveMsg, oldIndex: " + oldIndex + ", newIndex:" + newIndex);
            moveMsg.setValue(new int[] {oldIndex, newIndex});
        } else {
            XinydUtils.logD("oldIndex = newIndex = " + newIndex);
            changedItemIndex.setValue(newIndex);
        }
    }

    public static void updateMsgByIndex(int index){
    }

    public static void updateMsg(int index) {
        changedItemIndex.setValue(index);
    }


    /**
     * Returns the first position whose id equals msgId, or -1 when there is none.
     */
    private static int getPositionByMsgId(long msgId){
        for (int i = 0; i < msgList.size(); i++) {
            ChatMessage chatMessage = msgList.get(i);
            if(chatMessage.getMsgId() == msgId){
                return i;
            }
        }
        return -1;
    }

    public static void scrollToMsgId(long msgId){

        int position = getPositionByMsgId(msgId);
        scrollPosition.setValue(position);
    }


    public static void scrollToBottom() {
        if (msgList.isEmpty()) {
            return;
        }
        // Does nothing on an empty list, which avoids publishing -1.
        scrollPosition.setValue(msgList.size() - 1);
    }


    private static int findIndexFromId(int msgId) {
        for (int i = msgList.size() - 1; i >= 0; --i) {
            ChatMessage message = msgList.get(i);
            if (message.getMsgId() == msgId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For each id, removes at most one message, the last match found scanning backward, and
     * publishes its index at once, so later removal indices refer to the already shrunk list. It
     * then publishes changedItemIndex for each message whose reference points at the removed id,
     * so those items are refreshed.
     */
    public static void removeMsgsByIds(ArrayList<Long> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        for (long msgId : messages) {
            recalledMsgIds.add(msgId);
            for (int i = msgList.size() - 1; i >= 0; --i) {
                ChatMessage message = msgList.get(i);
                if (message.getMsgId() == msgId) {
                    msgList.remove(i);
                    msgIndexMap.remove(msgId);
                    removeItemIndex.setValue(i);
                    break;
                }
            }

            for (int i = 0; i < msgList.size(); i++) {
                RefMessage refMessage = msgList.get(i).getRefMessage();
                if(refMessage != null && refMessage.getRefChatId() == msgId){
                    changedItemIndex.setValue(i);
                }
            }
        }
    }
    public static void addAllMsgList(ArrayList<ChatMessage> messages){
        // The set is cleared before filtering, so ids from the previous list are forgotten and
        // only repeats inside this batch are dropped. A null or empty input empties the list and
        // publishes 0.
        msgIndexMap.clear();
        if (messages == null || messages.isEmpty()) {
            msgList.clear();
            updateAllMsg.setValue(0);
            return;
        }
        ArrayList<ChatMessage> tempMessages = filterMsg(messages);
        if (!tempMessages.isEmpty()) {
            msgList.clear();
            msgList.addAll(tempMessages);
            updateAllMsg.setValue(tempMessages.size());
        }
    }

    public static void addNewMsgList(ArrayList<ChatMessage> messages) {
        // An empty batch does nothing and leaves the list and msgIndexMap untouched.
        if (messages.isEmpty()) {
            return;
        }
        ArrayList<ChatMessage> tempMessages = filterMsg(messages);
        if (!tempMessages.isEmpty()){
            if (msgList.isEmpty()) {
                msgList.addAll(tempMessages);
                insertTailIndex.setValue(tempMessages.size());
            } else {
                // Example: list [A, W], where W has id -999, and batch [B, C]: W is removed, B
                // takes index 1 and changedItemIndex(1) is published, then C is appended and
                // insertTailIndex(1) reports one new item.
                if (msgList.get(msgList.size() - 1).getMsgId() == -999) {
                    // 将等待状态移除并替换成真正的消息
                    msgList.remove(msgList.size() - 1);
                    if (tempMessages.size() == 1) {
                        msgList.addAll(tempMessages);
                        updateMsg(msgList.size() - 1);
                    } else {
                        ChatMessage firstMsg = tempMessages.get(0);
                        msgList.add(firstMsg);
                        updateMsg(msgList.size() - 1);
                        tempMessages.remove(0);
                        msgList.addAll(tempMessages);
                        insertTailIndex.setValue(tempMessages.size());
                    }

                } else {
                    msgList.addAll(tempMessages);
                    insertTailIndex.setValue(tempMessages.size());
                }
            }
            // Every batch that yields at least one new message ends with a scroll to the last
            // item.
            scrollToBottom();
        }
    }

    public static void insertHeadMsgList(ArrayList<ChatMessage> messages) {
        if (messages.size() > 0) {
            ArrayList<ChatMessage> tempMessages = filterMsg(messages);
            if (tempMessages.size() > 0) {
                // Prepended keeping the batch's order; a published count of 3 means positions 0 to
                // 2 are new and the old items shifted down by 3.
                msgList.addAll(0, tempMessages);
                insertHeadIndex.setValue(tempMessages.size());
            }
        }
    }


    /**
     * 检查chatList最后一条消息是否为AI消息
     */
    public static boolean isLastMsgFromAI() {
        if (msgList.isEmpty()) {
            return false;
        }
        ChatMessage lastMessage = msgList.get(msgList.size() - 1);
        // A trailing -999 placeholder is not from the user, but it still does not count as an AI
        // message.
        return !lastMessage.isFromUser() && lastMessage.getMsgId() != -999L;
    }

    // ==================== 输入框相关的 LiveData ====================
    
    /**
     * 表情视图切换状态
     */
    public static LiveData<Boolean> changeEmojiView = new LiveData<>(false);
    
    /**
     * 键盘高度
     */
    public static LiveData<Integer> keyboardHeight = new LiveData<>(0);
    
    /**
     * 刷新头部的状态
     */
    public static LiveData<Integer> headerRefreshStatus = new LiveData<>();
    
    /**
     * 等待发送QA
     */
    public static LiveData<QARepository> sendQa = new LiveData<>();
    
    /**
     * 等待发送剧情对话
     */
    public static LiveData<QARepository> sendStoryline = new LiveData<>();
    
    /**
     * 追加文本到输入框
     */
    public static LiveData<String> addInputText = new LiveData<>();
    
    /**
     * 设置输入框文本
     */
    public static LiveData<String> setInputText = new LiveData<>();
    
    /**
     * 是否显示表情按钮
     */
    public static LiveData<Boolean> showEmojiBtn = new LiveData<>(false);

    public static LiveData<List<NoticeModel>> noticeModel = new LiveData<>();
}
