/*
 * Drives GameHelpCenterActivity the way the game starts it: the game activity starts it for a
 * result, HelpScreens.launch builds it from that intent, and open waits until it has either
 * finished or loaded a current document from the test server. The tests walk the directory,
 * search, open and share an article, step back up the menu tree to a close with RESULT_OK, close
 * with RESULT_CANCELED when the directory cannot load, and check tab order in Arabic.
 * freshHelpState clears GameHelpCenter and the target fields in Constant before each test, because
 * they are static and would carry over from the last one.
 */
package com.bravalio.platform.android.helpcenter;

import static com.bravalio.platform.android.helper.HelpScreens.frame;
import static com.bravalio.platform.android.helper.HelpScreens.frameUntil;
import static com.bravalio.platform.android.helper.HelpScreens.launch;
import static com.bravalio.platform.android.helper.HelpScreens.shown;
import static com.bravalio.platform.android.helper.HelpScreens.tap;
import static com.bravalio.platform.android.helper.HelpScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.helper.HelpScreens;
import com.bravalio.platform.android.helper.widget.FragmentDocumentShareButton;
import com.bravalio.platform.android.helper.widget.GameHelperSearchButton;
import com.bravalio.platform.android.helper.widget.GameHelperSearchEditText;
import com.bravalio.platform.android.helper.widget.GameHelperTabTextView;
import com.bravalio.platform.android.helper.widget.GameHelperTitleTextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Both tab shadows come from HelpScreens, so tab switching, which the Arabic test relies on, runs
 * TabHost's real code.
 */
@Config(shadows = {HelpScreens.RealTabHost.class, HelpScreens.RealTabSpec.class})
public class HelpCenterTest extends SdkTestCase {

    @Before
    public void freshHelpState() {
        GameHelpCenter.clear();
        // -1 is the value the activity leaves behind when it closes, as the back test checks.
        Constant.helperTargetId = -1;
        Constant.helperTargetTiele = "";
    }

    private GameHelpCenterActivity open() throws Exception {
        // The request code is only there so the activity has a caller to return its result to;
        // launch asserts that the next started activity is this class.
        activity.startActivityForResult(new Intent(activity, GameHelpCenterActivity.class), 7);
        GameHelpCenterActivity help = launch(activity, GameHelpCenterActivity.class).get();
        // Either way out counts: the unreadable-directory test relies on the finishing branch, the
        // others on a loaded document.
        waitFor(() -> help.isFinishing() || GameHelpCenter.getCurDocument() != null);
        return help;
    }

    private static String title(Activity help) {
        return texts(help, GameHelperTitleTextView.class).get(0);
    }

    private static void search(GameHelpCenterActivity help, String keyword) {
        // The keyword is typed first, because the search button reads the field when it is
        // clicked.
        shown(help, GameHelperSearchEditText.class).get(0).setText(keyword);
        shown(help, GameHelperSearchButton.class).get(0).performClick();
    }

    @Test
    public void directoryArticleSearchAndShare() throws Exception {
        startGame(1);
        GameHelpCenterActivity help = open();
        assertEquals("Help center", title(help));
        assertTrue(texts(help, TextView.class).containsAll(Arrays.asList("Account", "Payments", "Game guide", "Events")));

        // An upper-case keyword still has to bring up both refund articles.
        search(help, "REFUND");
        frameUntil(() -> texts(help, TextView.class).containsAll(Arrays.asList("How do refunds work?", "Refund of a gift")));
        search(help, "dragon");
        // Waiting for the old result to disappear shows that the second search's answer has
        // replaced the first.
        frameUntil(() -> !texts(help, TextView.class).contains("How do refunds work?"));
        // Each of the two searches sends exactly one request.
        assertEquals(2, server.requestsTo("apis/sdk/search_content_by_keyword").size());

        tap(help, "Payments");
        // Opening Payments shows three tabs, and Events is not among them.
        assertEquals(Arrays.asList("Account", "Payments", "Game guide"), texts(help, GameHelperTabTextView.class));
        tap(help, "My purchase did not arrive");
        assertTrue(String.join("|", texts(help, TextView.class)).contains("Purchases arrive within five minutes."));
        // Sharing closes the help center with result code 1014 and a jump_params JSON naming the
        // article and its titles in every language.
        shown(help, FragmentDocumentShareButton.class).get(0).performClick();

        assertTrue(help.isFinishing());
        assertEquals(1014, shadowOf(help).getResultCode());
        JSONObject jump = new JSONObject(shadowOf(help).getResultIntent().getStringExtra("jump_params"));
        assertEquals("shareGuide", jump.getString("type"));
        assertEquals(201, jump.getInt("articleId"));
        assertEquals("[fr] My purchase did not arrive", jump.getJSONObject("allLangsTitle").getString("fr_FR"));
        // The share is reported to the server after the screen closes, so the test waits for the
        // request.
        waitFor(() -> !server.requestsTo("apis/sdk/report_help_action").isEmpty());
        assertEquals("desc_share", server.requestsTo("apis/sdk/report_help_action").get(0).fields.get("action"));
        assertEquals("201", server.requestsTo("apis/sdk/report_help_action").get(0).fields.get("article_id"));
    }

    @Test
    public void backWalksUpToTheRootThenClosesWithOk() throws Exception {
        startGame(1);
        // Opening with target 203 lands directly on the "Refund of a gift" article, which shows no
        // share button.
        Constant.helperTargetId = 203;
        GameHelpCenterActivity help = open();
        assertEquals("Refund of a gift", title(help));
        assertTrue(shown(help, FragmentDocumentShareButton.class).isEmpty());

        // Each back press climbs one level: from the article to the Refunds menu's tabs, then to
        // Payments' level, then to the root, and only the fourth press closes.
        help.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Arrays.asList("My purchase did not arrive", "Refunds"), texts(help, GameHelperTabTextView.class));
        help.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Arrays.asList("Account", "Payments", "Game guide"), texts(help, GameHelperTabTextView.class));
        help.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Help center", title(help));
        assertFalse(help.isFinishing());
        help.getOnBackPressedDispatcher().onBackPressed();

        assertTrue(help.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
        assertEquals(-1, Constant.helperTargetId);
    }

    @Test
    public void unreadableDirectoryClosesWithCanceled() throws Exception {
        startGame(1);
        // With the server stopped the directory cannot load, so the activity finishes on its own
        // with RESULT_CANCELED.
        server.stop();
        GameHelpCenterActivity help = open();

        assertTrue(help.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(help).getResultCode());
    }

    @Test
    public void arabicTabTapOpensTheTappedMenu() throws Exception {
        startGame(1);
        Constant.language = "ar_SA";
        GameHelpCenterActivity help = open();
        tap(help, "Account");
        // siblings in reverse: Events, Game guide, Payments, Account
        assertEquals(Arrays.asList("Game guide", "Payments", "Account"), texts(help, GameHelperTabTextView.class));

        // With the reversed order, tab index 1 is Payments, so switching to it must make Payments
        // the current document and the title.
        shown(help, TabHost.class).get(0).setCurrentTab(1);
        frame(50);

        assertEquals("Payments", GameHelpCenter.getCurDocument().getTitle());
        assertEquals("Payments", title(help));
    }
}
