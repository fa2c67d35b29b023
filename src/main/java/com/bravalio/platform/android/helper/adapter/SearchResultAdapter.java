/*
 * Shows help search results as list rows: each row's title comes from DocumentObject.getTitle, and
 * a tap passes that DocumentObject to loadDocumentObject of the activity the adapter was built
 * with.
 */
package com.bravalio.platform.android.helper.adapter;

import android.content.Context;

import com.bravalio.platform.android.helper.DocumentObject;
import com.bravalio.platform.android.helper.GameHelperDocumentActivity;

import java.util.ArrayList;

/**
 * Entries of the old help directory, opened in the GameHelperDocumentActivity of the context.
 */
public class SearchResultAdapter extends HelpEntryAdapter<DocumentObject> {

    public SearchResultAdapter(Context context, ArrayList<? extends DocumentObject> list) {
        super(context, list);
    }

    @Override
    protected String titleOf(DocumentObject entry) {
        return entry.getTitle();
    }

    /**
     * The cast fails with a ClassCastException on a tap unless the context is a
     * GameHelperDocumentActivity.
     */
    @Override
    protected void open(DocumentObject entry) {
        ((GameHelperDocumentActivity) context).loadDocumentObject(entry);
    }
}
