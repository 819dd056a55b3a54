/*
 * Shows the end-of-game screen: bubbles, the collected star count and a share image, drawn on a
 * SurfaceView by a render thread while a worker thread advances the bubbles. onCreate builds the
 * view, bitmaps, font and sprite list once. onResume restarts the renderer, the worker,
 * Hall.player and the wake lock, and onPause and onStop stop them. A touch in the middle band of
 * the screen opens a share chooser with the star count, once per resume.
 */
package hu.almevio.nyanCat.activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextPaint;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hu.almevio.nyanCat.R;
import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;
import hu.almevio.nyanCat.Util;
import hu.almevio.nyanCat.sprites.gameComplete.Share;
import hu.almevio.nyanCat.sprites.gameComplete.StarsCounter;
import hu.almevio.nyanCat.sprites.menu.Bubbles;
import hu.almevio.nyanCat.workerThread.Worker;
import hu.almevio.nyanCat.workerThread.WorkerThread;

import java.util.ArrayList;
import java.util.List;

public class GameComplete extends Activity {

	/**
	 * Full wake lock that keeps the screen on; acquired in onCreate and onResume, released in
	 * onStop.
	 */
	PowerManager.WakeLock wl;
	/**
	 * Current render thread, or null once kill has joined it; a thread that found no surface and
	 * ended stays here until surfaceCreated kills it.
	 */
	MenuView.RendererThread renderer;
	private MenuView menuView;
	/**
	 * Worker that advances the bubbles; killed in onPause and restarted in onResume.
	 */
	private WorkerThread workerThread;
    
	//screen
	private int screenWidth;
	/**
	 * Display height in pixels, used to place the share touch band.
	 */
	private int screenHeight;
	/**
	 * Display density, used to scale the text size and passed to Screen.
	 */
	private float scale;
	private TextPaint textPaint;
	//end - screen
	
	//resources
    private Bitmap BUBBLE_BITMAP;
    private Bitmap STAR_BITMAP;
    private Bitmap SHARE_BITMAP;
	//end - resources
    
    //sprites
    private Sprite bubbles;
    private StarsCounter starsCounter;
    private Share share;
    //end - sprites
    
    //constants
    final static int BG_COLOR = 0xFF003366;
    /**
     * Request code handed to finishActivity on back, which finishes any activity this one started
     * with it.
     */
    public static final int GAME_REQUEST_CODE = 8811;

    //end - constants
    
    public static int starsCollected = 0; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 	
		super.onCreate(savedInstanceState);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        wl.acquire();
		
		Util.setAppSettings(this);
		
