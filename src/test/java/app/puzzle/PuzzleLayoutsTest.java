/*
 * Checks that every collage layout splits the unit square into exactly its number of pieces, with
 * no gaps and no overlaps. It also checks that a tap in the layout picker sends extras that
 * rebuild the same layout. The coverage check samples a 40 by 40 grid of points and counts, for
 * each point, how many areas contain it, using the even-odd polygon test in inside. The picker
 * test compares each tapped row against PuzzleLayoutFactory.createAll() at the same position.
 */
package app.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.selfieexpert.activity.CollageLayoutPicker;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;
import com.xiaopo.flying.puzzle.PuzzleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.filter.PuzzleLayoutFactory;
import d.d.a.puzzle.IndexedPuzzleLayout;

@RunWith(RobolectricTestRunner.class)
public class PuzzleLayoutsTest {

    /**
     * Even-odd ray test over a flat array of x,y vertex pairs, with j trailing i as the previous
     * vertex and wrapping from the last pair. Each edge that straddles y and crosses the rightward
     * ray from the point flips the result. Horizontal edges never pass the straddle test, so the
     * division never sees zero. For the square [0,0, 1,0, 1,1, 0,1] and the point (0.5,0.5), only
     * the edge at x=1 lies to the right, so there is one flip and the point is inside.
     */
    private static boolean inside(float[] area, float x, float y) {
        boolean in = false;
        for (int i = 0, j = area.length - 2; i < area.length; j = i, i += 2) {
            if ((area[i + 1] > y) != (area[j + 1] > y)
                    && x < (area[j] - area[i]) * (y - area[i + 1]) / (area[j + 1] - area[i + 1]) + area[i]) {
                in = !in;
            }
        }
        return in;
    }

    /** Every sample point of the square lies in exactly one area. */
    private static void assertCoversWithoutOverlap(PuzzleLayout layout, int pieces) {
        assertEquals(pieces, layout.getAreaCount());
        for (int sx = 0; sx < 40; sx++) {
            for (int sy = 0; sy < 40; sy++) {
                // The offsets 0.37 and 0.61 keep every sample off the multiples of 1/40, such as
                // 1/2 or 1/4, where edges between pieces can lie, so no point sits on a shared
                // boundary.
                float x = (sx + 0.37f) / 40, y = (sy + 0.61f) / 40;
                int hits = 0;
                for (int a = 0; a < layout.getAreaCount(); a++) {
                    if (inside(layout.getArea(a), x, y)) hits++;
                }
                // Zero hits means a gap and two or more means an overlap; the message names the
                // layout class and the point.
                assertEquals(layout.getClass().getSimpleName() + " at " + x + "," + y, 1, hits);
            }
        }
    }

    @Test
    public void everyLayoutCoversTheSquareWithItsPieceCount() {
        List<PuzzleLayout> all = PuzzleLayoutFactory.createAll();
        assertTrue(all.size() > 20);
        // Both the grid and the slant factories are checked for every piece count from 1 to 9.
        for (int pieces = 1; pieces <= 9; pieces++) {
            for (PuzzleLayout layout : GridLayoutFactory.createLayouts(pieces)) assertCoversWithoutOverlap(layout, pieces);
            for (PuzzleLayout layout : SlantLayoutFactory.createLayouts(pieces)) assertCoversWithoutOverlap(layout, pieces);
        }
        // Both type codes, 1 and 0, with a piece size of 1 must give a layout of a single area.
        assertCoversWithoutOverlap(PuzzleLayoutFactory.create(1, 1, 0), 1);
        assertCoversWithoutOverlap(PuzzleLayoutFactory.create(0, 1, 0), 1);
    }

    @Test
    public void thePickerListsEveryLayoutAndATapRebuildsTheSameOne() {
        CollageLayoutPicker picker = Robolectric.buildActivity(CollageLayoutPicker.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.collage_layout_view);
        assertEquals(PuzzleLayoutFactory.createAll().size(), list.getAdapter().getItemCount());
        // The two rows must already be laid out, because findViewHolderForAdapterPosition returns
        // null for rows that are not on screen.
        for (int position : new int[]{1, 7}) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            Intent tapped = shadowOf(picker).getNextStartedActivity();
            PuzzleLayout listed = PuzzleLayoutFactory.createAll().get(position);
            // Missing extras default to -1, so an intent without them can't rebuild a matching
            // layout.
            PuzzleLayout rebuilt = PuzzleLayoutFactory.create(tapped.getIntExtra("type", -1),
                    tapped.getIntExtra("piece_size", -1), tapped.getIntExtra("theme_id", -1));
            assertEquals(listed.getClass(), rebuilt.getClass());
            // Type 0 is expected for IndexedPuzzleLayout and type 1 for every other layout.
            assertEquals(listed instanceof IndexedPuzzleLayout ? 0 : 1, tapped.getIntExtra("type", -1));
            for (int a = 0; a < listed.getAreaCount(); a++) {
                assertTrue(java.util.Arrays.equals(listed.getArea(a), rebuilt.getArea(a)));
            }
        }
    }
}
