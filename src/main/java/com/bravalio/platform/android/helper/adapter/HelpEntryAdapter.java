package com.bravalio.platform.android.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravalio.platform.android.helper.widget.FragmentMenuListView;

import java.util.ArrayList;

/**
 * Rows of help titles over a list the caller keeps and changes (search results, or a menu's
 * entries); a tap opens the entry on the help screen of the context.
 */
public abstract class HelpEntryAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final ArrayList<? extends T> list;

    protected HelpEntryAdapter(Context context, ArrayList<? extends T> list) {
        this.context = context;
        this.list = list;
    }

    protected abstract String titleOf(T entry);

    protected abstract void open(T entry);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T entry = list.get(position);
        View row = FragmentMenuListView.itemView(context, convertView, titleOf(entry));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(entry);
            }
        });
        return row;
    }
}
