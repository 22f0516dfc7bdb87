/*
 * Each template adds a single line to piece 0 whose two ratios differ, 0.3 and 0.7 in one order or
 * the other, so the line slants. The templates vary only that order and the line's direction, and
 * each gives two pieces.
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.Line;

import d.d.a.puzzle.IndexedPuzzleLayout;

/** 2 pieces cut by slanted lines; 4 templates. */
public class DiagonalPuzzleLayout extends IndexedPuzzleLayout {

  public DiagonalPuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void layout() {
    switch (templateType) {
      case 1:
        addLine(0, Line.Direction.HORIZONTAL, 0.7f, 0.3f);
        break;
      case 2:
        addLine(0, Line.Direction.VERTICAL, 0.3f, 0.7f);
        break;
      case 3:
        addLine(0, Line.Direction.VERTICAL, 0.7f, 0.3f);
        break;
      default:
        addLine(0, Line.Direction.HORIZONTAL, 0.3f, 0.7f);
        break;
    }
  }

  @Override public int getPieceCount() {
    // Four covers template values 0 to 3, the number the factories build.
    return 4;
  }
}
