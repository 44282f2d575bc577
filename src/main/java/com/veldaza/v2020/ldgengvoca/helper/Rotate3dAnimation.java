/*
 * Animation that rotates a view about the Y axis through a Camera, moving it along Z as it turns,
 * for a 3D flip effect. initialize creates the Camera, and the framework then calls
 * applyTransformation on each frame with the interpolated time; the rotation, depth and optional
 * mirroring are combined into one matrix that pivots on the given centre.
 */
package com.veldaza.v2020.ldgengvoca.helper;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private final boolean misOpen;
    private Camera mCamera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees,
                             float centerX, float centerY, float depthZ, boolean reverse , boolean isOpen) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
        misOpen = isOpen;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Created here and not in the constructor, so applyTransformation must not run before
        // initialize.
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        // Linear interpolation, e.g. from 0 to 90 at time 0.5 gives 0 + 90 * 0.5 = 45 degrees.
        float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        // In reverse the depth grows from 0 to mDepthZ over the run; otherwise it shrinks from
        // mDepthZ to 0. With depthZ 300 at time 0.25, that is 75 versus 225.
        if (mReverse) {
            camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // Restores the Camera's state so each frame starts from a clean camera and transforms do
        // not build up.
        camera.restore();

        if(misOpen){
            // Because the pre-translate below runs first on each point, this mirrors left and
            // right about the centre, which cancels the reversal a view shows once it has turned
            // past 90 degrees.
            matrix.preScale(-1f,1f);
        }
        // Moves the pivot to the centre: points are shifted by minus the centre, transformed, then
        // shifted back.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
