/*
 * Holds chat settings for the whole process in static fields: message source, channel, server ID,
 * price info, a condition string, the player's avatar, alliance and VIP values, and the GM and
 * user chat bubbles. The static block sets the bubbles once from Constant.gameID when the class is
 * first used, so the game ID must already be set by then. setGMChatNecessaryParams fills session
 * values from user-info JSON, and setChatConst overwrites the player values through the
 * constructor.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatBubble;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.log.SDKLog;

import org.json.JSONObject;

/**
 * 常量
 */
public class ChatConst {

  /**
   * Public and non-final, so any code may reassign them; msgSourcd copies MSG_SOURCE_GAME once at
   * load and does not follow later changes.
   */
  public static String MSG_SOURCE_LOGIN = "0";
  public static String MSG_SOURCE_GAME = "1";

  public static String channel = "common";
  public static String msgSourcd = MSG_SOURCE_GAME;
  public static String serverId;
  public static JSONObject priceInfo;
  public static String condition;

  private static String avatarName = "";
  private static String avatarImg;
  private static String avatarBox;
  private static Double avatarScale;
  private static String allianceShortName;
  private static String teamName;
  private static int allianceJob;

  /**
   * -2 is both the start value and the constructor's fallback when vip_level is absent, so a
   * missing key resets the level to -2.
   */
  private static int vipLevel = -2;
  public static ChatBubble gmbubble;
  public static ChatBubble userBubble;

  static {
    // Runs once, on first use of the class, with whatever gameID holds then. Groups differ from
    // the view factories: 138 and 170 share the hollywood bubbles, 174 has its own Dino set, and
    // 175 reuses the hollywood player bubble.
    switch (Constant.gameID) {
      case 127:
      case 140:
      case 178:
        gmbubble = new ChatBubble("bubble_5.9.png", 0xFFF7C894, 0xFFF7C894);
        userBubble = new ChatBubble("bubble_4.9.png", 0xFF000000, 0xFF000000);
        break;
      case 138:
      case 170:
        gmbubble = new ChatBubble("hollywood_chat_buuble_gm", 0xFFF7C894, 0xFF444444);
        userBubble = new ChatBubble("hollywood_chat_buuble_player", 0xFF000000, 0xFFFFFFFF);
        break;
      case 93:
      case 97:
      case 169:
        gmbubble = new ChatBubble("mafia_gmchat_gm_bubble", 0xFFF7C894, 0xFFFFAF06);
        userBubble = new ChatBubble("mafia_gmchat_user_bubble", 0xFF000000, 0xFF3F2C20);
        break;
      case 144:
      case 168:
      case 173:
        gmbubble = new ChatBubble("dino_chat_gm_bubble.9.png", 0xFFF7C894, 0xFFDDDBC9);
        userBubble = new ChatBubble("dino_chat_user_bubble.9.png", 0xFF655C53, 0xFF45403A);
        break;
      case 174:
        gmbubble = new ChatBubble("dino_chat_gm_bubble_new.9.png", 0xFFF7C894, 0xFFD2D0D0);
        userBubble = new ChatBubble("dino_chat_user_bubble_new.9.png", 0xFF655C53, 0xFF332F27);
        break;
      case 176:
        gmbubble = new ChatBubble("pw_gm_bubble.9.png", 0xFF264064, 0xFF264064);
        userBubble = new ChatBubble("pw_gm_user_bubble.9.png", 0xFF264064, 0xFF16721A);
        break;
      case 175:
        gmbubble = new ChatBubble("ft_avatar_gm", 0xFFF7C894, 0xFF444444);
        userBubble = new ChatBubble("hollywood_chat_buuble_player", 0xFF000000, 0xFFFFFFFF);
        break;
      // The only case using the constructor with four extra color strings.
      case 133:
        gmbubble = new ChatBubble("projectg_gmchat_gm_bubble", 0xFFB7DCEC, 0xFFFFFFFF,
            "#ffb7dcec", "#ffb7dcec", "#772a3c4d", "#ff3393de");
        userBubble = new ChatBubble("projectg_gmchat_user_bubble", 0xFFB7DCEC, 0xFFFFFFFF,
            "#ffb7dcec", "#ffb7dcec", "#772a3c4d", "#ff3393de");
        break;
      case 141:
        gmbubble = new ChatBubble("ss_gm_bubble.9.png", 0xFFF7C894, 0xFF301806);
        userBubble = new ChatBubble("ss_user_bubble.9.png", 0xFF655C53, 0xFF301806);
        break;
      // Same bubbles as 141, used by any ID not listed above, such as 1.
      default:
        gmbubble = new ChatBubble("ss_gm_bubble.9.png", 0xFFF7C894, 0xFF301806);
        userBubble = new ChatBubble("ss_user_bubble.9.png", 0xFF655C53, 0xFF301806);
        break;
    }

  }

