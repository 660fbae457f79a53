/*
 * Renders the haze scene: six large fog quads drift leftwards in a perspective view, their alpha
 * breathes slowly, and a slide gesture gives them a short sideways push. onSurfaceCreated loads
 * the textures, and onSurfaceChanged lays the quads out from those textures and sets the
 * projection and camera, so it must run after them. Each onDrawFrame applies any pending slide
 * offset, draws the quads, advances drift and alpha, and then schedules the next frame about 45–50
 * ms later. Slide input comes in through setOffset, which damps it and stores it in the base
 * class, and dealOffset later reads it under mLock.
 */
package com.oppo.liveweather;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLU;
import android.os.SystemClock;

import com.dutils.math.RandomUtil;
import com.dutils.math.Vector3f;
import com.oppo.liveweather.newhaze.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * @brief 雾纹renderer类
 */
public class GLHazeRender extends LiveWeatherGLRender {
	private static final String TAG = "GLHazeRender";
	private static final boolean DEBUG = false;

	/**
	 * initHaze picks each quad's texture by the quad's index, so HAZE_TYPE must be at least
	 * HAZE_NUM.
	 */
	private static final int HAZE_NUM = 6;
	private static final int HAZE_TYPE = 6;
	private static final float DEFAULT_WIDTH = 1080;
	private static final float DEFAULT_HEIGHT = 1920;
	public static final String LIVE_WEATHER_COMPONET_NONE = "";
	public static final String LIVEWEATHER_PREFERENCE_NAME = "launcher_liveWeather_preferences";
	public static final String USING_REALWEATHER = "usingRealWeather";
	private static final int HAZE_RENDER_DELAY = 50;
	private static final int SMALL_HAZE_NUM = 6;
	private static final int SMALL_HAZE_TYPE = 6;

	private static final float SPEED_RADIX = 12f;
	/**
	 * dealOffset clamps offsets to ±15 and treats any smaller magnitude as no slide at all.
	 */
	private static final float MIN_RESPONDED_SLIDE_OFFSET = 15;	 // 偏移超过该值才会有响应
	private static final float MAX_HAZE_ALPHA = 0.7f;                // 雾纹的最大透明度
	private static final float MIN_HAZE_ALPHA = 0.6f;                // 雾纹的最小透明度
	private static final float MAX_SMALLHAZE_ALPHA = 0.6f;
	private static final float MIN_SMALLHAZE_ALPHA = 0.5f;
	/**
	 * Spaces the first four quads 0.8 × width apart and also sets the wrap band of ±1.6 × width
	 * used in updateHaze.
	 */
	private static final float HAZE_X_OFFSET_DECELERATE_RATIO = 0.8f; // 算法实现雾纹均匀出现才使用
	private static final float HAZE_X_OFFSET_ADJUST_RATIO = 0.4f;    // 伪3D雾纹间距、偏移不能匹配透视投影后的数值，手动加此系数
	private static final float PERSPECTIVE_SCALE = 0.41f;			 // 根据真实距离与透视投影之比手动计算而来


	/**
	 * True while a slide push is running; mDirect is +1 or −1 and sets the direction of that push.
	 */
	private boolean mDealingOffset = false;
	private float mDirect = 1;
	private long mOffsetTimePeriod = 1400; // 缓慢移动的周期(ms)
	private long mOffsetTime = 0;          // 从移动开始到当前经过的时间
	private float mFirstOffset = 0;        // 移动开始，对应的mOffset值
	private float mDspeedx = 0;            // 移动的速度

	private boolean mAlphaNotChange = false;
	private boolean mIsUsingRealWeather;

