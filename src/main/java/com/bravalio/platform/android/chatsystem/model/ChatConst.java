/*
 * Keeps one process-wide set of chat settings in static fields. setChatConst copies the values
 * from a JSON object, and the static getters and checks read them afterwards. Until setChatConst
 * runs, numeric fields read 0 (font level 2), strings read null and the avatar is null. Each load
 * also rebuilds the two lookup sets, referable message types and non-referable channels, and
 * passes the keyboard level to ChatSystem.initKeyboardListener.
 */
package com.bravalio.platform.android.chatsystem.model;

import android.util.Log;

import com.bravalio.platform.android.chatsystem.ChatSystem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatConst {

    private static ChatAvatar chatAvatar;
    private static int vipLevel;                    //vip等级
    private static int bubbleId;                    // 气泡ID
    private static int allianceId;                  // 联盟Id
    private static int allianceBubbleId;            // 联盟气泡ID
    private static int allianceChannelId;           // 是否可以使用联盟频道，-1表示不可使用，其他表示联盟频道id
    private static int allianceJob;                 // 联盟职位
    private static String allianceName;             // 联盟名字
    private static String allianceShortName;        // 联盟简称
    private static String allianceIcon;             // 联盟Icon
    private static String allianceBg;               // 联盟bg
    private static HashMap<Integer, Integer> refChatTypeMap = new HashMap<>();  // 引用气泡类型
    private static boolean autoTranslate;           // 是否自动翻译
    private static int keyboardApiLevel;            // 键盘监听系统版本
    private static int fontSizeLevel = 2;           // 字体等级，fontSizeLevelArray 的下标
    private static String nameplateBg;              // 角色名片背景图
    private static String nameplateContent;
    private static HashMap<Integer, Integer> noRefChatChannelType = new HashMap<>();  // 不支持引用的频道

    /**
     * Fields are assigned one by one, so an exception partway leaves earlier fields with new
     * values and later ones with their old values; the exception is logged and not rethrown.
     * Missing keys fall back to the defaults given: -1 for the bubble and alliance ids, 0 for
     * levels and "" for text. A null argument returns at once and keeps every old value.
     */
    public static void setChatConst(JSONObject data){
        if(data == null){
            return;
        }
        Log.e("setChatConst: Start", data.toString());
        try {
            chatAvatar = com.bravalio.platform.android.chatsystem.model.ChatAvatar.parseFromJSON(data);
            vipLevel = data.optInt("vip_level", 0);
            bubbleId = data.optInt("bubble_id", -1);
            allianceId = data.optInt("alliance_id", -1);
            allianceBubbleId = data.optInt("alliance_bubble_id", -1);
            allianceChannelId = data.optInt("alliance_channel_id", -1);
            allianceJob = data.optInt("alliance_job", 0);
            allianceName = data.optString("alliance_name", "");
            allianceShortName = data.optString("alliance_short_name", "");
            allianceIcon = data.optString("alliance_icon", "");
            allianceBg = data.optString("alliance_bg", "");
            // Only the value 1 turns auto-translate on; any other number, or a missing key, means
            // off.
            autoTranslate = data.optInt("auto_translate", 0) == 1;
            keyboardApiLevel = data.optInt("keyboard_api_level", 0);
            // Stored without a range check, though getFontSize needs a value from 0 to 4.
            fontSizeLevel = data.optInt("font_size_level", 2);
            nameplateBg = data.optString("nameplate_bg", "");
            nameplateContent = data.optString("nameplate_content", "");

            setRefChatTypes(data);
            setNoRefChatChannelType(data);

            // Runs after the fields are set, with the level just read (0 when the key is absent).
            ChatSystem.initKeyboardListener(keyboardApiLevel);

            if (chatAvatar != null) {
                Log.e("setChatConst: ", chatAvatar.getAvatarId() + " " +chatAvatar.getAvatarName() + " "+ vipLevel+"  "+chatAvatar.getAvatarImg()+" "+chatAvatar.getAvatarBox());
            }

        } catch (Exception e) {
            Log.e("setChatConst: ", "Failed");
            e.printStackTrace();
        }
    }

    public static ChatAvatar getChatAvatar() {
        return chatAvatar;
    }

    /**
     * Falls back to -1 when no avatar is loaded; the name and image getters below fall back to ""
     * the same way.
     */
    public static int getAvatarId(){
        if(chatAvatar == null){
            return -1;
        }else{
            return chatAvatar.getAvatarId();
        }
    }

    public static String getAvatarName(){
        if(chatAvatar == null){
            return "";
        }else{
            return chatAvatar.getAvatarName();
        }

    }

    public static int getVipLevel() {
        return vipLevel;
    }

    public static String getAvatarImg(){
        if(chatAvatar == null){
            return "";
        }else{
            return chatAvatar.getAvatarImg();
        }

    }

    public static int getAllianceId() {
        return allianceId;
    }

    public static int getBubbleId() {
        return bubbleId;
    }

    public static int getAllianceBubbleId() {
        return allianceBubbleId;
    }

    public static int getAllianceChannelId() {
        return allianceChannelId;
    }

    public static String getAllianceName() {
        return allianceName;
    }

    public static String getAllianceShortName() {
        return allianceShortName;
    }

    public static String getAllianceIcon() {
        return allianceIcon;
    }

    public static String getAllianceBg() {
        return allianceBg;
    }

    public static int getAllianceJob() {
        return allianceJob;
    }

    /**
     * A missing key or a non-array value makes getJSONArray throw, and the catch leaves the old
     * set as it was. An empty array also leaves the set untouched rather than clearing it.
     * Otherwise the set is cleared and refilled, and duplicates collapse to one key. A non-integer
     * entry ends the loop, keeping the entries read so far.
     */
    public static void setRefChatTypes(JSONObject data) {
        try {
            JSONArray types  = data.getJSONArray("ref_chat_types");
            if (types != null && types.length() > 0) {
                refChatTypeMap.clear();
                for (int i = 0; i < types.length(); i++) {
                    refChatTypeMap.put(types.getInt(i), 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rules as setRefChatTypes: a missing key or an empty array keeps the
     * previous channels.
     */
    public static void setNoRefChatChannelType(JSONObject data){
        try {
            JSONArray types = data.getJSONArray("no_ref_chat_channels");
            if(types != null && types.length()>0){
                noRefChatChannelType.clear();
                for (int i = 0; i < types.length(); i++) {
                    noRefChatChannelType.put(types.getInt(i),1);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the presence of the key matters; the stored value is always 1.
     */
    public static boolean isRefType(int type) {
        return refChatTypeMap.containsKey(type);
    }

    public static boolean isNoRefChannel(int channelId) {
        return noRefChatChannelType.containsKey(channelId);
    }

    public static boolean isAutoTranslate() {
        return autoTranslate;
    }

    /**
     * Indexed by fontSizeLevel: levels 0 and 1 both give 32, the default level 2 gives 36, and
     * level 4 gives 44.
     */
    public static int[] fontSizeLevelArray =  {32, 32, 36, 40, 44};

    /**
     * Throws ArrayIndexOutOfBoundsException for a level outside 0 to 4, for example 5 set through
     * setFontSizeLevel or received as font_size_level.
     */
    public static int getFontSize(){
        return fontSizeLevelArray[fontSizeLevel];
    }

    public static int getFontSizeLevel() {
        return fontSizeLevel;
    }

    public static void setFontSizeLevel(int level) {
        fontSizeLevel = level;
    }

    public static String getNameplateBg() {
        return nameplateBg;
    }

    public static String getNameplateContent() {
        return nameplateContent;
    }

}
