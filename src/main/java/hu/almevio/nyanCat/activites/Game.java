/*
 * Runs one level of the game as an Android activity. onCreate takes a wake lock, reads the control
 * mode and requests a banner ad. The first onResume then calls createGame, which decodes bitmaps,
 * installs the game surface, writes the level timeline into events and starts a worker thread. On
 * each update the worker moves everything and runs the event for the current quarter-second index.
 * Events take objects from fixed pools into the shared sprites array under SYNC_LOCK, and a
 * renderer thread draws that array every frame. onPause and the options menu stop the worker, the
 * menu's Resume restarts it, and the level ends through its last event or when lives drop below 1.
 */
package hu.almevio.nyanCat.activites;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import hu.almevio.nyanCat.Event;
import hu.almevio.nyanCat.R;
import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;
import hu.almevio.nyanCat.Util;
import hu.almevio.nyanCat.sprites.game.Alien1;
import hu.almevio.nyanCat.sprites.game.Alien2;
import hu.almevio.nyanCat.sprites.game.Asteroid1;
import hu.almevio.nyanCat.sprites.game.Asteroid2;
import hu.almevio.nyanCat.sprites.game.Bubbles;
import hu.almevio.nyanCat.sprites.game.Heart;
import hu.almevio.nyanCat.sprites.game.LivesCounter;
import hu.almevio.nyanCat.sprites.game.NyanCat;
import hu.almevio.nyanCat.sprites.game.Paused;
import hu.almevio.nyanCat.sprites.game.Rainbow;
import hu.almevio.nyanCat.sprites.game.ScreenControl;
import hu.almevio.nyanCat.sprites.game.Star;
import hu.almevio.nyanCat.sprites.game.StarsCounter;
import hu.almevio.nyanCat.workerThread.Worker;
import hu.almevio.nyanCat.workerThread.WorkerThread;

/**
 * The activity is its own accelerometer listener, but sensor callbacks arrive only when onResume
 * registers it in control mode 3.
 */
public class Game extends Activity implements SensorEventListener {
	/**
	 * startWorkThread subtracts these milliseconds from the current time when it sets startTime,
	 * so a nonzero value would start the timeline that far in.
	 */
	private long extraTime=0;
	private static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	private AdView adView;
	
	/**
	 * Set by the event at finalWave+90. Once it is true, touches and tilt readings no longer move
	 * the cat.
	 */
	boolean gameEnd=false;
	/**
	 * Timeline index last computed by the worker: whole quarter seconds since startTime, scaled by
	 * gameSpeed.
	 */
	private int time;
	private static final int EXIT_DIALOG=1;
	/**
	 * Sprites now on the timeline, filled from index 0 up to spriteCount by the add methods and
	 * read by both the worker and the renderer. createGame swaps in a 10000-slot array before
	 * buildMap hands it to the pooled sprites.
	 */
	Sprite[] sprites=new Sprite[5000];
	/**
	 * Next free slot in sprites. In this class it only grows, by one for each add call that finds
	 * a pooled object, and createGame resets it to 0.
	 */
	int spriteCount=0;
	
	/**
	 * Level timeline: slot n holds the event to run when the worker's time index reaches n.
	 * buildMap writes slots from 14 up to 965, and the worker skips empty slots.
	 */
	private Event events[]=new Event[2000];
	
	/**
	 * Pixels beyond the right screen edge where each added object starts, so it enters from off
	 * screen.
	 */
	final float outPadding=100;
	
	private long startTime;
	
	/**
	 * Wall-clock time of the last pause, which resume() uses to push startTime forward.
	 */
	private long pauseTime;
	
	private Paused pausedLabel;
	private Bubbles bubbles;
	private NyanCat nyanCat;
	private Rainbow rainbow;
	private StarsCounter starsCounter;
	private LivesCounter livesCounter;
	private int screenWidth;
	private int screenHeight;
	private float scale;
	/**
	 * Screen size and density, passed to every sprite built in buildMap.
	 */
	private Screen screen;
	private TextPaint textPaint2;
	private TextPaint textPaint3;
	private Vibrator vibrator;
	private Bitmap NYAN_CAT_BITMAP;
	private Bitmap ALIEN1_BITMAP;
	private Bitmap ALIEN2_BITMAP;
	private Bitmap STAR_BITMAP;
	private Bitmap BUBBLE_BITMAP;
	private Bitmap ASTEROID1_BITMAP;
	private Bitmap ASTEROID2_BITMAP;
	private Bitmap HEART_BITMAP;
	private Bitmap SCREEN_CONTROL_BITMAP;
	private Bitmap FONT_BITMAP;

	/**
	 * Runs the update built in startWorkThread. It is killed on pause, when the options menu opens
	 * and at the end of the game.
	 */
	private WorkerThread workerThread;

	/**
	 * Current render loop, or null when none runs. surfaceCreated and onResume start one; onPause
	 * and RendererThread.kill stop it.
	 */
	MenuView.RendererThread renderer;
	private MenuView menuView;

	/**
	 * Full wake lock taken in onCreate and again in onResume, and released in onStop.
	 */
	PowerManager.WakeLock wl;

	/**
	 * Control scheme read from preferences. In mode 1 touches move the cat, mode 2 adds the
	 * on-screen control and its touch handler, and mode 3 uses the accelerometer. createGame also
	 * picks the game speed from it.
	 */
	private int control=1;

	private ScreenControl screenControl;

	/**
	 * Shared speed factor set by updateSpeed. The worker multiplies elapsed quarter seconds by it,
	 * so lower values stretch the same timeline over more real time.
	 */
	public static float gameSpeed=1F;
	/**
	 * Background colour filled at the start of every frame.
	 */
	static final int BG_COLOR=0xff003366;
	
