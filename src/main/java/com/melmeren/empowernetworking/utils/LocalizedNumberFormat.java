package com.melmeren.empowernetworking.utils;

import java.text.NumberFormat;

public class LocalizedNumberFormat {

    /**
     * A new number format of the default locale with exactly two fraction digits, e.g. 12.5 gives
     * "12.50" (or "12,50" where the comma is the decimal separator).
     */
    public static NumberFormat getWith2FractionDigits() {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format;
    }

}
