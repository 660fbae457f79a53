/*
 * Base view that a launcher inflates; it forwards slide offsets and the icon callback to its
 * renderer. setRenderer must come first, because both setters dereference mRenderer.
 */
package com.oppo.liveweather;

import android.content.ComponentName;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * @brief launcher加载的动态天气view的基类
 */
public class LiveWeatherGLView extends GLSurfaceView {
    protected LiveWeatherGLRender mRenderer;
    protected boolean mCanResponseMic;
    protected boolean mCanResponseSensor;

    public LiveWeatherGLView(Context context) {
        super(context);
    }

    public LiveWeatherGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 只在renderer请求时绘制，帧间隔由requestRenderDelayed控制
    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // The renderer must be a LiveWeatherGLRender; otherwise this cast throws after
        // super.setRenderer has already run.
        mRenderer = (LiveWeatherGLRender) renderer;
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    // launcher滑动页面时传入的偏移
    public void setOffset(float x) {
        mRenderer.setOffset(x);
    }

    public void setIconCallBack(IconCallBack callBack) {
        mRenderer.mIconCallBack = callBack;
    }

    // launcher识别该动态天气的字符串
    public String getWeatherTypeStr() {
        // The view's package differs from the app's, so the short form keeps the full class name,
        // for example "com.oppo.liveweather.newhaze/com.oppo.liveweather.GLHazeView".
        return new ComponentName(getContext(), getClass()).flattenToShortString();
    }
}
