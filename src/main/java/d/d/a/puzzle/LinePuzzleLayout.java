/*
 * layout() runs the subclass's applyLayout(); the helpers split numbered areas through addLine.
 */
package d.d.a.puzzle;

import com.xiaopo.flying.puzzle.Line;
import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * A layout cut by straight lines only. templateType picks one of the subclass's templates, and
 * getPieceCount() says how many templates the subclass has.
 */
public abstract class LinePuzzleLayout extends PuzzleLayout {

  protected int templateType;

  public LinePuzzleLayout(int templateType) {
    this.templateType = templateType;
  }

  public int getTemplateType() {
    return templateType;
  }

  public abstract void applyLayout();

  public abstract int getPieceCount();

  @Override public void layout() {
    applyLayout();
  }

  /** Cuts area `position` into `parts` equal strips, which then stand at position .. position + parts - 1. */
  protected void cutEqually(int position, int parts, Line.Direction direction) {
    for (int k = parts; k > 1; k--) {
      // For parts 3 this calls addLine(p, 1/3) and then addLine(p + 1, 1/2): a third, then half of
      // the remaining two thirds, so every strip gets a third. A parts value of 1 or less adds no
      // line.
      addLine(position + parts - k, direction, 1f / k);
    }
  }

  /** Cuts area `position` into a grid of rows x columns, row by row. */
  protected void cutGrid(int position, int rows, int columns) {
    cutEqually(position, rows, Line.Direction.HORIZONTAL);
    // The last row is cut first, so the columns added to one row don't shift the numbers of rows
    // still to be cut.
    for (int row = rows - 1; row >= 0; row--) {
      cutEqually(position + row, columns, Line.Direction.VERTICAL);
    }
  }
}
