/*
 * Shows each age-verification window type through one MinorAuthenticationView and checks that only
 * the matching root view is visible and that its title shows the text that was sent. Views are
 * looked up on the activity by name through UIViewIdUtils.
 */
package xyd.platform.android.uianalysis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.minor.MinorAuthenticationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The age-verification pages, laid out from the game's JSON assets, show the page asked for. */
public class LaidOutScreensTest extends SdkTestCase {

    @Test
    public void everyAgePageShowsItsViewsFromItsAsset() throws Exception {
        startGame(1);
        MinorAuthenticationView minor = new MinorAuthenticationView();
        // Each row holds the windows_type sent, the root view's name and the title view's name.
        String[][] pages = {
                {"birthday", "ageConfirmation", "acTitle"},
                {"delay_birthday", "ageMissing", "amTitle"},
                {"birthday_double_check", "ageSecondaryConfirmation", "ascTitle"},
                {"third_review", "ageAuthentication", "aaTitle"},
                {"third_review_failed", "ageAuthFailed", "aafTitle"},
                {"is_adult", "ageAuthSuccess", "aasTitle"},
                {"email", "ageMailConfirmation", "amcTitle"},
                {"email_double_check", "ageMailSecondaryConfirmation", "amscTitle"},
                {"birthday_invalid", "ageError", "aefTitle"}};
        for (String[] page : pages) {
            // Each window carries a title, a body and two buttons; only the title text is checked.
            JSONObject windows = new JSONObject().put("title", "Page " + page[0]).put("body", "Why we ask")
                    .put("button", new JSONArray().put(new JSONObject().put("text", "OK")).put(new JSONObject().put("text", "Back")));
            minor.showWindow(new JSONObject().put("windows_type", page[0]).put("windows", windows), "");
            // Idling the main looper runs the work that showWindow posted.
            shadowOf(Looper.getMainLooper()).idle();
            // Every page is checked after every show, so a root left visible from an earlier page
            // makes the test fail.
            for (String[] other : pages) {
                View root = activity.findViewById(UIViewIdUtils.getViewIdByName(other[1]));
                // the e-mail page stays under its double check
                boolean shown = other == page || page[0].equals("email_double_check") && other[0].equals("email");
                assertEquals(other[1], shown ? View.VISIBLE : View.GONE, root.getVisibility());
            }
            TextView title = activity.findViewById(UIViewIdUtils.getViewIdByName(page[2]));
            // The title view has to show exactly the title sent for this page.
            assertEquals("Page " + page[0], title.getText().toString());
        }
    }
}
