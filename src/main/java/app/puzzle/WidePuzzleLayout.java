/*
 * Template 1 takes off a strip with a horizontal line at 0.4 and grids piece 1 by 2 and 4, for 1 +
 * 8 = 9 pieces; the default grids the whole area 3 by 3. The 2 from getPieceCount covers template
 * values 0 and 1.
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.Line;

import d.d.a.puzzle.LinePuzzleLayout;

/** 9 pieces cut by straight lines; 2 templates. */
public class WidePuzzleLayout extends LinePuzzleLayout {

  public WidePuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void applyLayout() {
    switch (templateType) {
      case 1:
        addLine(0, Line.Direction.HORIZONTAL, 0.4f);
        cutGrid(1, 2, 4);
        break;
      default:
        cutGrid(0, 3, 3);
        break;
    }
  }

  @Override public int getPieceCount() {
    return 2;
  }
}