	private SensorManager sensorManager;
	private Sensor mAccelerometer;

	/**
	 * Each pool below is filled once in buildMap. The add methods take an object out by nulling
	 * its slot, and the sprite constructors also receive their own pool array.
	 */
	public static final int STAR_BUFFER_SIZE=20;
	private Star stars[]=new Star[STAR_BUFFER_SIZE];
	
	public static final int ASTR1_BUFFER_SIZE=20;
	private Asteroid1 astr1[]=new Asteroid1[ASTR1_BUFFER_SIZE];
	
	public static final int ASTR2_BUFFER_SIZE=20;
	private Asteroid2 astr2[]=new Asteroid2[ASTR2_BUFFER_SIZE];
	
	public static final int HEARTS_BUFFER_SIZE=5;
	private Heart hearts[]=new Heart[HEARTS_BUFFER_SIZE];
	
	public static final int ALIENS1_BUFFER_SIZE=20;
	private Alien1 aliens1[]=new Alien1[ALIENS1_BUFFER_SIZE];
	
	public static final int ALIENS2_BUFFER_SIZE=20;
	private Alien2 aliens2[]=new Alien2[ALIENS2_BUFFER_SIZE];

	/**
	 * Request code passed when gameEnd opens GameComplete.
	 */
	public static final int GAME_REQUEST_CODE=8603;

	public static final Object spritesLock = new Object();

	/**
	 * Guards sprites and spriteCount between the add methods and the renderer's draw loop. The add
	 * methods run on the worker thread, inside events.
	 */
	public static final Object SYNC_LOCK = new Object();

	
	/**
	 * Builds the banner view and requests an ad. It runs in onCreate, so adView already exists
	 * when createGame places it in the layout.
	 */
	private void addAds() {
		// Create the adView
		adView = new AdView(this, AdSize.BANNER, ADMOB_PUBLISHER_ID);

		AdRequest request = new AdRequest();
		adView.loadAd(request);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The lock keeps the screen fully on during play.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		 wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		 wl.acquire();
		 
		vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		 
		// Falls back to control mode 1 when no choice has been saved.
		SharedPreferences settings=getSharedPreferences(ControlsSelect.PREFS_NAME, 0);
		control=settings.getInt("control", 1);
		// The accelerometer is used only in control mode 3. onResume registers the listener, at the
		// fastest delivery rate, and onPause unregisters it.
		if (control==3) {
			 sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
			 mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		
		Util.setAppSettings(this);
		addAds();
	}

	/**
	 * Builds a fresh level. It reads the display size and density, decodes the bitmaps, makes the
	 * text paints and installs a layout holding the game surface and the ad. It then fills the
	 * pools and the timeline through buildMap, applies the control mode's speed and starts the
	 * worker. onResume calls it on the first resume, or when Hall.createGame is set.
	 */
	private void createGame() {
		gameEnd=false;
		// A new array and count drop any sprites left from a previous run. buildMap must see this
		// array, because the pooled sprites are built with a reference to it.
		sprites=new Sprite[10000];
		spriteCount=0;
		
		Display display = getWindowManager().getDefaultDisplay(); 
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		// Density scales the text sizes below: at density 2.0 the large paint is 60 px and the
		// small one 32 px.
		scale=metrics.density;
			
		screen=new Screen(screenWidth, screenHeight, scale);
		
		NYAN_CAT_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.nyan_cat_ani);
		BUBBLE_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.bubble);
		STAR_BITMAP=BitmapFactory.decodeResource(getResources(), R.drawable.star_small);
		HEART_BITMAP=BitmapFactory.decodeResource(getResources(), R.drawable.heart);
		ASTEROID1_BITMAP=BitmapFactory.decodeResource(getResources(), R.drawable.asteroid1);
		ASTEROID2_BITMAP=BitmapFactory.decodeResource(getResources(), R.drawable.asteroid2);
		ALIEN1_BITMAP=BitmapFactory.decodeResource(getResources(), R.drawable.alien1);
		ALIEN2_BITMAP=BitmapFactory.decodeResource(getResources(), R.drawable.alien2);
		FONT_BITMAP=BitmapFactory.decodeResource(getResources(), R.drawable.tx);
		// Only mode 2 builds and draws the on-screen control, so only that mode needs this bitmap.
		if (control==2) {
			SCREEN_CONTROL_BITMAP=BitmapFactory.decodeResource(getResources(), R.drawable.screen_control);
		}
		
		Typeface face=Typeface.createFromAsset(getAssets(), "fonts/fiery.ttf");
		
		textPaint2=new TextPaint();
		textPaint2.setTextSize(30.0f * this.scale);
		textPaint2.setAntiAlias(true);
		textPaint2.setTypeface(face);
		textPaint2.setColor(Color.WHITE);
		textPaint2.setTextAlign(Paint.Align.CENTER);
		
		textPaint3=new TextPaint();
		textPaint3.setTextSize(16.0f * this.scale);
		textPaint3.setAntiAlias(true);
		textPaint3.setTypeface(face);
		textPaint3.setColor(Color.WHITE);
		textPaint3.setTextAlign(Paint.Align.CENTER);
		
