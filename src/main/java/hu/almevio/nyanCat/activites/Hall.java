/*
 * Shows the app's animated start menu and owns the looping background music, which Info also uses.
 * Sprites are drawn on a SurfaceView by a renderer thread, while a WorkerThread calls update on
 * the cat, rainbow and bubbles. The first touch is routed by screen region to the game, the store
 * page, the controls screen or the info screen. onPause pauses the music and stops both threads,
 * and onResume restarts them, resumes or recreates the music and re-arms touch handling. A full
 * wake lock is held from onCreate or onResume until onStop.
 */
package hu.almevio.nyanCat.activites;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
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
import hu.almevio.nyanCat.sprites.menu.DonateHall;
import hu.almevio.nyanCat.sprites.menu.InfoBtn;
import hu.almevio.nyanCat.sprites.menu.NyanCat;
import hu.almevio.nyanCat.sprites.menu.PlayBtn;
import hu.almevio.nyanCat.sprites.menu.Rainbow;
import hu.almevio.nyanCat.sprites.menu.SettingsBtn;
import hu.almevio.nyanCat.workerThread.Worker;
import hu.almevio.nyanCat.workerThread.WorkerThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Hall extends Activity {
	

	//Menu items
	private Sprite nyanCat;
	private Sprite rainbow;
	private Sprite playBtn;
	private SettingsBtn settingsBtn;
	private InfoBtn infoBtn;
	private Sprite bubbles;
	private Sprite donateBtn;	
	
	//Menu Bitmaps
	private Bitmap RAINBOW_BITMAP;
	private Bitmap NYAN_CAT_BITMAP;
	private Bitmap PLAY_BTN_BITMAP;
	private Bitmap GEAR_BITMAP;
	private Bitmap INFO_BITMAP;
	private Bitmap BUBBLE_BITMAP;
	private Bitmap DONATE_BITMAP;
	
	//display
	private int screenWidth;
	private int screenHeight;
	private float scale;
	
	/**
	 * Each renderer frame is cleared to this colour before any sprite is painted.
	 */
	static final int BG_COLOR = 0xFF003366;
	
	private static final int EXIT_DIALOG = 3;
	
	/**
	 * The game, info and controls screens are all started with this same request code.
	 */
	public static final int GAME_REQUEST_CODE = 8923;
	/**
	 * Static, so Info can pause and resume this same player. createPlayer releases any previous
	 * one first, so Hall keeps at most one player alive.
	 */
	public static MediaPlayer player;
	
	private MenuView menuView;
	MenuView.RendererThread renderer;
	PowerManager.WakeLock wl;
	
	
	/**
	 * Only the first touch is acted on, so one tap opens one screen. onResume clears this flag
	 * when the menu comes back to the front.
	 */
	boolean touched = false;
	
	/**
	 * The renderer draws in list order, so sprites added later are painted over earlier ones.
	 */
	List<Sprite> sprites = new ArrayList<Sprite>();
	
	/**
	 * Set to true before every game launch and on every resume.
	 */
	public static boolean createGame = true;
	
	
	private WorkerThread workerThread;
	
	/**
	 * Passed to the WorkerThread. handleMessage ignores every message.
	 */
	public final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    // Keeps the screen fully on while the menu is shown. onStop releases the lock and onResume
	    // acquires it again.
	    wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
	    wl.acquire();
	    
	    Util.setAppSettings(this);
		// Building the menu starts the worker thread, so the sprites animate even if the music
		// fails to load.
		createMenu();
		createPlayer();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void createPlayer(){
		try {
			// The raw resource is stored inside the package file, so the player is given the
			// descriptor with its start offset and length rather than a path.
			AssetFileDescriptor afd = getResources()
					.openRawResourceFd(R.raw.nyan2);

			// A player left from an earlier Hall is released before it is replaced.
			cleanPlayer();
			player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();

			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare runs synchronously and must finish before start. If it throws, the exception
			// is only printed and the player stays assigned but unprepared.
			player.prepare();
			player.setLooping(true);
			
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void cleanPlayer(){
		if(player != null) {
			try {
				// Any exception from release is swallowed. In that case the field keeps its old
				// reference, because the nulling line is skipped.
				player.release();
				player = null;
			} catch (Exception e){}
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(!touched){
			touched = true;
			
			// The regions are checked in order, and the first match wins. For example, with scale
			// 1.5 and an 854x480 screen, popupButtonLeft is 126, adfButtonLeft is 392,
			// adfButtonTop is 264, settingsBtnLeft is 728 and infoBtnTop is 354. A touch at
			// (800,100) opens the store page, (800,400) opens controls, (50,400) opens info, and
			// (400,400) starts the game.
			float popupButtonLeft = scale * 84;		
			float adfButtonLeft = screenWidth - (scale * 154) * 2;
			float adfButtonTop = (scale * 44) * 4;
			
			float settingsBtnLeft = screenWidth - popupButtonLeft;
			float infoBtnTop = screenHeight - popupButtonLeft;
			
			if(event.getX() > adfButtonLeft && event.getY() < adfButtonTop) {
				adFreeVersion();
			} else if(event.getX() > settingsBtnLeft && event.getY() > infoBtnTop){
				controls();
			} else if(event.getX() < popupButtonLeft && event.getY() > infoBtnTop){
				info();
			} else{
				createGame = true;
				Intent myIntent = new Intent(this, Game.class);
				startActivityForResult(myIntent, GAME_REQUEST_CODE);
			}
		}

		
		return super.onTouchEvent(event);
	}
	
	
	private void adFreeVersion() {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id=hu.almevio.nyanCatP"));
		startActivity(marketIntent);
		
		
	}


	private void info() {
		Intent myIntent = new Intent(this, Info.class);
		startActivityForResult(myIntent, GAME_REQUEST_CODE);		
		
	}

	private void createMenu() {
		// Size and density are read once. The Screen built from them is shared by every sprite.
		Display display = getWindowManager().getDefaultDisplay();
	    screenWidth = display.getWidth();
	    screenHeight = display.getHeight();
	    scale = getResources().getDisplayMetrics().density;
	    
	    final Screen screen = new Screen(screenWidth, screenHeight, scale);

		RAINBOW_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.rainbow);
		NYAN_CAT_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.nyan_cat_ani);
		PLAY_BTN_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.play);
		BUBBLE_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.bubble);
		GEAR_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.gear);
		INFO_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.info);
		DONATE_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.adf);
		
		menuView = new MenuView(this);	
		// Setting the view registers the surface callback. The renderer first starts in
		// surfaceCreated, which arrives after this method returns.
		setContentView(menuView);
		
		
		// The order of insertion fixes the draw order: bubbles go at the back and the donate
		// button at the front.
		bubbles = new Bubbles(BUBBLE_BITMAP, screen);
		sprites.add(bubbles);
		rainbow = new Rainbow(RAINBOW_BITMAP, screen);
		sprites.add(rainbow);		
		nyanCat = new NyanCat(NYAN_CAT_BITMAP, screen);
		sprites.add(nyanCat);
		playBtn = new PlayBtn(PLAY_BTN_BITMAP, screen);
		sprites.add(playBtn);
		settingsBtn = new SettingsBtn(GEAR_BITMAP, screen);
		sprites.add(settingsBtn);
		infoBtn = new InfoBtn(INFO_BITMAP,screen);
		sprites.add(infoBtn);
		donateBtn = new DonateHall(DONATE_BITMAP,screen);
		sprites.add(donateBtn);
		
		
		// Started last because the worker updates nyanCat, rainbow and bubbles, which must already
		// exist.
		startWorkThread();
	}

	private void startWorkThread() {
		workerThread = new WorkerThread(new Worker(){

			@Override
			public void update() {
				// Only these three sprites are animated. The buttons are drawn but never updated.
				nyanCat.update();
				rainbow.update();
				bubbles.update();
			}}, handler).start();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	    // The ids 1 and 2 match the cases in onOptionsItemSelected. The order values 1 and 3 place
	    // Controls before Quit.
	    menu.add(Menu.FIRST, 1, 1, "Controls");
	    menu.add(Menu.FIRST, 2, 3, R.string.quit_btn_label);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Returns true only for the two ids handled here, and false for any other item.
		boolean rt = false;
		
	    switch(item.getItemId()){	        
	    case 1:	    	
	    	//go to controls menu
	    	controls();
	    	
	        rt = true;
	        break;
	    case 2:	    	
	    	// The music is released before finishing, so the shared player does not keep playing
	    	// after the menu closes.
	    	cleanPlayer();
	    	finish();
	        rt = true;
	        break;
	    }	    
	    return rt;
	}
	
	private void controls() {				
		Intent myIntent = new Intent(this, ControlsSelect.class);
		startActivityForResult(myIntent, GAME_REQUEST_CODE);		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

		AlertDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Only EXIT_DIALOG builds a dialog; any other id returns null.
		switch (id) {  
		case EXIT_DIALOG: 
			
			dialog = builder.create();		
			dialog.setTitle(R.string.exit);
			dialog.setMessage(getString(R.string.exit_msg));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// A Yes answer frees the music and closes the menu, just as Quit in
							// the options menu does.
							cleanPlayer();
							finish();
						}
					});		
			
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							//do nothing
						}
					});			
			
		 break;		 					
		}
		return dialog;
	}
	
	public void onBackPressed(){		
			// Back asks for confirmation instead of finishing at once. showDialog builds the
			// dialog through onCreateDialog the first time and reuses it after that.
			showDialog(EXIT_DIALOG);
	}
	
	@Override
	protected void onPause() {
		System.gc();
		// Pauses rather than releases the player, so onResume can continue the track from the same
		// point.
		if(player != null){
			try{
				player.pause();
			} catch(Exception e){}								
		}	
		
		if(renderer != null){
			// kill joins the renderer, so this blocks until the draw loop sees the stop flag.
			renderer.kill();				
		}	
		
		if(workerThread != null) {
			workerThread.kill();
		}
		
		System.gc();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		
		// Released only if held, because onResume re-acquires the lock and the two calls must stay
		// paired.
		if(wl.isHeld()) {
			wl.release();
		}
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		
	
		createGame = true;
		if(player != null) {
			try{
				// After a pause, prepare is not allowed and throws. That exception is swallowed,
				// and start then resumes from the paused position.
				if(!player.isPlaying()) {
					player.prepare();
				}
			}catch(Exception e){}
			try{
				player.start();
			}catch(Exception e){}
		} else {
			// The player is null after Quit or the exit dialog released it, so a fresh one is
			// built.
			createPlayer();
		}
		
		if(workerThread != null) {
			// Restarts the worker that onPause killed.
			workerThread.restart();
		}
		// onStop released the wake lock.
		if(!wl.isHeld()) {
			wl.acquire();
		}
		if(menuView != null) {
			// Starts a renderer only if none is running, since surfaceCreated may already have
			// started one.
			menuView.startRenderer();
		}
		touched = false;
		super.onResume();
	}
	
	
	///////////////////////////////////////
	// MENU
	///////////////////////////////////////
	
	class MenuView extends SurfaceView implements SurfaceHolder.Callback {
	    
	    /**
	     * Shared by the renderer, which writes each frame's canvas here.
	     */
	    Canvas c = null;

		SurfaceHolder mHolder;
		
	    public MenuView(Context context) {
	        super(context);
	        // Get the SurfaceHolder and assign this class as its callback.
	        mHolder = getHolder();	        
            mHolder.addCallback(this);
        }	    
	    

	    public void surfaceCreated(SurfaceHolder holder) {
	    	// Draws once, then starts the loop that keeps redrawing.
	    	drawDefaultCanvasLock();
	    	
	    	startRenderer();            
	    }
	    
	    public void startRenderer() {
	    	// Both onResume and surfaceCreated call this on the UI thread, so the alive check
	    	// keeps them from running two renderers at once.
	    	if(renderer == null || !renderer.isAlive()) {
	    		renderer = new RendererThread();
		        renderer.start();
	    	}
	    }
	    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	        // do nothing
	    }	    
	    public void surfaceDestroyed(SurfaceHolder holder) {
	        // do nothing
	    }	    
	    
	    
	    void drawDefaultCanvasLock() {
			// A canvas of its own, because the renderer that onResume started may be drawing
			// with c.
			Canvas c = null;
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
				// Stops and joins whatever thread is in the activity's renderer field, not
				// necessarily this one. Interrupts are ignored until the join completes, and the
				// field is then cleared so a new renderer can be started.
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
						// lockCanvas returns null when there is no surface yet or any longer. The
						// loop then breaks and the thread ends, and startRenderer can launch a new
						// one later.
						c = mHolder.lockCanvas(null);
						if (c != null) {
							// Locks on the same holder as drawDefaultCanvasLock, so only one of
							// them draws at a time.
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
