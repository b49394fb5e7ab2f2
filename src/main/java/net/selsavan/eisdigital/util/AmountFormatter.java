package net.selsavan.eisdigital.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Text for amounts and marks. The output has no grouping and always uses '.', so it can be read
 * back with Float.parseFloat.
 */
public class AmountFormatter {

    /**
     * At most two decimals with trailing zeros dropped: 1500.0 gives "1500", 12.5 gives "12.5",
     * 2.346 gives "2.35".
     */
    public static String doubleFormatter(double amount) {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(amount);
    }

    /**
     * Rounded to a whole number: 99.5 gives "100".
     */
    public static String roundOff(double amount) {
        return String.valueOf(Math.round(amount));
    }
}
