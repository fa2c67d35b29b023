/*
 * Shows a web page full screen inside a layout built by UIAnalysisHelper from a per-game JSON
 * description. onCreate first reads the URL and title from the intent, then sets up the window and
 * root layout, builds the views and wires the WebView clients, button actions and a JavaScript
 * bridge. Loading the URL is the last step of that wiring. A loading indicator animates until the
 * page finishes or the page script asks to close it. Game 176 uses eight fading segments, and
 * other games use a spinning image plus a flipping image. The page can pick images, change the
 * title, open apps or close the activity with result 1007 through the bridge.
 */
package com.bravalio.platform.android.forum;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xyd.platform.android.uianalysis.UIAnalysisHelper;
import xyd.platform.android.uianalysis.widget.CustomImageView;
import xyd.platform.android.uianalysis.widget.CustomRelativeLayout;
import xyd.platform.android.uianalysis.widget.CustomTextView;
import xyd.platform.android.uianalysis.widget.CustomWebView;

public class GameForumActivityNew extends Activity {

    private String mTitle = "";
    private String mUrl;
    private CustomWebView webview;
    private CustomTextView titleView;
    private CustomRelativeLayout loadingView;
    private CustomImageView loadingImageView;
    private CustomImageView flipLoadingImageView;
    private CustomRelativeLayout bottomBarView;
    private CustomRelativeLayout navigationBarView;
    private RelativeLayout main;
    /**
     * Request code shared by the WebView file chooser and the bridge's openFileChooser, so
     * onActivityResult handles both the same way.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 144257;
    /**
     * Holds the WebView's pending file-chooser callback between onShowFileChooser and
     * onActivityResult. It is static, so it outlives this instance.
     */
    public static ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Keyed by the action names the JSON layout refers to. It must be filled before
     * initClickListenersToView runs.
     */
    public HashMap<String, View.OnClickListener> clickListenerMap = new HashMap<>();;

    private ImageView[] loadingSegments;
    private Handler loadingHandler;
    private Runnable loadingRunnable;
    private static final int SEGMENT_COUNT = 8;
    private static final long STEP_INTERVAL = 125L; // 每步时间间隔
    private int loadingStep = 0; // 当前步数，0-7
    /**
     * Alpha for each place in the ring, from brightest (place 0) to dimmest (place 7).
     */
    private static final int[] ALPHAS = {255, 230, 204, 178, 153, 128, 102, 76};
    private UIAnalysisHelper uiAnalysisHelper;

    //rotation Animator
    private ObjectAnimator rotationAnimator = null;
    private ObjectAnimator scaleAnimator = null;

