/*
 * Rejects edits to a text field unless the resulting text is a decimal with at most two digits
 * before the point and two after it.
 */
package com.prirerex.mako.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class DigitsInputFilter implements InputFilter {


    private static final int MAX_DIGITS_BEFORE_DECIMAL_POINT = 2;
    private static final int MAX_DIGITS_AFTER_DECIMAL_POINT = 2;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = new StringBuilder(dest);
        builder.replace(dstart,
                dend,
                source.subSequence(start, end).toString());
        // With both limits at 2, "12.34", ".5" and the empty text match, while "123" and "1.234"
        // do not; returning null below keeps the edit unchanged.
        if (!builder.toString().matches(
                "(([0-9]{1})([0-9]{0," + (MAX_DIGITS_BEFORE_DECIMAL_POINT - 1) + "})?)?(\\.[0-9]{0,"
                        + MAX_DIGITS_AFTER_DECIMAL_POINT + "})?"
        )) {
            // Rejected edit: on deletion keep the removed text, otherwise insert nothing
            if (source.length() == 0) return dest.subSequence(dstart, dend);
            return "";
        }

        return null;
    }
}
