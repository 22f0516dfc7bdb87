/*
 * Template 1 puts a horizontal line at 0.6 and cuts piece 1 into three with vertical lines, and
 * template 2 swaps the directions. Any other value, 0 included, runs cutGrid(0, 2, 2).
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.Line;

import d.d.a.puzzle.LinePuzzleLayout;

/** 4 pieces cut by straight lines; 3 templates. */
public class BorderPuzzleLayout extends LinePuzzleLayout {

  public BorderPuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void applyLayout() {
    switch (templateType) {
      case 1:
        addLine(0, Line.Direction.HORIZONTAL, 0.6f);
        cutEqually(1, 3, Line.Direction.VERTICAL);
        break;
      case 2:
        addLine(0, Line.Direction.VERTICAL, 0.6f);
        cutEqually(1, 3, Line.Direction.HORIZONTAL);
        break;
      default:
        cutGrid(0, 2, 2);
        break;
    }
  }

  @Override public int getPieceCount() {
    // Three is the number of template values the switch tells apart, 0 to 2, and the factories
    // read it as the number of templates to build.
    return 3;
  }
}