	/**
	 * Filled in onSurfaceCreated; initHaze reads sizes and ids from it.
	 */
	private LiveWeatherGLRender.TextureInfo[] mHazeTextureInfos = new LiveWeatherGLRender.TextureInfo[HAZE_TYPE];
	private LiveWeatherGLRender.TextureInfo[] mSmallHazeTextureInfos = new LiveWeatherGLRender.TextureInfo[SMALL_HAZE_TYPE];
	/**
	 * Each value is multiplied by the screen width to give z, e.g. width 1080 and index 2 give z =
	 * 324, closer to the camera and so drawn larger.
	 */
	private float[] mHazeZ = {0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f};	// 雾纹zlevel，雾纹在景深方向的位置
	private int[] mHazeTextureResIds = {                  // 雾纹纹理map
		R.drawable.hazebig1, R.drawable.hazebig2, R.drawable.hazebig3,
		R.drawable.hazebig4, R.drawable.hazeup, R.drawable.hazedown
	};
	private int[] mSmallHazeTextureResIds = {
		R.drawable.hazesmall3, R.drawable.hazesmall4, R.drawable.hazesmall5,
		R.drawable.hazesmall6, R.drawable.hazesmall7, R.drawable.hazesmall8
	};
	private GLHaze[] mGLHaze;
	private GLHaze[] mGLSmallHaze;
	private Context mContext;
	private MediaPlayer mPlayer;

	/**
	 * Creates the quad objects only; positions, sizes and textures are assigned later from the GL
	 * callbacks.
	 */
	GLHazeRender(Context context, LiveWeatherGLView liveWeatherGLView) {
		super(context, liveWeatherGLView);
		mContext = context;

		mGLHaze = new GLHaze[HAZE_NUM];
		for (int i = 0; i < HAZE_NUM; i++) {
			mGLHaze[i] = new GLHaze();
		}
		mGLSmallHaze = new GLHaze[SMALL_HAZE_NUM];
		for (int i = 0; i < SMALL_HAZE_NUM; i++) {
			mGLSmallHaze[i] = new GLHaze();
		}
	}

	/**
	 * Returns 45 ms when the icon callback reports a steady state and 50 ms otherwise.
	 */
	private int getRenderDelay() {
		int delay = HAZE_RENDER_DELAY - 5;
		if (!mIconCallBack.isSteadyState()) {
			delay = HAZE_RENDER_DELAY;
		}
		return delay;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		initTexture(gl);
	}

	/**
	 * Lays the quads out again only when the size differs from the stored one, so a repeated call
	 * with the same size keeps current positions and alpha.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// 在随时屏幕切换方向等情况下，初始化为不同的位置
		if (mWidth != width || mHeight != height) {
			initHaze(width, height);
		}
		mWidth = width;
		mHeight = height;

		gl.glViewport(0, 0, width, height);
		float ratio = (float) width / height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45, ratio, 1, 5000);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// 相机距离使45°视角恰好覆盖屏幕高度
		float distance = height * 1.2071067f;
		GLU.gluLookAt(gl,
			0.0f, 0.0f, distance,
			0.0f, 0.0f, 0.0f,
			0.0f, 1.0f, 0.0f);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Taking the time here lets the frame's own work be subtracted from the scheduled delay.
		long startTime = SystemClock.uptimeMillis();
		super.onDrawFrame(gl);

		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// The step is a fixed 45 ms, not the measured time, so a 1400 ms push always lasts about
		// 31 frames.
		dealOffset(HAZE_RENDER_DELAY - 5);
		for (int i = 0; i < HAZE_NUM; i++){
			mGLHaze[i].onDraw(gl, mGLAlpha);
		}

		final int delay = getRenderDelay();
		long deltaTime = updateDrawTime(delay);
		updateHaze(deltaTime);
		final long endTime = SystemClock.uptimeMillis();
		// E.g. a 45 ms target and 12 ms of work give a 33 ms wait; work longer than the target
		// gives an immediate redraw.
		int realDelay = delay - (int)(endTime - startTime);
		requestRenderDelayed(realDelay > 0 ? realDelay : 0);
	}
	
	/**
	 * Moves every large and small quad by the same amount.
	 */
	private void translate(float x, float y, float z) {
		for (int i = 0; i < HAZE_NUM; i++) {
			mGLHaze[i].translate(x, y, z);
		}
		for (int i = 0; i < SMALL_HAZE_NUM; i++) {
			mGLSmallHaze[i].translate(x, y, z);
		}
	}
	
	
	@Override
	public void setOffset(float x) {
		// When no push is running, the first non-zero offset is saved in mFirstOffset and passed
		// on as 0, so a slide's opening jump does nothing; later non-zero values pass through, and
		// a zero offset or a running push clears the saved value.
		if (!mDealingOffset) {
			if (x != 0) {
				if (mFirstOffset == 0) {
					mFirstOffset = x;
					x = 0;
				}
			} else {
				mFirstOffset = 0;
			}
		} else {
			mFirstOffset = 0;
		}
		// Damps the slide before the base class stores it, e.g. 50 becomes 20.
		x *= HAZE_X_OFFSET_ADJUST_RATIO;
		super.setOffset(x);
	}

