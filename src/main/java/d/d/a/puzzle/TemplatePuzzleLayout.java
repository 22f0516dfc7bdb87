package d.d.a.puzzle;

import com.xiaopo.flying.puzzle.b_2.a_2;

public class TemplatePuzzleLayout extends LinePuzzleLayout {

  private float lineRatio = 0.5f;

  public TemplatePuzzleLayout(int templateType) {
    super(templateType);
  }

  @Override public void applyLayout() {
    a_2 orientation;
    switch (templateType) {
      case 0:
        orientation = a_2.HORIZONTAL;
        addLine(0, orientation, lineRatio);
        break;
      case 1:
        orientation = a_2.VERTICAL;
        addLine(0, orientation, lineRatio);
        break;
      case 2:
        orientation = a_2.HORIZONTAL;
        addLine(0, orientation, 0.33333334f);
        break;
      case 3:
        orientation = a_2.HORIZONTAL;
        addLine(0, orientation, 0.6666667f);
        break;
      case 4:
        orientation = a_2.VERTICAL;
        addLine(0, orientation, 0.33333334f);
        break;
      case 5:
        orientation = a_2.VERTICAL;
        addLine(0, orientation, 0.6666667f);
        break;
      default:
        orientation = a_2.HORIZONTAL;
        addLine(0, orientation, lineRatio);
        break;
    }
  }

  @Override public int getPieceCount() {
    return 6;
  }
}
