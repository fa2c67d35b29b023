/*
 * Tests the forum page activity opened through Xinyd.openMafiaForumActivity. It loads the given
 * URL under its title, and its JavaScript bridge named "android" can close the page with a jump
 * into the game or open an app link with a browser fallback. Each test records the close
 * listener's callbacks in heard. It checks heard only after returnResult has passed the finished
 * forum's result back to the game activity.
 */
package com.bravalio.platform.android.forum;

import static com.bravalio.platform.android.helper.HelpScreens.launch;
import static com.bravalio.platform.android.helper.HelpScreens.returnResult;
import static com.bravalio.platform.android.helper.HelpScreens.shown;
import static com.bravalio.platform.android.helper.HelpScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;

import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import xyd.platform.android.uianalysis.widget.CustomTextView;

public class ForumPageTest extends SdkTestCase {

    /**
     * The listener's callbacks in order: "closed", or "jump " followed by the params.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Starts the game, opens the forum with a listener that writes into heard, and launches the
     * forum activity so its views exist.
     */
    private GameForumActivityNew open(String url) throws Exception {
        startGame(1);
        Xinyd.openMafiaForumActivity("Guild forum", url, new XinydInterface.onCloseMafiaForumActivityListener() {
            @Override
            public void onClosed() {
                heard.add("closed");
            }

            @Override
            public void onJumpTo(String params) {
                heard.add("jump " + params);
            }
        });
        return launch(activity, GameForumActivityNew.class).get();
    }

    private static GameForumActivityNew.JavaScriptinterface bridge(GameForumActivityNew forum) {
        // The bridge is the JavaScript interface registered under "android" on the first shown
        // WebView of the forum.
        return (GameForumActivityNew.JavaScriptinterface) shadowOf(shown(forum, WebView.class).get(0)).getJavascriptInterface("android");
    }

    @Test
    public void pageOpensWithItsTitleAndTheBridgeJumpsBackIntoTheGame() throws Exception {
        GameForumActivityNew forum = open(server.baseUrl() + "forum");
        assertEquals(server.baseUrl() + "forum", shadowOf(shown(forum, WebView.class).get(0)).getLastLoadedUrl());
        assertTrue(texts(forum, CustomTextView.class).contains("Guild forum"));

        // closeAndJumpTo finishes the forum with result code 1007, and its params reach onJumpTo
        // unchanged.
        bridge(forum).closeAndJumpTo("{\"type\":\"guild\"}");
        assertEquals(1007, shadowOf(forum).getResultCode());
        assertTrue(forum.isFinishing());
        returnResult(activity, forum);

        assertEquals(Collections.singletonList("jump {\"type\":\"guild\"}"), heard);
    }

    @Test
    public void leavingThePageOrAMissingUrlReportsClosed() throws Exception {
        GameForumActivityNew forum = open(server.baseUrl() + "forum");
        // Back finishes with RESULT_CANCELED, which the listener hears as closed.
        forum.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(forum).getResultCode());
        returnResult(activity, forum);

        // An empty URL makes the forum finish at once with the toast "Invalid Url", which is also
        // heard as closed.
        GameForumActivityNew empty = open("");
        assertTrue(empty.isFinishing());
        assertEquals("Invalid Url", ShadowToast.getTextOfLatestToast());
        returnResult(activity, empty);

        assertEquals(Arrays.asList("closed", "closed"), heard);
    }

    @Test
    public void openAppStartsTheAppThatTakesTheLinkElseTheBrowser() throws Exception {
        GameForumActivityNew forum = open(server.baseUrl() + "forum");
        // No activity takes the link's scheme yet, so the fallback web URL is opened instead.
        bridge(forum).openApp("{\"app_link\":\"guildapp://open\",\"url\":\"https://example.org/guild\"}");
        assertEquals(Uri.parse("https://example.org/guild"), shadowOf(activity).getNextStartedActivity().getData());

        // Registers an activity with a VIEW filter for the link's scheme; the same call then
        // starts the app link itself.
        ComponentName app = new ComponentName("org.example.guild", "org.example.guild.Main");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("guildapp");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, links);
        bridge(forum).openApp("{\"app_link\":\"guildapp://open\",\"url\":\"https://example.org/guild\"}");
        assertEquals(Uri.parse("guildapp://open"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
