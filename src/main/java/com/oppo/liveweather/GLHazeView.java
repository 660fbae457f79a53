/*
 * Sets up a translucent GL surface drawn above other views, attaches a GLHazeRender to it, and
 * turns off microphone and sensor responses; both constructors run the same setup.
 */
package com.oppo.liveweather;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;

/**
 * @brief 雾纹渲染view
 */
public class GLHazeView extends LiveWeatherGLView {
    private static final String TAG = "GLHazeView";
    private static final boolean DEBUG = false;

    public GLHazeView(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public GLHazeView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRenderer != null && mRenderer instanceof GLHazeRender) {
            ((GLHazeRender)mRenderer).onPause();
        }
    }

    private void init(Context context) {
        mCanResponseMic = false;
        mCanResponseSensor = false;
        // 8-bit RGBA with a 16-bit depth buffer; the alpha channel lets the translucent format
        // show through the renderer's zero-alpha clear.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        GLHazeRender render = new GLHazeRender(context, this);
        setRenderer(render);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
    }



    @Override
    public String getWeatherTypeStr(){
        return super.getWeatherTypeStr();
    }

    /**
     * The cast depends on init having installed a GLHazeRender as the renderer.
     */
    public void playWeatherSound() {
        if(mRenderer != null){
            ((GLHazeRender)mRenderer).playSoundEffect();
        }
    }

}
