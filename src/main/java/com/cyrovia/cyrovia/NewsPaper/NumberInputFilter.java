package com.cyrovia.cyrovia.NewsPaper;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets an amount field hold at most digitsBeforeZero digits before the decimal point and
 * digitsAfterZero after it, e.g. (18, 2) accepts "1250.50" and refuses "12.505".
 */
public class NumberInputFilter implements InputFilter {

    private final Pattern pattern;

    public NumberInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        pattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}(\\.[0-9]{0," + digitsAfterZero + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text the field would hold after this edit.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (pattern.matcher(result).matches()) {
            return null;
        }
        // Refuse the edit: an empty replacement for typed text, the old text for a deletion.
        return end > start ? "" : dest.subSequence(dstart, dend);
    }
}