	/**
	 * Offsets inside (−1, 1) snap to 0 and are written back; either way mIsUpdatedOffset is set,
	 * all under mLock.
	 */
	public float getOffset() {
		synchronized (mLock) {
			if (mOffset < 1 && mOffset > -1) {
				mOffset = 0;
				mIsUpdatedOffset = true;
				return 0;
			}
			mIsUpdatedOffset = true;
			return mOffset;
		}
	}

	// 处理滑动间距
	private void dealOffset(long deltaTime) {
		// Only the sign of the offset matters: e.g. 40 becomes +15 with direction +1, and 10
		// becomes 0.
		float x = getOffset();
		if (x > MIN_RESPONDED_SLIDE_OFFSET) {
			x = MIN_RESPONDED_SLIDE_OFFSET;
			if (mDealingOffset == true && mDirect == -1) {
				// Reversing direction during a push restarts its timer, so the new push runs for a
				// full period.
				mOffsetTime = 0;
			}
			mDirect = 1;
		} else if (x < -MIN_RESPONDED_SLIDE_OFFSET) {
			x = -MIN_RESPONDED_SLIDE_OFFSET;
			if (mDealingOffset == true && mDirect == 1) {
				mOffsetTime = 0;
			}
			mDirect = -1;
		} else {
			x = 0;
		}
		if (mDealingOffset == false) {
			if (x != 0) {
				mDealingOffset = true;
			}
		} else {
			mOffsetTime += deltaTime;
			if (mOffsetTime < mOffsetTimePeriod) {
				// The curve is tuned for a 1080-wide screen and scaled to the actual width.
				mDspeedx = getDspeedx(mOffsetTime, mOffsetTimePeriod) * mWidth / DEFAULT_WIDTH;
				translate(mDirect * mDspeedx, 0, 0);
			} else {
				mDealingOffset = false;
				mOffsetTime = 0;
			}
		}
	}

	public void onPause() {
		mFirstOffset = 0;
	}

	// 初始化雾纹位置等参数
	private void initHaze(int width, int height) {
		Vector3f dspeed = new Vector3f();
		Vector3f position = new Vector3f();
		for (int i = 0; i < HAZE_NUM; i++) {

			if (i == 4) {
				position.x = -width;
				position.y = height * 0.15f;
			} else if (i == 5) {
				position.x = 0;
				position.y = -height * 0.10f;
			} else {
				position.x = width * (i - 1) * HAZE_X_OFFSET_DECELERATE_RATIO;
				position.y = 0;
			}
			position.z = width * mHazeZ[i];

			dspeed.x = -4.8f * width / DEFAULT_WIDTH * (1.0f - (i / 12f));
			dspeed.y = 0f;
			dspeed.z = 0f;
			// The period is in ms because updateHaze advances alpha time by millisecond deltas.
			float alphatimeperiod = RandomUtil.floatRange(15000, 18000);

			// Each quad starts invisible, and updateHaze fades it in.
			mGLHaze[i].setAlpha(0f);
			mGLHaze[i].setAlphaTime(0f);
			mGLHaze[i].setAlphaTimePeriod(alphatimeperiod);

			mGLHaze[i].setDspeed(dspeed);
			mGLHaze[i].setPosition(position);

			if (i == 4 || i == 5) {
				mGLHaze[i].setWidth(mHazeTextureInfos[i].Width * 4.8f * height / DEFAULT_HEIGHT);
				mGLHaze[i].setHeight(mHazeTextureInfos[i].Height * 4.8f * height / DEFAULT_HEIGHT);
			} else {
				mGLHaze[i].setWidth(mHazeTextureInfos[i].Width * 4.8f * height / DEFAULT_HEIGHT);
				mGLHaze[i].setHeight(mHazeTextureInfos[i].Height * 4.8f * height / DEFAULT_HEIGHT);
			}
			mGLHaze[i].buildMesh();
			mGLHaze[i].setTextureId(mHazeTextureInfos[i].Id);
		}
	}

