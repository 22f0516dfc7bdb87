// Small replacement for the puzzle library (not served): the direction of a line that cuts an area.
package com.xiaopo.flying.puzzle;

public class Line {
    public enum Direction {
        HORIZONTAL, VERTICAL
    }
}
