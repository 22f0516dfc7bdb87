/*
 * Builds every template of the layout that PuzzleLayoutFactory returns for type 0 and the given
 * piece count, in template order.
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import app.filter.PuzzleLayoutFactory;
import d.d.a.puzzle.IndexedPuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/** Every template of the slanted layout that has the given piece count; there are such layouts for 1 to 3. */
public class SlantLayoutFactory {

  public static List<PuzzleLayout> createLayouts(int pieceCount) {
    List<PuzzleLayout> layouts = new ArrayList<>();
    // Counts outside 1 to 3 return an empty list before the factory is ever called with them.
    if (pieceCount < 1 || pieceCount > 3) {
      return layouts;
    }
    // Template 0 is built only to read getPieceCount, which these layouts return as their template
    // count. A result that is not an IndexedPuzzleLayout throws ClassCastException.
    int templates = ((IndexedPuzzleLayout) PuzzleLayoutFactory.create(0, pieceCount, 0)).getPieceCount();
    for (int template = 0; template < templates; template++) {
      layouts.add(PuzzleLayoutFactory.create(0, pieceCount, template));
    }
    return layouts;
  }
}
