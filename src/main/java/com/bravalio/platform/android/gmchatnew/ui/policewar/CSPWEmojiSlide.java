package com.bravalio.platform.android.gmchatnew.ui.policewar;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This game's emoji panel: the current group's rows, one under the other, scrolled vertically.
 */
public class CSPWEmojiSlide extends RecyclerView {
    private final CSPWEmojiSlideAdapter mAdapter;

    public CSPWEmojiSlide(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new CSPWEmojiSlideAdapter(context);
        setAdapter(mAdapter);
    }

    /** Reloads the rows of the current group from the top. */
    public void updateAll() {
        scrollToPosition(0);
        mAdapter.updateAll();
    }
}
