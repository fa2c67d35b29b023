/*
 * Builds the floating toast container shown over the chat screen and displays each new alert
 * string from MsgListViewModel.alertString. The constructor picks, by Constant.gameID, which toast
 * views to add and where to place them. Games with their own toast class get a single view that is
 * told to showToast directly. All other games get two stacked slots that myHandler fills in turn,
 * and each slot is hidden again by its own handler three seconds after it was last filled. All
 * view work is posted to the main looper, which is also the only place lastMsg and lastUpdateView
 * are read or written.
 */
package com.bravalio.platform.android.gmchatnew.ui.chatToastView;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.ui.dino.DinoToastSingleView;
import com.bravalio.platform.android.gmchatnew.ui.everlegion.EverToastSingleView;
import com.bravalio.platform.android.gmchatnew.ui.foodtruck.FTToastSingleView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodToastSingleView;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaToastView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeToastSingleView;
import com.bravalio.platform.android.gmchatnew.ui.policewar.PoliceWarToastSingleView;
import com.bravalio.platform.android.gmchatnew.ui.savagesurvival.SSToastView;
import com.bravalio.platform.android.chatsystem.viewmodel.livedata.Observer;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

public class ChatToastView extends LinearLayout {

    private Context mContext;
    private Activity mActivity;

    /**
     * Constraint params attached to this view in initView. initChildView later changes the margins
     * on this same object, and those changes take effect when the view is first laid out.
     */
    ConstraintLayout.LayoutParams lp;

    // 用于单个飘窗的
    private MergeToastSingleView mToastView;
    private DinoToastSingleView dToastView;
    private HollywoodToastSingleView hToastView;
    private PoliceWarToastSingleView pwToastView;

    // 用于多个飘窗的
    private ViewGroup firstToastView;   // 最初显示的那个
    private ViewGroup secondToastView;  // 其次显示的那个
    // 用于单个飘窗的
    private SSToastView ssToastView;
    private MafiaToastView toastView;
    private FTToastSingleView ftToastSingleView;

    /**
     * Tracks which slot got the most recent text while both are visible. The next alert goes into
     * the other slot, so the older of the two toasts is the one replaced.
     */
    private int lastUpdateView = 1;     // 1：firstView，2：secondView