    /**
     * The order matters: setAbnormalExit reads mUrl and mTitle before setUIAnalysisHelper sets the
     * title and loads the URL. setMainLayout must create main before views are built into it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenMode();
        setAbnormalExit();
        setMainLayout();
        setUIAnalysisHelper();
        AndroidBug5497Workaround.assistActivity(this);
        // 36 is BAKLAVA, which the Android 15 framework the build compiles against does not name.
        if (Build.VERSION.SDK_INT >= 36) {
            // On newer platforms back gestures come through this dispatcher callback.
            // onBackPressed covers older ones, and both lead to handleBack.
            this.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                            handleBack();
                        }
                    }
            );
        }
    }

    private void setUIAnalysisHelper() {
        // 加载UI布局
        uiAnalysisHelper = new UIAnalysisHelper(this, Constant.gameID + "_webview");
        uiAnalysisHelper.createViewsFromJson(main);

        webview = (CustomWebView) uiAnalysisHelper.getViewByName("webview");
        titleView = (CustomTextView) uiAnalysisHelper.getViewByName("titleView");
        loadingView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("lodingView");
        // Game 176 has no spinning image, so that lookup is skipped and loadingImageView stays
        // null.
        if (Constant.gameID != 176){
            loadingImageView = (CustomImageView) uiAnalysisHelper.getViewByName("loadingImageView");
        }
        flipLoadingImageView = (CustomImageView) uiAnalysisHelper.getViewByName("flipLoadingImageView");
        navigationBarView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("navigationBar");
        bottomBarView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("bottomBar");
        // The container width is forced to full width whatever the layout description says. Each
        // view is checked because a layout may leave any of them out.
        if(webview != null && webview.getLayoutParams() != null) {
            webview.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if(loadingView != null && loadingView.getLayoutParams() != null) {
            loadingView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if(navigationBarView != null && navigationBarView.getLayoutParams() != null) {
            navigationBarView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if(bottomBarView != null && bottomBarView.getLayoutParams() != null) {
            bottomBarView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // initListeners fills clickListenerMap and loads the URL, so it must run before the map is
        // applied to the views.
        initListeners();
        uiAnalysisHelper.initClickListenersToView(clickListenerMap);
        // Game 176 gets the segmented fading indicator. Other games get an endless 1-second linear
        // spin of loadingImageView and a repeating flip of flipLoadingImageView.
        if (Constant.gameID == 176){
            initLoadingSegments();
        } else {
            addRotationAnimator(loadingImageView, 0, 360, -1, 1000);
            addScaleAnimation(flipLoadingImageView);
        }
    }


    private void initListeners() {
        // 只支持部分UI元素
        if(titleView != null) {
            titleView.setText(mTitle);

            // Auto-sizing lets a long title shrink from its current size down to the pixel size
            // getPXHeight gives for 15, in 1 px steps. It is only set up when the current size
            // exceeds that minimum, because the minimum may not be larger than the maximum.
            int defaultSize = (int) titleView.getTextSize();
            int minSize = XinydUtils.getPXHeight(this,15);
            if(defaultSize > minSize){
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleView,minSize,defaultSize,1,TypedValue.COMPLEX_UNIT_PX);
            }
       }
        initWebviewListeners();
        initClickListeners();
    }

    private void initClickListeners() {
        // Closes the activity with RESULT_CANCELED once the WebView has no history left, the same
        // rule handleBack uses.
        clickListenerMap.put("backAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webview != null && webview.canGoBack()) {
                    webview.goBack();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });

        clickListenerMap.put("prevAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webview != null && webview.canGoBack()) {
                    webview.goBack();
                }
            }
        });

        // The cache is cleared first, so the reload fetches the page again rather than reusing
        // cached files.
        clickListenerMap.put("refreshAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webview != null) {
                    webview.clearCache(true);
                    webview.reload();
                }
            }
        });

        clickListenerMap.put("nextAction", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webview != null && webview.canGoForward()) {
                    webview.goForward();
                }
            }
        });

    }

    private void initWebviewListeners() {
        if(webview == null) {
            return;
        }

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView webView, boolean b, boolean b1, Message message) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                transport.setWebView(webView);
                message.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // 支持使用系统自带的<input type="file" >
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                XinydUtils.logE("=====onShowFileChooser====");
                // The callback is stored until the picker returns, and returning true tells the
                // WebView the chooser is handled here.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    String url = request.getUrl().toString();

                    if (url.startsWith("intent://")) {
                        try {
                            Intent intent  = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            if(intent != null) {
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                // 安装检测：判断是否安装了该应用（分两步判断）
                                if (getPackageManager().resolveActivity(intent,
                                        PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                    // 1. 可以安全启动，执行后续操作
                                    startActivity(intent);
                                } else {
                                    // 2. 未安装该应用，需要给出提示
                                    XinydUtils.logE("[WebView]App is not installed");
                                }
                            }
                        } catch (URISyntaxException e) {
                            XinydUtils.logE("Can't resolve url:"+ request.getUrl());
                        }
                        return true;
                    } else if (url.startsWith("fb://")) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // For games 127, 140 and 178 the loading view stays up after the page finishes,
                // until the page calls closeLoadingView.
                if (Constant.gameID == 127 || Constant.gameID == 140 || Constant.gameID == 178) return;
                if (loadingSegments != null) {
                    cancelAlphaAnimation();
                }
                if (loadingImageView != null) {
                    cancelRotationAnimator();
                }
                if(loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                // For games 93, 97 and 141, each arrow's image index is set from the history: 1
                // when that direction is possible, 0 when not.
                if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 141) {
                    CustomRelativeLayout prevView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("prevBtn");
                    CustomRelativeLayout nextView = (CustomRelativeLayout) uiAnalysisHelper.getViewByName("nextBtn");
                    prevView.changeImageByIndex(view.canGoBack() ? 1 : 0);
                    nextView.changeImageByIndex(view.canGoForward() ? 1 : 0);
                }
            }
        });

        // Page scripts reach the bridge as the global object "android". The URL is loaded only
        // after the clients and bridge are in place.
        webview.addJavascriptInterface(new JavaScriptinterface(this), "android");
        webview.loadUrl(mUrl);
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    private void setMainLayout() {
        main = new RelativeLayout(this);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main.setLayoutParams(layoutParams);
        if (Constant.gameID == 176) main.setBackgroundColor(0xFF293A57);
        else main.setBackgroundColor(0xFF000000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            main.setFitsSystemWindows(true);
        }
        setContentView(main);
    }

    private void setAbnormalExit() {
        Intent getIntent = getIntent();
        // mUrl comes from the "url" extra. When it is null or empty, a toast is shown and finish()
        // is called, but onCreate still goes on to build the rest of the views.
        mUrl = getIntent.getStringExtra("url");
        XinydUtils.logD("mUrl => " + mUrl);
        mTitle = getIntent.getStringExtra("title");

        if (TextUtils.isEmpty(mUrl)) {
            XinydToastUtil.showMessage(this, "Invalid Url");
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void setScreenMode() {
        // Devices narrower than 600dp on their smallest side follow the sensor's orientation.
        // Wider ones keep the orientation set elsewhere.
        if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // From Android P on, the status and navigation bars are hidden in sticky immersive mode,
        // and content is kept out of display cutouts. Older versions only use the fullscreen
        // window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            this.getWindow().setAttributes(layoutParams);
        }
        else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void nativeCallJS(final String method, final JSONObject params) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", method);
            obj.put("params", params);
            XinydUtils.logE("call js: " + obj.toString());
            String jsonString = obj.toString();
            // Single quotes are escaped because the JSON is placed inside a single-quoted
            // JavaScript string. For example, it's becomes it\'s, so the literal passed to
            // onAppCallback does not end early.
            if (jsonString.contains("'")) {
                jsonString = jsonString.replace("'", "\\'");
            }
            final String script = "javascript:onAppCallback('" + jsonString + "')";
            if (webview != null) {
                // The page's return value is ignored. When the WebView is already destroyed and
                // null, the call is skipped.
                webview.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            try {
                // A result that arrives with no pending WebView callback, as after the bridge's
                // openFileChooser, is dropped.
                if (null == uploadMessageAboveL) return;
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (uploadMessageAboveL != null) {
                    Uri[] results = null;
                    // If the pick was cancelled, results stays null, which tells the WebView
                    // nothing was chosen. A single data string replaces any clip list built above
                    // with one URI.
                    if (resultCode == Activity.RESULT_OK) {
                        if (intent != null) {
                            String dataString = intent.getDataString();
                            ClipData clipData = intent.getClipData();
                            if (clipData != null) {
                                results = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    results[i] = item.getUri();
                                }
                            }

                            if (dataString != null)
                                results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                    // The callback is answered once and then cleared, so the next chooser starts
                    // with a fresh one.
                    uploadMessageAboveL.onReceiveValue(results);
                    uploadMessageAboveL = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        // The page is told about the pause before the activity's own pause handling runs.
        nativeCallJS("onPause", new JSONObject());
        super.onPause();
    }

    private void handleBack() {
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onDestroy() {
        if (loadingSegments != null) {
            cancelAlphaAnimation();
        }

        // The WebView is emptied, taken out of its parent and destroyed before the field is
        // nulled. Later calls such as nativeCallJS then see null and skip it.
        if (webview != null) {
            // Use this technique to help webview release.
            webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webview.clearHistory();
            ((ViewGroup) webview.getParent()).removeView(webview);
            webview.destroy();
            webview = null;
        }

        // The animators are stopped after the WebView teardown, before super.onDestroy.
        cancelRotationAnimator();
        cancelScaleAnimator();

        super.onDestroy();
    }

    public class JavaScriptinterface {
        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void openFileChooser() {
            // Starts the same image picker as the WebView chooser, but leaves no pending callback.
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            GameForumActivityNew.this.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
        }

        @JavascriptInterface
        public void closeAndJumpTo(String params) {
            Intent intent = new Intent();
            intent.putExtra("params", params);
            // Result code 1007 carries the page's params string back to the caller that started
            // this activity.
            GameForumActivityNew.this.setResult(1007, intent);
            GameForumActivityNew.this.finish();
        }

        @JavascriptInterface
        public void openApp(String params) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // optString gives an empty string for a missing key. A params string that is not
                // JSON is only printed, and no app is opened.
                String scheme = jsonObject.optString("app_link");
                String url = jsonObject.optString("url");

                Xinyd.openApp(scheme, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void closeLoadingView(String params) {
            // This stops every loading animation that exists and hides the container, whichever
            // indicator the game uses.
            GameForumActivityNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XinydUtils.logD("=====closeLoadingView======");
                    if (flipLoadingImageView != null) {
                        cancelScaleAnimator();
                    }
                    if (loadingSegments != null) {
                        cancelAlphaAnimation();
                    }
                    if (loadingImageView != null) {
                        cancelRotationAnimator();
                    }
                    if(loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void changeTitle(final String params) {
            // An empty or null title is ignored, so the current title stays.
            if (TextUtils.isEmpty(params)) {
                return;
            }

            GameForumActivityNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A layout may have no titleView, as every other use allows.
                    if (titleView != null) {
                        titleView.setText(params);
                    }
                }
            });
        }
    }

    /**
     * A repeatCount of -1 repeats the animation endlessly. The animator is built only once, and a
     * later call just restarts it. With a null view and no existing animator, nothing happens.
     */
    private void addRotationAnimator(View targetView, float rotationStart, float rotationEnd, int repeatCount, long duration) {
        if (rotationAnimator == null && targetView != null) {
            rotationAnimator = ObjectAnimator.ofFloat(targetView, "rotation", rotationStart, rotationEnd);
            rotationAnimator.setRepeatCount(repeatCount);
            rotationAnimator.setDuration(duration);
            rotationAnimator.setInterpolator(new LinearInterpolator());
        }

        if (rotationAnimator != null) {
            rotationAnimator.start();
        }
    }

