/*
 * Replacement for the com.dutils utility library, which no registry serves:
 * written from this plug-in's calls, with only the members it uses.
 */
package com.dutils.math;

import com.dutils.buffer.IBufferFactory;

import java.nio.FloatBuffer;
import java.util.Arrays;

public class Matrix4f {
    // OpenGL's column-major order: element (row, col) is m[col * 4 + row]
    private final float[] m = new float[16];
    private final float[] mProduct = new float[16];
    private final FloatBuffer mBuffer = IBufferFactory.newFloatBuffer(16);

    public void setIdentity() {
        Arrays.fill(m, 0);
        m[0] = m[5] = m[10] = m[15] = 1;
    }

    /** Sets the translation, leaving the rest of the matrix as it is. */
    public void setTranslation(float x, float y, float z) {
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    public void set(Matrix4f other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    /** Sets this matrix to a rotation of angle radians about the z axis. */
    public void rotZ(float angle) {
        setIdentity();
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        m[0] = c;
        m[1] = s;
        m[4] = -s;
        m[5] = c;
    }

    /** this = this × other */
    public void mul(Matrix4f other) {
        float[] r = mProduct;
        Arrays.fill(r, 0);
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                for (int k = 0; k < 4; k++) {
                    r[col * 4 + row] += m[k * 4 + row] * other.m[col * 4 + k];
                }
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    /** The 16 values in column-major order, ready for glMultMatrixf. */
    public FloatBuffer asFloatBuffer() {
        mBuffer.clear();
        mBuffer.put(m).position(0);
        return mBuffer;
    }
}
