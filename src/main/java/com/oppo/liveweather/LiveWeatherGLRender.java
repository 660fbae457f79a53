/*
 * Base for a renderer that draws only when it asks to be drawn. A subclass draws in onDrawFrame,
 * uses updateDrawTime to learn how much time passed, and calls requestRenderDelayed to schedule
 * the next frame. That runnable posts to the main looper and calls requestRender on the view. The
 * view's dirty-only mode means no frame comes without such a request.
 */
package com.oppo.liveweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * @brief 动态天气renderer的基类
 */
public abstract class LiveWeatherGLRender implements GLSurfaceView.Renderer {
    public static class TextureInfo {
        public int Id;
        public int Width;
        public int Height;
    }

    protected int mWidth;
    protected int mHeight;
    protected float mGLAlpha = 1f;      // 整个view的透明度
    /**
     * setOffset writes mOffset and mIsUpdatedOffset together under this lock, so a reader on the
     * render thread must take it too to see them as a pair.
     */
    protected final Object mLock = new Object();
    protected float mOffset;            // launcher滑动的偏移
    protected boolean mIsUpdatedOffset;
    protected IconCallBack mIconCallBack;

    private final Context mContext;
    private final LiveWeatherGLView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRequestRender = new Runnable() {
        @Override
        public void run() {
            mView.requestRender();
        }
    };
    private long mLastDrawTime;

    public LiveWeatherGLRender(Context context, LiveWeatherGLView view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    public void setOffset(float x) {
        synchronized (mLock) {
            mOffset = x;
            // false marks the new offset as not yet taken up by the render thread.
            mIsUpdatedOffset = false;
        }
    }

    // 距上一帧经过的时间(ms)，第一帧为delay
    protected long updateDrawTime(long delay) {
        long now = SystemClock.uptimeMillis();
        // A zero mLastDrawTime means no frame yet, so the caller's delay stands in. With delay 45,
        // the first call returns 45; a call at 1090 after one at 1045 also returns 45.
        long deltaTime = mLastDrawTime == 0 ? delay : now - mLastDrawTime;
        mLastDrawTime = now;
        return deltaTime;
    }

    // 在主线程上，delay毫秒后请求view再画一帧
    protected void requestRenderDelayed(long delay) {
        mHandler.postDelayed(mRequestRender, delay);
    }

    /**
     * Must run on the GL thread with a current context. The new texture is left bound, with linear
     * filtering.
     */
    protected TextureInfo loadTexture(GL10 gl, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        TextureInfo info = new TextureInfo();
        info.Id = ids[0];
        info.Width = bitmap.getWidth();
        info.Height = bitmap.getHeight();
        // The pixels were already uploaded by texImage2D, so the bitmap's memory is released here,
        // while info keeps its size.
        bitmap.recycle();
        return info;
    }
}
