// Small replacement for the puzzle library (not served): one picture in one area, with its rotation and flips.
package com.xiaopo.flying.puzzle;

import android.graphics.Bitmap;

public class PuzzlePiece {
    Bitmap bitmap;
    float degrees;
    boolean flippedHorizontally, flippedVertically;

    PuzzlePiece(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
