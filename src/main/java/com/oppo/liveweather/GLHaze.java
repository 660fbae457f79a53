/*
 * Draws one textured fog quad and holds the timing values the haze renderer animates for it. The
 * constructor allocates room for four xyz vertices (12 floats) and four texture coordinates (8
 * floats), which onDraw passes to OpenGL as a triangle strip; the renderer sets width and height
 * and then calls buildMesh before the quad is drawn. The offset and alpha time/period fields are
 * plain holders: the renderer reads them, advances them each frame and writes them back, while
 * onDraw uses only position, rotation, scale, texture and alpha.
 */
package com.oppo.liveweather;

import com.dutils.buffer.IBufferFactory;
import com.dutils.math.Vector3f;

import javax.microedition.khronos.opengles.GL10;

/**
 * @brief 雾纹特效渲染类
 */

public class GLHaze extends GLMesh {
    private static final String TAG = "GLHaze";
    private static final boolean DEBUG = false;

    private float mScale = 1;

    // 时间段内雾纹缓慢左右移动
    private float mOffsetTimePeriod;
    private float mOffsetTime; // 是已经经过的时间

    // 雾纹透明度变化参数
    private float mAlphaTimePeriod;
    private float mAlphaTime;
    private Vector3f mEndPosition = new Vector3f();

    public GLHaze() {
        super();
        mVertexPositionBuf = IBufferFactory.newFloatBuffer(12);
        mVertexTexCoordBuf = IBufferFactory.newFloatBuffer(8);
        // Starting at 1 makes mDestAlpha in onDraw equal the caller's alpha factor until the
        // source alpha is changed.
        mSrcAlpha = 1.0f;
    }

    public void onDraw(GL10 gl) {
        onDraw(gl, 1f);
    }

    /**
     * The model matrix is translation times Z rotation, so the quad turns about its own origin and
     * then sits at mPosition; push/pop keep the camera matrix intact for the next quad.
     */
    public void onDraw(GL10 gl, float alpha) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        matTrans.setIdentity();
        matTrans.setTranslation(mPosition.x, mPosition.y, mPosition.z);
        matModel.set(matTrans);
        matRots.setIdentity();
        matRots.rotZ(mRotation.z);
        matModel.mul(matRots);
        gl.glMultMatrixf(matModel.asFloatBuffer());
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexPositionBuf);
        mDestAlpha = mSrcAlpha * alpha;
        // Applied after translation and rotation, so it scales x and y about the quad's own origin
        // and leaves depth alone.
        gl.glScalef(mScale, mScale, 1f);
        // All four channels carry the same value, e.g. a stored alpha of 0.6 with a factor of 0.5
        // gives 0.3, which the MODULATE texture mode multiplies into every texel.
        gl.glColor4f(mDestAlpha, mDestAlpha, mDestAlpha, mDestAlpha);		// 预乘透明度，透明度为glColor4f中的第四个参数
        gl.glEnable(GL10.GL_BLEND);
        // This blend matches premultiplied colour: the quad's colour is added as is and the
        // background keeps (1 − alpha) of itself.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mVertexTexCoordBuf);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }

    public void setScale(float sc) {
        mScale = sc;
    }

    public float getScale() {
        return mScale;
    }

    // 设置雾纹缓慢移动已经过的时间
    public void setOffsetTime(float value) {
        mOffsetTime = value;
    }

    public float getOffsetTime() {
        return mOffsetTime;
    }

    // 设置雾纹缓慢移动的周期
    public void setOffsetTimePeriod(float value) {
        mOffsetTimePeriod = value;
    }

    public float getOffsetTimePeriod() {
        return mOffsetTimePeriod;
    }

    // 设置雾纹透明度变化已经过的时间
    public void setAlphaTime(float value) {
        mAlphaTime = value;
    }

    public float getAlphaTime() {
        return mAlphaTime;
    }

    // 设置雾纹停止位置
    public void setEndPosition(Vector3f value) {
        mEndPosition.set(value);
    }

    /**
     * Returns the internal vector itself, so changing the result changes this quad's end position.
     */
    public Vector3f getEndPosition() {
        return mEndPosition;
    }

    // 设置雾纹透明度变化的周期
    public void setAlphaTimePeriod(float value) {
        mAlphaTimePeriod = value;
    }

    public float getAlphaTimePeriod() {
        return mAlphaTimePeriod;
    }
}
