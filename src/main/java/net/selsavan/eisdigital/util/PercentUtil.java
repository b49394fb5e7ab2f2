/*
 * Returns val as a percent of total, e.g. 30 of 120 gives 25, or 0 when either is null or total is
 * not positive.
 */
package net.selsavan.eisdigital.util;

public class PercentUtil {

    public static Float calcPerc(Float val, Float total) {
        if (val != null && total != null && total > 0) {
            return val * 100 / total;
        }
        return 0F;
    }
}
