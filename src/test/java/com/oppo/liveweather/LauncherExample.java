package com.oppo.liveweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;

import com.oppo.liveweather.newhaze.R;

import gl.RecordingGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The launcher's part: loads the plug-in's view as a launcher does, drives its
 * renderer as a device's GL thread would, and prints what it was asked to draw.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {
    final RecordingGL mGL = new RecordingGL();
    GLHazeView mView;
    boolean mSteady = true;

    /** Reads the plug-in's descriptor, inflates the layout it names and starts the renderer; returns the weather's name. */
    String load() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XmlResourceParser descriptor = context.getResources().getXml(R.xml.weatherhaze);
        descriptor.next();
        descriptor.next();
        mView = (GLHazeView) LayoutInflater.from(context)
                .inflate(descriptor.getAttributeResourceValue(null, "layout", 0), null);
        mView.setIconCallBack(() -> mSteady);
        mView.mRenderer.onSurfaceCreated(mGL.gl, null);
        mView.mRenderer.onSurfaceChanged(mGL.gl, 1080, 1920);
        return context.getString(descriptor.getAttributeResourceValue(null, "name", 0));
    }

    /** Lets the clock run to the renderer's next request, draws that frame, and returns each haze's x and alpha. */
    float[][] frame() {
        shadowOf(Looper.getMainLooper()).runToNextTask();
        mGL.calls.clear();
        mView.mRenderer.onDrawFrame(mGL.gl);
        float[][] hazes = new float[6][];
        int drawn = 0;
        float x = 0;
        for (RecordingGL.Call call : mGL.calls) {
            if (call.name.equals("glMultMatrixf")) {
                x = ((float[]) call.args[0])[12];
            } else if (call.name.equals("glColor4f")) {
                hazes[drawn++] = new float[] {x, (float) call.args[3]};
            }
        }
        return hazes;
    }

    private void print(int count) {
        for (int i = 0; i < count; i++) {
            StringBuilder line = new StringBuilder(String.format("at %5d ms:", SystemClock.uptimeMillis()));
            for (float[] haze : frame()) {
                line.append(String.format(" %7.1f/%.2f", haze[0], haze[1]));
            }
            System.out.println(line);
        }
    }

    @Test
    public void run() throws Exception {
        System.out.println("weather: " + load());
        System.out.println("each haze drawn at x/alpha");
        print(32);
        System.out.println("slide left");
        for (float delta : new float[] {-20, -60, -60}) {
            mView.setOffset(delta);
            print(1);
        }
        mView.setOffset(0);
        print(8);

        mView.onPause();
        mView.onResume();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            System.out.println("sound: data source set on a MediaPlayer");
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        mView.playWeatherSound();
        System.out.println("weather type: " + mView.getWeatherTypeStr());
    }
}
