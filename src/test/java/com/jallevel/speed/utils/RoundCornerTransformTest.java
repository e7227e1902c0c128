/*
 * Checks that two RoundCornerTransform instances with radii 18 and 8 each clip by their own
 * radius, with native graphics so pixels are real. A point 3 dp in from the corner is cut under 18
 * dp and kept under 8 dp, and the very corner pixel is cut under 8 dp.
 */
package com.jallevel.speed.utils;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundCornerTransformTest {

    @Test
    public void eachTransformKeepsItsOwnRadius() {
        // the game picker's icons (18 dp), then the handpick list's (8 dp)
        RoundCornerTransform games = new RoundCornerTransform(RuntimeEnvironment.getApplication(), 18);
        RoundCornerTransform apps = new RoundCornerTransform(RuntimeEnvironment.getApplication(), 8);
        // A solid red bitmap, so any transparent pixel comes only from the clipping.
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        // 3 dp is converted to pixels and truncated. For radius 8 the point's distance from the
        // arc centre (8, 8) is 5√2 ≈ 7.1, under 8, so it is kept; for 18 it is 15√2 ≈ 21.2, over
        // 18, so it is cut.
        int p = (int) (3 * Resources.getSystem().getDisplayMetrics().density); // inside an 8 dp corner, outside an 18 dp one

        // Both transforms clip the same source icon, so any difference comes from the radius
        // alone.
        assertEquals(0, Color.alpha(games.transform(new BitmapPoolAdapter(), icon, 48, 48).getPixel(p, p)));
        assertEquals(Color.RED, apps.transform(new BitmapPoolAdapter(), icon, 48, 48).getPixel(p, p));
        assertEquals(0, Color.alpha(apps.transform(new BitmapPoolAdapter(), icon, 48, 48).getPixel(0, 0)));
    }
}
