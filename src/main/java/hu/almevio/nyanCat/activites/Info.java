/*
 * Shows the credits screen: drifting bubbles behind the credits text on a SurfaceView, redrawn by
 * a renderer thread while a WorkerThread animates the bubbles. Pressing down in one of two
 * horizontal bands opens one of two web pages. It has no music of its own: it pauses and restarts
 * Hall's static player alongside its own renderer and worker. It holds a full wake lock from
 * onCreate or onResume until onStop. Back, or the Back menu item, closes it.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextPaint;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hu.almevio.nyanCat.R;
import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;
import hu.almevio.nyanCat.Util;
import hu.almevio.nyanCat.sprites.menu.Bubbles;
import hu.almevio.nyanCat.sprites.menu.InfoText;
import hu.almevio.nyanCat.workerThread.Worker;
import hu.almevio.nyanCat.workerThread.WorkerThread;

import java.util.ArrayList;
import java.util.List;

public class Info extends Activity {
	
	//Menu items
	private Sprite infoText;
	private Bubbles bubbles;
	
	//Menu Bitmaps
	private Bitmap BUBBLE_BITMAP;
	
	//display
	private int screenWidth;
	private int screenHeight;
	private float scale;
	
	static final int BG_COLOR = 0xFF003366;
	
	public static final String PREFS_NAME = "NYACAT_CONTROL";	
	
	
	MenuView.RendererThread renderer;
	private MenuView menuView;
	PowerManager.WakeLock wl;
	
	/**
	 * Passed to finishActivity when Back is pressed.
	 */
	public static final int GAME_REQUEST_CODE = 8811;
	
	public static int starsCollected;
	List<Sprite> sprites = new ArrayList<Sprite>();
	
	private TextPaint textPaint;
	
	private WorkerThread workerThread;
	
	public final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
	    // Keeps the screen fully on. onStop releases the lock and onResume acquires it again.
	    wl.acquire();
	    
	    Util.setAppSettings(this);
		createMenu();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
				
		// Touch bands are fractions of screen height and exclusive at both ends. For example, with
		// height 800 the bands are 80 to 320 and 320 to 560. A y of exactly 320 opens neither
		// link.
		// Only the touch's first event opens a page, so one tap starts one browser.
		if(event.getAction() == MotionEvent.ACTION_DOWN && event.getY() > screenHeight * 0.1f && event.getY() < screenHeight * 0.4f){			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.artist.example"));
			startActivity(browserIntent);
		}
		
		if(event.getAction() == MotionEvent.ACTION_DOWN && event.getY() > screenHeight * 0.4f && event.getY() < screenHeight * 0.7f){			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example"));
			startActivity(browserIntent);
		}

		return super.onTouchEvent(event);
	}
	
	private void createMenu() {
		Display display = getWindowManager().getDefaultDisplay();
	    screenWidth = display.getWidth();
	    screenHeight = display.getHeight();
	    scale = getResources().getDisplayMetrics().density;
	    
	    final Screen screen = new Screen(screenWidth, screenHeight, scale);

		BUBBLE_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.bubble);
		
		menuView = new MenuView(this);	
				
		// The text size is 16 density-independent pixels scaled to device pixels; for example, at
		// scale 2 it is 32 pixels.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/fiery.ttf");    
		textPaint = new TextPaint();
	    textPaint.setTextSize(16*scale);
	    textPaint.setAntiAlias(true);
	    textPaint.setTypeface(tf);
	    textPaint.setColor(Color.WHITE);
	    
	    setContentView(menuView);	    
		// Bubbles are added first so the credits text is painted over them.
		bubbles = new Bubbles(BUBBLE_BITMAP, screen);
		sprites.add(bubbles);
		infoText = new InfoText(textPaint, screen);
		sprites.add(infoText);
		
		// Started after bubbles exists, because the worker updates it.
		startWorkThread();
	}

	private void startWorkThread() {
		workerThread = new WorkerThread(new Worker(){

			@Override
			public void update() {
				// Only the bubbles move; the credits text is drawn but never updated.
				bubbles.update();
			}}, handler).start();
		
	}


	public void onBackPressed(){
		// First closes any activity this one started with that request code, then closes this
		// screen.
		finishActivity(GAME_REQUEST_CODE);
		finish();
	}
	
	@Override
	protected void onPause() {
		System.gc();
		
		// Hall owns the player, so this screen only pauses it and never releases it.
		if(Hall.player != null){
			try{
				Hall.player.pause();
			} catch(Exception e){}								
		}	
		
		if(renderer != null){
			// kill joins the renderer, so this blocks until its draw loop ends.
			renderer.kill();				
		}	
		
		if(workerThread != null) {
			workerThread.kill();
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		
		if(wl.isHeld()) {
			wl.release();
		}
		
		super.onStop();
	}
	

	@Override
	protected void onResume() {
		
		
		// This screen never creates a player. If Hall's player is null, the screen stays silent.
		if(Hall.player != null) {
			try{
				if(!Hall.player.isPlaying()) {
					Hall.player.prepare();
				}
			}catch(Exception e){}
			try{
				Hall.player.start();
			}catch(Exception e){}
		}
		
		if(workerThread != null) {
			// Restarts the worker that onPause killed.
			workerThread.restart();
		}
		// A surface kept through the pause gets no new surfaceCreated, so the renderer stopped in
		// onPause starts again here. With no surface, it ends at its first frame.
		if(renderer == null) {
			renderer = menuView.new RendererThread();
			renderer.start();
		}
		// onStop released the wake lock.
		if(!wl.isHeld()) {
			wl.acquire();
		}

		super.onResume();
	}
	
	
	   @Override
		public boolean onCreateOptionsMenu(Menu menu){
		    // Id 1 is handled in onOptionsItemSelected, where it closes the screen.
		    menu.add(Menu.FIRST, 1, 1, "Back");
		    return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item){
			// Returns true only for id 1.
			boolean rt = false;
			
		    switch(item.getItemId()){	        
		    
		    case 1:	    	
		    	finish();
		        rt = true;
		        break;
		    }
		    return rt;
		}
	///////////////////////////////////////
	// MENU
	///////////////////////////////////////
	
	class MenuView extends SurfaceView implements SurfaceHolder.Callback {
	    
	    Canvas c = null;

		SurfaceHolder mHolder;
		
	    public MenuView(Context context) {
	        super(context);
	        // Get the SurfaceHolder and assign this class as its callback.
	        mHolder = getHolder();	        
            mHolder.addCallback(this);
        }	    
	    

	    public void surfaceCreated(SurfaceHolder holder) {
	    	// Stops and joins any running renderer before drawing, so the one-off draw and the new
	    	// thread never overlap with the old loop.
	    	if(renderer != null) renderer.kill();
	    	drawDefaultCanvasLock();
	    	// A new thread is started on every surfaceCreated, once one that onResume started has
	    	// stopped.
	    	renderer = new RendererThread();
	        renderer.start();
	    }

	    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	        // do nothing
	    }	    
	    public void surfaceDestroyed(SurfaceHolder holder) {
	        // do nothing
	    }	    
	    
	    
	    void drawDefaultCanvasLock() {
			// Uses the view's shared c field, which the renderer also writes each frame. Here it
			// runs only after kill has joined the previous renderer.
			c = null;
			try {
				c = mHolder.lockCanvas(null);
				synchronized(mHolder){
					if(c != null) {
						drawDefault(c);
					}					
				}				
			} finally {
				if (c != null) {
					mHolder.unlockCanvasAndPost(c);
				}
			}
		}
	    
		
		void drawDefault(Canvas c) {	
			
		 	
		}


		class RendererThread extends Thread {
			
			
			/**
			 * Volatile, so a stop flag set by kill on the UI thread is seen by the draw loop.
			 */
			volatile boolean run = true;
			
			public void setRunning(boolean mrun){
				run = mrun;
			}
			
			void kill() {				
				// Stops and joins the thread held in the activity's renderer field, retrying while
				// interrupted, then clears the field. That cleared field is what onResume checks
				// before starting a new renderer.
				if(renderer != null){
					run = false;
					boolean retry = true;
					while (retry) {
						try {
							renderer.join();
							retry = false;
						} catch (InterruptedException e) {
							
						}
					}
					renderer = null;
					System.gc();
				}
				
				
			}
			
			public void run() {					
				while(run) {
					
					if(sprites==null){
						yield();
						continue;
					}
					
					c=null;
						
					try {
						 // A null canvas means there is no surface, so the loop breaks and the
						 // thread ends.
						 c = mHolder.lockCanvas(null);
						if (c != null) {
							// Locks on the same holder as drawDefaultCanvasLock.
							synchronized (mHolder) {
								c.drawColor(BG_COLOR);
								
								
								if(sprites!=null){
									for(Sprite s : sprites){										
										 s.draw(c);
									}	
								}
							}
							
						} else {
							break;
						}
	
					} finally {
						// do this in a finally so that if an exception is
						// thrown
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

}