    private void cancelRotationAnimator() {
        // cancel() is only reached while the animator is running.
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
    }


    private void addScaleAnimation(View targetView) {
        if (scaleAnimator == null && targetView != null) {
            // One run flips the view from scaleX 1 to -1 and back over 2 × 500 ms. Each time it
            // ends without being cancelled, it starts again after a 200 ms delay. The delay stays
            // set on every later run, though the first run has none.
            scaleAnimator = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, -1f).setDuration(500);
            scaleAnimator.setRepeatCount(1);
            scaleAnimator.setRepeatMode(ValueAnimator.REVERSE); // 反转
            scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnimator.addListener(new Animator.AnimatorListener() {
                // Set on cancel so the end callback that follows does not restart the flip.
                private boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) {
                        return;
                    }
                           scaleAnimator.setStartDelay(200);
                            scaleAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
        }

        if (scaleAnimator != null) {
            scaleAnimator.start();
        }
    }

    private void cancelScaleAnimator() {
        // isStarted is used rather than isRunning so the flip is also cancelled while it waits out
        // its 200 ms start delay.
        if (scaleAnimator != null && scaleAnimator.isStarted()) {
            scaleAnimator.cancel();
        }
    }

    //new loading view
    private void initLoadingSegments() {
        loadingSegments = new ImageView[SEGMENT_COUNT];
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            // Segments are found as loadingView1 to loadingView8. Each background is mutated so
            // that setting its alpha does not change other views that share the same drawable
            // state.
            loadingSegments[i] = (CustomImageView)uiAnalysisHelper.getViewByName("loadingView" + (i + 1));
            if (loadingSegments[i] != null && loadingSegments[i].getBackground() != null) {
                loadingSegments[i].getBackground().mutate();
            }
        }
        // Only the first segment is checked; if it is missing, the animation is not started.
        if (loadingSegments[0] == null) return;

