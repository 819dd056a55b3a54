/*
 * Runs one timed level of a side-scrolling game. onCreate keeps the screen awake, starts looping
 * music and calls createGame, which loads bitmaps, shows a MenuView surface, fills the events
 * timeline through buildMap and starts a worker thread. On each update the worker moves every
 * sprite and fires the event for the current 250 ms slot. Such an event adds stars, asteroids or
 * hearts to the shared sprites array, changes the game speed or ends the game. A RendererThread
 * draws that same array onto the surface at the same time. Pausing from the menu stops the worker,
 * and onPause also stops the renderer; on resume, startTime moves past the paused span so the
 * timeline continues from the slot where it stopped.
 */
package hu.almevio.nyanCat;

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
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextPaint;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hu.almevio.nyanCat.activites.Game;
import hu.almevio.nyanCat.sprites.game.Asteroid1;
import hu.almevio.nyanCat.sprites.game.Asteroid2;
import hu.almevio.nyanCat.sprites.game.Bubbles;
import hu.almevio.nyanCat.sprites.game.Heart;
import hu.almevio.nyanCat.sprites.game.LivesCounter;
import hu.almevio.nyanCat.sprites.game.NyanCat;
import hu.almevio.nyanCat.sprites.game.Rainbow;
import hu.almevio.nyanCat.sprites.game.Star;
import hu.almevio.nyanCat.sprites.game.StarsCounter;
import hu.almevio.nyanCat.workerThread.Worker;
import hu.almevio.nyanCat.workerThread.WorkerThread;

import java.io.IOException;

public class GameActivity extends Activity {
	public static final Object SYNC_LOCK=new Object();	
	
	/**
	 * Length of the timeline in 250 ms slots, so 1200 slots cover 300 seconds. It is declared
	 * above events, so its value is already set when that array is sized.
	 */
	private int PLAY_TIME=1200;
	
	private static final int EXIT_DIALOG=1;
	public static final int GAME_REQUEST_CODE=8603;	

	/**
	 * ARGB colour drawn over the whole canvas at the start of each frame, which wipes out the
	 * previous frame.
	 */
	static final int BG_COLOR=0xff003366;
	public static float gameSpeed=1f;
	
	/**
	 * addSprite fills these slots in order and never reuses one, so the 10000 entries bound how
	 * many sprites one game can add. Entries may be null, and every loop over them checks for
	 * that.
	 */
	Sprite[] sprites=new Sprite[10000];//spritek tarolasa
	int spriteCount=0;
	public final static Object spritesLock=new Object();
	
	/**
	 * New sprites start at screen.width plus this margin, so they enter from beyond the right edge
	 * instead of appearing on screen.
	 */
	final float outPadding=100.0f;//mennyit csusszan tul a kepernyen nezon
	
	private MediaPlayer player;	

	private Bitmap NYAN_CAT_BITMAP;
	private Bitmap BUBBLE_BITMAP;
	private Bitmap HEART_BITMAP;
	private Bitmap STAR_BITMAP;
	private Bitmap ASTEROID1_BITMAP;
	private Bitmap ASTEROID2_BITMAP;
	private Bitmap FONT_BITMAP;
	
	private Rainbow rainbow;
	private NyanCat nyanCat;
	private Bubbles bubbles;
	private StarsCounter starsCounter;
	private LivesCounter livesCounter;
	// A sprite that leaves the screen puts itself back into its pool; the events build new ones.
	private Star[] stars=new Star[Game.STAR_BUFFER_SIZE];
	private Heart[] hearts=new Heart[Game.HEARTS_BUFFER_SIZE];
	private Asteroid1[] astr1=new Asteroid1[Game.ASTR1_BUFFER_SIZE];
	private Asteroid2[] astr2=new Asteroid2[Game.ASTR2_BUFFER_SIZE];
	
	
	private TextPaint textPaint;
	PowerManager.WakeLock wl;	
	MenuView.RendererThread renderer;	
	private MenuView menuView;
	