    // 用于多个飘窗的
    private Handler firstHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            firstToastView.setVisibility(GONE);
        }
    };
    /**
     * Same as firstHandler, but for the second slot.
     */
    private Handler secondHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            secondToastView.setVisibility(GONE);
        }
    };
    /**
     * Sends one alert text to a slot. If nothing is shown, it goes to slot 1. If only slot 1 is
     * shown, it goes to slot 2. If both are shown, it goes to slot 2 when lastUpdateView is 1, and
     * to slot 1 otherwise. Each fill schedules that slot to hide after 3000 ms.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            String alertText = (String) msg.obj;

            // New messages have what 0, so removeMessages(what) cancels any pending hide for that
            // slot before scheduling a new one. A refreshed slot therefore stays visible for a
            // full three seconds.
            Message firstMessage = new Message();
            Message secondMessage = new Message();
            if(firstToastView.isShown())
            {
                if (secondToastView.isShown()) {
                    if(lastUpdateView==1)
                    {
                        lastUpdateView = 2;
                        setSecondToastViewData(alertText);
                        secondHandler.removeMessages(secondMessage.what);
                        secondHandler.sendMessageDelayed(secondMessage,3000);
                    }
                    else if (lastUpdateView == 2)
                    {
                        lastUpdateView = 1;
                        setFirstToastViewData(alertText);
                        firstHandler.removeMessages(firstMessage.what);
                        firstHandler.sendMessageDelayed(firstMessage,3000);
                    }
                }
                else{
                    lastUpdateView = 2;
                    setSecondToastViewData(alertText);
                    secondHandler.sendMessageDelayed(secondMessage,3000);
                }
            }
            else{
                lastUpdateView = 1;
                setFirstToastViewData(alertText);
                firstHandler.sendMessageDelayed(firstMessage,3000);
            }
        }
    };

    /**
     * Last text sent to the two-slot toasts. It starts empty and is compared only while slot 1 is
     * showing.
     */
    private String lastMsg = "";

    /**
     * The context is cast to Activity, so this view must be built with an Activity context. Every
     * toast view is built from that activity.
     */
    public ChatToastView(@NonNull Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) mContext;
        initView();
        initChildView();
    }

    private void initView()
    {
        // Full width and content height, pinned to the parent's top, left and right. These params
        // only work inside a ConstraintLayout parent.
        lp=new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topToTop=ConstraintLayout.LayoutParams.PARENT_ID;
        lp.leftToLeft=ConstraintLayout.LayoutParams.PARENT_ID;
        lp.rightToRight=ConstraintLayout.LayoutParams.PARENT_ID;
        setLayoutParams(lp);

        // Default top offset. Most game branches below replace it with their own value.
        lp.setMargins(0, ui2px(460),0,0);

        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);
    }

    private void initChildView()
    {
        // Game IDs without a case get the default two-slot toasts.
        switch (Constant.gameID)
        {
            // Games 93, 97 and 169 use one MafiaToastView placed lower, at a 660 offset.
            case 93:
            case 97:
            case 169:{
                lp.setMargins(0, ui2px(660),0,0);
                toastView = new MafiaToastView(mActivity);
                toastView.setVisibility(View.GONE);
                addView(toastView);
            }break;

            case 127:
            case 140:
            case 178:
            // IDs without their own case, including 127, 140 and 178, get two CSToastSingleView
            // slots driven by myHandler. The observer's else branch relies on firstToastView
            // existing for these IDs.
            default:{
                firstToastView = new CSToastSingleView(mActivity);
                firstToastView.setVisibility(View.GONE);
                addView(firstToastView);

                secondToastView = new CSToastSingleView(mActivity);
                secondToastView.setVisibility(View.GONE);
                addView(secondToastView);
            }break;

            case 144:
            case 168:
            case 173: {   // 中间垂直居中
                // Center gravity keeps the narrower single toast horizontally centered in the
                // full-width container.
                setGravity(Gravity.CENTER);
                lp.setMargins(0, ui2px(360),0,0);

                dToastView = new DinoToastSingleView(mActivity);
                dToastView.setVisibility(View.GONE);
                addView(dToastView);
            }break;

            case 174: {   // 中间垂直居中
                setGravity(Gravity.CENTER);
                // Same dino toast as 144, 168 and 173, but with a 660 offset instead of 360.
                lp.setMargins(0, ui2px(660),0,0);

                dToastView = new DinoToastSingleView(mActivity);
                dToastView.setVisibility(View.GONE);
                addView(dToastView);
            }break;

            case 170: {   // 中间垂直居中
                setGravity(Gravity.CENTER);
                lp.setMargins(0, ui2px(460),0,0);

                mToastView = new MergeToastSingleView(mActivity);
                mToastView.setVisibility(View.GONE);
                addView(mToastView);
            }break;

            case 141: {
                lp.setMargins(0, ui2px(660),0,0);

                ssToastView = new SSToastView(mActivity);
                ssToastView.setVisibility(View.GONE);
                addView(ssToastView);
            }break;

            case 138:{   // 中间垂直居中
                setGravity(Gravity.CENTER);
                lp.setMargins(0, ui2px(460),0,0);

                hToastView = new HollywoodToastSingleView(mActivity);
                hToastView.setVisibility(View.GONE);
                addView(hToastView);
            }break;

            // Game 133 also uses the two-slot path, with EverToastSingleView in both slots.
            case 133:{
                firstToastView = new EverToastSingleView(mActivity);
                firstToastView.setVisibility(View.GONE);
                addView(firstToastView);

                secondToastView = new EverToastSingleView(mActivity);
                secondToastView.setVisibility(View.GONE);
                addView(secondToastView);
            }break;

            case 175: {   // 中间垂直居中
                setGravity(Gravity.CENTER);
                lp.setMargins(0, ui2px(460),0,0);

                ftToastSingleView = new FTToastSingleView(mActivity);
                ftToastSingleView.setVisibility(View.GONE);
                addView(ftToastSingleView);
            }break;

            case 176: {   // 中间垂直居中
                setGravity(Gravity.CENTER);
                // With zero margins and both top and bottom pinned to the parent, the container is
                // vertically centered in the parent.
                lp.setMargins(0, 0,0,0);
                lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

                pwToastView = new PoliceWarToastSingleView(mActivity);
                pwToastView.setVisibility(View.GONE);
                addView(pwToastView);
            }break;

        }

        // Each value is posted to the main looper, so view updates run on the main thread whatever
        // thread delivers it. The gameID chain matches the switch above and sends the text to
        // whichever view was created for that game.
        MsgListViewModel.alertString.observe(new Observer<String>() {
            @Override
            public void onChanged(String value) {
                String s = value;

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()->{
                    if (Constant.gameID == 93 ||
                            Constant.gameID == 97 ||
                            Constant.gameID == 169) {
                        toastView.showToast(s);
                    } else if (Constant.gameID == 138) {
                        hToastView.showToast(s);
                    } else if (Constant.gameID == 170) {
                        mToastView.showToast(s);
                    } else if (Constant.gameID == 175) {
                        ftToastSingleView.showToast(s);
                    } else if (Constant.gameID == 176) {
                        pwToastView.showToast(s);
                    }else if (Constant.gameID == 144 || Constant.gameID == 168
                            || Constant.gameID == 173 || Constant.gameID == 174) {
                        dToastView.showToast(s);
                    } else if (Constant.gameID == 141) {
                        ssToastView.showToast(s);
                    } else {
                        // 处理重复消息
                        if (!lastMsg.equals(s) && firstToastView.isShown()
                                || !firstToastView.isShown()) {
                            // Reached unless slot 1 is showing and the text equals lastMsg. For
                            // example, "A" arriving while slot 1 shows after an "A" is dropped,
                            // but "A" after slot 1 has hidden is shown again.
                            lastMsg = s;
                            Message msg = new Message();
                            msg.obj = lastMsg;
                            myHandler.sendMessage(msg);
                        }
                    }
                });

            }
        });
    }

    /**
     * The slot is made visible before it is filled, so myHandler's isShown checks count it as
     * showing on the next alert. Both slot setters cast to ToastView, so every view stored in
     * firstToastView or secondToastView must implement it.
     */
    private void setFirstToastViewData(String msg) {
        firstToastView.setVisibility(View.VISIBLE);
        ((ToastView) firstToastView).setContentViewData(msg);
    }
    private void setSecondToastViewData(String msg) {
        secondToastView.setVisibility(View.VISIBLE);
        ((ToastView) secondToastView).setContentViewData(msg);
    }

}
