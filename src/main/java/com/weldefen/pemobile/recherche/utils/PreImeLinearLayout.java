/*
 * Catches the Back key before the soft keyboard handles it, for one AutoCompleteTextView attached
 * through setAutoComplete(). When the keyboard is active and the adapter reports no selected
 * suggestion, it hides the keyboard, closes the dropdown and clears the text.
 */
package com.weldefen.pemobile.recherche.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

public class PreImeLinearLayout extends LinearLayout {

    private AutoCompleteTextView autocomplete;
    private Context context;


    public PreImeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PreImeLinearLayout(Context context) {
        super(context);
        this.context = context;
    }

    public void setAutoComplete(AutoCompleteTextView autoCompleteTextView) {
        autocomplete = autoCompleteTextView;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The check acts on key release only. The adapter must be an AutoCompleteAdapter, or the
        // cast fails.
        if (autocomplete != null && imm.isActive() && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (!((AutoCompleteAdapter)autocomplete.getAdapter()).isSelected()) {
                imm.hideSoftInputFromWindow(autocomplete.getWindowToken(), 0);
                autocomplete.dismissDropDown();
                autocomplete.setText("");
                // Returning true consumes the Back key here. When a suggestion is selected, the
                // event passes on as usual.
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
