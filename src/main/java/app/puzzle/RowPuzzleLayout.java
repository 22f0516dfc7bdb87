/*
 * Both templates run cutGrid on piece 0 with the counts 3 and 2, swapped between template 1 and
 * the default, giving 3 × 2 = 6 pieces either way. The 2 from getPieceCount covers template values
 * 0 and 1.
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.Line;

import d.d.a.puzzle.LinePuzzleLayout;

/** 6 pieces cut by straight lines; 2 templates. */
public class RowPuzzleLayout extends LinePuzzleLayout {

  public RowPuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void applyLayout() {
    switch (templateType) {
      case 1:
        cutGrid(0, 3, 2);
        break;
      default:
        cutGrid(0, 2, 3);
        break;
    }
  }

  @Override public int getPieceCount() {
    return 2;
  }
}
