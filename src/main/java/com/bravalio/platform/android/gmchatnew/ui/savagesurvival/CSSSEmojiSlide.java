package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This game's emoji panel: the current group's rows, one under the other, scrolled vertically.
 */
public class CSSSEmojiSlide extends RecyclerView {
    private final CSSSEmojiSlideAdapter mAdapter;

    public CSSSEmojiSlide(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new CSSSEmojiSlideAdapter(context);
        setAdapter(mAdapter);
    }

    /** Reloads the rows of the current group from the top. */
    public void updateAll() {
        scrollToPosition(0);
        mAdapter.updateAll();
    }
}
