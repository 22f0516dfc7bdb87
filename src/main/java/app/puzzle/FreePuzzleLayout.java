/*
 * Template 1 halves the area with a vertical line, then cuts piece 0 into two and piece 2 into
 * three with horizontal lines, so 2 pieces become 3 and then 5. The default does the same turned
 * sideways.
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.Line;

import d.d.a.puzzle.LinePuzzleLayout;

/** 5 pieces cut by straight lines; 2 templates. */
public class FreePuzzleLayout extends LinePuzzleLayout {

  public FreePuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void applyLayout() {
    switch (templateType) {
      case 1:
        addLine(0, Line.Direction.VERTICAL, 0.5f);
        cutEqually(0, 2, Line.Direction.HORIZONTAL);
        // Piece 2 exists only after the cut above has raised the count from 2 to 3, so these two
        // calls must keep their order; the default branch relies on the same.
        cutEqually(2, 3, Line.Direction.HORIZONTAL);
        break;
      default:
        addLine(0, Line.Direction.HORIZONTAL, 0.5f);
        cutEqually(0, 2, Line.Direction.VERTICAL);
        cutEqually(2, 3, Line.Direction.VERTICAL);
        break;
    }
  }

  @Override public int getPieceCount() {
    return 2;
  }
}