	private void initSmallHaze(int width, int height) {
		Vector3f dspeed = new Vector3f();
		Vector3f position = new Vector3f();
		Vector3f rotate = new Vector3f();
		Vector3f rspeed = new Vector3f();
		for (int i = 0; i < SMALL_HAZE_NUM; i++) {
			position.x = width * i * 0.3f;
			position.y = height * RandomUtil.floatRange(0f, 0.15f);
			position.z = width * 1f;

			dspeed.x = -1.5f * width / DEFAULT_WIDTH * (2.0f - (i / 3f / 4f));
			dspeed.y = 0f;
			dspeed.z = 0f;

			rotate.x = 0;
			rotate.y = 0;
			rotate.z = 0;

			rspeed.x = 0;
			rspeed.y = 0;
			if (RandomUtil.flipCoin()) {
				rspeed.z = -0.008f - 0.0025f * i;
			} else {
				rspeed.z = 0.008f + 0.0025f * i;
			}

			float alphatimeperiod = RandomUtil.floatRange(15000, 18000);

			mGLSmallHaze[i].setAlpha(0f);
			mGLSmallHaze[i].setAlphaTime(0f);
			mGLSmallHaze[i].setAlphaTimePeriod(alphatimeperiod);

			mGLSmallHaze[i].setDspeed(dspeed);
			mGLSmallHaze[i].setPosition(position);

			if(mGLSmallHaze[i].getRotation() == null){
				mGLSmallHaze[i].setRotation(rotate);
			}

			mGLSmallHaze[i].setRspeed(rspeed);

			mGLSmallHaze[i].setWidth(1.5f * mSmallHazeTextureInfos[i].Width * height / DEFAULT_HEIGHT);
			mGLSmallHaze[i].setHeight(1.5f * mSmallHazeTextureInfos[i].Height * height / DEFAULT_HEIGHT);
			mGLSmallHaze[i].buildMesh();
			mGLSmallHaze[i].setTextureId(mSmallHazeTextureInfos[i].Id);
		}
	}

	/**
	 * Index i of each texture array matches index i of its resource-id array.
	 */
	private void initTexture(GL10 gl) {
		for (int i = 0; i < HAZE_TYPE; i++) {
			mHazeTextureInfos[i] = loadTexture(gl, mHazeTextureResIds[i]);
		}

		for(int i = 0; i < SMALL_HAZE_TYPE; i++){
			mSmallHazeTextureInfos[i] = loadTexture(gl, mSmallHazeTextureResIds[i]);
		}
	}

	/**
	 * Position moves by dspeed once per frame, not scaled by time, so drift speed follows the
	 * frame rate: 4.8 units per frame at about 45 ms is about 107 units/s. Alpha rises 0.02 per
	 * frame up to 0.6 (30 frames from 0) and then follows getAlpha, which also starts at 0.6, so
	 * the switch has no jump.
	 */
	private void updateHaze(long deltaTime) {
		for (int i = 0; i < HAZE_NUM; i++) {
			GLHaze glhaze = mGLHaze[i];
			Vector3f hazePosition = glhaze.getPosition();
			Vector3f hazespeed = glhaze.getDspeed();
			hazePosition.add(hazespeed);

			// alpha
			float alphatime = glhaze.getAlphaTime();
			float alphatimeperiod = glhaze.getAlphaTimePeriod();
			float alpha = glhaze.getAlpha();

			if (alpha < MIN_HAZE_ALPHA) {
				alpha += 0.02f;
			} else {
				alpha = getAlpha(alphatime, alphatimeperiod);
				alphatime += deltaTime;
			}

			// While the flag is set, the stored alpha is forced to 0.5 whatever was computed.
			if (mAlphaNotChange) {
				glhaze.setAlpha(0.5f);
			} else {
				glhaze.setAlpha(alpha);
			}

			// Restarts the alpha cycle once its time passes the period.
			if (alphatime > alphatimeperiod) {
				alphatime = 0;
			}
			glhaze.setAlphaTime(alphatime);

			// A quad that passes −1.6 × width jumps to +1.6 × width (±1728 for width 1080), and
			// its y resets to 0, so quads 4 and 5 lose their vertical offsets after their first
			// wrap.
			if (hazePosition.x < -HAZE_X_OFFSET_DECELERATE_RATIO * 2 * mWidth) {
				hazePosition.x = HAZE_X_OFFSET_DECELERATE_RATIO * 2 * mWidth;
				hazePosition.y = 0;
			}
		}
	}

