/*
 * Template 1 halves the area with a horizontal line, then cuts piece 1 into four and piece 0 into
 * three with vertical lines, 4 + 3 = 7. Any other value cuts seven vertical strips.
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.Line;

import d.d.a.puzzle.LinePuzzleLayout;

/** 7 pieces cut by straight lines; 2 templates. */
public class ColumnPuzzleLayout extends LinePuzzleLayout {

  public ColumnPuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void applyLayout() {
    switch (templateType) {
      case 1:
        addLine(0, Line.Direction.HORIZONTAL, 0.5f);
        cutEqually(1, 4, Line.Direction.VERTICAL);
        cutEqually(0, 3, Line.Direction.VERTICAL);
        break;
      default:
        cutEqually(0, 7, Line.Direction.VERTICAL);
        break;
    }
  }

  @Override public int getPieceCount() {
    // Two covers template values 0 and 1, the count the factories loop over.
    return 2;
  }
}
