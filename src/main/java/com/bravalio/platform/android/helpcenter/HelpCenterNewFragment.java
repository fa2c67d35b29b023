package com.bravalio.platform.android.helpcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bravalio.platform.android.helpcenter.adapter.HelpCenterSearchResultAdapter;
import com.bravalio.platform.android.helpcenter.model.HelpDocument;
import com.bravalio.platform.android.helper.widget.FragmentDocumentContentView;
import com.bravalio.platform.android.helper.widget.FragmentMenuListView;

/**
 * Shows one node of the help center: a menu as the list of its entries (a tap opens one), an
 * article as its content. The tab host makes these with no node; they show nothing.
 */
public class HelpCenterNewFragment extends Fragment {
    HelpDocument object;

    public HelpCenterNewFragment() {
    }

    public HelpCenterNewFragment(HelpDocument object) {
        this.object = object;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        if (object != null && object.isMenu()) {
            ListView list = new FragmentMenuListView(context, false);
            list.setAdapter(new HelpCenterSearchResultAdapter(context, object.getMenu().getMenuList()));
            return list;
        }
        if (object != null && object.isArticle()) {
            return new FragmentDocumentContentView(context, object.getTitle(), object.getArticle().getContent());
        }
        return new FrameLayout(context);
    }
}
