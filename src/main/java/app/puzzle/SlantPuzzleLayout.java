/*
 * applyLayout() adds no line for any template value, and the 1 from getPieceCount makes the
 * factories build template 0 alone.
 */
package app.puzzle;

import d.d.a.puzzle.LinePuzzleLayout;

/** 1 pieces cut by straight lines; 1 templates. */
public class SlantPuzzleLayout extends LinePuzzleLayout {

  public SlantPuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void applyLayout() {
    switch (templateType) {
      default:
        break;
    }
  }

  @Override public int getPieceCount() {
    return 1;
  }
}
