// Small replacement for the puzzle library (not served): draws one bitmap per area of its PuzzleLayout,
// centre-cropped into the area (with piece padding and rounded corners), the lines between areas and the
// outer line; a touch selects a piece, which can then be rotated, flipped or replaced.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends View {
    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private int selected = -1;
    private boolean needDrawLine, needDrawOuterLine, touchEnable = true;
    private int lineSize = 4, lineColor = Color.WHITE, selectedLineColor = Color.YELLOW, handleBarColor = Color.YELLOW;
    private float piecePadding, pieceRadian;
    private OnPieceSelectedListener onPieceSelectedListener;

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
        pieces.clear();
        selected = -1;
        invalidate();
    }

    /** Fills the next empty area. */
    public void addPiece(Bitmap bitmap) {
        if (puzzleLayout != null && pieces.size() < puzzleLayout.getAreaCount()) {
            pieces.add(new PuzzlePiece(bitmap));
            invalidate();
        }
    }

    public boolean getSelectedPiece() {
        return selected >= 0 && selected < pieces.size();
    }

    public void replace(Bitmap bitmap) {
        if (getSelectedPiece()) {
            pieces.set(selected, new PuzzlePiece(bitmap));
            invalidate();
        }
    }

    public void rotate(float degrees) {
        if (getSelectedPiece()) {
            pieces.get(selected).degrees = (pieces.get(selected).degrees + degrees) % 360;
            invalidate();
        }
    }

    public void flipHorizontally() {
        if (getSelectedPiece()) {
            pieces.get(selected).flippedHorizontally ^= true;
            invalidate();
        }
    }

    public void flipVertically() {
        if (getSelectedPiece()) {
            pieces.get(selected).flippedVertically ^= true;
            invalidate();
        }
    }

    /** Drops the selection, so no handle is drawn. */
    public void clearHandling() {
        selected = -1;
        invalidate();
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener onPieceSelectedListener) {
        this.onPieceSelectedListener = onPieceSelectedListener;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public int getLineSize() {
        return lineSize;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public void setSelectedLineColor(int selectedLineColor) {
        this.selectedLineColor = selectedLineColor;
        invalidate();
    }

    public void setHandleBarColor(int handleBarColor) {
        this.handleBarColor = handleBarColor;
        invalidate();
    }

    /**
     * Empty in this stub, so nothing is animated; the real PuzzleView uses this duration for its
     * piece animations.
     */
    public void setAnimateDuration(int duration) {
    }

    public void setPiecePadding(float piecePadding) {
        this.piecePadding = piecePadding;
        invalidate();
    }

    public void setPieceRadian(float pieceRadian) {
        this.pieceRadian = pieceRadian;
        invalidate();
    }

    /** Area i in view pixels; `inset` pulls each side in by that many pixels. */
    private Path areaPath(int i, float inset, float[] bounds) {
        float[] area = puzzleLayout.getArea(i);
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int k = 0; k < area.length; k += 2) {
            minX = Math.min(minX, area[k] * getWidth());
            maxX = Math.max(maxX, area[k] * getWidth());
            minY = Math.min(minY, area[k + 1] * getHeight());
            maxY = Math.max(maxY, area[k + 1] * getHeight());
        }
        float cx = (minX + maxX) / 2, cy = (minY + maxY) / 2;
        float sx = Math.max(0, maxX - minX - 2 * inset) / Math.max(1, maxX - minX);
        float sy = Math.max(0, maxY - minY - 2 * inset) / Math.max(1, maxY - minY);
        Path path = new Path();
        for (int k = 0; k < area.length; k += 2) {
            float x = cx + (area[k] * getWidth() - cx) * sx, y = cy + (area[k + 1] * getHeight() - cy) * sy;
            if (k == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        path.close();
        bounds[0] = cx;
        bounds[1] = cy;
        bounds[2] = (maxX - minX) * sx;
        bounds[3] = (maxY - minY) * sy;
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null) {
            return;
        }
        float[] bounds = new float[4];
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(lineSize);
        for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
            Path path = areaPath(i, piecePadding, bounds);
            if (i < pieces.size()) {
                PuzzlePiece piece = pieces.get(i);
                Bitmap bitmap = piece.bitmap;
                boolean turned = Math.round(piece.degrees / 90) % 2 != 0;
                float width = turned ? bitmap.getHeight() : bitmap.getWidth();
                float height = turned ? bitmap.getWidth() : bitmap.getHeight();
                float scale = Math.max(bounds[2] / width, bounds[3] / height);
                Matrix matrix = new Matrix();
                matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
                matrix.postScale(piece.flippedHorizontally ? -1 : 1, piece.flippedVertically ? -1 : 1);
                matrix.postRotate(piece.degrees);
                matrix.postScale(scale, scale);
                matrix.postTranslate(bounds[0], bounds[1]);
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shader.setLocalMatrix(matrix);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setShader(shader);
                if (pieceRadian > 0) {
                    paint.setPathEffect(new CornerPathEffect(pieceRadian));
                }
                canvas.drawPath(path, paint);
            }
            if (needDrawLine) {
                line.setColor(lineColor);
                canvas.drawPath(areaPath(i, 0, bounds), line);
            }
        }
        if (needDrawOuterLine) {
            line.setColor(lineColor);
            canvas.drawRect(lineSize / 2f, lineSize / 2f, getWidth() - lineSize / 2f, getHeight() - lineSize / 2f, line);
        }
        if (getSelectedPiece()) {
            line.setColor(selectedLineColor);
            canvas.drawPath(areaPath(selected, piecePadding, bounds), line);
            Paint handle = new Paint(Paint.ANTI_ALIAS_FLAG);
            handle.setColor(handleBarColor);
            canvas.drawCircle(bounds[0], bounds[1], 3 * lineSize, handle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable || puzzleLayout == null) {
            return false;
        }
        // Only the lift of a tap is handled, to pick an area; the real PuzzleView also drags and
        // zooms pieces, moves the lines between areas and swaps pieces, which this stub never
        // does.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float[] bounds = new float[4];
            Region clip = new Region(0, 0, getWidth(), getHeight());
            for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                Region region = new Region();
                region.setPath(areaPath(i, 0, bounds), clip);
                if (region.contains((int) event.getX(), (int) event.getY())) {
                    selected = i;
                    if (onPieceSelectedListener != null) {
                        onPieceSelectedListener.onPieceSelected(i < pieces.size() ? pieces.get(i) : null, i);
                    }
                    invalidate();
                    break;
                }
            }
        }
        return true;
    }
}
