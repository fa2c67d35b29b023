/*
 * Binds help documents to the shared HelpEntryAdapter. It supplies each entry's title for display
 * and, on a tap, passes the entry to the activity to load.
 */
package com.bravalio.platform.android.helpcenter.adapter;

import android.content.Context;

import com.bravalio.platform.android.helpcenter.GameHelpCenterActivity;
import com.bravalio.platform.android.helpcenter.model.HelpDocument;
import com.bravalio.platform.android.helper.adapter.HelpEntryAdapter;

import java.util.ArrayList;

/**
 * Entries of the help center's directory, opened in the GameHelpCenterActivity of the context.
 */
public class HelpCenterSearchResultAdapter extends HelpEntryAdapter<HelpDocument> {

    public HelpCenterSearchResultAdapter(Context context, ArrayList<HelpDocument> list) {
        super(context, list);
    }

    @Override
    protected String titleOf(HelpDocument entry) {
        return entry.getTitle();
    }

    /**
     * The context must be a GameHelpCenterActivity; built with any other context, a tap throws
     * ClassCastException.
     */
    @Override
    protected void open(HelpDocument entry) {
        ((GameHelpCenterActivity) context).loadDocumentObject(entry);
    }
}
