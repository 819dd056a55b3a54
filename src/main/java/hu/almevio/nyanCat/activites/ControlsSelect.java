package hu.almevio.nyanCat.activites;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hu.almevio.nyanCat.R;
import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;
import hu.almevio.nyanCat.Util;
import hu.almevio.nyanCat.sprites.controlSelect.Check;
import hu.almevio.nyanCat.sprites.controlSelect.ControlSelect;
import hu.almevio.nyanCat.sprites.controlSelect.Label;
import hu.almevio.nyanCat.sprites.controlSelect.SaveButton;
import hu.almevio.nyanCat.sprites.menu.Bubbles;
import hu.almevio.nyanCat.workerThread.Worker;
import hu.almevio.nyanCat.workerThread.WorkerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the player pick one of three control schemes, saved as "control" in the PREFS_NAME
 * preferences. A render thread draws the sprites and a worker thread animates the bubbles.
 */
public class ControlsSelect extends Activity {

	PowerManager.WakeLock wl;
	MenuView.RendererThread renderer;
	private MenuView menuView;
	private WorkerThread workerThread;
    
	//screen
	private int screenWidth;
	private int screenHeight;
	private float scale;
	private TextPaint textPaint;
	//end - screen
	
	//resources
    private Bitmap CONTROL_SELECT_BITMAP;
    private Bitmap BUBBLE_BITMAP;
    private Bitmap SAVE_BITMAP;
    private Bitmap CHECK_BITMAP;
	//end - resources
    
    //sprites
    private Check check;
    private ControlSelect controlSelect;
    private Bubbles bubbles;
    private Label label;
    private SaveButton save;
    //end - sprites
    
    private int control = 0;
    
    //constants
    final static int BG_COLOR = 0xFF003366;
    public static final int GAME_REQUEST_CODE = 8811;
    public static final String PREFS_NAME = "NYACAT_CONTROL";
    //end - constants
    
    public static int starsCollected = 0; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 	
		super.onCreate(savedInstanceState);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on while the activity is shown; onStop releases it.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        wl.acquire();
		
		// Has to come before createMenu, which calls setContentView.
		Util.setAppSettings(this);
		
		createMenu();
		 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The touch areas follow the on-screen size of the controls image. Width is the screen
		// width minus 15% of it; height comes from the image's aspect ratio. For an 800x480
		// screen: width 800-120 = 680, height about 254.
		float img_width = (float) (screenWidth-(screenWidth*0.15));
        float img_height = img_width*0.37393767f; // image height / width
        
		// Only touches inside the vertically centred image band pick a scheme (113..367 in the
		// example above). The check!=null test skips touches that arrive before createMenu has
		// built the sprite.
		if ( event.getY()>(screenHeight-img_height)/2 && event.getY()<(screenHeight-img_height)/2+img_height && check!=null){
			// The image is split into three equal thirds, giving schemes 1, 2 and 3. In the
			// example they run 60..287, 287..513 and 513..740. The comparisons are strict, so a
			// touch exactly on an edge picks nothing.
			float start = (screenWidth-img_width)/2;
			float start2 = start+img_width/3;
			float start3 = start+img_width/3*2;
			float end = start+img_width;
			if (event.getX()>start && event.getX()<start2){
				check.setPos(1);
				control = 1;
			}
			if (event.getX()>start2 && event.getX()<start3){
				check.setPos(2);
				control = 2;
			}
			if (event.getX()>start3 && event.getX()<end){
				check.setPos(3);
				control = 3;
			}
		}else if ( event.getY()>(screenHeight-img_height)/2+img_height ){
			// Saves before finish so the choice is already stored when the activity closes.
			save();
        	
			finish();
			
		}	
		
