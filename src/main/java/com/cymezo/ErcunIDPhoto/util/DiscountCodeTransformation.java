/*
 * Shows lowercase letters as capitals on screen only, leaving the typed text unchanged; e.g.
 * "ab12" shows as "AB12".
 */
package com.cymezo.ErcunIDPhoto.util;

import android.text.method.ReplacementTransformationMethod;

/** Shows a typed promotion code in capitals. */
public class DiscountCodeTransformation extends ReplacementTransformationMethod {
    /**
     * Paired by index with UPPER, so both arrays must keep the same length and order.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
