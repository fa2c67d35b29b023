/*
 * Builds the single-line search field and forwards every edit of its text to an
 * onGameHelperSearchListener. The field takes whatever width the search row leaves, and it has no
 * background or padding of its own, so the row's white shows through.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The search field. Every change of its text, emptying included, goes to the listener.
 */
public class GameHelperSearchEditText extends EditText {

    /**
     * Receives the full current text after each change; an empty CharSequence means the field was
     * cleared.
     */
    public interface onGameHelperSearchListener {
        void onTextChanged(CharSequence s);
    }

    public GameHelperSearchEditText(Context context, final onGameHelperSearchListener listener) {
        super(context);
        Activity activity = (Activity) context;
        // Width 0 with weight 1 lets the field take exactly the width left after the icon and the
        // buttons.
        setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        setBackground(null);
        setPadding(0, 0, 0, 0);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setHint(XinydUtils.getMessage("help_search_hint"));
        setHintTextColor(0xFF9AA4AE);
        HelperWidgetStyle.text(this, activity, 0xFF22303C);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // TextWatcher also fires for programmatic setText calls, so clearing the field from
            // code reaches the listener too.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null listener is allowed: the field then edits normally and reports nothing.
                if (listener != null) {
                    listener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