  /**
   * Each assignment writes a static field and the new object holds no state of its own. Keys
   * absent from consts overwrite old values: avatar strings and the alliance short name become "",
   * avatarScale becomes NaN, allianceJob 0. teamName and gmbubble are left alone; a null consts
   * throws.
   */
  public ChatConst(JSONObject consts) {
    avatarName = consts.optString("avatar_name","");
    avatarImg = consts.optString("avatar_img","");
    avatarBox = consts.optString("avatar_box","");
    avatarScale = consts.optDouble("avatar_scale");
    allianceShortName = consts.optString("alliance_short_name");
    allianceJob = consts.optInt("alliance_job");
    vipLevel = consts.optInt("vip_level",-2);

    // chat_bubble may be missing, giving a null argument; userBubble changes only when a bubble
    // comes back, else the current one stays.
    ChatBubble cBubble = ChatBubble.parseFromJSON(
        consts.optJSONObject("chat_bubble"));
    if (cBubble != null) {
      userBubble = cBubble;
    }
  }

  /**
   * Null is ignored; the built object is dropped at once, since only its static writes matter.
   */
  public static void setChatConst(JSONObject consts) {
    if (consts == null) {
      return;
    }
    new ChatConst(consts);
  }

  public static boolean isRefType(MsgType msgType) {
    return true;
  }


  public static String getMsgSourcd() {
    return msgSourcd;
  }

  public static void setMsgSourcd(String msgSourcd) {
    ChatConst.msgSourcd = msgSourcd;
  }

  public static String getServerId() {
    return serverId;
  }

  public static void setServerId(String serverId) {
    ChatConst.serverId = serverId;
  }

  /**
   * Never returns null: with no price info it hands back a new empty object each time, so edits to
   * that object are not kept.
   */
  public static JSONObject getPriceInfo() {
    return priceInfo == null ? new JSONObject() : priceInfo;
  }

  public static void setPriceInfo(JSONObject priceInfo) {
    ChatConst.priceInfo = priceInfo;
  }

  /**
   * Any exception, including the NullPointerException from a null userInfo, is logged and
   * swallowed. Missing player_id or server_id store "", a missing channel stores "common", and
   * missing price_info stores null, which getPriceInfo turns into an empty object. condition gets
   * the text form of the whole optional object.
   */
  public static void setGMChatNecessaryParams(JSONObject userInfo) {
    try {
      JSONObject essential = userInfo.optJSONObject("essential");
      if (essential != null) {
        Constant.currentPlayerID = essential.optString("player_id");
        setServerId(essential.optString("server_id"));
        setChannel(essential.optString("channel", "common"));
        setPriceInfo(essential.optJSONObject("price_info"));
      }
      JSONObject optional = userInfo.optJSONObject("optional");
      if(optional != null) {
        setCondition(optional.toString());
      }
    } catch (Exception e) {
      SDKLog.writeExceptionLog(e);
    }
  }

  public static String getAvatarName() {
    return avatarName;
  }

  public static void setAvatarName(String avatarName) {
    ChatConst.avatarName = avatarName;
  }

  /**
   * Empty or null gives ""; a value starting with http, https included, is kept; anything else,
   * e.g. "a.png", becomes getAvatarResURL() plus "a.png".
   */
  public static String getAvatarImg() {
    if (TextUtils.isEmpty(avatarImg)) {
      return "";
    } else if (avatarImg.startsWith("http")) {
      return avatarImg;
    } else {
      return ChatResources.getAvatarResURL() + avatarImg;
    }
  }

  public static void setAvatarImg(String avatarImg) {
    ChatConst.avatarImg = avatarImg;
  }

  /**
   * Same URL rule as getAvatarImg, applied to avatarBox.
   */
  public static String getAvatarBox() {
    if (TextUtils.isEmpty(avatarBox)) {
      return "";
    } else if (avatarBox.startsWith("http")) {
      return avatarBox;
    } else {
      return ChatResources.getAvatarResURL() + avatarBox;
    }
  }

  public static void setAvatarBox(String avatarBox) {
    ChatConst.avatarBox = avatarBox;
  }

  public static String getCondition() {
    return condition;
  }

  public static void setCondition(String condition) {
    ChatConst.condition = condition;
  }

  /**
   * Null until set; after the constructor runs without avatar_scale it is NaN, not null.
   */
  public static Double getAvatarScale() {
    return avatarScale;
  }

  public static void setAvatarScale(Double avatarScale) {
    ChatConst.avatarScale = avatarScale;
  }

  public static String getAllianceShortName() {
    return allianceShortName;
  }

  public static void setAllianceShortName(String allianceShortName) {
    ChatConst.allianceShortName = allianceShortName;
  }

  public static int getAllianceJob() {
    return allianceJob;
  }

  public static void setAllianceJob(int allianceJob) {
    ChatConst.allianceJob = allianceJob;
  }

  public static String getTeamName() {
    return teamName;
  }

  public static void setTeamName(String teamName) {
    ChatConst.teamName = teamName;
  }

  public static int getVipLevel() {
    return vipLevel;
  }

  public static void setVipLevel(int vipLevel) {
    ChatConst.vipLevel = vipLevel;
  }

  public static String getChannel() {
    return channel;
  }

  public static void setChannel(String channel) {
    ChatConst.channel = channel;
  }

  public static ChatBubble getGmbubble() {
    return gmbubble;
  }

  public static void setGmbubble(ChatBubble gmbubble) {
    ChatConst.gmbubble = gmbubble;
  }

  public static ChatBubble getUserBubble() {
    return userBubble;
  }

  public static void setUserBubble(ChatBubble userBubble) {
    ChatConst.userBubble = userBubble;
  }
}
