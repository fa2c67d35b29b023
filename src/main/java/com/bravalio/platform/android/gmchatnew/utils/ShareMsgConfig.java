/*
 * Holds share-message templates parsed from a JSON array and resolves one for a message type and
 * id. initShareMsgConfig fills a static map keyed by each group's type string.
 * getShareResByMessage finds the group through MsgType.getStrValue and returns a ShareMessage
 * built from the matching entry, with its empty fields filled from the group's own config. The map
 * is only ever added to, so re-initialising replaces groups with the same type and keeps all the
 * others.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import android.text.TextUtils;

import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.model.ShareMsgGroup;
import com.bravalio.platform.android.gmchatnew.model.message.ShareMessage;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareMsgConfig {

    /**
     * Keyed by the group's type string, which must equal MsgType.getStrValue of the message types
     * that look it up.
     */
    private static HashMap<String, ShareMsgGroup> shareMsgGroupHashMap = new HashMap<>();

    public static void initShareMsgConfig(JSONArray shareMsgArray) {
        // A null array leaves the existing map as it is.
        if (shareMsgArray == null) {
            return;
        }
        // One try covers the whole loop. An exception, such as a non-object element that gives a
        // null groupObj, is logged and stops parsing, and any groups already stored stay in the
        // map.
        try{
            ArrayList<ShareMsgGroup> shareMsgGroupArrayList = new ArrayList<>();
            for (int i = 0; i < shareMsgArray.length(); i++) {
                JSONObject groupObj = shareMsgArray.optJSONObject(i);
                ShareMsgGroup shareMsgGroup = new ShareMsgGroup();

                //设置组标识
                shareMsgGroup.setType(groupObj.optString("type"));
                //设置组配置
                ShareMessage groupConfig = new ShareMessage();
                // Group-level defaults come from the group's own top-level keys. optString gives
                // an empty string for a missing key, and that empty value later counts as "not
                // set".
                groupConfig.setContent(groupObj.optString("content"));
                groupConfig.setBannerBg(groupObj.optString("banner_bg"));
                groupConfig.setIcon(groupObj.optString("icon"));
                groupConfig.setIconBg(groupObj.optString("icon_bg"));
                groupConfig.setTitle(groupObj.optString("title"));
                groupConfig.setDesc(groupObj.optString("desc"));

                shareMsgGroup.setGroupConfig(groupConfig);

                //列表项
                ArrayList<ShareMessage> shareMsgList = new ArrayList<>();
                // A missing res_list leaves the group with an empty entry list.
                JSONArray shareMsgArray1 = groupObj.optJSONArray("res_list");
                if (shareMsgArray1 != null) {
                    for (int j = 0; j < shareMsgArray1.length(); j++) {
                        JSONObject jsonObject = shareMsgArray1.optJSONObject(j);
                        ShareMessage shareMessage = new ShareMessage();
                        // optInt gives 0 for a missing id, so such an entry matches msgId 0.
                        shareMessage.setId(jsonObject.optInt("id"));
                        shareMessage.setContent(jsonObject.optString("content"));
                        shareMessage.setBannerBg(jsonObject.optString("banner_bg"));
                        shareMessage.setIcon(jsonObject.optString("icon"));
                        shareMessage.setIconBg(jsonObject.optString("icon_bg"));
                        shareMessage.setTitle(jsonObject.optString("title"));
                        shareMessage.setDesc(jsonObject.optString("desc"));
                        shareMsgList.add(shareMessage);
                    }
                }
                shareMsgGroup.setResList(shareMsgList);

                // A later group with the same type replaces an earlier one.
                shareMsgGroupHashMap.put(shareMsgGroup.getType(),shareMsgGroup);
                shareMsgGroupArrayList.add(shareMsgGroup);
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
    }

    /**
     * Returns null when no group exists for the type, or when no entry's id equals msgId.
     */
    public static ShareMessage getShareResByMessage(MsgType msgType, long msgId) {
        String type = msgType.getStrValue();
        ShareMsgGroup shareMsgGroup = shareMsgGroupHashMap.get(type);
        XinydUtils.logD("shareMsgGroup -> " + shareMsgGroup);
        if (shareMsgGroup != null) {
            //以下两个不需要配置
            if (msgType == MsgType.SHARE_HELP_CENTER || msgType == MsgType.SHARE_INFO_CENTER){
                // Help-centre and info-centre shares ignore msgId and return a ShareMessage built
                // from the group config.
                return new ShareMessage(shareMsgGroup.getGroupConfig());
            }
            List<ShareMessage> shareMsgList = shareMsgGroup.getResList();
            if (shareMsgList != null) {
                for (int j = 0; j < shareMsgList.size(); j++) {
                    ShareMessage shareMessage = shareMsgList.get(j);
                    XinydUtils.logD("shareMsg id -> " + shareMessage.getId());
                    // Entries are compared in list order, and the first id match wins.
                    if (msgId == shareMessage.getId()) {
                        // Fields are filled on res only, and the stored entry is left as it was.
                        // For example, an entry title "" with group title "Join" gives res title
                        // "Join", while a non-empty entry title is kept.
                        ShareMessage res = new ShareMessage(shareMessage);
                        ShareMessage group = shareMsgGroup.getGroupConfig();
                        if (TextUtils.isEmpty(shareMessage.getContent())){
                            res.setContent(group.getContent());
                        }
                        if (TextUtils.isEmpty(shareMessage.getDesc())){
                            res.setDesc(group.getDesc());
                        }
                        if (TextUtils.isEmpty(shareMessage.getIconBg())){
                            res.setIconBg(group.getIconBg());
                        }
                        if (TextUtils.isEmpty(shareMessage.getIcon())){
                            res.setIcon(group.getIcon());
                        }
                        if (TextUtils.isEmpty(shareMessage.getBannerBg())){
                            res.setBannerBg(group.getBannerBg());
                        }
                        if (TextUtils.isEmpty(shareMessage.getTitle())){
                            res.setTitle(group.getTitle());
                        }
                        return res;
                    }
                }
            }
        }
        return null;
    }
}
