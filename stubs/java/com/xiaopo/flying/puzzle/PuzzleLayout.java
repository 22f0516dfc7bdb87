// Small replacement for the puzzle library (not served): a layout is the unit square cut into convex areas by
// straight or slanted lines; layout() makes the cuts, and PuzzleView scales the areas to its size.
package com.xiaopo.flying.puzzle;

import java.util.ArrayList;
import java.util.List;

public abstract class PuzzleLayout {
    private final List<float[]> areas = new ArrayList<>();

    /** Cuts the areas, starting from the one area that is the whole square. */
    public abstract void layout();

    public int getAreaCount() {
        return getAreas().size();
    }

    /** The corners of area i as x0, y0, x1, y1, ... in units of the outer square. */
    public float[] getArea(int i) {
        // This returns the stored corner array itself, not a copy; the library returns an Area
        // object in view coordinates instead.
        return getAreas().get(i);
    }

    private List<float[]> getAreas() {
        // Layout runs lazily on first access, seeded with the whole square; in the library, the
        // view calls layout() after setting the outer bounds.
        if (areas.isEmpty()) {
            areas.add(new float[]{0, 0, 1, 0, 1, 1, 0, 1});
            layout();
        }
        return areas;
    }

    /** Cuts area `position` by a straight line at `ratio` of its height (HORIZONTAL) or width (VERTICAL). */
    protected void addLine(int position, Line.Direction direction, float ratio) {
        addLine(position, direction, ratio, ratio);
    }

    /**
     * Cuts area `position` by a slanted line that starts at `startRatio` of its left (HORIZONTAL) or top
     * (VERTICAL) side and ends at `endRatio` of the opposite side. The top or left part keeps the position,
     * the other part comes right after it.
     */
    protected void addLine(int position, Line.Direction direction, float startRatio, float endRatio) {
        float[] area = areas.get(position);
        float minX = 1, minY = 1, maxX = 0, maxY = 0;
        for (int i = 0; i < area.length; i += 2) {
            minX = Math.min(minX, area[i]);
            maxX = Math.max(maxX, area[i]);
            minY = Math.min(minY, area[i + 1]);
            maxY = Math.max(maxY, area[i + 1]);
        }
        float x1, y1, x2, y2;
        if (direction == Line.Direction.HORIZONTAL) {
            x1 = minX;
            y1 = minY + startRatio * (maxY - minY);
            x2 = maxX;
            y2 = minY + endRatio * (maxY - minY);
        } else { // from bottom to top, so that the left part lies on the negative side
            x1 = minX + endRatio * (maxX - minX);
            y1 = maxY;
            x2 = minX + startRatio * (maxX - minX);
            y2 = minY;
        }
        List<Float> first = new ArrayList<>(), second = new ArrayList<>();
        int n = area.length / 2;
        for (int i = 0; i < n; i++) {
            float ax = area[2 * i], ay = area[2 * i + 1];
            float bx = area[(2 * i + 2) % area.length], by = area[(2 * i + 3) % area.length];
            float da = (x2 - x1) * (ay - y1) - (y2 - y1) * (ax - x1);
            float db = (x2 - x1) * (by - y1) - (y2 - y1) * (bx - x1);
            if (da <= 0) addPoint(first, ax, ay);
            if (da >= 0) addPoint(second, ax, ay);
            if (da * db < 0) {
                float t = da / (da - db);
                addPoint(first, ax + t * (bx - ax), ay + t * (by - ay));
                addPoint(second, ax + t * (bx - ax), ay + t * (by - ay));
            }
        }
        areas.set(position, toArray(first));
        areas.add(position + 1, toArray(second));
    }

    private static void addPoint(List<Float> points, float x, float y) {
        int size = points.size();
        if (size >= 2 && Math.abs(points.get(size - 2) - x) < 1e-6f && Math.abs(points.get(size - 1) - y) < 1e-6f) {
            return;
        }
        points.add(x);
        points.add(y);
    }

    private static float[] toArray(List<Float> points) {
        float[] result = new float[points.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = points.get(i);
        }
        return result;
    }
}
