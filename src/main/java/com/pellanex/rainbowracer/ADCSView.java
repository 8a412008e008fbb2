/*
 * Runs a GL surface that feeds orientation-sensor readings, touches and location fixes into
 * ADCSLib, and lets its nested Renderer drive ADCSLib from the GL thread. When the surface is
 * created, the renderer loads the loading sprite, then loads one more SpriteResource per frame
 * until all are uploaded. After that, each frame draws and then polls ADCSLib for requests:
 * vibration, finish, score saves, remote challenge, retrieve and upload, video, link and sounds.
 * Network and sound work runs on new threads, and UI work goes through the parent activity's
 * runOnUiThread, so setActivity must be called before frames can raise such requests. At
 * construction, stored scores and ghost data from DataHelper are pushed into ADCSLib.
 */
package com.pellanex.rainbowracer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.pellanex.rainbowracer.resources.DataHelper;
import com.pellanex.rainbowracer.resources.ImageManager;
import com.pellanex.rainbowracer.resources.RemoteHelper;
import com.pellanex.rainbowracer.resources.SpriteResource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Implement a simple GL view and configure the renderer
 */
class ADCSView extends GLSurfaceView implements SensorEventListener, LocationListener {

    private static final boolean DEBUG = false;

    /**
     * Owning activity, null until setActivity. startVideo, doLink, noInternet, setSound and
     * updateLocation use it, and so do the renderer's finish and loop requests.
     */
    private ADCSActivity parent;
    
    private static String TAG = "GL2JNIView";

    private Thread physicsThread;
    private WindowManager mWindowManager;
    private Display mDisplay;
    private Renderer myRenderer;
    private DataHelper dataHelper;
    private RemoteHelper remoteHelper;
    /**
     * Best location fix accepted so far by onLocationChanged, null until the first fix arrives.
     * The renderer reads it before a score upload.
     */
    private Location currentLocation;

    public ADCSView(Context context) {
        super(context);
        init(context, false, 24, 0);
    }

