/*
 * layout() adds no line for any template value, and the 1 from getPieceCount makes the factories
 * build template 0 alone.
 */
package app.puzzle;

import d.d.a.puzzle.IndexedPuzzleLayout;

/** 1 pieces cut by slanted lines; 1 templates. */
public class GridPuzzleLayout extends IndexedPuzzleLayout {

  public GridPuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void layout() {
    switch (templateType) {
      default:
        break;
    }
  }

  @Override public int getPieceCount() {
    return 1;
  }
}
