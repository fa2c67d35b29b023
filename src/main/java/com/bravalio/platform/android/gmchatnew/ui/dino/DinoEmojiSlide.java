package com.bravalio.platform.android.gmchatnew.ui.dino;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This game's emoji panel: the current group's rows, one under the other, scrolled vertically.
 */
public class DinoEmojiSlide extends RecyclerView {
    private final DinoEmojiSlideAdapter mAdapter;

    public DinoEmojiSlide(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new DinoEmojiSlideAdapter(context);
        setAdapter(mAdapter);
    }

    /** Reloads the rows of the current group from the top. */
    public void updateAll() {
        scrollToPosition(0);
        mAdapter.updateAll();
    }
}
