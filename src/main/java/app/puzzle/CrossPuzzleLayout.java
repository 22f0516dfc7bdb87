/*
 * Every template adds two half-way lines, one in each direction, for three pieces. Templates 1 and
 * 3 cut piece 0 twice, horizontal first or vertical first. Template 2 and the default cut piece 0
 * and then piece 1, which exists only after the first line.
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.Line;

import d.d.a.puzzle.LinePuzzleLayout;

/** 3 pieces cut by straight lines; 4 templates. */
public class CrossPuzzleLayout extends LinePuzzleLayout {

  public CrossPuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void applyLayout() {
    switch (templateType) {
      case 1:
        addLine(0, Line.Direction.HORIZONTAL, 0.5f);
        addLine(0, Line.Direction.VERTICAL, 0.5f);
        break;
      case 2:
        addLine(0, Line.Direction.VERTICAL, 0.5f);
        addLine(1, Line.Direction.HORIZONTAL, 0.5f);
        break;
      case 3:
        addLine(0, Line.Direction.VERTICAL, 0.5f);
        addLine(0, Line.Direction.HORIZONTAL, 0.5f);
        break;
      default:
        addLine(0, Line.Direction.HORIZONTAL, 0.5f);
        addLine(1, Line.Direction.VERTICAL, 0.5f);
        break;
    }
  }

  @Override public int getPieceCount() {
    // Four covers template values 0 to 3, the count the factories loop over.
    return 4;
  }
}
