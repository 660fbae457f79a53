/*
 * Checks that Matrix4f stores values in column-major order and that mul multiplies on the right.
 */
package com.dutils.math;

import static org.junit.Assert.assertArrayEquals;

import java.nio.FloatBuffer;

import org.junit.Test;

public class Matrix4fTest {
    @Test
    public void translationTimesRotationIsColumnMajor() {
        Matrix4f model = new Matrix4f();
        model.setIdentity();
        model.setTranslation(1, 2, 3);
        Matrix4f rotation = new Matrix4f();
        rotation.rotZ((float) (Math.PI / 2));
        model.mul(rotation);

        FloatBuffer buffer = model.asFloatBuffer();
        float[] values = new float[buffer.remaining()];
        buffer.get(values);
        // Rotating 90° about z turns the first column into (0,1,0,0) and the second into
        // (-1,0,0,0); the translation column stays (1,2,3,1).
        assertArrayEquals(new float[] {0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 1, 2, 3, 1}, values, 1e-6f);
    }
}
