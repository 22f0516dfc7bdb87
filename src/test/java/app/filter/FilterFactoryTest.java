/*
 * Checks FilterFactory's positions 0 to 17 by rendering a one-colour picture through each filter
 * and reading back a pixel.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFactoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The picture is 4x4 and all one colour, so the pixel read at (1, 1) is the filtered colour
     * itself, whatever the position.
     */
    private int filtered(int position, int color) throws InterruptedException {
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        GPUImageView view = new GPUImageView(app, null);
        view.setImage(picture);
        view.setFilter(FilterFactory.getFilter(app, position));
        return view.capture().getPixel(1, 1);
    }

    @Test
    public void normalKeepsInkwellGreysAndEveryOtherPresetChangesAPixel() throws InterruptedException {
        int color = Color.rgb(180, 90, 40);
        assertEquals(color, filtered(0, color));
        int grey = filtered(11, color);
        // Allows one step of rounding between the channels of the grey result.
        assertEquals(Color.red(grey), Color.green(grey), 1);
        assertEquals(Color.green(grey), Color.blue(grey), 1);
        // Position 0 is skipped here because it is expected to keep the colour.
        for (int position = 1; position < 18; position++) {
            assertNotEquals("preset " + position, color, filtered(position, color));
        }
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void aPositionOutsideTheEighteenPresetsThrows() {
        // Valid positions are 0 to 17, so 18 must throw rather than return a default filter.
        FilterFactory.getFilter(app, 18);
    }
}