		createMenu();
		 
	}
	
	/**
	 * Set on the first touch inside the band so the chooser opens only once; onResume clears it,
	 * so returning from the chooser allows another share.
	 */
	boolean touched = false; 
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touched){
			int y = (int) event.getY();
			// Only the vertical position counts, at any x: the band lies strictly between 50% and
			// 70% of the height, e.g. 240..336 on a 480-pixel screen.
			if (y>screenHeight*0.5f && y<screenHeight*0.7f){
				touched = true;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// The text uses the static starsCollected as it stands when the touch arrives.
				sharingIntent.putExtra(Intent.EXTRA_TEXT, "I've just collected "+starsCollected+" stars in nyancat game!"+"\nhttp://market.android.com/details?id=com.example.nyancat");
				startActivity(Intent.createChooser(sharingIntent, "Share using"));
			}
		}
		return super.onTouchEvent(event);
	}
	
	
	
	
	private void createMenu(){
		
		Display display = getWindowManager().getDefaultDisplay();
		
        //get screen size and density
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        scale = this.getResources().getDisplayMetrics().density;
        // Screen bundles size and density, and every sprite gets this same instance.
        final Screen screen = new Screen(screenWidth, screenHeight,scale);
        
        
        //resources
        BUBBLE_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.bubble); 
        STAR_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.star_small);
        SHARE_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.share);
        //end - resources
        
        //create view
        menuView = new MenuView(this);
        
        //load custom font
        Typeface fieryFont = Typeface.createFromAsset(getAssets(),"fonts/fiery.ttf");
        
        //prepare text paint object
        textPaint = new TextPaint();
        // Text size is 40 density units, e.g. 60 pixels at density 1.5.
        textPaint.setTextSize(40*scale);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(fieryFont);
        textPaint.setColor(Color.WHITE);
        
        
        // The view is installed before the sprites exist, which works because the renderer only
        // starts in onResume or surfaceCreated, both after onCreate returns.
        setContentView(menuView);
        
        //create the sprites
        bubbles = new Bubbles(BUBBLE_BITMAP, screen);
        // List order is draw order: bubbles go first, so the counter and share image paint over
        // them.
        sprites.add(bubbles);
        
        starsCounter = new StarsCounter(STAR_BITMAP, textPaint, screen);
        // Copies the count into the counter's static field before any frame is drawn.
        StarsCounter.starCount = GameComplete.starsCollected;
        sprites.add(starsCounter);
        
        share = new Share(SHARE_BITMAP, screen);
        sprites.add(share);
     
       
        // Started last, because its update reads bubbles.
        startWorkThread();
        
        
        
	}
	
	
	/**
	 * Shared with the render thread, which iterates it every frame; it is filled only in
	 * createMenu.
	 */
	List<Sprite> sprites = new ArrayList<Sprite>();
	
	private void startWorkThread(){
		 workerThread = new WorkerThread(new Worker(){
		
				@Override
				public void update() {
					// Only the bubbles change between frames; the counter and share image are
					// drawn as they are.
					bubbles.update();					
				}},handler).start();
	}
	
	
	
	
	/**
	 * Passed to the worker; any message delivered to it is ignored.
	 */
	public final Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
				
		}
		
	};
	
	
	
	
	
	@Override
	public void onBackPressed() {
		finishActivity(GAME_REQUEST_CODE);
		finish();
	}
	
	 class MenuView extends SurfaceView implements SurfaceHolder.Callback {

	     Canvas c = null;
	     SurfaceHolder mHolder = getHolder();
	     

	     public MenuView(Context context) {
	    	 super(context);
	    	 // Registers this view for the surface created, changed and destroyed callbacks.
	    	 mHolder.addCallback(this);
	     }

	     /**
	      * Each new surface starts a fresh render thread, once one that onResume started has
	      * stopped; onPause stops it with kill.
	      */
	     public void surfaceCreated(SurfaceHolder holder) {
	    	 if (renderer != null) renderer.kill();
	    	 // Posts one frame through drawDefault, which draws nothing, before the render loop
	    	 // begins.
	    	 drawDefaultCanvasLock();
	    	 
	    	 renderer = new RendererThread();
        	 renderer.start();
	     }

	     public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	    	 
	     }

	     public void surfaceDestroyed(SurfaceHolder holder) {
	     }

	     void drawDefaultCanvasLock() {	
			c = null;
			try {
				c = mHolder.lockCanvas(null);
				synchronized (mHolder) {
					if ( c!=null ){
						drawDefault(c);
					}
				}
			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (c != null) {
					mHolder.unlockCanvasAndPost(c);
				}
			}
		}
	     
	     void drawDefault(Canvas c){
						
						
	     }
	     
	     
	     
	     class RendererThread extends Thread {
	    	 
	    	 public void setRunning(boolean run){
	    		 this.run = run;
	    	 }
	    	 
	    	 /**
	    	  * Written by kill on the UI thread and read by the loop on each pass; volatile makes
	    	  * the change visible so the loop exits.
	    	  */
	    	 volatile boolean run = true;
	    	 
	    	 /**
	    	  * Works on the thread held in renderer: clears this instance's run flag, waits for
	    	  * renderer to end, then clears the field.
	    	  */
	    	 void kill(){
	    		 
	    		 if(renderer != null){
	    			 
	    			 boolean retry = true;
	    			 run = false;
	    			 // join is retried after each interrupt, so kill returns only once the thread
	    			 // has ended; the caller can block for up to one frame.
	    			 while (retry) {
	    		            try {
	    		            	renderer.join();
	    		                retry = false;
	    		            } catch (InterruptedException e) {
	    		                // we will try it again and again...
	    		            }
	    		        }
	    			 	    			 // Null lets onResume or surfaceCreated start a fresh
	    			 	    			 // thread.
	    			 	    			 renderer = null;
		    		 System.gc();
	    		 }
	    		 
	    	 }
	    	 
	    	 @Override
	    	 public void run(){		
	    		 
	    		 // One pass per frame: lock the canvas, clear it, draw each sprite, post it.
	    		 while(run){    
	    			 if (sprites==null){
	    				 yield();
	    				 continue;
	    			 }
	    		        c = null;
	    		        try {
	    		            c = mHolder.lockCanvas(null);
	    		            // lockCanvas gives null without a valid surface, so the thread ends
	    		            // here and a new one must be started later.
	    		            if ( c==null ) break;
	    		            synchronized (mHolder) {
	    		            	
	    		            	//make top screen
	    		            	c.drawColor(BG_COLOR);
	    		            	
	    		            	// A continue inside the try still runs the finally, so a locked
	    		            	// canvas is always posted.
	    		            	if ( sprites==null ){
	    		            		continue;
	    		            	}
	    		            	
	    		            	for(Sprite s : sprites){
	    		            		s.draw(c);
	    		            	}
	    		            	
	    		            }
	    		        } finally {
	    		            // do this in a finally so that if an exception is thrown
	    		            // during the above, we don't leave the Surface in an
	    		            // inconsistent state
	    		            if (c != null) {
	    		                mHolder.unlockCanvasAndPost(c);
	    		            }
	    		        }
	    		 }
	    	 }  
	     }
	 }
	 
	 
	 @Override
	protected void onPause() {
		 System.gc();
		 
		 // Errors from the shared player are swallowed, so pausing this screen never fails on
		 // them.
		 if (Hall.player!=null){
				try{
					Hall.player.pause();
				} catch (Exception e) {}
		 }
		 if (renderer != null){
				// Blocks until the render thread finishes its current frame and exits.
				renderer.kill();
		 }
		
		 if ( workerThread!=null ){
			 workerThread.kill();
		 }
			
		 super.onPause();
	}
	 
	 @Override
	protected void onStop() {
		 // isHeld guards against releasing a lock that is no longer held.
		 if (wl.isHeld()){
			 wl.release();
		 }
		 super.onStop();
	}
	 
	 @Override
	protected void onResume() {
		if ( Hall.player!=null ){
			try{
				// prepare runs only when the player is not playing; errors from either call are
				// ignored, and start is still tried if prepare fails.
				if (!Hall.player.isPlaying()) Hall.player.prepare();
			} catch (Exception e) {}
			try{
				Hall.player.start();
			} catch (Exception e) {}
		}
	
		 if ( workerThread!=null ){
			 // Restarts the worker stopped in onPause.
			 workerThread.restart();
		 }
		 // A surface kept through the pause gets no new surfaceCreated, so the renderer stopped in
		 // onPause starts again here. With no surface, it ends at its first frame.
		 if ( renderer==null ){
			 renderer = menuView.new RendererThread();
			 renderer.start();
		 }
		 // onStop released the wake lock.
		 if (!wl.isHeld()){
			 wl.acquire();
		 }

		 // Re-arms sharing for the next touch after the screen comes back, e.g. from the chooser.
		 touched = false;
		super.onResume();
	}
	 
	

}
