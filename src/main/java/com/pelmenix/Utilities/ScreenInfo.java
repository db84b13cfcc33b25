/*
 * Reads a Display's metrics once at construction and derives pixel size, dpi, density bucket, size
 * in dp and diagonal in inches, which the getters and toString return. A second group of methods
 * queries the Display again on each call. The calculate* methods use its current size, while the
 * real* and available* methods first call raw-size methods through reflection and fall back to
 * getRealSize or getSize if that lookup or call throws. The short side in dp, compared with 600,
 * separates phones from tablets.
 */
package com.pelmenix.Utilities;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;

import java.lang.reflect.Method;

public class ScreenInfo {

    private DisplayMetrics dm = new DisplayMetrics();
    private Point size = new Point();
    private Point realSize = new Point();
    private Display mDisplay;

    /**
     * Maps the DisplayMetrics density constants to named buckets.
     */
    public enum Density {

        DENSITY_LOW(DisplayMetrics.DENSITY_LOW), DENSITY_MEDIUM(DisplayMetrics.DENSITY_MEDIUM), DENSITY_TV(DisplayMetrics.DENSITY_TV), DENSITY_HIGH(DisplayMetrics.DENSITY_HIGH), DENSITY_XHIGH(DisplayMetrics.DENSITY_XHIGH), DENSITY_XXHIGH(DisplayMetrics.DENSITY_XXHIGH);

        private final int val;

        Density(int val) {
            this.val = val;
        }

        public int toInt() {
            return val;
        }

        /**
         * Takes the text after the first underscore, so DENSITY_XHIGH gives "xhigh".
         */
        public String asString() {
            return name().split("_")[1].toLowerCase();
        }

        /**
         * Any dpi that matches no constant, such as 420, stays at DENSITY_MEDIUM.
         */
        public static Density fromInt(int d) {
            Density density = DENSITY_MEDIUM;
            if (d == Density.DENSITY_LOW.toInt())
                density = Density.DENSITY_LOW;
            if (d == Density.DENSITY_MEDIUM.toInt())
                density = Density.DENSITY_MEDIUM;
            if (d == Density.DENSITY_TV.toInt())
                density = Density.DENSITY_TV;
            if (d == Density.DENSITY_HIGH.toInt())
                density = Density.DENSITY_HIGH;
            if (d == Density.DENSITY_XHIGH.toInt())
                density = Density.DENSITY_XHIGH;
            if (d == Density.DENSITY_XXHIGH.toInt())
                density = Density.DENSITY_XXHIGH;
            return density;
        }

    }

    private int width;
    private int height;
    private int dpi;
    private float densityFactor;
    private Density density;
    private double diag;
    private int widthDP;
    private int heightDP;

    /**
     * The cached fields are fixed here, so later rotation or resizing shows up only in the
     * calculate*, real* and available* methods, not in the plain getters.
     */
    public ScreenInfo(Display d) {
        d.getMetrics(dm);
        mDisplay = d;
        width = dm.widthPixels;
        height = dm.heightPixels;
        dpi = dm.densityDpi;
        densityFactor = dm.density;
        // calculateDiagonal reads width, height and dpi, so it must run after they are assigned.
        diag = calculateDiagonal();
        density = Density.fromInt(dpi);
        // Converts pixels to dp with rounding; for example, 1080 px at factor 2.625 gives 411.4,
        // stored as 411.
        widthDP = Math.round(width / densityFactor);
        heightDP = Math.round(height / densityFactor);
    }

    public int calculateWidthDP() {
        mDisplay.getSize(size);
        return Math.round(size.x / densityFactor);
    }

    public int calculateWidthPX() {
        mDisplay.getSize(size);
        return size.x;
    }

    public int calculateHeightDP() {
        mDisplay.getSize(size);
        return Math.round(size.y / densityFactor);
    }

    public int calculateHeightPX() {
        mDisplay.getSize(size);
        return size.y;
    }

    public boolean isMobilePhone() {
        return getRealShortWidthDP() < 600;
    }

    public boolean isTablet() {
        return getRealShortWidthDP() >= 600;
    }

    /**
     * Truncates rather than rounds, unlike the dp values computed in the constructor.
     */
    public int getRealShortWidthDP() {
        return (int) (getRealShortWidthPX() / densityFactor);
    }

    /**
     * Takes the smaller side, so the result is the same in either orientation.
     */
    public int getRealShortWidthPX() {
        int nW, nH;
        try {
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            nW = (Integer) mGetRawW.invoke(mDisplay);
            nH = (Integer) mGetRawH.invoke(mDisplay);
        } catch (Exception e) {
            mDisplay.getRealSize(realSize);
            nW = realSize.x;
            nH = realSize.y;
        }
        return Math.min(nW, nH);
    }

    public int getRealWidthPX() {
        try {
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            return (Integer) mGetRawW.invoke(mDisplay);
        } catch (Exception e) {
            mDisplay.getRealSize(realSize);
            return realSize.x;
        }
    }

    /**
     * The fallback uses getSize, which leaves out system decoration areas, whereas getRealWidthPX
     * falls back to getRealSize.
     */
    public int getAvailableWidthPX() {
        try {
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            return (Integer) mGetRawW.invoke(mDisplay);
        } catch (Exception e) {
            mDisplay.getSize(realSize);
            return realSize.x;
        }
    }

    public int getAvailableHeightPX() {
        try {
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            return (Integer) mGetRawH.invoke(mDisplay);
        } catch (Exception e) {
            mDisplay.getSize(realSize);
            return realSize.y;
        }
    }

    public int getRealWidthDP() {
        try {
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            return (int) ((Integer) mGetRawW.invoke(mDisplay) / densityFactor);
        } catch (Exception e) {
            mDisplay.getRealSize(realSize);
            return (int) (realSize.x / densityFactor);
        }
    }

    /**
     * Based on the dp values cached at construction, not on a fresh query.
     */
    public int getShortWidthDP(){
        return Math.min(this.widthDP, this.heightDP);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthDP() {
        return widthDP;
    }

    public int getHeightDP() {
        return heightDP;
    }

    public int getDPI() {
        return dpi;
    }

    public float getDensityFactor() {
        return densityFactor;
    }

    public Density getDensity() {
        return density;
    }

    public double getDiagonalLength() {
        return diag;
    }

    public String getResolution() {
        return String.valueOf(width) + "x" + String.valueOf(height);
    }

    public String getSize() {
        return String.valueOf(diag) + "''";
    }

    @Override
    public String toString() {
        return getResolution() + ", " + getSize() + " [" + getDensity().asString() + "]";
    }


    /**
     * Diagonal pixels divided by dpi gives inches; for example, 1080x1920 at 480 dpi gives
     * sqrt(4852800) ≈ 2202.9, then /480 ≈ 4.589, rounded to one decimal as 4.6.
     */
    private double calculateDiagonal() {
        double diag = FloatMath.sqrt(height * height + width * width) / dpi;
        // round to 1 decimal
        return Math.round(diag * 10) / (double) 10;
    }

}