		// The surface view's holder callback starts the renderer once the surface exists.
		menuView=new MenuView(this);
		RelativeLayout rl = new RelativeLayout(this);
		rl.addView(menuView);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		         RelativeLayout.LayoutParams.WRAP_CONTENT,
		         RelativeLayout.LayoutParams.WRAP_CONTENT);

		         // Aligns to top right
		         params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		         params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		         adView.setLayoutParams(params);
		         rl.addView(adView);
		         setContentView(rl);
		
		// buildMap needs the bitmaps, paints and screen set above. It must also run before
		// updateSpeed, which calls into every pool slot.
		buildMap();
		System.gc();
		
		// Mode 1 runs at full speed, mode 2 at 0.85 and mode 3 at 0.7. Any other value keeps the
		// previous gameSpeed.
		switch (control) {
		case 1:
			updateSpeed(1.0f);
			break;
		case 2:
			updateSpeed(0.85f);
			break;
		case 3:
			updateSpeed(0.7f);
			break;
		default:
			break;
		}
		

		// The worker starts last, so its first update sees a complete map and tuned speeds.
		startWorkThread();
	}
	
	/**
	 * Creates the fixed scene pieces and the object pools, then writes the level into events as
	 * anonymous Event objects keyed by time index. A later write to a slot replaces the earlier
	 * one, so the order of the blocks below decides what a shared slot finally does. Every
	 * vertical position passed to an add method is a fraction of the screen height.
	 */
	private void buildMap() {
		pausedLabel=new Paused(textPaint2, textPaint3, this.screen);
	    bubbles=new Bubbles(BUBBLE_BITMAP, this.screen);
	    rainbow=new Rainbow(this.screen);
		nyanCat=new NyanCat(NYAN_CAT_BITMAP, this.screen);
		
		// The cat holds the rainbow, but the worker updates the rainbow and the renderer draws it
		// on its own.
		nyanCat.addRainbow(rainbow);
		starsCounter=new StarsCounter(STAR_BITMAP, FONT_BITMAP, this.screen);
		livesCounter=new LivesCounter(HEART_BITMAP, FONT_BITMAP, this.screen);
		if (control==2) {
			screenControl=new ScreenControl(SCREEN_CONTROL_BITMAP, this.screen);
		}

		// Every pooled sprite gets the shared sprites array, its own pool array and the cat. The
		// hazards and hearts also get the vibrator.
		for(int i=0;i<STAR_BUFFER_SIZE;i++) stars[i]=new Star(STAR_BITMAP, this.screen, sprites, stars, nyanCat);
		for(int i=0;i<ASTR1_BUFFER_SIZE;i++) astr1[i]=new Asteroid1(ASTEROID1_BITMAP, this.screen, sprites, astr1, nyanCat, vibrator);
		for(int i=0;i<ASTR2_BUFFER_SIZE;i++) astr2[i]=new Asteroid2(ASTEROID2_BITMAP, this.screen, sprites, astr2, nyanCat, vibrator);
		for(int i=0;i<HEARTS_BUFFER_SIZE;i++) hearts[i]=new Heart(HEART_BITMAP, this.screen, sprites, hearts, nyanCat, vibrator);
		for(int i=0;i<ALIENS1_BUFFER_SIZE;i++) aliens1[i]=new Alien1(ALIEN1_BITMAP, this.screen, sprites, aliens1, nyanCat, vibrator);
		for(int i=0;i<ALIENS2_BUFFER_SIZE;i++) aliens2[i]=new Alien2(ALIEN2_BITMAP, this.screen, sprites, aliens2, nyanCat, vibrator);
		
		// First section, indices 12 to 131. It puts an asteroid at every multiple of 6 above 12
		// and a star at every other even index, giving 20 asteroids and 40 stars. Index 12 fails
		// both tests and stays empty.
		int ASTR2_START=12;
		int ASTR2_MAX=ASTR2_START+120;
		int starCounter=0;
		for (int i=ASTR2_START;i<ASTR2_MAX;i++) {
			if (i%6==0&&i>ASTR2_START) {
					events[i]=new Event() {
				        @Override
				        public void run(long time) {
							// 0.20 plus up to 0.7 gives a height between 20% and 90% of the
							// screen.
							addAsteroid2((float)(0.20+Math.random()*0.7f));
						}
					};
			}
			if (i%2==0&&i%6!=0) {
					events[i]=new Event() {
				        @Override
				        public void run(long time) {
							// Random height between 20% and 93% of the screen.
							addStar((float)(0.2f+Math.random()*0.73f));
				        	
						}
					};
					starCounter++;
			}
		}
		
		// Second section, indices 140 to 299. Each multiple of 20 writes slots i+2 through i+20,
		// leaving i+1, i+4, i+6, i+9, i+11, i+16 and i+17 empty. The pattern from 140 ends on 160,
		// where the heart written below then takes the slot.
		int ASTR1_START=140;
		int ASTR1_MAX=ASTR1_START+160;
		for (int i=ASTR1_START;i<ASTR1_MAX;i++) {
			if (i%20==0) {
					events[i+2]=new Event() {
				        @Override
				        public void run(long time) {
							addStar((float)(0.2f+Math.random()*0.73f));
				        	
						}
					};
					starCounter++;
					events[i+3]=new Event() {
				        @Override
				        public void run(long time) {
							addStar((float)(0.2f+Math.random()*0.73f));
				        	
						}
					};
					starCounter++;
					events[i+5]=new Event() {
				        @Override
				        public void run(long time) {
				        	// One random draw sets both heights. For example, tmp=0.5 puts the
				        	// star at 20% and the asteroid at 0.2+0.5*0.73, about 56%.
				        	double tmp = Math.random();
				        	if (tmp<0.3) {
				        		addStar(0.73f);
				        	} else
				        	if (tmp<0.6) {
				        		addStar(0.2f);
				        	} else {
				        		addStar(0.4f);
				        	}
				        	
							addAsteroid2((float)(0.2f+tmp*0.73f));
						}
					};
					starCounter++;
					events[i+7]=new Event() {
				        @Override
				        public void run(long time) {
							addStar((float)(0.2f+Math.random()*0.73f));
				        	
						}
					};
					starCounter++;
					events[i+8]=new Event() {
				        @Override
				        public void run(long time) {
							addStar((float)(0.2f+Math.random()*0.73f));
				        	
						}
					};
					starCounter++;
					events[i+10]=new Event() {
				        @Override
				        public void run(long time) {
				        	double tmp = Math.random();
				        	if (tmp<0.3) {
				        		addStar(0.73f);
				        	} else
				        	if (tmp<0.6) {
				        		addStar(0.2f);
				        	} else {
				        		addStar(0.4f);
				        	}
				        	
							addAsteroid1((float)(0.2f+tmp*0.73f));
						}
					};
					starCounter++;
					events[i+12]=new Event() {
				        @Override
				        public void run(long time) {
							addStar((float)(0.2f+Math.random()*0.73f));
				        	
						}
					};
					starCounter++;
					events[i+13]=new Event() {
				        @Override
				        public void run(long time) {
							addStar((float)(0.2f+Math.random()*0.73f));
				        	
						}
					};
					starCounter++;
					events[i+14]=new Event() {
				        @Override
				        public void run(long time) {
							addStar((float)(0.2f+Math.random()*0.73f));
				        	
						}
					};
					starCounter++;
					events[i+15]=new Event() {
				        @Override
				        public void run(long time) {
							addStar((float)(0.2f+Math.random()*0.73f));
				        	
						}
					};
					starCounter++;
					events[i+18]=new Event() {
				        @Override
				        public void run(long time) {
							addStar((float)(0.2f+Math.random()*0.73f));
				        	
						}
					};
					starCounter++;
					events[i+19]=new Event() {
				        @Override
				        public void run(long time) {
							addStar((float)(0.2f+Math.random()*0.73f));
				        	
						}
					};
					starCounter++;
					events[i+20]=new Event() {
				        @Override
				        public void run(long time) {
							addStar((float)(0.2f+Math.random()*0.73f));
				        	
						}
					};
					starCounter++;
			}
			// In this loop only i=160 passes, so the heart at 160 replaces the star that the
			// pattern from 140 wrote there.
			if (i%160==0&&i<310) {
				events[i]=new Event() {
			        @Override
			        public void run(long time) {
			        	addExtraLive(0.9f);
					}
				};
			}
		}
		
		// Third section, indices 320 to 499. It uses the same 20-step rhythm, with an asteroid2 at
		// each multiple of 20. Each block's slot i+20 is then replaced by the next block's
		// asteroid at slot i; the last block, from 480, is the exception and keeps 500. Single
		// alien entries at 350, 400 plus 401, and 480 overwrite what the pattern put in those
		// slots.
		int ALIEN_START=320;
		int ALIEN_MAX=ALIEN_START+180;
		for (int i=ALIEN_START;i<ALIEN_MAX;i++) {
			if (i%20==0) {
				events[i]=new Event() {
			        @Override
			        public void run(long time) {
			        	addAsteroid2((float)(0.15f+Math.random()*0.7f));
					}
				};
				events[i+2]=new Event() {
			        @Override
			        public void run(long time) {
			        	// The second star follows the same draw, so it is tied to the first:
			        	// tmp=0.1 gives stars at 73% and 27%.
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addStar((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				starCounter++;
				events[i+3]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+5]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addAsteroid2((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				events[i+6]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+7]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+8]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addAsteroid2((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				events[i+10]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+11]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+13]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+15]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+17]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addAsteroid1((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				events[i+19]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+20]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addStar((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				starCounter++;
			}
			// Within 320 to 499 only 400 passes, giving a heart at 400 and an alien1 near the top
			// at 401.
			if (i%400==0&&i<ALIEN_MAX) {
				events[i]=new Event() {
			        @Override
			        public void run(long time) {
			        	addExtraLive(0.9f);
					}
					};
			
					events[i+1]=new Event() {
				        @Override
				        public void run(long time) {
				        	addAlien1(0.1f);
						}
				};
			}
		
			// Only 350 passes in this range. Its alien1 near the bottom replaces the star written
			// there by the block from 340.
			if (i%350==0&&i<ALIEN_MAX) {
				events[i]=new Event() {
			        @Override
			        public void run(long time) {
						addAlien1(0.9f);
			        	
					}
				};
			}
			// Only 480 passes. Its alien1 replaces the asteroid that the block at 480 wrote one
			// step earlier.
			if (i%480==0&&i<ALIEN_MAX) {
				events[i]=new Event() {
			        @Override
			        public void run(long time) {
						addAlien1(0.1f);
					}
				};
			}
		}
		
		// Fourth section, indices 510 to 689. Every multiple of 30 writes a full block from i to
		// i+29, so the blocks sit end to end. Slots 530, 600 and 650 are then replaced by a heart
		// paired with an alien1.
		int ASTR2_START_2=510;
		int ASTR2_MAX_2=ASTR2_START_2+180;
		for (int i=ASTR2_START_2;i<ASTR2_MAX_2;i++) {
			if (i%30==0) {
				events[i]=new Event() {
			        @Override
			        public void run(long time) {
			        	addAsteroid2((float)(0.2f+Math.random()*0.7f));
					}
				};
				events[i+1]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addStar((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				starCounter++;
				events[i+2]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+4]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addAsteroid1((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				events[i+6]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addStar((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				starCounter++;
				events[i+7]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+8]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addAsteroid2((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				events[i+10]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+11]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+13]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
			        	// This variant starts at 10% instead of 20%, so the asteroid can sit
			        	// higher: tmp=0 gives 10%.
			        	addAsteroid1((float)(0.1f+tmp*0.73f));
					}
				};
				starCounter++;
				events[i+15]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+17]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addAsteroid1((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				events[i+19]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+20]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addStar((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				starCounter++;
				events[i+22]=new Event() {
			        @Override
			        public void run(long time) {
			        	addAsteroid2((float)(0.2f+Math.random()*0.73f));
					}
				};
				events[i+24]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addStar((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				starCounter++;
				events[i+27]=new Event() {
			        @Override
			        public void run(long time) {
			        	addAsteroid2((float)(0.2f+Math.random()*0.73f));
					}
				};
				events[i+28]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar(0.5f);
					}
				};
				starCounter++;
				events[i+29]=new Event() {
			        @Override
			        public void run(long time) {
			        	addAsteroid2((float)(0.2f+Math.random()*0.73f));
					}
				};
			}
			
			// It is checked after the block for the same i, so at 600 it replaces the block's
			// asteroid. At 530 and 650 it replaces slots that earlier blocks wrote.
			if ((i%530==0||i%600==0||i%650==0)&&i<700) {
    			events[i]=new Event() {
			        @Override
			        public void run(long time) {
			        	addExtraLive(0.9f);
			        	addAlien1(0.1f);
					}
				};
			}
		}
		
		// Fifth section, indices 700 to 849. Blocks start at 720, 750, 780, 810 and 840, so 700 to
		// 719 stay empty, and the block at 840 reaches 869, past the loop's end. Alien2 entries
		// then take 730, 780 and 820.
		int ASTR1_START_2=700;
		int ASTR1_MAX_2=ASTR1_START_2+150;
		for (int i=ASTR1_START_2;i<ASTR1_MAX_2;i++) {
			if (i%30==0) {
				events[i]=new Event() {
			        @Override
			        public void run(long time) {
			        	addAsteroid2((float)(0.2f+Math.random()*0.73f));
					}
				};
				events[i+1]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addStar((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				starCounter++;
				events[i+2]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+4]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addAsteroid1((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				events[i+6]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addStar((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				starCounter++;
				events[i+7]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+8]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addAsteroid2((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				events[i+10]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+11]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+13]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
			        	addAsteroid1((float)(0.1f+tmp*0.73f));
					}
				};
				starCounter++;
				events[i+15]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+17]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addAsteroid1((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				events[i+19]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar((float)(0.2f+Math.random()*0.73f));
					}
				};
				starCounter++;
				events[i+20]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addStar((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				starCounter++;
				events[i+22]=new Event() {
			        @Override
			        public void run(long time) {
			        	addAsteroid1((float)(0.2f+Math.random()*0.73f));
					}
				};
				events[i+24]=new Event() {
			        @Override
			        public void run(long time) {
			        	double tmp = Math.random();
			        	if (tmp<0.3) {
			        		addStar(0.73f);
			        	} else
			        	if (tmp<0.6) {
			        		addStar(0.2f);
			        	} else {
			        		addStar(0.4f);
			        	}
						addStar((float)(0.2f+tmp*0.73f));
					}
				};
				starCounter++;
				starCounter++;
				events[i+27]=new Event() {
			        @Override
			        public void run(long time) {
			        	addAsteroid2((float)(0.2f+Math.random()*0.73f));
					}
				};
				events[i+28]=new Event() {
			        @Override
			        public void run(long time) {
			        	addStar(0.5f);
					}
				};
				starCounter++;
				events[i+29]=new Event() {
			        @Override
			        public void run(long time) {
			        	addAsteroid2((float)(0.2f+Math.random()*0.73f));
					}
				};
			}
			
			// It runs after the block write for the same i, so at 780 the alien replaces the
			// block's asteroid.
			if ((i%730==0||i%780==0||i%820==0)&&i<850) {
    			events[i]=new Event() {
			        @Override
			        public void run(long time) {
			        	addAlien2(0.1f);
					}
				};
			}
		}
		
		// The final wave starts at 860. It sends an alien2 every five slots through 910, with
		// heights sweeping 10%, 30%, 60%, 90% and back. Paired stars follow at 930 to 939, the end
		// flag at 950 and the level end at 965. Writing slot 860 here replaces the double star
		// that the block from 840 put there.
		int finalWave=860;
		
		events[finalWave]=new Event() {
	        @Override
	        public void run(long time) {
	        	addAlien2(0.1f);
	        	
			}
			 
		};
		
		events[finalWave+5]=new Event() {
	        @Override
	        public void run(long time) {
	        	addAlien2(0.3f);
			}
		};
		
		events[finalWave+10]=new Event() {
	        @Override
	        public void run(long time) {
	        	addAlien2(0.6f);
			}
		};
		
		events[finalWave+15]=new Event() {
	        @Override
	        public void run(long time) {
	        	addAlien2(0.9f);
			}
		};
		
		events[finalWave+20]=new Event() {
	        @Override
	        public void run(long time) {
	        	addAlien2(0.6f);
			}
		};
		
		events[finalWave+25]=new Event() {
	        @Override
	        public void run(long time) {
	        	addAlien2(0.3f);
			}
		};
		
		events[finalWave+30]=new Event() {
	        @Override
	        public void run(long time) {
	        	addAlien2(0.1f);
			}
		};
		
		events[finalWave+35]=new Event() {
	        @Override
	        public void run(long time) {
	        	addAlien2(0.3f);
			}
		};
		
		events[finalWave+40]=new Event() {
	        @Override
	        public void run(long time) {
	        	addAlien2(0.6f);
			}
		};
		
		events[finalWave+45]=new Event() {
	        @Override
	        public void run(long time) {
	        	addAlien2(0.9f);
			}
		};
		
		events[finalWave+50]=new Event() {
	        @Override
	        public void run(long time) {
	        	addAlien2(0.6f);
			}
		};
		
		// Ten consecutive slots, 930 to 939, each add two stars at 35% and 55% height, and each is
		// counted as two.
		for(int i=0;i<10;i++) {
			
			events[finalWave+70+i]=new Event() {
		        @Override
		        public void run(long time) {
		        	addStar(0.35f);
		        	addStar(0.55f);
				}
			};
			starCounter++;
			starCounter++;
		}
		
	    // Stops player input and starts the cat's exit. The timeline keeps running, so the last
	    // event can fire 15 slots later.
	    events[finalWave+90]=new Event() {
	        @Override
	        public void run(long time) {
	        	gameEnd=true;
				nyanCat.moveEnd();
			}
		};
		// At gameSpeed 1.0 this slot is reached after 965 quarter seconds, about 241 seconds of
		// unpaused play. At 0.7 it is reached after 1379 quarter seconds, about 345 seconds.
		events[finalWave+105]=new Event() {
	        @Override
	        public void run(long time) {
	        	gameEnd();
	        	workerThread.kill();
			}
		};
		// The value stored in the static StarsCounter.allCount is the tally of the increments
		// above, one for each addStar call written into an event.
		StarsCounter.allCount=starCounter;

	}

	/**
	 * Opens GameComplete, hands it the collected star count through a static field and closes this
	 * activity. Both callers kill the worker right after this returns, so no further events fire.
	 */
	private void gameEnd() {
		Intent myIntent = new Intent(Game.this, GameComplete.class);
		startActivityForResult(myIntent, GAME_REQUEST_CODE);
		GameComplete.starsCollected=StarsCounter.starCount;
		finish();
	}

	/**
	 * Takes the first non-empty pool slot and clears it. If a heart was found, it resets it,
	 * places it outPadding pixels right of the screen at y times the screen height, and appends it
	 * to sprites. An empty pool makes the call do nothing. For example, y=0.9 with a screen height
	 * of 800 gives y=720.
	 */
	private void addExtraLive(float y) {
		Heart s=null;
		for(int i=0;i<HEARTS_BUFFER_SIZE;i++) {
			if (hearts[i]!=null) {
				s=hearts[i];
				hearts[i]=null;
				break;
			}
		}
		if (s!=null) {
			s.reset();
			s.x=(int) (this.screen.width+outPadding);
			s.y=(int) (this.screen.height*y);

			// Taking the index and storing the sprite under one lock makes the pair a single step
			// as seen by the renderer's locked loop.
			synchronized (Game.SYNC_LOCK) {
				s.spriteIndex = this.spriteCount++;
				this.sprites[s.spriteIndex]=s;
			}
		}
	}
	
	/**
	 * Same pool steps as addExtraLive, but the height goes through setY rather than the y field.
	 */
	private void addStar(float y) {
		Star s=null;
		for(int i=0;i<STAR_BUFFER_SIZE;i++) {
			if (stars[i]!=null) {
				s=stars[i];
				stars[i]=null;
				break;
			}
		}
		if (s!=null) {
			s.reset();
			s.x=(int) (this.screen.width+outPadding);
			s.setY((int) (this.screen.height*y));

			synchronized (Game.SYNC_LOCK) {
				s.spriteIndex = this.spriteCount++;
				this.sprites[s.spriteIndex]=s;
			}
		}
	}
	
	/**
	 * Same take-from-pool steps as addStar, drawing on the asteroid1 pool; it adds nothing once
	 * all 20 are out.
	 */
	private void addAsteroid1(float y) {
		Asteroid1 s=null;
		for(int i=0;i<ASTR1_BUFFER_SIZE;i++) {
			if (astr1[i]!=null) {
				s=astr1[i];
				astr1[i]=null;
				break;
			}
		}
		if (s!=null) {
			s.reset();
			s.x=(int) (this.screen.width+outPadding);
			s.setY((int) (this.screen.height*y));

			synchronized (Game.SYNC_LOCK) {
				s.spriteIndex = this.spriteCount++;
				this.sprites[s.spriteIndex]=s;
			}
		}
	}

	/**
	 * Same take-from-pool steps as addStar, drawing on the alien1 pool.
	 */
	private void addAlien1(float y) {
		Alien1 s=null;
		for(int i=0;i<ALIENS1_BUFFER_SIZE;i++) {
			if (aliens1[i]!=null) {
				s=aliens1[i];
				aliens1[i]=null;
				break;
			}
		}
		if (s!=null) {
			s.reset();
			s.x=(int) (this.screen.width+outPadding);
			s.setY((int) (this.screen.height*y));

			synchronized (Game.SYNC_LOCK) {
				s.spriteIndex = this.spriteCount++;
				this.sprites[s.spriteIndex]=s;
			}
		}
	}
	
	/**
	 * Same take-from-pool steps as addStar, drawing on the alien2 pool that the final wave uses.
	 */
	private void addAlien2(float y) {
		Alien2 s=null;
		for(int i=0;i<ALIENS2_BUFFER_SIZE;i++) {
			if (aliens2[i]!=null) {
				s=aliens2[i];
				aliens2[i]=null;
				break;
			}
		}
		if (s!=null) {
			s.reset();
			s.x=(int) (this.screen.width+outPadding);
			s.setY((int) (this.screen.height*y));
			
			synchronized (Game.SYNC_LOCK) {
				s.spriteIndex = this.spriteCount++;
				this.sprites[s.spriteIndex]=s;
			}
		}
	}
	
	/**
	 * Same take-from-pool steps as addStar, drawing on the asteroid2 pool.
	 */
	private void addAsteroid2(float y) {
		Asteroid2 s=null;
		for(int i=0;i<ASTR2_BUFFER_SIZE;i++) {
			if (astr2[i]!=null) {
				s=astr2[i];
				astr2[i]=null;
				break;
			}
		}
		if (s!=null) {
			s.reset();
			s.x=(int) (this.screen.width+outPadding);
			s.setY((int) (this.screen.height*y));

			synchronized (Game.SYNC_LOCK) {
				s.spriteIndex = this.spriteCount++;
				this.sprites[s.spriteIndex]=s;
			}
		}
	}
	
	/**
	 * Stores the new factor and has the cat, the bubbles, every live sprite and every pooled
	 * object recompute from it. The pool loops call into every slot, so this only works while all
	 * pools are full, as in createGame before the worker starts.
	 */
	private void updateSpeed(float newSpeed) {
		gameSpeed=newSpeed;
		nyanCat.updateSpeed();
		bubbles.updateSpeed();
		for(short i=0; i<this.spriteCount;i++) {
			if (sprites[i]!=null)sprites[i].updateSpeed();
		}
		for(int i=0;i<STAR_BUFFER_SIZE;i++) {
			stars[i].updateSpeed();
		}
		for(int i=0;i<ASTR1_BUFFER_SIZE;i++) {
			astr1[i].updateSpeed();
		}
		for(int i=0;i<ASTR2_BUFFER_SIZE;i++) {
			astr2[i].updateSpeed();
		}
		for(int i=0;i<HEARTS_BUFFER_SIZE;i++) {
			hearts[i].updateSpeed();
		}
		for(int i=0;i<ALIENS1_BUFFER_SIZE;i++) {
			aliens1[i].updateSpeed();
		}
		for(int i=0;i<ALIENS2_BUFFER_SIZE;i++) {
			aliens2[i].updateSpeed();
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Once the end flag is set, touches go straight to the default handler.
		if (gameEnd) return super.onTouchEvent(event);
		// Mode 3 takes no touch input; tilt reaches the cat through onSensorChanged.
		if (this.control==1) this.nyanCat.move(event);
		if (this.control==2) this.nyanCat.screenControlMove(event);
        return super.onTouchEvent(event);
    }
	
	/**
	 * Game surface. Its holder callback starts rendering when the surface appears, and its inner
	 * thread draws every frame.
	 */
	class MenuView extends SurfaceView implements SurfaceHolder.Callback {

		SurfaceHolder mHolder;
		/**
		 * Canvas field shared by drawDefaultCanvasLock and the render loop, each of which sets it
		 * before use.
		 */
		Canvas c=null;
		public MenuView(Context context) {
		    super(context);

		    // Register this view as the holder's callback.
		    mHolder = getHolder();
		    mHolder.addCallback(this);

		}

		/**
		 * The default frame is posted once before the render loop starts, and after a renderer
		 * that onResume started has stopped.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (renderer!=null) renderer.kill();
			drawDefaultCanvasLock();
			renderer=new RendererThread();
			renderer.start();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
		
		/**
		 * Locks the whole surface and runs drawDefault when a canvas was obtained. The finally
		 * block posts the canvas back whenever one was locked, even if drawing throws.
		 */
		void drawDefaultCanvasLock(){
		     c=null;
		    try {
		       c = mHolder.lockCanvas(null);
		       synchronized(mHolder) {
		          if(c != null){
		            drawDefault(c);
		          }
		       }         
		    }finally{
		       if(c != null){
		          mHolder.unlockCanvasAndPost(c);
		       }
		    }
		} 

		void drawDefault(Canvas c) {
		}
		
		/**
		 * Render loop that draws frame after frame until run is cleared or the surface can't be
		 * locked.
		 */
		class RendererThread extends Thread {
		    volatile boolean run=true;
		    public void setRunning(boolean run) {
		        this.run = run;
		    }
		    
		    /**
		     * Stops the thread held in the outer renderer field and waits for it to finish. An
		     * interrupt during join is ignored and the join retried, so this blocks until the loop
		     * exits. Afterwards renderer is null, so a new thread can be started.
		     */
		    void kill(){
		       if (renderer!=null){
		          boolean retry = true;
		          setRunning(false);
		          while (retry) {
		            try {
		           	  renderer.join();
		                retry = false;
		            } catch (InterruptedException e) {
		                // we will try it again and again...
		            }
		          }
		          renderer=null;
		          System.gc();
		       }
		    }

		    /**
		     * Loop index over sprites, kept as a field of the thread.
		     */
		    int i=0;
		    @Override
		    public void run() {
		        while (run) {
		            c = null;
		            try {
		            	c = mHolder.lockCanvas(null);
		                // No canvas means no surface, so the thread ends rather than spin.
		                if (c==null) break;
		                synchronized (mHolder) {
		                	// Draw order sets the layering: background, bubbles, timeline sprites,
		                	// rainbow and cat, then the counters and control on top.
		                	c.drawColor(BG_COLOR);
		                	
		                	bubbles.draw(c);
		                	
		                	// The lock is held while walking sprites, so an add method on the
		                	// worker can't move spriteCount mid-frame.
		                	synchronized (SYNC_LOCK) {
			                	for(i=0; i<spriteCount;i++) {
									if (sprites[i]!=null) sprites[i].draw(c);
								}
							}
		                	
		                	rainbow.draw(c);
			                nyanCat.draw(c);
			                livesCounter.draw(c);
			                starsCounter.draw(c);
			                if (control==2) screenControl.draw(c);
			                
			                // The paused label shows whenever the worker is stopped, including
			                // after onPause and while the options menu is open.
			                if (!workerThread.isRunning()) pausedLabel.draw(c);
		                }
		            } finally {
		                if (c != null) {
		                    mHolder.unlockCanvasAndPost(c);
		                }
		            }
		        }
		    }
		}
	}
	
	 /**
	  * Given to WorkerThread; handleMessage ignores every message.
	  */
	 public final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    }
	 }; 

	/**
	 * Records the start time, then builds and starts the worker. Each update moves every timeline
	 * sprite, the bubbles, the rainbow and the cat. It then either ends the game when lives drop
	 * below 1, or runs the event for the current time index.
	 */
	private void startWorkThread() {
		startTime=System.currentTimeMillis()-extraTime;
		workerThread=new WorkerThread(
		new Worker() {
			@Override
			public void update() {
				// The worker walks sprites without SYNC_LOCK. The add methods that change the
				// array run inside events, on this same thread.
				for (short i=0;i<spriteCount;i++) {
					if (sprites[i]!=null) sprites[i].update();
				}
				bubbles.update();
				rainbow.update();
				nyanCat.update();
				// An update that ends the game skips the event check.
				if (LivesCounter.liveCount<1) {
					
					gameEnd();
					workerThread.kill();
				} else {
					// Whole quarter seconds elapsed, then scaled and truncated. For example, 3750
					// ms at gameSpeed 0.85 gives 15*0.85 = 12.75, so index 12. With gameSpeed at
					// most 1, the index grows by at most one per quarter second.
					time=(int) (((System.currentTimeMillis()-startTime)/250)*gameSpeed);
					if (events[time]!=null&&time<1000) {
						// The index stays the same over several updates, so the called flag makes
						// each event run once.
						if (!events[time].called) {
							events[time].run(time);
							events[time].called=true;
						}
					}
				}
			}
    	}, this.handler);
		workerThread.start();
	}

	@Override
    protected void onPause() {
		System.gc();
		// The listener exists only in tilt mode, because onResume registers it only when control
		// is 3.
		if (control==3) sensorManager.unregisterListener(this);
		// Music from Hall pauses with the game, and any exception from the player is swallowed.
		if (Hall.player!=null) {
			try {
				Hall.player.pause();
			} catch (Exception e) {}
		}
	
		// Stopping the render loop keeps it off the surface while the activity is away. onResume
		// or surfaceCreated start a new one.
		if (renderer!=null) renderer.kill();
	   
		// pauseTime is recorded so resume can move startTime past the paused span. A game that
		// the menu already paused keeps the time of that pause.
		if (workerThread!=null) {
			if (workerThread.isRunning()) pauseTime=System.currentTimeMillis();
			// onResume doesn't restart the worker. Play continues only when the menu's Resume
			// calls resume().
			workerThread.kill();
		}
       
        super.onPause();
    }
	
	/**
	 * Releases the wake lock only if it is held; onResume takes it again.
	 */
	protected void onStop () {
		if(wl.isHeld()){
		    wl.release();
		}
		
	    super.onStop();
	}
	
	/**
	 * Opening the options menu pauses play: the worker stops, the pause time is noted and music
	 * pauses. If play is already paused, the first pause time is kept.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		if (workerThread.isRunning()) {
			workerThread.kill();
			pauseTime=System.currentTimeMillis();
			if (Hall.player!=null) {
				try {
					Hall.player.pause();
				} catch (Exception e) {}
			}
		}
        return true;
    }
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		// Item ids 1 and 2 are matched in onOptionsItemSelected.
		menu.add(0, 1, 0, "Resume"); 
		menu.add(0, 2, 0, "Quit");

		return true; 
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch (item.getItemId()) {
	        case 1:
	        	resume();
	        	break;
	        case 2:
	        	finish();
	            break;
	        // Returning false for unknown ids leaves them to the default handling.
	        default:
	            result = false;
	        }
	    return result;
    }
	
	/**
	 * Moves startTime forward by the paused span, so the timeline resumes at the same index. For
	 * example, a start at 1000, a pause at 5000 and a resume at 8000 give startTime 4000, so
	 * elapsed time is again 4000 ms. It does nothing if the worker is already running.
	 */
	private void resume() {
		System.gc();
		if (!workerThread.isRunning()) {
			startTime+=(System.currentTimeMillis()-pauseTime);
			workerThread.start();
			// Music is prepared only when it isn't playing, then started. Failures from either
			// call are ignored.
			if (Hall.player!=null) {
				try {
					if (!Hall.player.isPlaying()) {
						Hall.player.prepare();
					}
				}catch (Exception e) {}
				try {
					Hall.player.start();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Only EXIT_DIALOG is built: Yes finishes the activity and No just closes the dialog. Other
	 * ids return null.
	 */
	@Override
	protected Dialog onCreateDialog (int id) {
		AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch (id) {
			case Game.EXIT_DIALOG:
				dialog=builder.create();
				dialog.setTitle(R.string.exit);
				dialog.setMessage(this.getString(R.string.exit_msg));
				
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				return dialog;
		}
		return null;
	}
	
	/**
	 * Builds the level on the first resume, or when Hall.createGame asks for a new one. It then
	 * reconnects the sensor, the renderer and the wake lock, and restarts music only if the worker
	 * is running.
	 */
	@Override
	protected void onResume() {
		// workerThread is null only before the first createGame, so this test also covers the
		// first launch.
		if (Hall.createGame||workerThread==null) {
			createGame();
			Hall.createGame=false;
		}
		if (control==3) sensorManager.registerListener(this, mAccelerometer , SensorManager.SENSOR_DELAY_FASTEST);
		// A surface kept through the pause gets no new surfaceCreated, so the renderer stopped in
		// onPause starts again here. With no surface, it ends at its first frame.
		if (renderer==null) {
			renderer=menuView.new RendererThread();
			renderer.start();
		}
		// onStop released the wake lock.
		if (!wl.isHeld()) wl.acquire();
		if (workerThread.isRunning()&&Hall.player!=null){
			try {
				if (!Hall.player.isPlaying()) {
					Hall.player.prepare();
				}
			}catch (Exception e) {}
			try {
				Hall.player.start();
			} catch (Exception e) {}
		}
		super.onResume();
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	/**
	 * Tilt steers only while the worker runs and the end flag is unset. The second value passed is
	 * -values[0]+5, so a reading of 0 gives 5 and a reading of 2 gives 3.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		 if (!gameEnd&&workerThread.isRunning()) this.nyanCat.pushXY(event.values[1], -event.values[0]+5);
	}
}
