/*
 * Drives GameHelperDocumentActivity the same way as the help center: the game activity starts it
 * for a result, HelpScreens.launch builds it, and open waits until the title view shows text. The
 * tests check the search delay and cache, tabs and articles, opening a target document and leaving
 * it with back, and tab titles as the opened menu changes. freshHelpState resets the static target
 * fields in Constant, including targetDocumentObject, before each test.
 */
package com.bravalio.platform.android.helper;

import static com.bravalio.platform.android.helper.HelpScreens.frame;
import static com.bravalio.platform.android.helper.HelpScreens.frameUntil;
import static com.bravalio.platform.android.helper.HelpScreens.launch;
import static com.bravalio.platform.android.helper.HelpScreens.shown;
import static com.bravalio.platform.android.helper.HelpScreens.tap;
import static com.bravalio.platform.android.helper.HelpScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.helper.widget.GameHelperSearchButton;
import com.bravalio.platform.android.helper.widget.GameHelperSearchEditText;
import com.bravalio.platform.android.helper.widget.GameHelperTabTextView;
import com.bravalio.platform.android.helper.widget.GameHelperTitleTextView;
import com.bravalio.platform.android.helper.widget.GameHelperViewPager;
import com.bravalio.platform.android.helper.widget.NoResultTextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = {HelpScreens.RealTabHost.class, HelpScreens.RealTabSpec.class})
public class HelperDocumentTest extends SdkTestCase {

    @Before
    public void freshHelpState() {
        Constant.helperTargetId = -1;
        Constant.helperTargetTiele = "";
        Constant.targetDocumentObject = null;
    }

    private GameHelperDocumentActivity open() throws Exception {
        activity.startActivityForResult(new Intent(activity, GameHelperDocumentActivity.class), 8);
        GameHelperDocumentActivity help = launch(activity, GameHelperDocumentActivity.class).get();
        // The title is filled in once the document loads, so an empty title means the screen is
        // not ready yet.
        waitFor(() -> !texts(help, GameHelperTitleTextView.class).get(0).isEmpty());
        return help;
    }

    private static String title(Activity help) {
        return texts(help, GameHelperTitleTextView.class).get(0);
    }

    private int searches() {
        // Counts every request the test server has had for the keyword search so far in this test.
        return server.requestsTo("apis/sdk/search_content_by_keyword").size();
    }

    /** Types the keyword, presses search and lets the debounce interval pass: one request, or none when cached. */
    private void search(Activity help, String keyword, boolean cached) throws Exception {
        int before = searches();
        shown(help, GameHelperSearchEditText.class).get(0).setText(keyword);
        shown(help, GameHelperSearchButton.class).get(0).performClick();
        // Worked timing: after the click, 450 ms pass with no new request, and the next 60 ms, 510
        // in all, let the delayed request go out, unless the keyword's results are cached and
        // nothing is sent.
        frame(450);
        assertEquals(before, searches());
        frame(60);
        if (!cached) {
            // The request itself arrives off the main looper, so the count is waited for instead
            // of read at once.
            waitFor(() -> searches() == before + 1);
        }
        assertEquals(cached ? before : before + 1, searches());
    }

    @Test
    public void tabsMenusAndDebouncedCachedSearch() throws Exception {
        startGame(1);
        GameHelperDocumentActivity help = open();
        assertEquals("Help center", title(help));
        assertTrue(texts(help, TextView.class).containsAll(Arrays.asList("What do you need help with?", "Account", "Payments", "Events")));

        search(help, "refund", false);
        frameUntil(() -> texts(help, TextView.class).containsAll(Arrays.asList("How do refunds work?", "Refund of a gift")));
        search(help, "dragon", false);
        frameUntil(() -> shown(help, NoResultTextView.class).size() == 1);
        // Repeating "refund" sends no request: the cached results return after one frame, and the
        // no-result view is gone.
        search(help, "refund", true);
        frame(20);
        assertTrue(texts(help, TextView.class).containsAll(Arrays.asList("How do refunds work?", "Refund of a gift")));
        assertTrue(shown(help, NoResultTextView.class).isEmpty());

        tap(help, "Account");
        // Tapping Account shows three tabs, with Events left out.
        assertEquals(Arrays.asList("Account", "Payments", "Game guide"), texts(help, GameHelperTabTextView.class));
        tap(help, "How do I bind my e-mail?");
        // The article opens under the title "FAQ" rather than its own question.
        assertEquals("FAQ", title(help));
        assertTrue(String.join("|", texts(help, TextView.class)).contains("Open Settings, then Account, and tap Bind e-mail."));
    }

    @Test
    public void targetDocumentOpensAndBackLeavesFromIt() throws Exception {
        startGame(1);
        // Target 202 opens straight onto the refunds article, so a single back press leaves the
        // screen.
        Constant.helperTargetId = 202;
        GameHelperDocumentActivity help = open();
        assertTrue(String.join("|", texts(help, TextView.class)).contains("Refunds are handled by the store you paid through."));

        help.onBackPressed();

        assertTrue(help.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
        // Leaving clears both target fields, so the next open starts at the root.
        assertNull(Constant.targetDocumentObject);
        assertEquals(-1, Constant.helperTargetId);
    }

    @Test
    public void tabTitlesFollowTheOpenedMenuWithoutMarkers() throws Exception {
        startGame(1);
        GameHelperDocumentActivity help = open();
        tap(help, "Account");
        // Paging to item 2 moves the tab strip along, so the titles shown follow the menu that is
        // open.
        shown(help, GameHelperViewPager.class).get(0).setCurrentItem(2);
        frame(50);
        assertEquals(Arrays.asList("Payments", "Game guide", "Events"), texts(help, GameHelperTabTextView.class));

        help.onBackPressed();
        frame(50);
        // Going into Payments and then Refunds and paging to item 0 makes "My purchase did not
        // arrive" the title.
        tap(help, "Payments");
        tap(help, "Refunds");
        shown(help, GameHelperViewPager.class).get(0).setCurrentItem(0);
        frame(50);
        assertEquals("My purchase did not arrive", title(help));
    }
}