	@SuppressWarnings("unused")
	private void updateSmallHaze(long deltaTime){
		for (int i = 0; i < SMALL_HAZE_NUM; i++) {
			GLHaze glhaze = mGLSmallHaze[i];

			Vector3f hazePosition = glhaze.getPosition();
			Vector3f hazespeed = glhaze.getDspeed();
			hazePosition.add(hazespeed);

			// alpha
			float alphatime = glhaze.getAlphaTime();
			float alphatimeperiod = glhaze.getAlphaTimePeriod();
			float alpha = glhaze.getAlpha();

			Vector3f rotation = glhaze.getRotation();
			Vector3f rspeed = glhaze.getRspeed();

			if (alpha < MIN_SMALLHAZE_ALPHA) {
				alpha += 0.02f;
			} else {
				alpha = getSmallHazeAlpha(alphatime, alphatimeperiod);
				alphatime += deltaTime;
			}
			glhaze.setAlpha(alpha);

			if (alphatime > alphatimeperiod) {
				alphatime = 0;
			}
			glhaze.setAlphaTime(alphatime);

			rotation.z += rspeed.z;
			glhaze.setRotation(rotation);

			if (hazePosition.x < -0.9f * mWidth) {
				hazePosition.x = 0.9f * mWidth;
				hazePosition.y = mHeight * RandomUtil.floatRange(-0.25f, 0.25f);
			}
		}
	}
	
	@SuppressWarnings("unused")
	private float getRandomPositionY(int height, int i) {
		if (i < HAZE_NUM) {
			return height * (RandomUtil.floatRange(0.5f + i * 0.03f, 0.57f + i * 0.03f) - 0.1f);
		} else if (HAZE_NUM - 1 < i && i < HAZE_NUM * 2 -3) {
			return height * (RandomUtil.floatRange(0.5f + (i - 6) * 0.05f, 0.57f + (i - 6) * 0.05f) - 0.04f);
		} else {
			return height * (RandomUtil.floatRange(0.4f + (i - 9) * 0.02f, 0.47f + (i - 9) * 0.02f) + 0.1f);
		}
	}

	/**
	 * The push speed rises as 0.05·t over the first 10% of the period and then falls linearly;
	 * with a 1400 ms period, t = 45 gives 2.25, t = 140 gives 7.7, and t = 1400 gives 7.7 −
	 * 1260·0.055/9 = 0, so each push ends at rest.
	 */
	private float getDspeedx(long time, long timeperiod) {
		if (time < 0.1f * timeperiod) {
			return 0.05f * time;
		} else {
			return 0.1f * timeperiod * 0.055f - (time - 0.1f * timeperiod) * 0.055f / 9;
		}
	}

	/**
	 * The constant 0.65 is the midpoint of the min and max alpha, so the result is 0.6 at t = 0
	 * and t = period and 0.7 at half the period.
	 */
	private float getAlpha(float time, float timeperiod) {
		return 0.65f - ((MAX_HAZE_ALPHA - MIN_HAZE_ALPHA) / 2) * (float)Math.cos(2 * Math.PI / timeperiod * time);
	}

	private float getSmallHazeAlpha(float time, float timeperiod) {
		return (MAX_SMALLHAZE_ALPHA + MIN_SMALLHAZE_ALPHA) / 2 - ((MAX_SMALLHAZE_ALPHA - MIN_SMALLHAZE_ALPHA) / 2) * (float)Math.cos(2 * Math.PI / timeperiod * time);

	}

	/**
	 * Each call creates a new MediaPlayer on the system stream that releases itself on completion
	 * or error; a missing context or descriptor returns quietly, and exceptions are only printed.
	 */
	public void playSoundEffect() {
		if (mContext == null) {
			return;
		}
		AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.hazetone);
		if (afd == null) {
			return;
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.release();
					return false;
				}
			});
			mPlayer.prepare();
			// 播放短时间的音频文件
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
