/*
 * Static holder for one PopupWindow and one SelectorView, shared across the app and used to show
 * message actions next to a tapped view. init must run first. It builds the selector, sizes the
 * popup's height by game ID, and enables dismissal on an outside tap. show acts only in common
 * mode. It measures the anchor view on screen, chooses whether the popup goes above or below it,
 * fills the selector, and displays the popup only if the selector reports a visible button. hide
 * dismisses the popup if it is showing.
 */
package com.bravalio.platform.android.gmchatnew.ui.message.selectorView;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.SelectorView;
import com.bravalio.platform.android.utils.XinydUtils;

public class ChatContentSelector {

    /**
     * Starts as an empty popup so hide works before init. selectorView stays null until init, so
     * show must not run first.
     */
    private static PopupWindow popupWindow = new PopupWindow();
    private static SelectorView selectorView;

    public static void init(Activity activity) {
        selectorView = SelectorView.getInstance(activity);
        // Only the popup height varies by game, and it must fit the selector's arrow and button
        // strip for that game's layout.
        if (Constant.gameID == 141) {
            popupWindow = new PopupWindow(selectorView, ViewGroup.LayoutParams.WRAP_CONTENT, ui2px(140));
        } else if (Constant.gameID == 144 || Constant.gameID == 168
                || Constant.gameID == 173 || Constant.gameID == 174) {
            popupWindow = new PopupWindow(selectorView, ViewGroup.LayoutParams.WRAP_CONTENT, ui2px(85));
        } else if (Constant.gameID == 176) {
            popupWindow = new PopupWindow(selectorView, ViewGroup.LayoutParams.WRAP_CONTENT, ui2px(171));
        } else {
            // The default height is ui2px(109), or ui2px(120) for games 138, 170 and 175.
            popupWindow = new PopupWindow(selectorView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ui2px(Constant.gameID == 138 || Constant.gameID == 170 || Constant.gameID == 175 ? 120 : 109));
        }
        popupWindow.setOutsideTouchable(true);
        //必须设置，点击外部区域，弹窗才会消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void show(ChatMessage chatmessage, View view) {
        if (GMChatSystem.getInstance().isCommon()) {
            // getLocationOnScreen fills x at index 0 and y at index 1 for the anchor's top-left
            // corner.
            int[] locationArr = new int[2];
            view.getLocationOnScreen(locationArr);
            int width = view.getMeasuredWidth();
            XinydUtils.logD("x: " + locationArr[0] + ", y: " + locationArr[1] + ", width: " + width);
            if (Constant.gameID == 138 || Constant.gameID == 170 || Constant.gameID == 175) {
                int safeHeight = GMChatSystem.getInstance().getOutSafeAreaHeight();
                // Anchors lower than ui2px(450) on screen get the popup above them. x is shifted
                // left by the safe-area height, and y is ui2px(150) above the anchor's top.
                if (locationArr[1] > ui2px(450)) {
                    if (selectorView.setSelectorData(true, chatmessage)) {
                        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, locationArr[0] - safeHeight, locationArr[1] - ui2px(150));
                    }
                } else {
                    if (selectorView.setSelectorData(false, chatmessage)) {
                        // Otherwise the popup is placed just under the anchor, at its top plus its
                        // measured height.
                        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, locationArr[0] - safeHeight, locationArr[1] + view.getMeasuredHeight());
                    }
                }
            } else if (Constant.gameID == 144 || Constant.gameID == 168
                    || Constant.gameID == 173 || Constant.gameID == 174) {
                if (locationArr[1] > ui2px(450)) {
                    if (selectorView.setSelectorData(true, chatmessage)) {
                        // showAsDropDown positions below the anchor, so a negative offset of popup
                        // height plus view height lifts the popup above it. For example, with a
                        // popup of 85 and a view of 60, the offset is -145.
                        int height = popupWindow.getHeight() + view.getHeight();
                        // The x offset of width / 2 - ui2px(70) starts the popup ui2px(70) left of
                        // the anchor's horizontal middle.
                        popupWindow.showAsDropDown(view, width / 2 - ui2px(70), -height);
                    }
                } else {
                    if (selectorView.setSelectorData(false, chatmessage)) {
                        popupWindow.showAsDropDown(view, width / 2 - ui2px(70), 0);
                    }
                }
            } else {
                int outSafeArea = GMChatSystem.getInstance().getOutSafeAreaWidth();
                // The "above" threshold counts the chat's top margin, the safe-area width and
                // ui2px(200), so messages near the top open their popup downward.
                if (locationArr[1] > GMChatSystem.marginTop + outSafeArea + ui2px(200)) {
                    if (selectorView.setSelectorData(true, chatmessage)) {
                        XinydUtils.logE("popupWindow height -> " + popupWindow.getHeight());
                        int height = popupWindow.getHeight() + view.getHeight();
                        XinydUtils.logE("yValue -> " + height);
                        popupWindow.showAsDropDown(view, width / 2 - ui2px(70), -height);
                    }
                } else {
                    if (selectorView.setSelectorData(false, chatmessage)) {
                        // The downward case leaves a ui2px(30) gap below the anchor.
                        popupWindow.showAsDropDown(view, width / 2 - ui2px(70), ui2px(30));
                    }
                }
            }
        }
    }

    public static void hide() {
        // Dismissing only when showing lets hide be called freely, for example from the button
        // handlers.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
