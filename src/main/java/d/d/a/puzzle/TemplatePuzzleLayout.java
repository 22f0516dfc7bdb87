/*
 * Builds six single-line split layouts chosen by templateType. Cases 0, 2 and 3 add a horizontal
 * line and cases 1, 4 and 5 a vertical one, at ratios 1/2, 1/3 or 2/3. Each case makes a single
 * addLine call with index 0.
 */
package d.d.a.puzzle;

import com.xiaopo.flying.puzzle.Line;

public class TemplatePuzzleLayout extends LinePuzzleLayout {

  private float lineRatio = 0.5f;

  public TemplatePuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void applyLayout() {
    Line.Direction orientation;
    switch (templateType) {
      case 0:
        orientation = Line.Direction.HORIZONTAL;
        addLine(0, orientation, lineRatio);
        break;
      case 1:
        orientation = Line.Direction.VERTICAL;
        addLine(0, orientation, lineRatio);
        break;
      case 2:
        orientation = Line.Direction.HORIZONTAL;
        addLine(0, orientation, 0.33333334f);
        break;
      case 3:
        orientation = Line.Direction.HORIZONTAL;
        addLine(0, orientation, 0.6666667f);
        break;
      case 4:
        orientation = Line.Direction.VERTICAL;
        addLine(0, orientation, 0.33333334f);
        break;
      case 5:
        orientation = Line.Direction.VERTICAL;
        addLine(0, orientation, 0.6666667f);
        break;
      // Any other type repeats case 0, a horizontal half split.
      default:
        orientation = Line.Direction.HORIZONTAL;
        addLine(0, orientation, lineRatio);
        break;
    }
  }

  @Override public int getPieceCount() {
    // Six matches the handled cases 0 through 5.
    return 6;
  }
}
