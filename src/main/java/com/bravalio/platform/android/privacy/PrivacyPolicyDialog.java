/*
 * Shows the consent dialogs for the strict-privacy regions and passes the player's choices on to
 * the analytics, attribution and server sides. At startup, configPrivacyInfo and
 * configSingleLayerPrivacyInfo parse server JSON into static info objects and set the need-show
 * flags. checkAndShowPolicy then reads those flags, shows the two-page EEA dialog and/or the
 * single-page USA dialog as overlay windows on the game activity, and calls back once they have
 * all closed. The in-game entry points fetch fresh info over the network before showing a dialog
 * and report the result to Unity. Every dialog is built by createMainLayout, attached by showView
 * and detached by removeWindow.
 */
package com.bravalio.platform.android.privacy;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydAFTracking;
import com.bravalio.platform.android.XinydAdjust;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.XinydSharedPreferencesUtils;
import com.bravalio.platform.android.utils.XinydUIUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class PrivacyPolicyDialog {

    /**
     * Channel tags sent with show and consent events; the in-game paths join them with "_", giving
     * for example "ingame_eea_popup".
     */
    public static final String OPT_CHANNEL_SINGLE_POPUP = "single_popup";
    public static final String OPT_CHANNEL_EEA_POPUP = "eea_popup";
    public static final String OPT_CHANNEL_INGAME = "ingame";

    /**
     * EEA dialog content, set by configPrivacyInfo and read by both EEA pages and by
     * updatePrivacyState; it stays null until a need_show payload has been parsed.
     */
    public static PrivacyInfo privacyInfo;

    /**
     * USA dialog content, set by configSingleLayerPrivacyInfo and read by showUsaDialog and by the
     * startup USA close handler.
     */
    public static SingleLayerPrivacyInfo singleLayerPrivacyInfo;
    /**
     * Set from the server's need_show flags and cleared when the matching startup dialog closes,
     * so a later checkAndShowPolicy call takes the no-dialog path.
     */
    private static boolean needShowEEA = false;
    private static boolean needShowUSA = false;

    /**
     * Preferences key under which the last accepted privacy version is stored.
     */
    private static String PRIVACY_VERSION = "privacy_version";

    /**
     * Must be called with Constant.activity set; the views are built on the UI thread, so this may
     * be called from any thread.
     */
    public static void showEEADialog(XinydInterface.onPrivacyCloseListener onCloseListener) {
        final Activity mActivity = Constant.activity;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrivacyDialogViewFirstPage firstPage = new PrivacyDialogViewFirstPage(mActivity);
                FrameLayout mainLayout = createMainLayout(mActivity);
                mainLayout.addView(firstPage);
                showView(mActivity, mainLayout);

                // The settings page is stacked on top of the first page inside the same window, so
                // going back only removes that page and leaves the first page showing.
                firstPage.setOnSettingClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PrivacyDialogViewSecondPage secondPage = new PrivacyDialogViewSecondPage(mActivity);
                        secondPage.setPrivacyInfo(privacyInfo);
                        secondPage.setOnBackClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mainLayout.removeView(secondPage);
                            }
                        });
                        secondPage.setOnPrivacyCloseListener(new XinydInterface.onPrivacyCloseListener() {
                            @Override
                            public void onClosed(int performanceState, int marketingState) {
                                // Closing from the settings page tears down the whole window,
                                // first page included, before the caller hears the two consent
                                // states.
                                removeWindow(mActivity, mainLayout);
                                onCloseListener.onClosed(performanceState, marketingState);
                            }
                        });
                        mainLayout.addView(secondPage);
                    }
                });

                // Continue closes the window directly with whatever states the first page reports,
                // without ever showing the settings page.
                firstPage.setOnContinueClickListener(new XinydInterface.onPrivacyCloseListener() {
                    @Override
                    public void onClosed(int performanceState, int marketingState) {
                        removeWindow(mActivity, mainLayout);
                        BigDataTrack.logGameLoginEvent("click continue button", 9998, "");
                        onCloseListener.onClosed(performanceState, marketingState);
                    }
                });
                firstPage.setPrivacyInfo(privacyInfo);
            }
        });
    }

    /**
     * A null payload leaves both needShowEEA and privacyInfo as they were. When need_show is
     * false, only the flag is cleared and any earlier privacyInfo is kept. Any exception is logged
     * and not rethrown.
     */
    public static void configPrivacyInfo(boolean isUsaStrictLocation, JSONObject privacyTipsJson) {
        try {
            if (privacyTipsJson == null) {
                XinydUtils.logD("privacyTipsJson is null");
                return;
            }
            needShowEEA = privacyTipsJson.optBoolean("need_show", false);
            if (!needShowEEA) return;
            privacyInfo = PrivacyInfo.parseJson(privacyTipsJson);
            // The EEA label is the inverse of the USA-strict flag, so true is stored whenever the
            // caller did not mark a USA-strict location.
            privacyInfo.isEeaLocation = !isUsaStrictLocation;
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }

    }

    /**
     * With no dialog pending, AppLovin is set up and the listener fires at once. On this path that
     * is the only place initAppLovin is called. Otherwise the listener fires once, when the last
     * dialog shown closes.
     */
    public static void checkAndShowPolicy(XinydInterface.onCloseListener listener) {
        if (!needShowEEA && !needShowUSA) {
            XinydUtils.initAppLovin(Constant.marketing, Constant.isDoNotSell);
            listener.onClosed();
            return;
        }

        try {
            BigDataTrack.logGameLoginEvent("show privacy policy", 9999, "");
            // With both dialogs up, the listener hears once, when the last one closes.
            final int[] openDialogs = {(needShowEEA ? 1 : 0) + (needShowUSA ? 1 : 0)};
            if (needShowEEA) {
                // The show event is recorded before the dialog is built, which happens later on
                // the UI thread.
                PrivacyNetworkUtils.recordStrictPrivacyShowEvent(OPT_CHANNEL_EEA_POPUP);
                showEEADialog(new XinydInterface.onPrivacyCloseListener() {
                    @Override
                    public void onClosed(int performanceState, int marketingState) {
                        XinydUtils.logD("performanceState: " + performanceState + ", marketingState: " + marketingState);
                        // Saves the version and pushes the choices everywhere before the flag is
                        // cleared and the count decremented.
                        updatePrivacyState(performanceState, marketingState, OPT_CHANNEL_EEA_POPUP);
                        needShowEEA = false;
                        if (--openDialogs[0] == 0) {
                            listener.onClosed();
                        }
                    }
                });
            }
            if (needShowUSA) {
                PrivacyNetworkUtils.recordStrictPrivacyShowEvent(OPT_CHANNEL_SINGLE_POPUP);
                showUsaDialog(new XinydInterface.onCloseListener() {
                    @Override
                    public void onClosed() {
                        // The USA dialog has no separate opt-outs, so closing it records both
                        // consents as 1 under the version from singleLayerPrivacyInfo.
                        int newPrivacyVersion = singleLayerPrivacyInfo.new_privacy_version;
                        savePrivacyVersion(newPrivacyVersion);
                        PrivacyNetworkUtils.updatePrivacyInfo(1, 1, newPrivacyVersion,
                                OPT_CHANNEL_SINGLE_POPUP);
                        needShowUSA = false;
                        if (--openDialogs[0] == 0) {
                            listener.onClosed();
                        }
                    }
                });
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
            // If setting up a dialog throws, the caller is released at once so startup is not
            // blocked. A dialog that was already shown may still call the listener later.
            listener.onClosed();
        }
    }

    public static void showUsaDialog(XinydInterface.onCloseListener closeListener) {
        final Activity mActivity = Constant.activity;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout mainLayout = createMainLayout(mActivity);
                // Clicks that the confirm view does not consume fall through to the full-screen
                // backdrop, so tapping outside the card closes the dialog the same way Accept
                // does.
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeWindow(mActivity, mainLayout);
                        closeListener.onClosed();
                    }
                });

                ConfirmDialogViewNewTwo confirmView = new ConfirmDialogViewNewTwo(mActivity);
                confirmView.setSingleLayerPrivacyInfo(singleLayerPrivacyInfo);
                confirmView.setOnAcceptClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeWindow(mActivity, mainLayout);
                        closeListener.onClosed();
                    }
                });
                mainLayout.addView(confirmView);
                // The window is attached only after the card has been added, so it appears
                // complete.
                showView(mActivity, mainLayout);
            }
        });
    }

    /**
     * Attaches the view as a full-screen, translucent, bottom-aligned sub-window of the activity.
     * It must run on the UI thread; every caller in this file does so.
     */
    private static void showView(Activity activity, View contentView) {
        boolean isHaiYaoneraPlill = Constant.gameID == 176;
        // window flags
        int windowFlags = isHaiYaoneraPlill ? 1920 : 1408;
        WindowManager.LayoutParams wmlps = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.FIRST_SUB_WINDOW, windowFlags,
                PixelFormat.TRANSLUCENT);
        wmlps.gravity = Gravity.BOTTOM;
        // The enter/exit animation is looked up by resource name in the package given by
        // Constant.resPackageName.
        wmlps.windowAnimations = activity.getResources().getIdentifier("window_show_style", "style", Constant.resPackageName);
        // For these games the overlay keeps immersive mode and, on Android P and later, extends
        // into the display cutout so it lines up with the game's full-screen layout.
        if (Constant.gameID == 136 || Constant.gameID == 138 || Constant.gameID == 139
                || Constant.gameID == 142 || Constant.gameID == 143) {
            XinydUIUtils.immersiveMode(contentView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                wmlps.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        if (isHaiYaoneraPlill) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                wmlps.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // System bars can only be hidden through the view once it is attached, so this waits
            // for the first layout pass after addView. The listener removes itself so the bars are
            // hidden only once.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    WindowInsetsControllerCompat windowInsetsController =
                            ViewCompat.getWindowInsetsController(contentView);
                    if (windowInsetsController != null) {
                        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
                        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }
                }
            });
        }
        activity.getWindowManager().addView(contentView, wmlps);
    }

    /**
     * Builds the window root: a FrameLayout whose first child is a full-size, bottom-gravity
     * backdrop. Dialog pages added later sit on top of this backdrop.
     */
    private static FrameLayout createMainLayout(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout mainView = new LinearLayout(context);
        mainView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // ARGB with alpha 0x80, so the game shows through the backdrop dimmed.
        mainView.setBackgroundColor(0x80000000);
        mainView.setGravity(Gravity.BOTTOM);
        layout.addView(mainView);
        return layout;
    }

    /**
     * Detachment is posted to the UI thread so the close listeners can call this from any thread.
     * A null view is ignored.
     */
    private static void removeWindow(final Activity mActivity, final View contentView) {
        if (contentView != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mActivity.getWindowManager().removeView(contentView);
                }
            });
        }
    }


    /**
     * Converts a design-size value through ui2pxMin and enlarges it by 1.44, then truncates. For
     * example, a converted value of 100 becomes 144.
     */
    public static int getRealPx(int pxValue) {
        return (int) (XinydUtils.ui2pxMin(Constant.activity, pxValue) * 1.44);
    }

    /**
     * Makes the first occurrence of self.match_txt within matchTxt a link that opens
     * self.replaceValue. Example: matchTxt "Read our Policy" and match_txt "Policy" give index 9,
     * so the span covers 9 to 15. If the text is absent, nothing is set.
     */
    public static void configTextUrl(MatchReplace self, String matchTxt, SpannableString pointhelpString) {
        int index = matchTxt.indexOf(self.match_txt);
        ClickableSpan myInsertURLSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Xinyd.openBrowser(self.replaceValue);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only underlining is changed here; the rest of the link's look comes from the
                // base ClickableSpan.
                if (self.underlined) {
                    ds.setUnderlineText(true);
                }
            }
        };
        if (index >= 0) {
            pointhelpString.setSpan(myInsertURLSpan,
                    index, index + self.match_txt.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Like configTextUrl, but it uses the last occurrence of markValue.match_txt, always
     * underlines, and forwards the click to the given listener instead of opening a browser.
     */
    public static void configTextClickListener(PrivacyInfo.MarkValue markValue, String matchTxt
            , SpannableString pointhelpString, View.OnClickListener listener) {
        int index = matchTxt.lastIndexOf(markValue.match_txt);
        ClickableSpan myInsertURLSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        if (index >= 0) {
            pointhelpString.setSpan(myInsertURLSpan,
                    index, index + markValue.match_txt.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A plain pass-through: each of the three network outcomes is forwarded unchanged to the
     * caller's listener.
     */
    public static void getPrivacyState(final XinydInterface.onGetPrivacyInfoListener listener) {
        PrivacyNetworkUtils.getprivacyInfo(new XinydInterface.onGetPrivacyInfoListener() {
            @Override
            public void onSuccess(PrivacyInfo privacyInfo) {
                listener.onSuccess(privacyInfo);
            }

            @Override
            public void onNotPrivacyLocation() {
                listener.onNotPrivacyLocation();
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }


    /**
     * Only the value 1 counts as consent; any other state means refused. Example: (1, 0) gives
     * tracking true and targeting false. The version is saved locally first and then sent to the
     * server along with the choices; it falls back to 1 when no privacy info is loaded.
     */
    public static void updatePrivacyState(int performanceState, int marketingState,
                                          String optChannel) {
        int privacyVersion = privacyInfo == null ? 1 : privacyInfo.new_privacy_version;
        savePrivacyVersion(privacyVersion);
        boolean isTrack = performanceState == 1;
        boolean isTarget = marketingState == 1;
        // Without privacy info the player is not in a strict-privacy location.
        boolean isEeaLocation = privacyInfo != null && privacyInfo.isEeaLocation;
        Analytic.setPrivacyStatus(isEeaLocation, isTrack, isTarget);
        XinydAdjust.setPrivacyStatus(isEeaLocation, isTrack, isTarget);
        boolean mTimeConsent = performanceState == 1;
        boolean mTargetedConsent = marketingState == 1;
        XinydAFTracking.savePrivacyStatus(isEeaLocation, mTimeConsent, mTargetedConsent);
        PrivacyNetworkUtils.updatePrivacyInfo(performanceState, marketingState, privacyVersion,
                optChannel);
    }

    /**
     * In-game entry point: asks the server which dialog applies, shows it, and reports status 1
     * with the stored version, or 0 with the error message, to Unity.
     */
    public static void showPrivacyView() {
        PrivacyNetworkUtils.getPrivacyWindow(new XinydInterface.onGetPrivacyWindowListener() {

            @Override
            public void onEEA(PrivacyInfo privacyInfo) {
                PrivacyNetworkUtils.recordStrictPrivacyShowEvent(OPT_CHANNEL_INGAME + "_" + OPT_CHANNEL_EEA_POPUP);
                Constant.activity.runOnUiThread(() -> showEEADialog(new XinydInterface.onPrivacyCloseListener() {
                    @Override
                    public void onClosed(int performanceState, int marketingState) {
                        XinydUtils.logD("performanceState: " + performanceState + ", marketingState: " + marketingState);
                        updatePrivacyState(performanceState, marketingState, OPT_CHANNEL_INGAME + "_" + OPT_CHANNEL_EEA_POPUP);
                        // The version reported comes from the info passed to this callback, while
                        // the dialog itself renders the static privacyInfo.
                        UnityCallBack.showPrivacyViewCallback(1, String.valueOf(privacyInfo.new_privacy_version), "");
                    }
                }));

            }

            @Override
            public void onUSA(SingleLayerPrivacyInfo singleLayerPrivacyInfo) {
                PrivacyNetworkUtils.recordStrictPrivacyShowEvent(OPT_CHANNEL_INGAME + "_" + OPT_CHANNEL_SINGLE_POPUP);
                Constant.activity.runOnUiThread(() -> showUsaDialog(new XinydInterface.onCloseListener() {
                    @Override
                    public void onClosed() {
                        // Here singleLayerPrivacyInfo is this callback's parameter, not the static
                        // field that showUsaDialog renders.
                        int newPrivacyVersion = singleLayerPrivacyInfo.new_privacy_version;
                        savePrivacyVersion(newPrivacyVersion);
                        PrivacyNetworkUtils.updatePrivacyInfo(1, 1, newPrivacyVersion,
                                OPT_CHANNEL_INGAME + "_" + OPT_CHANNEL_SINGLE_POPUP);
                        UnityCallBack.showPrivacyViewCallback(1, String.valueOf(newPrivacyVersion), "");
                    }
                }));
            }

            @Override
            public void onFailed(String errorMsg) {
                UnityCallBack.showPrivacyViewCallback(0, "", errorMsg);
            }
        });
    }

    /**
     * Opens the settings page directly, without the first page. If the player is outside a privacy
     * location or the request fails, nothing is shown.
     */
    public static void showPrivacyDialogView() {
        PrivacyNetworkUtils.getprivacyInfo(new XinydInterface.onGetPrivacyInfoListener() {
            @Override
            public void onSuccess(PrivacyInfo privacyInfo) {
                Constant.activity.runOnUiThread(() -> showSecondPrivacyView(new XinydInterface.onPrivacyCloseListener() {
                    @Override
                    public void onClosed(int performanceState, int marketingState) {
                        updatePrivacyState(performanceState, marketingState, OPT_CHANNEL_INGAME);
                        XinydUtils.logD("performanceState: " + performanceState + ", marketingState: " + marketingState);
                    }
                }));
            }

            @Override
            public void onNotPrivacyLocation() {

            }

            @Override
            public void onFailed() {

            }
        });
    }


    /**
     * 显示第二个隐私政策界面
     */
    private static void showSecondPrivacyView(XinydInterface.onPrivacyCloseListener listener) {
        // Touches views directly, so it must run on the UI thread; its only caller posts it there.
        final Activity mActivity = Constant.activity;
        FrameLayout mainLayout = createMainLayout(mActivity);
        showView(mActivity, mainLayout);

        PrivacyDialogViewSecondPage secondPage = new PrivacyDialogViewSecondPage(mActivity);
        // With the back button hidden, the close listener is the normal way out, and that removes
        // the whole window.
        secondPage.hideBackBtn();
        secondPage.setPrivacyInfo(privacyInfo);

        secondPage.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainLayout.removeView(secondPage);
            }
        });
        secondPage.setOnPrivacyCloseListener(new XinydInterface.onPrivacyCloseListener() {
            @Override
            public void onClosed(int performanceState, int marketingState) {
                removeWindow(mActivity, mainLayout);
                listener.onClosed(performanceState, marketingState);
            }
        });
        mainLayout.addView(secondPage);
    }


    /**
     * Returns the version last written by savePrivacyVersion through the shared-preferences
     * helper.
     */
    public static int getPrivacyVersion() {
        return XinydSharedPreferencesUtils.getIntValue(PRIVACY_VERSION);
    }

    private static void savePrivacyVersion(int newPrivacyVersion) {
        XinydSharedPreferencesUtils.saveIntValue(PRIVACY_VERSION, newPrivacyVersion);
    }

    /**
     * A null payload leaves needShowUSA unchanged. When need_show is false, only the flag is
     * cleared and the previous singleLayerPrivacyInfo is kept.
     */
    public static void configSingleLayerPrivacyInfo(JSONObject privacyTipsJson) {
        if (privacyTipsJson == null) return;
        needShowUSA = privacyTipsJson.optBoolean("need_show", false);
        if (!needShowUSA) {
            needShowUSA = false;
            return;
        }

        singleLayerPrivacyInfo = SingleLayerPrivacyInfo.parseJson(privacyTipsJson);

    }
}
