/*
 * Holds one textured rectangle: its geometry, texture id, alpha and motion state, for a renderer
 * to draw. Setters copy into vectors the mesh owns, but getters return those same vectors, so
 * changing a returned vector changes the mesh. buildMesh reads mWidth and mHeight, so the size
 * must be set before it runs.
 */
package com.oppo.liveweather;

import com.dutils.math.Matrix4f;
import com.dutils.math.Vector3f;

import java.nio.FloatBuffer;

/**
 * @brief 带纹理的矩形网格，雾纹等特效的基类
 */
public class GLMesh {
    /**
     * A subclass must assign both buffers, with room for 12 and 8 floats, before buildMesh, which
     * clears and refills them but never allocates them.
     */
    protected FloatBuffer mVertexPositionBuf;
    protected FloatBuffer mVertexTexCoordBuf;
    protected float mSrcAlpha;      // 网格自身的透明度
    protected float mDestAlpha;     // 乘以整个view透明度后的透明度
    protected Matrix4f matTrans = new Matrix4f();
    protected Matrix4f matModel = new Matrix4f();
    protected Matrix4f matRots = new Matrix4f();
    protected Vector3f mPosition = new Vector3f();
    protected Vector3f mRotation = new Vector3f();
    protected Vector3f mDspeed = new Vector3f();    // 每帧移动的距离
    protected Vector3f mRspeed = new Vector3f();    // 每帧转过的角度
    protected int mTextureId;
    protected float mWidth;
    protected float mHeight;

    public void setAlpha(float alpha) {
        mSrcAlpha = alpha;
    }

    public float getAlpha() {
        return mSrcAlpha;
    }

    public void setPosition(Vector3f value) {
        mPosition.set(value);
    }

    public Vector3f getPosition() {
        return mPosition;
    }

    public void setDspeed(Vector3f value) {
        mDspeed.set(value);
    }

    public Vector3f getDspeed() {
        return mDspeed;
    }

    public void setRotation(Vector3f value) {
        mRotation.set(value);
    }

    public Vector3f getRotation() {
        return mRotation;
    }

    public void setRspeed(Vector3f value) {
        mRspeed.set(value);
    }

    public Vector3f getRspeed() {
        return mRspeed;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    // 以原点为中心、按三角形带顺序生成矩形的顶点和纹理坐标
    public void buildMesh() {
        float x = mWidth / 2;
        float y = mHeight / 2;
        mVertexPositionBuf.clear();
        // For width 1080 and height 1920, x is 540 and y is 960, giving corners in strip order:
        // bottom-left, bottom-right, top-left, top-right. position(0) rewinds so GL reads from the
        // first float.
        mVertexPositionBuf.put(new float[] {-x, -y, 0, x, -y, 0, -x, y, 0, x, y, 0}).position(0);
        mVertexTexCoordBuf.clear();
        // t is 1 at the bottom corners and 0 at the top, so the bitmap's first row lands at +y and
        // the image shows upright.
        mVertexTexCoordBuf.put(new float[] {0, 1, 1, 1, 0, 0, 1, 0}).position(0);
    }

    public void setTextureId(int id) {
        mTextureId = id;
    }

    // 按给定距离平移
    public void translate(float x, float y, float z) {
        mPosition.x += x;
        mPosition.y += y;
        mPosition.z += z;
    }
}