        startLoadingAlphaAnimation();
    }

    //alpha loading view
    private void startLoadingAlphaAnimation() {
        if (loadingSegments == null) return;

        // The runnable runs on the main looper and posts itself again every 125 ms until
        // cancelAlphaAnimation removes it.
        loadingHandler = new Handler(Looper.getMainLooper());
        loadingRunnable = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < SEGMENT_COUNT; i++) {
                    // The segment whose index equals loadingStep gets the brightest alpha, and
                    // those behind it fade. For example, with loadingStep 1, segment 1 gets place
                    // 0 (255), and segment 0 gets place (0−1+8)%8 = 7 (76). The bright spot moves
                    // one segment per step, so it goes round the ring once a second.
                    int ringIndex = (i - loadingStep + SEGMENT_COUNT) % SEGMENT_COUNT;
                    int alpha = ALPHAS[ringIndex];
                    loadingSegments[i].getBackground().setAlpha(alpha);
                }
                loadingStep = (loadingStep + 1) % SEGMENT_COUNT;

                loadingHandler.postDelayed(this, STEP_INTERVAL);
            }
        };

        loadingHandler.post(loadingRunnable);
    }

    private void cancelAlphaAnimation() {
        // Removing the pending post stops the loop. The segments keep the alpha they had at their
        // last step.
        if (loadingHandler != null && loadingRunnable != null) {
            loadingHandler.removeCallbacks(loadingRunnable);
        }
    }

}