	private int screenWidth;
	private int screenHeight;
	private float scale;	
	private Screen screen;	
	
	private WorkerThread workerThread;
	private long time;
	private long startTime;
	private long pauseTime;
	private Vibrator vibrator;
		
	/**
	 * Handed to the WorkerThread; it handles no messages itself.
	 */
	final public Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {}
	};
	private long extraTime=0;
	/**
	 * The index is the slot number, elapsed milliseconds divided by 250, and a null entry means
	 * nothing happens in that slot.
	 */
	private Event[] events=new Event[PLAY_TIME];
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FULL_WAKE_LOCK keeps the screen on during play; onStop releases it and onResume takes it
		// again.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl=pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");    
		wl.acquire();		
		vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		Util.setAppSettings(this);		
		createGame();
		// The raw track is read through its file descriptor, start offset and length because the
		// resource sits inside the package file. Any failure is only printed, and the game then
		// goes on without music.
		try {			
			AssetFileDescriptor file=getResources().openRawResourceFd(R.raw.nyan2);				
			player = new MediaPlayer();
			player.setDataSource(file.getFileDescriptor(),
				      file.getStartOffset(), file.getLength());	
			file.close();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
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
	/**
	 * Clears the sprite store, measures the display and builds the Screen that every sprite
	 * receives. The bitmaps and textPaint are made before buildMap, which passes them to the
	 * objects it creates.
	 */
	private void createGame(){	
		sprites=new Sprite[10000];
		spriteCount=0;		
		Display display = getWindowManager().getDefaultDisplay(); 
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		scale=getResources().getDisplayMetrics().density;		
		screen=new Screen(screenWidth, screenHeight, scale);
		NYAN_CAT_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.nyan_cat_ani);
		BUBBLE_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.bubble);
		STAR_BITMAP= BitmapFactory.decodeResource(getResources(), R.drawable.star_small); 
		HEART_BITMAP= BitmapFactory.decodeResource(getResources(), R.drawable.heart);
		ASTEROID1_BITMAP= BitmapFactory.decodeResource(getResources(), R.drawable.asteroid1);
		ASTEROID2_BITMAP= BitmapFactory.decodeResource(getResources(), R.drawable.asteroid2);		
		FONT_BITMAP= BitmapFactory.decodeResource(getResources(), R.drawable.tx);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fiery.ttf");
		textPaint= new TextPaint();
		// Text size follows screen density: at density 2 the 16 becomes 32 pixels.
		textPaint.setTextSize(16*scale);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(font);
		textPaint.setColor(Color.WHITE);	
		menuView=new MenuView(this);
        setContentView(menuView);		
		buildMap();	
		System.gc();
		updateSpeed(1);
		// The worker starts last, once events and every object it updates exist, because its first
		// update reads them all.
		startWorkThread();	
	}	
	
	/**
	 * Fills the next free slot. spriteCount is only reset by createGame, so a 10001st add would
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private void addSprite(Sprite s){
		sprites[spriteCount++]=s;
	}
	/**
	 * Writes the level script into events in phases, with speed steps at slots 169, 239, 409, 579,
	 * 749 and 917 between them. Within a phase the first matching rule wins because each branch
	 * ends the pass, and a slot that matches no rule stays empty. Each star scheduled is added to
	 * starCounter.
	 */
	private void buildMap(){
		int starCounter=0;
		int i;
		bubbles=new Bubbles(BUBBLE_BITMAP, screen);
		rainbow=new Rainbow(screen);
		nyanCat=new NyanCat(NYAN_CAT_BITMAP, screen);
		nyanCat.addRainbow(rainbow);
		starsCounter=new StarsCounter(STAR_BITMAP, FONT_BITMAP, screen);
		livesCounter=new LivesCounter(HEART_BITMAP, FONT_BITMAP, screen);		
		// Slots 12 to 159: slot 80 gives a heart, the other multiples of 20 (20, 40, 60, 100, 120,
		// 140) an Asteroid2, and the remaining even slots a star.
		for(i=12; i<160; i++){
			if (i%80==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addExtraLive(0);
					}
				};
				continue;
			}
			if (i%20==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addAsteroid2((float) (0.05f+Math.random()*0.9f));
					}
				};
				continue;
			}
			if(i%2==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addStar((float) (0.05f+Math.random()*0.9f));
					}
				};
				starCounter++;
				continue;
			}
		}
		events[169]=new Event() {		
			@Override
			public void run(long time) {
				updateSpeed(1.1f);
			}
		};
		// Slots 170 to 229: multiples of 31 (186, 217) give an Asteroid1 and multiples of 15 (180,
		// 195, 210, 225) an Asteroid2. Even slots and multiples of 7 then give a star, so odd slot
		// 175 gets a star and odd slot 171 gets nothing.
		for(i=170; i<230; i++){
			if (i%250==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addExtraLive(0);
					}
				};
				continue;
			}
			if (i%31==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addAsteroid1((float) (0.05f+Math.random()*0.9f));						
					}
				};
				continue;
			}			
			if (i%15==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addAsteroid2((float) (0.05f+Math.random()*0.9f));
					}
				};
				continue;
			}
			if(i%2==0|| i%7==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addStar((float) (0.05f+Math.random()*0.9f));
					}
				};
				starCounter++;
				continue;
			}
		}					
		events[239]=new Event() {		
			@Override
			public void run(long time) {
				updateSpeed(1.2f);
			}
		};
		// Slots 240 to 399: 320 is a heart, multiples of 15 an Asteroid1, multiples of 11 an
		// Asteroid2, and the remaining even or multiple-of-7 slots stars. The 15 check comes
		// first, so 330 gives an Asteroid1.
		for(i=240; i<400; i++){			
			if (i%320==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addExtraLive(0);
					}
				};
				continue;
			}
			if (i%15==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addAsteroid1((float) (0.05f+Math.random()*0.9f));						
					}
				};
				continue;
			}
			if (i%11==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {						
						addAsteroid2((float) (0.05f+Math.random()*0.9f));						
					}
				};
				continue;
			}
			if(i%2==0|| i%7==0){
				// A multiple of 20 that reaches this check gets two stars at once, counted as two.
				// Slot 260 is one of them, while 300 has already gone to Asteroid1.
				if (i%20==0){
					events[i]=new Event() {					
						@Override
						public void run(long time) {
							addStar((float) (0.05f+Math.random()*0.9f), 1);
							addStar((float) (0.05f+Math.random()*0.9f), 2);
						}
					};
					starCounter+=2;
					continue;
				}
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addStar((float) (0.05f+Math.random()*0.9f));
					}
				};
				starCounter++;
				continue;
			}
		}
		events[409]=new Event() {		
			@Override
			public void run(long time) {
				updateSpeed(1.3f);
			}
		};
		// Slots 410 to 569: hearts at 460 and 530, the same asteroid rules as the previous phase,
		// and stars only on even slots, two at each remaining multiple of 20.
		for(i=410; i<570; i++){
			if (i%460==0||i%530==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addExtraLive(0);
					}
				};
				continue;
			}
			if (i%15==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addAsteroid1((float) (0.05f+Math.random()*0.9f));						
					}
				};
				continue;
			}
			if (i%11==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {						
						addAsteroid2((float) (0.05f+Math.random()*0.9f));						
					}
				};
				continue;
			}
			if(i%2==0){
				if (i%20==0){
					events[i]=new Event() {					
						@Override
						public void run(long time) {
							addStar((float) (0.05f+Math.random()*0.9f), 3);
							addStar((float) (0.05f+Math.random()*0.9f), 1);
						}
					};
					starCounter+=2;
					continue;
				}
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addStar((float) (0.05f+Math.random()*0.9f));						
					}
				};				
				starCounter++;
				continue;
			}			
		}
		events[579]=new Event() {		
			@Override
			public void run(long time) {
				updateSpeed(1.4f);
			}
		};
		// Slots 580 to 739: hearts at 620 and 700, Asteroid1 at multiples of 15, Asteroid2 at
		// multiples of 11, and stars on even slots, two at each remaining multiple of 10 such as
		// 590.
		for(i=580; i<740; i++){
			if (i%620==0||i%700==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addExtraLive(0);
					}
				};
				continue;
			}
			if (i%15==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addAsteroid1((float) (0.05f+Math.random()*0.9f));						
					}
				};
				continue;
			}
			if (i%11==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {						
						addAsteroid2((float) (0.05f+Math.random()*0.9f), 1);						
					}
				};
				continue;
			}
			if(i%2==0){
				if (i%10==0){
					events[i]=new Event() {					
						@Override
						public void run(long time) {							
							addStar((float) (0.05f+Math.random()*0.9f), 3);
							addStar((float) (0.05f+Math.random()*0.9f), 3);
						}
					};
					starCounter+=2;
					continue;
				}
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addStar((float) (0.05f+Math.random()*0.9f));						
					}
				};				
				starCounter++;
				continue;
			}			
		}
		events[749]=new Event() {		
			@Override
			public void run(long time) {
				updateSpeed(1.5f);
			}
		};
		// Slots 750 to 909: hearts at 800 and 850, Asteroid1 at multiples of 15, Asteroid2 at
		// multiples of 9, and stars on even slots.
		for(i=750; i<910; i++){
			if (i%800==0||i%850==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addExtraLive(0);
					}
				};
				continue;
			}
			if (i%15==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addAsteroid1((float) (0.05f+Math.random()*0.9f), 1);						
					}
				};
				continue;
			}
			if (i%9==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {						
						addAsteroid2((float) (0.05f+Math.random()*0.9f), 1);						
					}
				};
				continue;
			}
			if(i%2==0){
				// An even multiple of 7 gets a star in its own slot and in both neighbouring
				// slots, three in all. For 770 these are slots 769, 770 and 771.
				if (i%7==0){
					events[i]=new Event() {					
						@Override
						public void run(long time) {						
							addStar((float) (0.05f+Math.random()*0.9f), 3);
						}
					};
					events[i+1]=new Event() {					
						@Override
						public void run(long time) {
							addStar((float) (0.05f+Math.random()*0.9f), 3);
						}
					};
					events[i-1]=new Event() {					
						@Override
						public void run(long time) {
							addStar((float) (0.05f+Math.random()*0.9f), 3);
						}
					};
					starCounter+=3;
					continue;
				}
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addStar((float) (0.05f+Math.random()*0.9f));						
					}
				};				
				starCounter++;
				continue;
			}			
		}
		events[917]=new Event() {
			@Override
			public void run(long time) {
				updateSpeed(1.7f);
			}
		};		
		// Slots 920 to 1047 leave no slot empty: multiples of 11 give an Asteroid1, the other
		// multiples of 6 an Asteroid2, and every remaining slot a star.
		for(i=920; i<1048; i++){
			if (i%11==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {
						addAsteroid1((float) (0.05f+Math.random()*0.9f), 1);						
					}
				};				
				continue;
			}
			if (i%6==0){
				events[i]=new Event() {					
					@Override
					public void run(long time) {						
						addAsteroid2((float) (0.05f+Math.random()*0.9f), 1);						
					}
				};
				continue;
			}
			events[i]=new Event() {					
				@Override
				public void run(long time) {
					addStar((float) (0.05f+Math.random()*0.9f), 2);
				}
			};				
			starCounter++;
			
		}
		
		// Slot 1080, reached 270 seconds into play, ends the level even with lives left. It fits
		// in events because 1080 is below PLAY_TIME.
		events[1080]=new Event() {
			@Override
			public void run(long time) {
				gameEnd();						
			}
		};
		
		// The total is published only after every phase has been counted.
		StarsCounter.allCount=starCounter;
	}
	/**
	 * Reached from the worker's lives check and from slot 1080. It records the collected stars in
	 * a static field of GameCompleteActivity and finishes this activity, so onPause and onStop
	 * then stop the threads, the music and the wake lock.
	 */
	private void gameEnd(){
		Intent myIntent = new Intent(this,GameCompleteActivity.class);    	
		startActivityForResult(myIntent, GAME_REQUEST_CODE);			
		GameCompleteActivity.starsCollected=StarsCounter.starCount;	
		finish();
	}
	/**
	 * Every caller passes 0, so hearts enter at the top edge, y = 0.
	 */
	private void addExtraLive(float y){
		Heart s=new Heart(HEART_BITMAP, screen, sprites, hearts, nyanCat, vibrator);
		// spriteIndex is read before addSprite increments spriteCount, so it equals the index the
		// new sprite will occupy.
		s.spriteIndex=spriteCount;
		s.x=(int) (screen.width+outPadding);
		s.y=(int) (screen.height*y);
		addSprite(s);
	}
	/**
	 * y is a fraction of screen height. Callers pass 0.05 + random × 0.9, which ranges from 0.05
	 * up to just below 0.95; on an 800-pixel screen a random value of 0.5 gives 0.5 and y = 400.
	 */
	private void addStar(float y, int move){	
		Star s=new Star(STAR_BITMAP, screen, sprites, stars, nyanCat);
		s.spriteIndex=spriteCount;
		s.x=(int) (screen.width+outPadding);
		s.setY((int) (screen.height*y));
		addSprite(s);
	}
	private void addStar(float y){
		addStar(y, 0);
	}
	private void addAsteroid1(float y){
		addAsteroid1(y, 0);
	}
	private void addAsteroid1(float y, int move){
		Asteroid1 s=new Asteroid1(ASTEROID1_BITMAP, screen, sprites, astr1, nyanCat, vibrator);
		s.spriteIndex=spriteCount;
		s.x=(int) (screen.width+outPadding);
		s.setY((int) (screen.height*y));
		addSprite(s);
	}
	private void addAsteroid2(float y, int move){
		Asteroid2 s=new Asteroid2(ASTEROID2_BITMAP, screen, sprites, astr2, nyanCat, vibrator);
		s.spriteIndex=spriteCount;
		s.x=(int) (screen.width+outPadding);
		s.setY((int) (screen.height*y));
		addSprite(s);
	}
	/**
	 * Unlike the other one-argument helpers, this one passes move 1 instead of 0.
	 */
	private void addAsteroid2(float y){
		addAsteroid2(y, 1);
	}

	
	/**
	 * Game.gameSpeed, which the sprites read, is set first, so each updateSpeed call reads the
	 * new value. nyanCat and bubbles must already exist, which is why createGame calls this only
	 * after buildMap.
	 */
	private void updateSpeed(float newSpeed){		
		Game.gameSpeed=newSpeed;		
		nyanCat.updateSpeed();
		bubbles.updateSpeed();
		// A short index is enough because spriteCount cannot exceed the 10000-entry array.
		for(short i=0; i<spriteCount; i++)
			if(sprites[i]!=null)
				sprites[i].updateSpeed();				
	}	
	
	/**
	 * The activity's only view: a SurfaceView that starts a RendererThread in its callback when
	 * the surface appears.
	 */
	class MenuView extends SurfaceView implements SurfaceHolder.Callback {
        SurfaceHolder mHolder;
        Canvas c=null;
        
        public MenuView(Context context) {
            super(context);
            mHolder = getHolder();
            mHolder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) { 
        	// A renderer that onResume started is stopped first, so one thread draws.
        	if(renderer != null)
        		renderer.kill();
        	drawDefaultCanvasLock();
        	renderer = new RendererThread();
			renderer.start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }        
        /**
         * Draws one frame through drawDefault, which draws nothing, and posts it. The canvas is
         * unlocked in finally, so the surface is not left locked if drawing throws.
         */
        void drawDefaultCanvasLock() {
        	c=null;
     		try {
    		    c = mHolder.lockCanvas(null);
    			synchronized (mHolder) {
    			    if(c!=null)
    			    	drawDefault(c);
    			}
    		} finally {
    		    if (c != null)
    		        mHolder.unlockCanvasAndPost(c);
    		}
         }
        void drawDefault(Canvas c){
        }        
        /**
         * Draws frames in a loop until run is cleared or the surface can no longer be locked. It
         * reads the sprites, nyanCat and counters while the worker thread updates them.
         */
        class RendererThread extends Thread {
    		volatile boolean run = true;
    		long now;
    		long mLastTime;
    		long elapsed;
    		public void setRunning(boolean b) {
    			run = b;
    		}
    		/**
    		 * Meant to be called from the UI thread. It clears run, waits for the thread held in
    		 * renderer to finish and retries the join after an interrupt. Then it clears that
    		 * field so surfaceCreated and onResume know to start a new renderer. If the renderer
    		 * itself called this, the join would never return.
    		 */
    		void kill(){
        		if(renderer != null){
        			run = false;
        			boolean retry=true;
        			while(retry){
        				try {
        					renderer.join();
        					retry=false;
        				} catch (InterruptedException e) {}        			
        			}
        			renderer=null;        			
        			System.gc();
        		}
        	}

    		@Override
    		public void run() {
    			while(run) {   
    				if(sprites==null){
    					yield();
    					continue;
    				}
        			c = null;
    				try {
    					// A null canvas means there is no usable surface, so the loop and the
    					// thread end.
    					c = mHolder.lockCanvas(null);    					
    					if(c==null)break;
    					synchronized (mHolder) {						
    						now = System.currentTimeMillis();
    						// If the system clock has moved backwards, the thread stops instead of
    						// working with a negative elapsed time.
    						if (mLastTime > now){
    							break;
    						}
    						elapsed = now - mLastTime;						
    						mLastTime = now;	
    						// The drawing order sets the layers: background, bubbles, scrolling
    						// sprites, rainbow, cat, and both counters last, on top.
    						c.drawColor(BG_COLOR);
    						bubbles.draw(c);
    						for(short i=0; i<spriteCount; i++){ 				
    							// Game.SYNC_LOCK is taken once per sprite, so it is never held for
    							// a whole frame.
    							synchronized(Game.SYNC_LOCK){
    								if(sprites[i]!=null){    						
    									sprites[i].draw(c);    								    							
    								}									
    							}
    						}		
    						rainbow.draw(c);
    						nyanCat.draw(c);		
    						livesCounter.draw(c);
    						starsCounter.draw(c);
    					}
    				}finally {
    					if (c != null) {
    						mHolder.unlockCanvasAndPost(c);					
    					}
    				}				
    			}
    		}
        }
 	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is passed to the cat, which moves from it; the default handling still runs
		// and its result is returned.
		nyanCat.move(event);
		return super.onTouchEvent(event);
	}	
	
	
	/**
	 * The worker's update drives the game: it advances every sprite and the fixed objects, ends
	 * the game when lives run out, and otherwise runs the event of the current slot.
	 */
	private void startWorkThread(){
		startTime=System.currentTimeMillis()-extraTime;
		workerThread=new WorkerThread(new Worker() {				
			@Override
			public void update() {				
				for(short i=0; i<spriteCount; i++)
					if(sprites[i]!=null){					
						sprites[i].update();					
					}
				bubbles.update();				
				rainbow.update();	
				nyanCat.update();
				// Once no life is left, gameEnd runs and the worker is killed; the timeline is not
				// read in that update.
				if(LivesCounter.liveCount<1){
					gameEnd();
					workerThread.kill();
				}
				else {					
					// Elapsed play time in 250 ms slots: 10500 ms after startTime gives slot 42.
					// Pauses do not count because startTime is moved forward by their length.
					time=(System.currentTimeMillis()-startTime)/250;
					// The PLAY_TIME check keeps the index within events. Running an entry and then
					// nulling it makes each slot fire only once, even if several updates fall
					// inside one slot.
					if(time<PLAY_TIME&&events[(int)time]!=null){
						events[(int)time].run(time);
						events[(int)time]=null;
					}
				}
			}
		}, handler).start();		
	}	
	
	/**
	 * Stops the music, the renderer and the worker. pauseTime is what onResume and pause later use
	 * to move startTime past the paused span.
	 */
	@Override
	protected void onPause() {		
		System.gc();
		if(player != null)
			try{
				player.pause();
			}catch(Exception e){}
		if(renderer != null)
			renderer.kill();
		if(workerThread != null){
			// A game that the menu already paused keeps the time of that pause.
			if(workerThread.isRunning())
				pauseTime=System.currentTimeMillis();
			workerThread.kill();
		}
		super.onPause();
	}
	/**
	 * The player is released and set to null here, so onResume must build a new one; the wake lock
	 * is released while the activity is not visible.
	 */
	@Override
	protected void onStop() {
		if(player != null)
			try{
				player.reset();
				player.release();
				player=null;
			}catch(Exception e){}
		if (wl.isHeld())
			wl.release();
		super.onStop();
	}
	/**
	 * Item 1 toggles pause and item 2 quits; onOptionsItemSelected switches on these ids.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.pause_btn_label);		
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.quit_btn_label);
        return true;
    }
    /**
     * Returns true for the two known ids and false for any other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret=false;
        switch (item.getItemId()) {
        	case 1:
        		pause();
        		ret=true;
	    		break;	    			    		
	    	case 2:
	    		finish();
	    		ret=true;
	    		break;
        }
        return ret;
    }

	/**
	 * Toggles by the worker's state: a running game stops and notes the time, and a stopped one
	 * resumes with startTime moved on. The renderer keeps drawing the frozen scene in both cases.
	 */
	private void pause() {
		if(workerThread.isRunning()){
			workerThread.kill();
			pauseTime=System.currentTimeMillis();
			if(player != null)
				try{
					player.pause();
				}catch(Exception e){}
		}else{
			// The paused span moves startTime on, so the timeline goes on from the slot it
			// stopped at.
			startTime+=System.currentTimeMillis()-pauseTime;
			workerThread.start();
			if(player != null)
				try{
					player.start();
				}catch(Exception e){}
		}		
	}    
	/**
	 * Builds the exit confirmation for EXIT_DIALOG, where Yes finishes the activity and No only
	 * closes the dialog; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {    	
    	AlertDialog dialog;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch(id) {
        case EXIT_DIALOG:        	
        	dialog = builder.create();
            dialog.setTitle(R.string.exit);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setMessage(getString(R.string.exit_msg));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), 
            		new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				finish();
            			}
            		});
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
            		new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int whichButton) {}
            		});
        	break;
        default:
            dialog = null;
        }
        return dialog;
    }
	/**
	 * Also runs right after onCreate, while the player is already playing and the worker is
	 * running, so neither prepare nor restart happens then.
	 */
	protected void onResume() {
		// onStop released the player, so a new one, already prepared, is made from the track.
		if(player == null && (player=MediaPlayer.create(this, R.raw.nyan2)) != null)
			player.setLooping(true);
		if(player != null){
			// A paused or prepared player refuses prepare, and start is still tried after that.
			try{
				if(!player.isPlaying())
					player.prepare();
			}catch(Exception e){}
			try{
				player.start();
			}catch(Exception e){}
		}
		// The game goes on from where onPause stopped it.
		if(workerThread != null && !workerThread.isRunning()){
			startTime+=System.currentTimeMillis()-pauseTime;
			workerThread.restart();
		}
		// A surface kept through the pause gets no new surfaceCreated, so the renderer stopped in
		// onPause starts again here. With no surface, it ends at its first frame.
		if(renderer == null){
			renderer=menuView.new RendererThread();
			renderer.start();
		}
		// onStop released the wake lock.
		if(!wl.isHeld())
			wl.acquire();
		super.onResume();
	}
    

}
