/*
 * Builds every template of the layout that PuzzleLayoutFactory returns for type 1 and the given
 * piece count, and returns them in template order.
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import app.filter.PuzzleLayoutFactory;
import d.d.a.puzzle.LinePuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/** Every template of the straight-line layout that has the given piece count. */
public class GridLayoutFactory {

  public static List<PuzzleLayout> createLayouts(int pieceCount) {
    List<PuzzleLayout> layouts = new ArrayList<>();
    // Template 0 is built once only to read getPieceCount, which these layout classes return as
    // their template count. The cast throws ClassCastException if type 1 does not yield a
    // LinePuzzleLayout.
    int templates = ((LinePuzzleLayout) PuzzleLayoutFactory.create(1, pieceCount, 0)).getPieceCount();
    for (int template = 0; template < templates; template++) {
      layouts.add(PuzzleLayoutFactory.create(1, pieceCount, template));
    }
    return layouts;
  }
}
