/*
 * Stores only the template number; unlike LinePuzzleLayout it defines no layout step, so each
 * subclass builds its own cuts from templateType.
 */
package d.d.a.puzzle;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * A layout cut by slanted lines. templateType picks one of the subclass's templates, and
 * getPieceCount() says how many templates the subclass has.
 */
public abstract class IndexedPuzzleLayout extends PuzzleLayout {

  protected int templateType;

  public IndexedPuzzleLayout(int templateType) {
    this.templateType = templateType;
  }

  public int getTemplateType() {
    return templateType;
  }

  public abstract int getPieceCount();
}
