/*
 * Checks that RelativeLayoutHelper turns sibling keys in layout JSON into RelativeLayout rules
 * that point at the named view's id, and that a missing width becomes WRAP_CONTENT.
 */
package xyd.platform.android.uianalysis;

import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import com.bravalio.platform.android.SdkTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

// A 1080-px-wide screen, so ui2px keeps WRAP_CONTENT (-2) whatever ran before.
@Config(qualifiers = "w1080dp-h1920dp")
public class LayoutRulesTest extends SdkTestCase {

    @Test
    public void siblingRulesAlignEdgesAndMissingSizesWrap() throws Exception {
        startGame(1);
        // "lTl" and "rTr", both depending on "box", should become left and right edge alignments,
        // and with no width given the width should wrap.
        RelativeLayout.LayoutParams params = RelativeLayoutHelper.getRelativeLayoutParamsByJSON(
                new JSONObject("{\"h\":100,\"lTl\":{\"depend\":\"box\"},\"rTr\":{\"depend\":\"box\"}}"));
        // The id for "box" has to equal the one the helper used, so the id for each name stays the
        // same across calls.
        int box = UIViewIdUtils.generateViewId("box");

        assertEquals(box, params.getRules()[RelativeLayout.ALIGN_LEFT]);
        assertEquals(box, params.getRules()[RelativeLayout.ALIGN_RIGHT]);
        // LEFT_OF and RIGHT_OF stay 0, which means the rule is unset, because the keys align edges
        // instead of placing the view beside its sibling.
        assertEquals(0, params.getRules()[RelativeLayout.LEFT_OF]);
        assertEquals(0, params.getRules()[RelativeLayout.RIGHT_OF]);
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, params.width);
    }
}
