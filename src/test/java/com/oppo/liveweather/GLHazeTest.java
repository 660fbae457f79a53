/*
 * Drives the haze view through LauncherExample, which loads it as a launcher would and records
 * every GL call. Each frame() runs the clock to the renderer's next request, draws, and returns
 * each haze's x and alpha. The tests check textures, the fade-in, drift and wrap-around, slide
 * response, the sound and the type string.
 */
package com.oppo.liveweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.oppo.liveweather.newhaze.R;

import gl.RecordingGL;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GLHazeTest {
    /**
     * Matches the surface width that load passes to onSurfaceChanged.
     */
    private static final float WIDTH = 1080;
    private final LauncherExample mLauncher = new LauncherExample();
    private String mName;

    @Before
    public void load() throws Exception {
        mName = mLauncher.load();
    }

    /**
     * Per-frame x step of haze i: i=0 moves -4.8, and i=5 moves -4.8 × 7/12 = -2.8.
     */
    private static float drift(int haze) {
        return -4.8f * (1 - haze / 12f);
    }

    /**
     * frame() clears the recorded calls before drawing, so this sees only the last frame; before
     * any frame, it sees the calls made during loading.
     */
    private List<Object> args(String name, int index) {
        List<Object> found = new ArrayList<>();
        for (RecordingGL.Call call : mLauncher.mGL.calls) {
            if (call.name.equals(name)) {
                found.add(call.args[index]);
            }
        }
        return found;
    }

    // how far each haze moved over the frames after the next one, beyond its own drift
    private float[] slideShift(int frames) {
        float[][] last = mLauncher.frame();
        float[] shift = new float[6];
        for (int f = 0; f < frames; f++) {
            float[][] now = mLauncher.frame();
            for (int i = 0; i < 6; i++) {
                shift[i] += now[i][0] - last[i][0] - drift(i);
            }
            last = now;
        }
        return shift;
    }

    @Test
    public void loadsTheViewTheDescriptorNames() {
        assertEquals("Haze", mName);
        assertTrue(mLauncher.mView.mRenderer instanceof GLHazeRender);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, mLauncher.mView.getRenderMode());
    }

    @Test
    public void drawsSixFadingDriftingHazesFromTwelveTextures() {
        List<Object> textures = new ArrayList<>();
        for (Object ids : args("glGenTextures", 1)) {
            textures.add(((int[]) ids)[0]);
        }
        // Each glGenTextures hands out a fresh id, so twelve distinct ids means twelve textures
        // were made.
        assertEquals(12, new HashSet<>(textures).size());

        float[][] last = mLauncher.frame();
        boolean wrapped = false;
        for (int f = 1; f < 200; f++) {
            long before = SystemClock.uptimeMillis();
            float[][] now = mLauncher.frame();
            // Frames come 45 ms apart on the clock, because frame() runs the clock only up to the
            // next request.
            assertEquals(45, SystemClock.uptimeMillis() - before);
            assertEquals(6, args("glDrawArrays", 0).size());
            // Each frame draws six quads, binding only the first six textures made.
            assertEquals(new HashSet<>(textures.subList(0, 6)), new HashSet<>(args("glBindTexture", 1)));
            for (int i = 0; i < 6; i++) {
                float alpha = now[i][1];
                if (f <= 30) {
                    // Fade-in: alpha rises 0.02 per frame, for example 0.3 at frame 15, reaching
                    // 0.6 at frame 30. After that it stays between 0.6 and 0.7.
                    assertEquals(0.02f * f, alpha, 1e-4f);
                } else {
                    assertTrue(alpha > 0.6f - 1e-4f && alpha < 0.7f + 1e-4f);
                }
                // A rise in x can only be a wrap: the haze passed -1728 (-1.6 × 1080) and
                // reappears at +1728.
                if (now[i][0] > last[i][0]) {
                    assertTrue(last[i][0] + drift(i) < -1.6f * WIDTH);
                    assertEquals(1.6f * WIDTH, now[i][0], 1e-3f);
                    wrapped = true;
                } else {
                    assertEquals(drift(i), now[i][0] - last[i][0], 1e-3f);
                }
            }
            last = now;
        }
        assertTrue(wrapped);

        // After a surface change, with the icon reported as not steady, the hazes keep drifting
        // from where they were. The frame after that comes 50 ms later instead of 45.
        mLauncher.mView.mRenderer.onSurfaceChanged(mLauncher.mGL.gl, 1080, 1920);
        mLauncher.mSteady = false;
        float[][] again = mLauncher.frame();
        for (int i = 0; i < 6; i++) {
            assertEquals(drift(i), again[i][0] - last[i][0], 1e-3f);
        }
        long before = SystemClock.uptimeMillis();
        mLauncher.frame();
        assertEquals(50, SystemClock.uptimeMillis() - before);
    }

    @Test
    public void slidesMoveHazesOnlyAfterTheFirstOffsetAndPastTheThreshold() {
        // The first offset after loading moves nothing, and neither does a small one of 30. Later
        // offsets of ±100 push every haze more than one unit the same way over five frames.
        mLauncher.mView.setOffset(-100);
        assertArrayEquals(new float[6], slideShift(3), 1e-3f);
        mLauncher.mView.setOffset(30);
        assertArrayEquals(new float[6], slideShift(3), 1e-3f);
        mLauncher.mView.setOffset(-100);
        for (float shift : slideShift(5)) {
            assertTrue(shift < -1);
        }
        mLauncher.mView.setOffset(100);
        for (float shift : slideShift(5)) {
            assertTrue(shift > 1);
        }
    }

    @Test
    public void pausingSwallowsTheFirstOffsetOfTheNextSlide() {
        mLauncher.mView.setOffset(-100);
        mLauncher.frame();
        // After onPause, the next slide's first offset moves nothing again.
        mLauncher.mView.onPause();
        mLauncher.mView.setOffset(-100);
        assertArrayEquals(new float[6], slideShift(3), 1e-3f);
    }

    @Test
    public void playsTheHazeToneOnTheSystemStream() throws Exception {
        byte[] tone = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.hazetone).readAllBytes();
        // Turns the descriptor's file content into a data source string. ISO_8859_1 maps each byte
        // to one char, so the bytes round-trip for the comparison below.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            ByteBuffer read = ByteBuffer.allocate(tone.length);
            try {
                new FileInputStream(fd).getChannel().read(read, offset);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new String(read.array(), StandardCharsets.ISO_8859_1);
        });
        // A 100 ms clip with no preparation delay, so the player can reach STARTED at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        mLauncher.mView.playWeatherSound();

        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(new String(tone, StandardCharsets.ISO_8859_1)), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(AudioManager.STREAM_SYSTEM, player.getTheAudioStreamType());
    }

    @Test
    public void namesItsWeatherTypeByPackageAndView() {
        assertEquals("com.oppo.liveweather.newhaze/com.oppo.liveweather.GLHazeView",
                mLauncher.mView.getWeatherTypeStr());
    }
}
