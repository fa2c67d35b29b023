/*
 * Rejects an insertion into an editable field when its source text contains any character from a
 * fixed emoji set. The set is one regex made of alternated character classes, each a single
 * character or a range. Supplementary characters are written as UTF-16 surrogate pairs. filter
 * runs the pattern over each insertion and tells the framework to drop it or keep it.
 */
package com.bravalio.platform.android.chatsystem.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiInputFilter implements InputFilter {
    private String emojiCodes = "[\u00a9]|[\u00ae]|[\u203c]|[\u2049]|[\u2122]|[\u2139]|[\u2194-\u2199]|[\u21a9-\u21aa]|[\u231a-\u231b]|[\u2328]|[\u23cf]|[\u23e9-\u23f3]|[\u23f8-\u23fa]|[\u24c2]|[\u25aa-\u25ab]|[\u25b6]|[\u25c0]|[\u25fb-\u25fe]|[\u2600-\u2604]|[\u260e]|[\u2611]|[\u2614-\u2615]|[\u2618]|[\u261d]|[\u2620]|[\u2622-\u2623]|[\u2626]|[\u262a]|[\u262e-\u262f]|[\u2638-\u263a]|[\u2640]|[\u2642]|[\u2648-\u2653]|[\u265f-\u2660]|[\u2663]|[\u2665-\u2666]|[\u2668]|[\u267b]|[\u267e-\u267f]|[\u2692-\u2697]|[\u2699]|[\u269b-\u269c]|[\u26a0-\u26a1]|[\u26a7]|[\u26aa-\u26ab]|[\u26b0-\u26b1]|[\u26bd-\u26be]|[\u26c4-\u26c5]|[\u26c8]|[\u26ce-\u26cf]|[\u26d1]|[\u26d3-\u26d4]|[\u26e9-\u26ea]|[\u26f0-\u26f5]|[\u26f7-\u26fa]|[\u26fd]|[\u2702]|[\u2705]|[\u2708-\u270d]|[\u270f]|[\u2712]|[\u2714]|[\u2716]|[\u271d]|[\u2721]|[\u2728]|[\u2733-\u2734]|[\u2744]|[\u2747]|[\u274c]|[\u274e]|[\u2753-\u2755]|[\u2757]|[\u2763-\u2764]|[\u2795-\u2797]|[\u27a1]|[\u27b0]|[\u27bf]|[\u2934-\u2935]|[\u2b05-\u2b07]|[\u2b1b-\u2b1c]|[\u2b50]|[\u2b55]|[\u3030]|[\u303d]|[\u3297]|[\u3299]|[\ud83c\udc04]|[\ud83c\udccf]|[\ud83c\udd70-\ud83c\udd71]|[\ud83c\udd7e-\ud83c\udd7f]|[\ud83c\udd8e]|[\ud83c\udd91-\ud83c\udd9a]|[\ud83c\ude01-\ud83c\ude02]|[\ud83c\ude1a]|[\ud83c\ude2f]|[\ud83c\ude32-\ud83c\ude3a]|[\ud83c\ude50-\ud83c\ude51]|[\ud83c\udf00-\ud83c\udf21]|[\ud83c\udf24-\ud83c\udf93]|[\ud83c\udf96-\ud83c\udf97]|[\ud83c\udf99-\ud83c\udf9b]|[\ud83c\udf9e-\ud83c\udff0]|[\ud83c\udff3-\ud83c\udff5]|[\ud83c\udff7-\ud83c\udffa]|[\ud83d\udc00-\ud83d\udcfd]|[\ud83d\udcff-\ud83d\udd3d]|[\ud83d\udd49-\ud83d\udd4e]|[\ud83d\udd50-\ud83d\udd67]|[\ud83d\udd6f-\ud83d\udd70]|[\ud83d\udd73-\ud83d\udd7a]|[\ud83d\udd87]|[\ud83d\udd8a-\ud83d\udd8d]|[\ud83d\udd90]|[\ud83d\udd95-\ud83d\udd96]|[\ud83d\udda4-\ud83d\udda5]|[\ud83d\udda8]|[\ud83d\uddb1-\ud83d\uddb2]|[\ud83d\uddbc]|[\ud83d\uddc2-\ud83d\uddc4]|[\ud83d\uddd1-\ud83d\uddd3]|[\ud83d\udddc-\ud83d\uddde]|[\ud83d\udde1]|[\ud83d\udde3]|[\ud83d\udde8]|[\ud83d\uddef]|[\ud83d\uddf3]|[\ud83d\uddfa-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udec5]|[\ud83d\udecb-\ud83d\uded2]|[\ud83d\uded5-\ud83d\uded7]|[\ud83d\udee0-\ud83d\udee5]|[\ud83d\udee9]|[\ud83d\udeeb-\ud83d\udeec]|[\ud83d\udef0]|[\ud83d\udef3-\ud83d\udefc]|[\ud83d\udfe0-\ud83d\udfeb]|[\ud83e\udd0c-\ud83e\udd3a]|[\ud83e\udd3c-\ud83e\udd45]|[\ud83e\udd47-\ud83e\udd78]|[\ud83e\udd7a-\ud83e\uddcb]|[\ud83e\uddcd-\ud83e\uddff]|[\ud83e\ude70-\ud83e\ude74]|[\ud83e\ude78-\ud83e\ude7a]|[\ud83e\ude80-\ud83e\ude86]|[\ud83e\ude90-\ud83e\udea8]|[\ud83e\udeb0-\ud83e\udeb6]|[\ud83e\udec0-\ud83e\udec2]";
    /**
     * Compiled once per filter instance, so one filter can serve every edit without recompiling.
     */
    private Pattern pattern = Pattern.compile(emojiCodes, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The scan covers all of source, not only the start..end slice that the framework marks as
        // new, so an emoji anywhere in source rejects the insertion.
        Matcher matcher = pattern.matcher(source);
        // Under the InputFilter contract, returning "" replaces the whole insertion with nothing:
        // pasting "hi" plus one emoji inserts nothing at all. Returning null keeps the source as
        // given.
        if (matcher.find())
            return "";
        return null;
    }
}
