package coop.nisc.android.core.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a container half a turn about its vertical axis around (centerX, centerY); halfway, the
 * front view gives way to the other one (from hides and to shows; reversed the other way round).
 */
public class Flip3dAnimation extends Animation {
    private final View to;
    private final View from;
    private final float centerX;
    private final float centerY;
    private final boolean reversed;
    private boolean swapped;
    private final Camera camera = new Camera();

    public Flip3dAnimation(View to, View from, int centerX, int centerY, boolean reversed) {
        this.to = to;
        this.from = from;
        this.centerX = centerX;
        this.centerY = centerY;
        this.reversed = reversed;
        setDuration(500);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime >= 0.5f && !swapped) {
            swapped = true;
            (reversed ? to : from).setVisibility(View.GONE);
            (reversed ? from : to).setVisibility(View.VISIBLE);
        }
        float degrees = 180f * interpolatedTime - (interpolatedTime >= 0.5f ? 180f : 0f);
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(reversed ? -degrees : degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
