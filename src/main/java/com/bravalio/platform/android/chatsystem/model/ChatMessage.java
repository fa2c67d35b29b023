/*
 * Holds one chat message's data: its sender, the content payload for each message kind, and
 * per-message UI state such as send, read and translation status. chatType picks which payload
 * field applies, from the type codes declared below. Several getters and setters look up the
 * message's channel through ChatChannelUtils by channelId, so channelId should be set before
 * setTeamName and before anything that depends on isPrivate. Non-local setSendStatus calls and
 * setTranslateStatus changes are passed to ChatMessageUtils.updateSingleMessage. startSend drives
 * timed send-status changes on an Android Handler until onSendSuccess removes them.
 */
package com.bravalio.platform.android.chatsystem.model;

import android.os.Handler;
import android.text.TextUtils;

import com.bravalio.platform.android.chatsystem.ChatSystem;
import com.bravalio.platform.android.chatsystem.model.message.ArmsBanner;
import com.bravalio.platform.android.chatsystem.model.message.BuffStarBanner;
import com.bravalio.platform.android.chatsystem.model.message.CarBanner;
import com.bravalio.platform.android.chatsystem.model.message.FightMessage;
import com.bravalio.platform.android.chatsystem.model.message.HeroBanner;
import com.bravalio.platform.android.chatsystem.model.message.HtmlImgBanner;
import com.bravalio.platform.android.chatsystem.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystem.model.message.RedPacket;
import com.bravalio.platform.android.chatsystem.model.message.RefMessage;
import com.bravalio.platform.android.chatsystem.model.message.SingleTitleBanner;
import com.bravalio.platform.android.chatsystem.model.message.SpecialBanner;
import com.bravalio.platform.android.chatsystem.model.message.VoteBanner;
import com.bravalio.platform.android.chatsystem.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystem.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystem.utils.ChatMessageUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class ChatMessage {
    /**
     * Type codes stored in chatType run from 0 to 14 with no gaps, which getTypeCount relies on.
     */
    public static final int NORMAL = 0;
    public static final int BANNER = 1;
    public static final int SPECIAL_BANNER = 2;
    public final static int RED_PACKET = 3;
    public final static int FIGHT = 4;
    public static final int SYSTEM = 5;
    public static final int SINGLE_TITLE_BANNER = 6;
    public final static int VOTE_BANNER = 7;
    public static final int IMAGE = 8;
    public static final int POSITION = 9;
    public static final int HERO_BANNER = 10;
    public static final int ARMS_BANNER = 11;
    public static final int BUFF_STAR_BANNER = 12;
    public static final int HTML_IMG_BANNER = 13;
    public final static int CAR_BANNER = 14;

    private String key;

    private int chatType;
    private long chatId;
    private int channelId;
    private ChatAvatar chatAvatar;
    private int chatBubbleId;
    private int vipLevel;
    private int allianceJob = 0;
    private String cityName;
    private String teamName;
    private String commonContent;
    private String postfixMessage;
    private String systemIconName;
    private String shareBannerName;
    private SpecialBanner specialBanner;
    private SingleTitleBanner singleTitleBanner;
    private VoteBanner voteBanner;
    private BuffStarBanner buffStarBanner;
    private HtmlImgBanner htmlImgBanner;
    private HeroBanner heroBanner;
    private ArmsBanner armsBanner;
    private CarBanner carBanner;

    private int  isAtAll;
    /**
     * The setters only add to this list and neither replaces it, so names collected by several
     * calls are merged.
     */
    private ArrayList<String> atNameArray = new ArrayList<>();

    /**
     * -1 is the starting send status; startSend resets to it, and its timer moves it on to 2 and
     * then 3.
     */
    private int sendStatus = -1;
    private int readStatus;
    private long timeStamp;
    private Runnable sendRunnable;
    private Handler timeHandler;

    private RedPacket redPacket;
    private FightMessage fightMessage;
    private ImageMessage imageMessage;
    private String positionIcon;
    private RefMessage refMessage;

    /**
     * Starts at 1; onGetTranslation moves it to 3 on success or 5 on failure, and
     * getTranslateStatus can report 0 instead.
     */
    private int translateStatus = 1;
    private String translation;
    private String translationSource;
    private boolean isTranslateOn;

    private int likeNum;
    private int dislikeNum;
    private int isLike;
    private int showReminderBtn = -1;
    /**
     * These default to empty strings, so the startsWith checks in the URL getters see null only if
     * a setter passes one.
     */
    private String nameplateBg = "";
    private String nameplateContent = "";

    private ChatAvatar shareAvatar;
    private boolean toBlack = false;

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        // Codes at or above getTypeCount fall back to NORMAL, so 20 becomes 0 while 14 is kept;
        // negative codes are stored unchanged.
        if(chatType >= ChatMessage.getTypeCount()) {
            this.chatType = NORMAL;
        } else {
            this.chatType = chatType;
        }
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public ChatAvatar getChatAvatar() {
        return chatAvatar;
    }

    public void setChatAvatar(ChatAvatar chatAvatar) {
        this.chatAvatar = chatAvatar;
    }

    public ChatBubble getChatBubble() {
        // Returns null when no bubble with this id was loaded by ChatResources.setChatResources.
        return ChatResources.getChatBubble(this.chatBubbleId);
    }

    public int getChatBubbleId() {
        return chatBubbleId;
    }

    public void setChatBubbleId(int chatBubbleId) {
        this.chatBubbleId = chatBubbleId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getAllianceJob() {
        // Returns 0 unless the channel is known, shows alliance jobs, and the stored value lies in
        // 1 to 5; for example, both 6 and 0 read back as 0.
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if(channel == null || !channel.isShowAllianceJob() || allianceJob<=0 || allianceJob>=6) {
            return 0;
        }
        return allianceJob;
    }

    public void setAllianceJob(int allianceJob) {
        this.allianceJob = allianceJob;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        // The channel is looked up by the current channelId, so set the channel first. When the
        // channel hides team names, the name is stored as empty; an unknown channel keeps the
        // given name.
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        if(channel != null && !channel.isShowMsgTeam()) {
            this.teamName = "";
            return;
        }
        this.teamName = teamName;
    }

    public String getSystemIconName() {
        return systemIconName;
    }

    public void setSystemIconName(String systemIconName) {
        this.systemIconName = systemIconName;
    }

    public String getPostfixMessage() {
        return postfixMessage;
    }

    public void setPostfixMessage(String postfixMessage) {
        this.postfixMessage = postfixMessage;
    }

    public String getShareBannerName() {
        return shareBannerName;
    }

    public void setShareBannerName(String shareBannerName) {
        this.shareBannerName = shareBannerName;
    }

    public SpecialBanner getSpecialBanner() {
        return specialBanner;
    }

    public void setSpecialBanner(SpecialBanner specialBanner) {
        this.specialBanner = specialBanner;
    }

    public ArrayList<String> getAtNameArray() {
        return atNameArray;
    }

    public void setAtNameArray(JSONArray atNameArray) {
        if(atNameArray == null) {
            return;
        }
        for (int i = 0; i < atNameArray.length(); i++) {
            // optString yields "" for missing entries. Empty names and names already in the list
            // are skipped, so ["a", "", "a", "b"] adds only "a" and "b".
            String atName = atNameArray.optString(i, "");
            if(atName != null && !TextUtils.isEmpty(atName) && !this.atNameArray.contains(atName)) {
                this.atNameArray.add(atName);
            }
        }
    }

    public void setAtNameArray(ArrayList<String> atNameArray) {
        if(atNameArray == null) {
            return;
        }
        // Unlike the JSON overload, this appends every entry as given, without skipping empty
        // names or names already present.
        this.atNameArray.addAll(atNameArray);
    }

    public int isAtAll() {
        return isAtAll;
    }

    public void setAtAll(int atAll) {
        isAtAll = atAll;
    }

    public void setTranslateOn(boolean isOn) {
        this.isTranslateOn = isOn;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.setSendStatus(sendStatus, false);
    }

    public void setSendStatus(int sendStatus, boolean isLocal) {
        // Only messages sent by the current user, and only NORMAL or IMAGE ones, take a send
        // status; every other call leaves it unchanged.
        if(!isFromUser()) {
            return;
        }
        if(chatType != NORMAL && chatType != IMAGE) {
            return;
        }
        // non-private normal messages ignore statuses 0 and 1
        if(chatType == NORMAL && !isPrivate()) {
            if(sendStatus == 0 || sendStatus == 1) {
                return;
            }
        }
        this.sendStatus = sendStatus;
        // A local update changes the field only; otherwise the message is also passed to
        // ChatMessageUtils.updateSingleMessage.
        if(isLocal) {
            return;
        }
        ChatMessageUtils.updateSingleMessage(this);
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCommonContent() {
        return commonContent;
    }

    public void setCommonContent(String commonContent) {
        this.commonContent = commonContent;
    }

    public RedPacket getRedPacket() {
        return redPacket;
    }

    public void setRedPacket(RedPacket redPacket) {
        this.redPacket = redPacket;
    }

    public FightMessage getFightMessage(){
        return fightMessage;
    }

    public void setFightMessage(FightMessage fightMessage){
        this.fightMessage = fightMessage;
    }

    public void setSingleTitleBanner(SingleTitleBanner singleTitleBanner) {
        this.singleTitleBanner = singleTitleBanner;
    }

    public SingleTitleBanner getSingleTitleBanner() {
        return singleTitleBanner;
    }

    public void setVoteBanner(VoteBanner voteBanner) {
        this.voteBanner = voteBanner;
    }

    public VoteBanner getVoteBanner() {
        return this.voteBanner;
    }

    public void setImageMessage(ImageMessage imageMessage) {
        this.imageMessage = imageMessage;
    }

    public ImageMessage getImageMessage() {
        return imageMessage;
    }

    public void setPositionIcon(String path) {
        this.positionIcon = path;
    }

    public String getPositionIcon() {
        return positionIcon;
    }

    public void setRefMessage(RefMessage refMessage){
        this.refMessage = refMessage;
    }

    public RefMessage getRefMessage(){
        return refMessage;
    }

    public void setHeroBanner(HeroBanner heroBanner) {
        this.heroBanner = heroBanner;
    }

    public HeroBanner getHeroBanner(){
        return heroBanner;
    }

    public ArmsBanner getArmsBanner() {
        return armsBanner;
    }

    public void setArmsBanner(ArmsBanner armsBanner) {
        this.armsBanner = armsBanner;
    }

    public CarBanner getCarBanner() {
        return carBanner;
    }

    public void setCarBanner(CarBanner carBanner) {
        this.carBanner = carBanner;
    }

    public static int getTypeCount(){
        // Must equal the number of type codes above, because setChatType uses it as the upper
        // bound.
        return 15;
    }

    public int getAvatarId() {
        if(chatAvatar == null) {
            // Returns -2 when no avatar is set, so such a message is not from the user unless
            // ChatConst reports that same id.
            return -2;
        }
        return chatAvatar.getAvatarId();
    }

    public String getAvatarName() {
        if(chatAvatar == null) {
            return "";
        }
        return chatAvatar.getAvatarName();
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getDislikeNum() {
        return dislikeNum;
    }

    public void setDislikeNum(int dislikeNum) {
        this.dislikeNum = dislikeNum;
    }

    public String getNameplateBgUrl() {
        // A value starting with "http" is used as a full URL; anything else is treated as a path
        // under ChatResources.getResURL(). For example, "plates/a.png" becomes that base URL
        // followed by "plates/a.png".
        if(nameplateBg.startsWith("http")) {
            return nameplateBg;
        }
        return ChatResources.getResURL() + nameplateBg;
    }
    public String getNameplateContentUrl() {
        // Follows the same rule as the background URL.
        if(nameplateContent.startsWith("http")) {
            return nameplateContent;
        }
        return ChatResources.getResURL() + nameplateContent;
    }

    public String getNameplateBg() {
        return nameplateBg;
    }
    public String getNameplateContent() {
        return nameplateContent;
    }

    public void setNameplateBg(String nameplateBg) {
        this.nameplateBg = nameplateBg;
    }
    public void setNameplateContent(String nameplateContent) {
        this.nameplateContent = nameplateContent;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNameTitle() {
        // Builds "city [team] name", leaving out empty parts. City "North", team "T1" and name
        // "Rider" give "North [T1] Rider", while a GM message shows only "Rider".
        String name = getAvatarName();
        String cityName = "";
        String teamName = "";
        if(!TextUtils.isEmpty(this.cityName)) {
            cityName = this.cityName+" ";
        }
        if(!TextUtils.isEmpty(this.teamName)) {
            teamName = "["+this.teamName+"] ";
        }
        if(isGM()) {
            return name;
        }
        return cityName+teamName+name;
    }

    public boolean isFromUser() {
        // Compares the sender's avatar id with the current user's id from ChatConst.
        return getAvatarId() == ChatConst.getAvatarId();
    }

    public boolean isGM() {
        // A vipLevel of -1 or -2 marks a GM sender, and getNameTitle then drops city and team.
        return vipLevel == -1 || vipLevel == -2;
    }

    public boolean isAtMe() {
        if(atNameArray == null) {
            return false;
        }
        // Matches the current user's name exactly against the @-mentioned names collected by
        // setAtNameArray.
        return atNameArray.contains(ChatConst.getAvatarName());
    }

    public void setRead() {
        // Does nothing while the chat UI is not shown, so the message stays unread.
        if(!ChatSystem.isShown()) {
            return;
        }
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        // The channel and ChatSystem.updateReadStatusCallUnity are notified only on the first
        // change from 0, so repeated calls do not report the same message twice.
        if(channel != null && readStatus == 0) {
            readStatus = 1;
            channel.setRead(this.chatId);
            ChatSystem.updateReadStatusCallUnity(channelId, chatId);
        }
        // Marks the message read even when its channel cannot be found.
        readStatus = 1;
    }

    public void startSend() {
        // Resets to the starting status. Like any setSendStatus call, this is ignored for messages
        // not sent by this user or not NORMAL or IMAGE.
        this.setSendStatus(-1);
        if(timeHandler == null) {
            // The Handler is created once and reused. Built without a Looper, it posts to the
            // calling thread's Looper, so startSend must run on a thread that has one.
            timeHandler = new Handler();
        }
        final ChatMessage chatMessage = this;
        this.sendRunnable = new Runnable() {
            @Override
            public void run() {
                if(chatMessage != null) {
                    // One second after sending, a still-pending status moves to 2. NORMAL messages
                    // are checked again five seconds later, and a status still at 2 becomes 3.
                    // IMAGE messages stop at 2 because they are neither re-posted nor moved to 3.
                    if(chatMessage.getSendStatus() == -1) {
                        chatMessage.setSendStatus(2);
                        if(chatType == ChatMessage.NORMAL) {
                            timeHandler.postDelayed(sendRunnable, 5000);
                        }
                    } else if(chatMessage.getSendStatus() == 2) {
                        if(chatMessage.chatType != ChatMessage.IMAGE) {
                            chatMessage.setSendStatus(3);
                        }
                    }
                }
            }
        };
        timeHandler.postDelayed(this.sendRunnable, 1000);
    }

    public boolean isPrivate() {
        ChatChannel channel = ChatChannelUtils.getChatChannel(channelId);
        // Channel type 2 marks a private channel; an unknown channel counts as not private.
        return channel != null && (channel.getChannelType() == 2);
    }

    public void onSendSuccess() {
        // Private messages take status 0 and others go back to -1. The pending timer is then
        // removed so it cannot move the status to 2 or 3.
        setSendStatus(isPrivate() ? 0 : -1);
        timeHandler.removeCallbacks(this.sendRunnable);
        ChatMessageUtils.updateSingleMessage(this);
    }

    public void onReach() {
        // Only private messages record delivery, as status 1; setSendStatus ignores 1 for
        // non-private NORMAL messages anyway.
        if(isPrivate()) {
            setSendStatus(1);
        }
    }

    public int getTranslateStatus() {
        // Reports 0 for the user's own messages and when translation is switched off, whatever
        // status is stored.
        if(isFromUser()) {
            return 0;
        }
        if(!isTranslateOn) {
            return 0;
        }
        return translateStatus;
    }

    public String getTranslation() {
        return translation;
    }

    public void onGetTranslation(String translatedString, boolean isTranslatedFailed,String source) {
        // On failure, the earlier translation and source are kept and only the status changes, to
        // 5; on success, the new text and source are stored and the status becomes 3.
        if(!isTranslatedFailed) {
            translation = translatedString;
            translationSource = source;
        }
        setTranslateStatus(isTranslatedFailed ? 5 : 3);
    }

    public void setTranslateStatus(int translateStatus) {
        // Only a real change is stored and passed to ChatMessageUtils.updateSingleMessage, so
        // setting the same status again triggers no update.
        if(this.translateStatus != translateStatus) {
            this.translateStatus = translateStatus;
            ChatMessageUtils.updateSingleMessage(this);
        }
    }

    public boolean isNormalWithPosition() {
        if(this.chatType != ChatMessage.NORMAL) {
            return false;
        }


        // Looks anywhere in the text for a coordinate tag such as "C:12 X:300 Y:45" or "S:3 X:10
        // Y:7"; only NORMAL messages are checked.
        Pattern pattern = Pattern.compile("C:\\d+ X:\\d+ Y:\\d+");
        Matcher matcher = pattern.matcher(commonContent);
        if(matcher.find()) {
            return true;
        }
        pattern = Pattern.compile("S:\\d+ X:\\d+ Y:\\d+");
        matcher = pattern.matcher(commonContent);
        if(matcher.find()) {
            return true;
        }
        return false;
    }

    public RefMessage toRefMessage() {
        // Captures the id, type, text and display title for quoting this message. The title comes
        // from getNameTitle, so it follows the same city, team and GM rules.
        RefMessage refMessage = new RefMessage();
        refMessage.setRefChatId(this.chatId);
        refMessage.setRefChatType(this.chatType);
        refMessage.setContent(commonContent);
        refMessage.setName(getNameTitle());
        return refMessage;
    }

    public ChatAvatar getShareAvatar() {
        return shareAvatar;
    }

    public void setShareAvatar(ChatAvatar shareAvatar) {
        this.shareAvatar = shareAvatar;
    }

    public boolean isToBlack() {
        return toBlack;
    }

    public void setToBlack(boolean toBlack) {
        this.toBlack = toBlack;
    }

    public String getTranslationSource() {
        return translationSource;
    }

    public void setTranslationSource(String translationSource) {
        this.translationSource = translationSource;
    }

    public BuffStarBanner getBuffStarBanner() {
        return buffStarBanner;
    }

    public void setBuffStarBanner(BuffStarBanner buffStarBanner) {
        this.buffStarBanner = buffStarBanner;
    }

    public HtmlImgBanner getHtmlImgBanner() {
        return htmlImgBanner;
    }

    public void setHtmlImgBanner(HtmlImgBanner htmlImgBanner) {
        this.htmlImgBanner = htmlImgBanner;
    }

    public int getShowReminderBtn() {
        return showReminderBtn;
    }

    public void setShowReminderBtn(int showReminderBtn) {
        this.showReminderBtn = showReminderBtn;
    }
}
