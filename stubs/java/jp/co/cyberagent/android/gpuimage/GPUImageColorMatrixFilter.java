// Replacement for GPUImage's colour-matrix filter: the same 4x4 matrix and intensity as the real one's
// shader (outputColor = mix(color, color * colorMatrix, intensity)), turned into an android.graphics ColorMatrix.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageColorMatrixFilter extends GPUImageFilter {
    private final float intensity;
    private final float[] colorMatrix;

    /**
     * Intensity and matrix are fixed here, unlike the real filter, which also has setIntensity and
     * setColorMatrix.
     */
    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix;
    }

    @Override
    public ColorMatrix getColorMatrix() {
        // GLSL's vec4 * mat4 gives output channel j = sum over i of color[i] * colorMatrix[j * 4 + i]
        float[] rows = new float[20];
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < 4; i++) {
                float identity = i == j ? 1f : 0f;
                rows[j * 5 + i] = identity + intensity * (colorMatrix[j * 4 + i] - identity);
            }
        }
        return new ColorMatrix(rows);
    }
}
