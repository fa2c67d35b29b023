/*
 * Shows one shared popup of actions for a chat message, placed above the message bubble when there
 * is room and below it otherwise. init must run before show, because selectorView stays null until
 * then.
 */
package com.bravalio.platform.android.chatsystem;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravalio.platform.android.chatsystem.model.ChatMessage;
import com.bravalio.platform.android.chatsystem.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystem.widget.common.selectorView.CSSelectorView;

public class ChatContentSelector {

    /**
     * An empty popup exists from the start so hide works before init.
     */
    private static PopupWindow popupWindow = new PopupWindow();

    private static CSSelectorView selectorView;

    public static void init(Activity activity) {
        selectorView = new CSSelectorView(activity);
        // The width wraps its content while the height is fixed at 109 UI units, which show uses
        // for placement above the bubble.
        popupWindow = new PopupWindow( selectorView, (int) ViewGroup.LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(109));
        //此方法要设置一个背景，可以透明。不设置背景点击外部不消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    public static void show(ChatMessage msg, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        //显示在聊天气泡的上面
        if(location[1] > ChatViewManager.getTop() + ChatSystemUtils.ui2px(269)) {
            // A false result from setSelectorData means there is nothing to show for this message.
            if(!selectorView.setSelectorData(true, msg))
                return;

            // The top edge is the popup's height plus a 30-unit gap above the bubble.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight() - ChatSystemUtils.ui2px(30));
        }
        else {//显示在聊天气泡的下面
            if(!selectorView.setSelectorData(false, msg))
                return;

            popupWindow.showAsDropDown(view);
        }
    }

    public static void hide() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
