/*
 * Computes code-cell counts and a cell index for a paper of a given width and height. Lengths are
 * rounded up to multiples of 1.905, and the cells per side come from a 600 dpi pixel size divided
 * by 45 and rounded up. countIdx combines the two to turn x and y into a row-major index.
 */
package com.lanritix.blepen.decode;

import java.math.BigDecimal;

public class WriteCodeSpec {
    public float width;
    public float height;

    public WriteCodeSpec(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * With width and height 210, numX is floor(1950.72 / 211.455) = 9 and each code count is
     * ceil(4960 / 45) = 111, so x 300 and y 250 give 3 + (3 - 1) * 9 = 21.
     */
    public double countIdx(float x, float y) {
        double numX = countNum(width);
        countNum(height);
        return Math.ceil(x / getCodeNumX()) + (Math.ceil(y / getCodeNumY()) - 1) * numX;
    }

    public double countNum(float len) {
        return Math.floor(1950.72 / getDividedLength(len));
    }

    public double getCodeNumX() {
        return Math.ceil(mmtoPx(600, width) / 45);
    }

    public double getCodeNumY() {
        return Math.ceil(mmtoPx(600, height) / 45);
    }

    /**
     * Millimetres of a raw coordinate within its paper of codeNum code cells: the offset inside
     * the paper, at 1.905 mm per 32 units, rounded to 2 places.
     */
    public static double toMm(double value, double codeNum) {
        // For value 100 and codeNum 2: 100 % 64 = 36, and 36 / 32 * 1.905 = 2.143125, which rounds
        // to 2.14.
        double mm = value % (codeNum * 32d) / 32d * 1.905;
        return new BigDecimal(mm).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public double getDividedHeight() {
        return getDividedLength(height);
    }

    /**
     * Rounds a length up to a whole number of 1.905 steps, so 10 becomes 6 * 1.905 = 11.43.
     */
    public double getDividedLength(float len) {
        return Math.ceil(len / 1.905) * 1.905;
    }

    public double getDividedWidth() {
        return getDividedLength(width);
    }

    public double mmtoPx(int dpiX, float mm) {
        return Math.floor((mm / 25.4) * dpiX);
    }
}
