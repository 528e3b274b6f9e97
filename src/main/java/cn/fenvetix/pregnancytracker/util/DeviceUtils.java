/*
 * Converts density-independent pixels to screen pixels, rounding to the nearest: 3 dp at density
 * 1.5 gives (int)(4.5 + 0.5) = 5.
 */
package cn.fenvetix.pregnancytracker.util;

import android.content.Context;

public class DeviceUtils
{
    public static int dp2Px( int sizeInDp, Context ctxt )
    {
        final float scale = ctxt.getResources().getDisplayMetrics().density;
        return (int)( sizeInDp * scale + 0.5f );
    }
}
