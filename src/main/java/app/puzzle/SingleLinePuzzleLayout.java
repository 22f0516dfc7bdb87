/*
 * Every template adds two slanted lines, each with two unequal ratios. The first line splits piece
 * 0 and the second splits piece 1, which exists only after the first, for three pieces.
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.Line;

import d.d.a.puzzle.IndexedPuzzleLayout;

/** 3 pieces cut by slanted lines; 3 templates. */
public class SingleLinePuzzleLayout extends IndexedPuzzleLayout {

  public SingleLinePuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void layout() {
    switch (templateType) {
      case 1:
        addLine(0, Line.Direction.VERTICAL, 0.4f, 0.6f);
        addLine(1, Line.Direction.HORIZONTAL, 0.6f, 0.4f);
        break;
      case 2:
        addLine(0, Line.Direction.HORIZONTAL, 0.25f, 0.4f);
        addLine(1, Line.Direction.HORIZONTAL, 0.5f, 0.4f);
        break;
      default:
        addLine(0, Line.Direction.HORIZONTAL, 0.4f, 0.6f);
        addLine(1, Line.Direction.VERTICAL, 0.3f, 0.7f);
        break;
    }
  }

  @Override public int getPieceCount() {
    // Three covers template values 0 to 2. Template 2 uses two horizontal lines, while the others
    // mix directions.
    return 3;
  }
}
