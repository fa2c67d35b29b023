/*
 * Shows up to two stacked toast rows below a top margin, driven by SHOW_TOAST_VIEW events.
 * registerMessage filters out repeats and forwards the payload through myHandler, which picks a
 * row, fills it with icon_url and alert_msg, and has that row's own handler hide it 3000 ms later.
 * Once both rows are visible they alternate, so the row updated earlier is overwritten.
 */
package com.bravalio.platform.android.chatsystem.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventBus;
import com.bravalio.platform.android.chatsystem.utils.EventBus.EventCode;
import com.bravalio.platform.android.chatsystem.widget.chatToastView.CSToastSingleView;

import org.json.JSONObject;

public class ChatToastView extends LinearLayout implements EventBus.EventListener {
    private Activity mActivity;
    private Context mContext;
    private CSToastSingleView firstToastView;
    private CSToastSingleView secondToastView;
    private JSONObject lastJSONObject = new JSONObject();

    public ChatToastView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        initView();
        initChildView();
        EventBus.getDefault().registerListener(EventCode.SHOW_TOAST_VIEW, this);
    }

    private void initView() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        lp.setMargins(0,ChatSystemUtils.ui2px(460),0,0);
        this.setLayoutParams(lp);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    private void initChildView() {
        firstToastView = new CSToastSingleView(mActivity);
        this.addView(firstToastView);
        firstToastView.setVisibility(GONE);
        secondToastView = new CSToastSingleView(mActivity);
        this.addView(secondToastView);
        secondToastView.setVisibility(GONE);
    }
    /**
     * Row filled most recently: 1 for firstToastView, 2 for secondToastView; starts at 1.
     */
    private int lastUpdateView = 1;

    @Override
    public void registerMessage(JSONObject json) {

        try {
            String last = lastJSONObject.optString("alert_msg","");
            String now = json.optString("alert_msg","");
            // A repeat of the previous alert_msg is dropped while the first row is on screen.
            // isShown is false whenever this view or an ancestor is hidden or detached, and a
            // repeat then goes through. Example: A then A within 3 s shows once, while A then B
            // puts B in the second row.
            if (!last.equals(now) || !firstToastView.isShown()) {
                lastJSONObject = json;
                Message message = new Message();
                message.obj = json;
                // Handing the payload to myHandler defers the work to the looper of the thread
                // that built this view, so callers posting from other threads do not touch the
                // rows directly.
                myHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFirstToastViewData(JSONObject json) {
        firstToastView.setVisibility(VISIBLE);
        try {
            String iconURL = json.optString("icon_url","");
            String alertMsg = json.optString("alert_msg","");
            firstToastView.setContentViewData(iconURL, alertMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSecondToastViewData(JSONObject json) {
        secondToastView.setVisibility(VISIBLE);
        try {
            String iconURL = json.optString("icon_url","");
            String alertMsg = json.optString("alert_msg","");
            secondToastView.setContentViewData(iconURL, alertMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides its row when the delayed message arrives. Each row has its own handler, so cancelling
     * one timer leaves the other alone.
     */
    private Handler firstHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            firstToastView.setVisibility(GONE);
        }
    };

    private Handler secondHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            secondToastView.setVisibility(GONE);
        }
    };

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json = (JSONObject)msg.obj;
            final Message firstMsg = new Message();
            final Message secondMsg = new Message();
            if (firstToastView.isShown()) {
                if (secondToastView.isShown()) {
                    // Both rows are visible, so the one not updated last is overwritten. Trace:
                    // the first toast goes to row 1, the next to row 2, the third back to row 1
                    // and the fourth to row 2.
                    if (lastUpdateView == 1) {
                        lastUpdateView = 2;
                        setSecondToastViewData(json);
                        // Every Message here has what 0, so removeMessages cancels the row's
                        // pending hide and the new 3000 ms delay restarts its display time.
                        secondHandler.removeMessages(secondMsg.what);
                        secondHandler.sendMessageDelayed(secondMsg,3000);
                    } else if(lastUpdateView == 2){
                        lastUpdateView = 1;
                        setFirstToastViewData(json);
                        firstHandler.removeMessages(firstMsg.what);
                        firstHandler.sendMessageDelayed(firstMsg,3000);

                    }
                } else {
                    lastUpdateView = 2;
                    setSecondToastViewData(json);
                    secondHandler.sendMessageDelayed(secondMsg,3000);
                }
            } else {
                lastUpdateView = 1;
                setFirstToastViewData(json);
                firstHandler.sendMessageDelayed(firstMsg,3000);
            }
        }
    };

}
