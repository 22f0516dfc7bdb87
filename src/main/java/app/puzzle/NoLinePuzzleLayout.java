/*
 * Both templates run cutGrid on piece 0 with the counts 4 and 2, swapped between template 1 and
 * the default. The 2 from getPieceCount covers template values 0 and 1.
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.Line;

import d.d.a.puzzle.LinePuzzleLayout;

/** 8 pieces cut by straight lines; 2 templates. */
public class NoLinePuzzleLayout extends LinePuzzleLayout {

  public NoLinePuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void applyLayout() {
    switch (templateType) {
      case 1:
        cutGrid(0, 4, 2);
        break;
      default:
        cutGrid(0, 2, 4);
        break;
    }
  }

  @Override public int getPieceCount() {
    return 2;
  }
}
