package com.bravalio.platform.android.helper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bravalio.platform.android.helper.adapter.SearchResultAdapter;
import com.bravalio.platform.android.helper.widget.FragmentDocumentContentView;
import com.bravalio.platform.android.helper.widget.FragmentMenuListView;

/**
 * Shows one node of the old help directory: a menu as the list of its entries (a tap opens one),
 * a document as its content. The tab host makes these with no node; they show nothing.
 */
public class DocumentObjectFragment extends Fragment {
    DocumentObject object;

    public DocumentObjectFragment() {
    }

    public DocumentObjectFragment(DocumentObject object) {
        this.object = object;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        if (object instanceof Menu) {
            ListView list = new FragmentMenuListView(context, false);
            list.setAdapter(new SearchResultAdapter(context, ((Menu) object).getSubObjects()));
            return list;
        }
        if (object instanceof Document) {
            return new FragmentDocumentContentView(context, object.getTitle(), ((Document) object).getContent());
        }
        return new FrameLayout(context);
    }
}