    public ADCSView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        init(context, translucent, depth, stencil);
    }
    
    public void setActivity(ADCSActivity act)
    {
    	parent = act;
    }
    
    public ADCSActivity getActivity()
    {
    	return parent;
    }
    
    public RemoteHelper getRemote()
    {
    	return remoteHelper;
    }
    
    public DataHelper getDB()
    {
    	return dataHelper;
    }
    
    /**
     * Called from the GL thread when ADCSLib requests a video; the player must be started on the
     * UI thread, so the call is posted there.
     */
    public void startVideo()
    {
        parent.runOnUiThread(new Runnable() {
            public void run() {
            	parent.videoPlayer("http://www.media-host.example", "video.mp4", true);
            }
        });
    }
    
    /**
     * Opens the menu URL with ACTION_VIEW, setting a MIME type only when getMenuMime is non-empty.
     * Any exception, such as no app to handle the intent, is swallowed, so a failed link has no
     * effect.
     */
    public void doLink()
    {
        parent.runOnUiThread(new Runnable() {
            public void run() {
            	try {
	            	Intent i = new Intent(Intent.ACTION_VIEW);
	            	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	if (parent.getMenuMime().equals(""))
		            	i.setData(Uri.parse(parent.getMenuUrl()));
	            	else
		            	i.setDataAndType(Uri.parse(parent.getMenuUrl()), parent.getMenuMime());
	            	parent.startActivity(i);
            	}
            	catch (Exception e)
            	{
            		
            	}
            }
        });
    }
    
    /**
     * Called from the network worker threads on failure; a toast has to be shown on the UI thread,
     * hence the post through the activity.
     */
    public void noInternet()
    {
        parent.runOnUiThread(new Runnable() {
            public void run() {
            	Context context = parent.getApplicationContext();
            	CharSequence text = "Please enable your internet and GPS.";
            	int duration = Toast.LENGTH_SHORT;

            	Toast toast = Toast.makeText(context, text, duration);
            	toast.show();
            }
        });
    }
    
    /**
     * Only sets a flag. The texture upload needs the GL context, so the next frame on the GL
     * thread performs it through loadMenuItem.
     */
    public void updateMenu()
    {
    	myRenderer.scheduleLoadMenuItem();
    }
    
    /**
     * Each ghost is decoded as big-endian 4-byte floats read at absolute offsets, the same layout
     * onDrawFrame writes. For example, 12 bytes give 3 floats from offsets 0, 4 and 8, and any
     * trailing bytes past a multiple of 4 are dropped. Names without a stored score are skipped,
     * and a missing ghost reaches setScore as null.
     */
    private void doLevels()
    {
    	List<String> names = dataHelper.selectAll();
        for (String name : names)
        {
        	Double value = dataHelper.getScore(name);
        	ByteBuffer bb;
        	byte[] bytes = dataHelper.getGhost(name);
        	float[] floats = null;
        	if (bytes != null)
        	{
            	floats = new float[bytes.length / 4];
            	bb = ByteBuffer.wrap(bytes);
            	for (int i = 0;i < floats.length;i++)
            		floats[i] = bb.getFloat(i * 4);
        	}
        	if (value != null)
        		ADCSLib.setScore(name, value.floatValue(), floats);
        }
    }
    
    public void setSound(boolean bPlay)
    {
    	parent.setSound(bPlay);
    }
    
    public Location getLocation()
    {
    	return currentLocation;
    }
    
    /**
     * Helpers are created and saved levels pushed into ADCSLib before setRenderer, which starts
     * the GL thread that begins calling ADCSLib.
     */
    private void init(Context context, boolean translucent, int depth, int stencil) {
        dataHelper = new DataHelper(context);
        remoteHelper = new RemoteHelper(context);
    	doLevels();

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
    	
        /* Set the renderer responsible for frame rendering */
        myRenderer = new Renderer(this, context);
        setRenderer(myRenderer);
        setKeepScreenOn(true);        
    }

    /**
     * Remaps the two orientation angles by display rotation so sensorX and sensorY follow the
     * screen axes. For example, at ROTATION_90 x is -values[2] and y is values[1]. Other sensor
     * types are ignored, and an unmatched rotation sends 0 and 0.
     */
    public void onSensorChanged(SensorEvent event) {
        synchronized (this)
        {
        	if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
	        {
	            float sensorX = 0.0f;
	            float sensorY = 0.0f;
	            switch (mDisplay.getRotation())
	            {
	                case Surface.ROTATION_0:
	                	sensorX = event.values[1];
	                    sensorY = event.values[2];
	                    break;
	                case Surface.ROTATION_90:
	                    sensorX = -event.values[2];
	                    sensorY = event.values[1];
	                    break;
	                case Surface.ROTATION_180:
	                	sensorX = -event.values[1];
	                    sensorY = -event.values[2];
	                    break;
	                case Surface.ROTATION_270:
	                    sensorX = event.values[2];
	                    sensorY = -event.values[1];
	                    break;
	            }
	            ADCSLib.orientation(0,sensorX, sensorY);
	        }
        }
    }

    /**
     * Down maps to mode 0 and also flags a snapshot, move to 1 and up to 2. Any other action, such
     * as cancel, is sent as mode 0 without the snapshot flag. Returning true consumes every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
    	int mode = 0;
    	if (me.getAction() == MotionEvent.ACTION_DOWN) { mode = 0; myRenderer.setSnap(); }
    	else if (me.getAction() == MotionEvent.ACTION_MOVE) mode = 1;
    	else if (me.getAction() == MotionEvent.ACTION_UP) mode = 2;
    	ADCSLib.touch(mode, me.getX(), me.getY());
    	return true;
    }
    
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
    /**
     * Stores the fix, passes its coordinates to ADCSLib and forwards it to the activity, so parent
     * must already be set.
     */
    void updateLocation(Location f)
    {
		currentLocation = f;
		ADCSLib.setLocation(f.getLatitude(), f.getLongitude());
		parent.updateLocation(f);
    }
    
    /**
     * Accepts the first fix, or any fix while the current one has no accuracy. Otherwise it
     * accepts only a fix whose accuracy radius is no larger: with a current fix of 20 m, a 15 m
     * fix replaces it and a 25 m fix or a fix without accuracy is dropped.
     */
    @Override
    public void onLocationChanged(Location f) {
		if (currentLocation == null)
		{
			updateLocation(f);
		}
        else if (!currentLocation.hasAccuracy())
		{
			updateLocation(f);
		}
        else if (f.hasAccuracy())
        {
    		if (f.getAccuracy() <= currentLocation.getAccuracy())
    		{
    			updateLocation(f);
    		}
        }
    }
    
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * GLSurfaceView callbacks, all run on the GL thread. ADCSLib drawing and every texture upload
     * happen here.
     */
    static class Renderer implements GLSurfaceView.Renderer {
        private int width;
        private int height;
        private Context mContext;
        /**
         * True from onSurfaceCreated until loadIndex passes the last SpriteResource; while it is
         * set, frames load sprites instead of running the game.
         */
        private boolean bLoading = false;
        private boolean bSnapShot = false;
        /**
         * Prevents a second vibration thread from starting while one is active; the thread clears
         * it after its vibrate call returns.
         */
        boolean vibrating = false;

        ADCSView mView;
        
        Vibrator vibr;
 
        private boolean bLoadMenuItem = false;
		/**
		 * Index into SpriteResource.values() of the sprite loaded most recently during the loading
		 * phase; onSurfaceCreated sets it to -1.
		 */
		int loadIndex = 0;
        int snapIndex = 0;
        /**
         * Last value returned by ADCSLib.enableSound, starting at -1 so that the first polled
         * value, unless it is -1, triggers setSound. Sounds play only while it equals 1.
         */
        int enableSoundValue = -1;
        
        public Renderer(ADCSView parent, Context context) {
			mContext = context;
			mView = parent;
			bSnapShot = false;
			
	        vibr = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }

        public void setSnap()
        {
        	bSnapShot = true;
        }
        
        public void scheduleLoadMenuItem()
        {
        	bLoadMenuItem = true;
        }
        
        /**
         * Builds a linear-filtered, repeating texture from the ImageManager file and registers it
         * with ADCSLib as "ui_menu_ad". If the file is missing, the generated texture name is
         * deleted and nothing is registered. The bitmap is recycled once texImage2D has copied its
         * pixels into GL.
         */
        public void loadMenuItem()
        {
        	GLES11.glEnable(GLES11.GL_TEXTURE_2D); // Enable Texture Mapping
	        GLES11.glClientActiveTexture(GLES11.GL_TEXTURE0);

	        int[] textureArray = new int[1];

	        GLES11.glGenTextures(1, textureArray, 0);
	        int textureId = textureArray[0]; //0 is error.

	        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureId);
	        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
	        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
	        
	        GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
	        GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);

	        Bitmap bitmap;

	        ImageManager img = new ImageManager();
	        
	        InputStream is;
	        try {
				is = img.getFileInput(mContext);
			} catch (FileNotFoundException e) {
				GLES11.glDeleteTextures(1, textureArray, 0);
				return;
			}
			
	        try {
	            bitmap = BitmapFactory.decodeStream(is);
	        } finally {  
	            try { 
	                is.close(); 
	            } catch(IOException e) { 
	            } 
	        } 

	        GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
	      	ADCSLib.sprite("ui_menu_ad", textureId, bitmap.getWidth(), bitmap.getHeight());
	        bitmap.recycle();
        }

        /**
         * Sprites whose enum name starts with "ui" get linear filtering; all others get nearest
         * filtering and a nicest mipmap hint. The texture is registered with ADCSLib under
         * res.getName() along with its pixel size.
         */
        public void loadSprite(SpriteResource res)
        {
	        GLES11.glEnable(GLES11.GL_TEXTURE_2D); // Enable Texture Mapping
	        GLES11.glClientActiveTexture(GLES11.GL_TEXTURE0);

	        int[] textureArray = new int[1];

	        GLES11.glGenTextures(1, textureArray, 0);
	        int textureId = textureArray[0]; //0 is error.

	        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureId);
	        
	        if (res.name().startsWith("ui"))
	        {
		        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
		        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
	        }
	        else
	        {
		        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST);
		        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_NEAREST);	        	
	        }
	        
	        GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
	        GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);

	        Bitmap bitmap;

	        InputStream is = mContext.getResources().openRawResource(res.getId());
	        
	        try {
	            bitmap = BitmapFactory.decodeStream(is);
	        } finally {  
	            try { 
	                is.close(); 
	            } catch(IOException e) { 
	            } 
	        } 

	        GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
	        
	        if (!res.name().startsWith("ui"))
	        	GLES11.glHint(GLES11.GL_GENERATE_MIPMAP_HINT, GLES11.GL_NICEST);
	        
	      	ADCSLib.sprite(res.getName(), textureId, bitmap.getWidth(), bitmap.getHeight());

	        bitmap.recycle();
        }
        
        /**
         * The loading phase uploads one sprite per frame, so each upload is spread over a separate
         * frame and drawn with mode 1. After it, frames draw with mode 0 and then service
         * ADCSLib's queued requests.
         */
        public void onDrawFrame(GL10 gl) {

        	if (bLoading)
        	{
        		// The increment comes first because loading starts at -1. ui_loading was already
        		// uploaded by onSurfaceCreated, so its slot is skipped. With values ui_loading, A,
        		// B: frames load A, then B, and the third frame reaches 3, ends loading and draws
        		// once with mode 2.
        		loadIndex++;
        		if ((loadIndex < SpriteResource.values().length) && (SpriteResource.values()[loadIndex] == SpriteResource.ui_loading))
        			loadIndex++;
        		if (loadIndex >= SpriteResource.values().length)
	        	{
	        		bLoading = false;
		        	ADCSLib.draw(2, 0);
	        	}
	        	else
	        	{
	        		loadSprite(SpriteResource.values()[loadIndex]);
	        		ADCSLib.draw(1, 0);
	        	}
        	}
        	else
        	{
        		if (bLoadMenuItem)
        		{
        			bLoadMenuItem = false;
        			loadMenuItem();
        		}

	            ADCSLib.draw(0, 0);
	            
	            float knock = ADCSLib.doVibrate();
	        	// The product is truncated to a long before the test, so the threshold is |knock|
	        	// of about 4.1: knock = 4.2 gives 31.5, then 31, and vibrates; knock = 4.1 gives
	        	// 30.75, then 30, and does not.
	        	if (Math.abs((long)(knock * 7.5f)) > 30)
	        	{
	        		// Vibration needs ADCSLib's vibrate setting to read 1 and no vibration thread
	        		// running; each burst lasts 45 ms on its own thread.
	        		if(ADCSLib.enableVibrate(-1) == 1)
	        		{
	        			if (vibrating == false)
	        			{
	        				vibrating = true;
	        				
	        			    Thread thread = new Thread() {
	        			        @Override
	        			        public void run() {
				        			vibr.vibrate(45);
	        			        	vibrating = false;
	        			        }
	        			    };

	        			    thread.start();
	        			}
	        		}
	        	}
	            
	            if (ADCSLib.doFinish() == 1)
	            {
	                mView.getActivity().runOnUiThread(new Runnable() {
	                    public void run() {
	                    	mView.getActivity().finish();
	                    }
	                });
	            	mView.getActivity().finish();
	            }
	            
        		// The ghost is written as big-endian floats, 4 bytes each, the layout doLevels
        		// reads back. For example, 2 floats make 8 bytes saved under the current score
        		// name.
        		if (ADCSLib.doSetScore() == 1)
        		{
        			float[] ghost = ADCSLib.doSetScoreGhost();
                	ByteBuffer floatBuffer = ByteBuffer.allocate(ghost.length * 4);
                	for (float f : ghost)
                		floatBuffer.putFloat(f);
        			mView.getDB().setScore(ADCSLib.doSetScoreName(), ADCSLib.doSetScoreValue(), floatBuffer.array());
        		}
        		
        		// The challenge id is read on the GL thread and captured for a worker thread so
        		// that the network call does not stall rendering. Each failure type reports
        		// challengeFailed and shows the no-internet toast.
        		final int challenge = ADCSLib.doChallenge();
        		if (challenge > 0)
        		{
        			Thread challengeThread = new Thread()
        			{
        				public void run()
        				{
        					try {
								mView.getRemote().challenge(challenge);
	        				} catch (ClientProtocolException e) {
								ADCSLib.challengeFailed();
								mView.noInternet();
							} catch (JSONException e) {
								ADCSLib.challengeFailed();
								mView.noInternet();
							} catch (IOException e) {
								ADCSLib.challengeFailed();
								mView.noInternet();
							}
        				}
        			};
        			
        			challengeThread.start();
        		}
        		
        		if (ADCSLib.doRetrieve() == 1)
        		{
        			// Board and coordinates are read from ADCSLib on the GL thread before the
        			// worker starts, so the request uses the values from this frame.
        			final int board = ADCSLib.doRetrieveBoard();
        			final double latitude = ADCSLib.doSetLatitude();
        			final double longitude = ADCSLib.doSetLongitude();
        			Thread retrieveThread = new Thread()
        			{
        				public void run()
        				{
        					try
        					{
        						mView.getRemote().retrieve(board, latitude, longitude);
	        				} catch (ClientProtocolException e) {
								ADCSLib.retrieveFailed();
								mView.noInternet();
							} catch (JSONException e) {
								ADCSLib.retrieveFailed();
								mView.noInternet();
							} catch (IOException e) {
								ADCSLib.retrieveFailed();
								mView.noInternet();
							}
        				}
        			};
        			
        			retrieveThread.start();
        		}
        		
        		if (ADCSLib.doUploadScore() == 1)
        		{
        			// Encodes the same ghost source as the score save above, in the same
        			// big-endian float layout.
        			float[] ghost = ADCSLib.doSetScoreGhost();
                	final ByteBuffer floatBuffer = ByteBuffer.allocate(ghost.length * 4);
                	for (float f : ghost)
                		floatBuffer.putFloat(f);
                	
    	    		// Location, user name, level and score are read on the GL thread before the upload
    	    		// thread starts. Without a location the upload is reported failed, without the
    	    		// no-internet toast.
    	    		final Location location = mView.getLocation();

    	    		final String userName = ADCSLib.doSetUserName();
    	    		final String level = ADCSLib.doSetScoreName();
    	    		final float score = ADCSLib.doSetScoreValue();
        			Thread uploadThread = new Thread()
        			{
        				public void run()
        				{
        					try
        					{
        			    		if (location != null)
        			    		{
        			    			mView.getRemote().upload(userName, location.getLatitude(), location.getLongitude(), level, score, floatBuffer.array());
        			    		}
        			    		else
        			    		{
        			    			ADCSLib.uploadFailed();
        			    		}
	        				} catch (ClientProtocolException e) {
								ADCSLib.uploadFailed();
								mView.noInternet();
							} catch (JSONException e) {
								ADCSLib.uploadFailed();
								mView.noInternet();
							} catch (IOException e) {
								ADCSLib.uploadFailed();
								mView.noInternet();
							}
        				}
        			};
        			
        			uploadThread.start();
        		}

        		if (ADCSLib.doVideo() == 1)
        		{
        			mView.startVideo();
        		}
        		
        		if (ADCSLib.doLink() == 1)
        		{
        			mView.doLink();
        		}
        		
        		// A sound id above 0 plays only while sound is enabled (value 1). The stream id
        		// returned by SoundManager is handed back to ADCSLib from the sound thread.
        		final int playSound = ADCSLib.playSound();
        		if ((playSound > 0) && (enableSoundValue == 1))
        		{
        			Thread playSoundThread = new Thread() {
        		        @Override
        		        public void run() {
        		        	int nStream= SoundManager.playSound(playSound, 1.0f);
        		    		ADCSLib.setStream(nStream);
        		        }
	        		};

	        		playSoundThread.start();
        		}
        		
        		// 0 means no loop request. -1 is passed to loop unchanged, while other values are
        		// passed minus one, so 3 becomes loop(2). Each request runs on its own thread.
        		final int loopSound = ADCSLib.loopSound();
        		if (loopSound != 0)
        		{
        			if (loopSound != -1)
        			{
	        			Thread loopSoundThread = new Thread() {
	        		        @Override
	        		        public void run() {
	        			        mView.getActivity().loop(loopSound - 1);
	        		        }
		        		};
	
		        		loopSoundThread.start();
        			}
        			else
        			{
	        			Thread loopSoundThread = new Thread() {
	        		        @Override
	        		        public void run() {
	        			        mView.getActivity().loop(loopSound);
	        		        }
		        		};
	
		        		loopSoundThread.start();
        			}         			
        		}
        		
        		// Polled every frame, but setSound is called only when the value changes. Any
        		// value other than 1 turns sound off.
        		int enableSound = ADCSLib.enableSound(-1);
        		if (enableSound != enableSoundValue)
        		{
        			enableSoundValue = enableSound;
        			if (enableSoundValue == 1)
        				mView.setSound(true);
        			else
        				mView.setSound(false);
        		}
        	}
        }
        
        /**
         * Runs after onSurfaceCreated and again on every resize, passing the new surface size to
         * ADCSLib.init.
         */
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            width = w;
            height = h;
            ADCSLib.init(w,h);
        }

        /**
         * A new GL context loses all textures, so ui_loading is loaded at once for display and
         * loadIndex is reset to -1 to restart the per-frame load sequence.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        	loadSprite(SpriteResource.ui_loading);
        	bLoading = true;
        	loadIndex = -1;
        }
    }
}