		return super.onTouchEvent(event);
	}
	
	
	private void save(){
		// Mode 0 is private to this app. The game must read the same PREFS_NAME and key.
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, 0);  
	    SharedPreferences.Editor editor = settings.edit();  
	     
	    editor.putInt("control", control);
	
	     
	    // commit writes synchronously, so the value is on disk before finish is called.
	    editor.commit();  
	}
	
	private void createMenu(){
		
		Display display = getWindowManager().getDefaultDisplay();
		
        //get screen size and density
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        scale = this.getResources().getDisplayMetrics().density;
        final Screen screen = new Screen(screenWidth, screenHeight,scale);
        
        
        //resources
        BUBBLE_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.bubble);      
        CONTROL_SELECT_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.controls);
        SAVE_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.save);
        CHECK_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.check);
        //end - resources
        
        //create view
        menuView = new MenuView(this);
        
        //load custom font
        Typeface fieryFont = Typeface.createFromAsset(getAssets(),"fonts/fiery.ttf");
        
        //prepare text paint object
        textPaint = new TextPaint();
        textPaint.setTextSize(20*scale);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(fieryFont);
        textPaint.setColor(Color.WHITE);
        
        
        setContentView(menuView);
        
        //create the sprites
        bubbles = new Bubbles(BUBBLE_BITMAP, screen);
        // Sprites are drawn in list order: bubbles at the back, the check mark added last so it
        // sits on top of the controls image.
        sprites.add(bubbles);
        
        
        controlSelect = new ControlSelect(CONTROL_SELECT_BITMAP, screen);
        sprites.add(controlSelect);
        
        label = new Label(textPaint, screen);
        sprites.add(label);
        
        save = new SaveButton(SAVE_BITMAP, screen);
        sprites.add(save);
        
        check = new Check(CHECK_BITMAP, screen);
        
        SharedPreferences settings = this.getSharedPreferences(ControlsSelect.PREFS_NAME, 0);
        // Defaults to scheme 1 when nothing is saved. control and the check mark start from the
        // same value, so saving without a touch keeps the previous choice.
        control = settings.getInt("control", 1);
        check.setPos(control);
        
        sprites.add(check);
        
        
        
        
        
        startWorkThread();
        
        
        
	}
	
	
	/**
	 * Created with the object, so it is never null when the render thread reads it; the thread
	 * walks it on every frame.
	 */
	List<Sprite> sprites = new ArrayList<Sprite>();
	
	private void startWorkThread(){
		 // Only the bubbles move, so the worker updates nothing else.
		 workerThread = new WorkerThread(new Worker(){
		
				@Override
				public void update() {
					bubbles.update();					
				}},handler).start();
	}
	
	
	
	
	/**
	 * Ignores every message.
	 */
	public final Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
				
		}
		
	};
	
	
	@Override
	public void onBackPressed() {
		// Also closes any activity this one started with GAME_REQUEST_CODE.
		finishActivity(GAME_REQUEST_CODE);
		finish();
	}
	
	 class MenuView extends SurfaceView implements SurfaceHolder.Callback {

	     Canvas c = null;
	     SurfaceHolder mHolder = getHolder();
	     

	     public MenuView(Context context) {
	    	 super(context);
	    	 mHolder.addCallback(this);
	     }

	     /**
	      * Each new surface starts a fresh render thread, once one that onResume started has
	      * stopped; onPause stops it with kill.
	      */
	     public void surfaceCreated(SurfaceHolder holder) {
	    	 if (renderer != null) renderer.kill();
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
	    	 
	    	 volatile boolean run = true;
	    	 
	    	 /**
	    	  * Clears run, then waits for the renderer to finish, retrying after each interrupt,
	    	  * before dropping the reference.
	    	  */
	    	 void kill(){
	    		 
	    		 if(renderer != null){
	    			 
	    			 boolean retry = true;
	    			 run = false;
	    			 while (retry) {
	    		            try {
	    		            	renderer.join();
	    		                retry = false;
	    		            } catch (InterruptedException e) {
	    		                // we will try it again and again...
	    		            }
	    		        }
	    			 	    			 renderer = null;
		    		 System.gc();
	    		 }
	    		 
	    	 }
	    	 
	    	 @Override
	    	 public void run(){		
	    		 
	    		 while(run){    
	    			 if (sprites==null){
	    				 yield();
	    				 continue;
	    			 }
	    		        c = null;
	    		        try {
	    		            c = mHolder.lockCanvas(null);
	    		            // A null canvas means the surface is gone, so the thread ends. finally
	    		            // still runs but posts nothing.
	    		            if ( c==null ) break;
	    		            synchronized (mHolder) {
	    		            	
	    		            	//make top screen
	    		            	c.drawColor(BG_COLOR);
	    		            	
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
		 // Stops the music, the render thread and the worker thread before the superclass call.
		 System.gc();
		 
		 if (Hall.player!=null){
				try{
			      	// Player errors are swallowed so a pause never interrupts the lifecycle.
			      	Hall.player.pause();
				} catch (Exception e) {}
		 }
		 if (renderer != null){
				renderer.kill();
		 }
		
		 if ( workerThread!=null ){
			 workerThread.kill();
		 }
			
		 super.onPause();
	}
	 
	 @Override
	protected void onStop() {
		 // isHeld guards against releasing a lock that is not held, which would throw.
		 if (wl.isHeld()){
			 wl.release();
		 }
		 super.onStop();
	}
	 
	 @Override
	protected void onResume() {
		if ( Hall.player!=null ){
			try{
				// Prepares only when the player is not already playing. Failures in prepare or
				// start are ignored, leaving the screen silent.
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

		super.onResume();
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 1, item id 1, order 1. The id is matched in onOptionsItemSelected.
		menu.add(1,1,1,"Back");
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()){
        case 1: 
        	finish();
        	handled = true;
        	break;
		}
		// Other ids report false so the framework can handle them.
		return handled;
	}
	 

}
