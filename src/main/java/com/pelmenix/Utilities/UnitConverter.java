/*
 * Converts dp and sp values to whole pixels with the display metrics held by one shared, lazily
 * created instance; for example, 16 dp at density 2.0 gives 32 px.
 */
package com.pelmenix.Utilities;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class UnitConverter {

    private DisplayMetrics mDisplayMetrics;
    private static UnitConverter sInstance;

    UnitConverter(Context ctx){
        mDisplayMetrics = ctx.getResources().getDisplayMetrics();
    }

    /**
     * Only the first call's context supplies the metrics; contexts passed after the instance
     * exists are ignored.
     */
    public static UnitConverter withContext(Context ctx){
        if (sInstance == null){
            sInstance = new UnitConverter(ctx);
        }
        return sInstance;
    }

    public Integer dp2px(float dpValue){
        if (mDisplayMetrics == null)
            return null;
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mDisplayMetrics));
    }

    public Integer sp2px(float spValue){
        if (mDisplayMetrics == null)
            return null;
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, mDisplayMetrics));
    }
}
