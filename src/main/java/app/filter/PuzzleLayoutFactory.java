/*
 * Builds puzzle layouts from numeric keys or as a full catalogue. create picks one layout class,
 * and createAll gathers the grid and slant sets for piece counts 2 through 9 from two helper
 * factories. Both methods are static and keep no state.
 */
package app.filter;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import app.puzzle.BorderPuzzleLayout;
import app.puzzle.ColumnPuzzleLayout;
import app.puzzle.CrossPuzzleLayout;
import app.puzzle.DiagonalPuzzleLayout;
import app.puzzle.FreePuzzleLayout;
import app.puzzle.GridLayoutFactory;
import app.puzzle.GridPuzzleLayout;
import app.puzzle.NoLinePuzzleLayout;
import app.puzzle.RowPuzzleLayout;
import app.puzzle.SingleLinePuzzleLayout;
import app.puzzle.SlantLayoutFactory;
import app.puzzle.SlantPuzzleLayout;
import d.d.a.puzzle.TemplatePuzzleLayout;
import app.puzzle.WidePuzzleLayout;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayoutFactory {

  public static PuzzleLayout create(int where, int type, int size) {
    // where 0 selects the first family of three types, and any other value, negatives included,
    // selects the second family of nine. An unknown type falls back to Grid or Slant, so create(0,
    // 7, 4) gives a GridPuzzleLayout with size 4.
    switch (where) {
      case 0:
        switch (type) {
          case 1:
            return new GridPuzzleLayout(size);
          case 2:
            return new DiagonalPuzzleLayout(size);
          case 3:
            return new SingleLinePuzzleLayout(size);
        }
        return new GridPuzzleLayout(size);
      default:
        switch (type) {
          case 1:
            return new SlantPuzzleLayout(size);
          case 2:
            return new TemplatePuzzleLayout(size);
          case 3:
            return new CrossPuzzleLayout(size);
          case 4:
            return new BorderPuzzleLayout(size);
          case 5:
            return new FreePuzzleLayout(size);
          case 6:
            return new RowPuzzleLayout(size);
          case 7:
            return new ColumnPuzzleLayout(size);
          case 8:
            return new NoLinePuzzleLayout(size);
          case 9:
            return new WidePuzzleLayout(size);
        }
        return new SlantPuzzleLayout(size);
    }
  }

  public static List<PuzzleLayout> createAll() {
    List<PuzzleLayout> allLayout = new ArrayList<>();
    // The upper bound is exclusive, so this runs eight rounds for 2 to 9 pieces. Within each
    // count, grid layouts come before slant ones, which fixes the list order.
    for (int piece = 2; piece < 10; piece++) {
      allLayout.addAll(GridLayoutFactory.createLayouts(piece));
      allLayout.addAll(SlantLayoutFactory.createLayouts(piece));
    }
    return allLayout;
  }
}
