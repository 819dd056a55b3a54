/*
 * Runs the title screen. A renderer thread repaints a SurfaceView from the sprites list, a
 * WorkerThread advances the cat, rainbow and bubbles, and a MediaPlayer loops a raw sound
 * resource. The lifecycle calls switch all three together. onPause pauses playback, joins the
 * renderer and kills the worker. onResume starts playback again, restarts the worker and creates a
 * renderer if none is running, and surfaceCreated swaps in a fresh renderer. The first touch after
 * each resume launches Game for a result. The options menu offers about, quit and two web pages,
 * and Back asks before exiting.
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hu.almevio.nyanCat.activites.Game;
import hu.almevio.nyanCat.sprites.menu.Bubbles;
import hu.almevio.nyanCat.sprites.menu.NyanCat;
import hu.almevio.nyanCat.sprites.menu.PlayBtn;
import hu.almevio.nyanCat.sprites.menu.Rainbow;
import hu.almevio.nyanCat.workerThread.Worker;
import hu.almevio.nyanCat.workerThread.WorkerThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Title screen that plays looping music and animates bubbles, a rainbow, the cat and a play
 * button. Any touch starts Game.
 */
public class MenuActivity extends Activity {

	static final int BG_COLOR = 0xFF003366;
	MenuView.RendererThread renderer;
	private MenuView menuView;
	/**
	 * Created in onCreate. It may be non-null but unprepared if setup threw after construction. It
	 * is released only in onDestroy.
	 */
	private MediaPlayer player;

	/**
	 * Kept so onPause can kill it and onResume can restart the same object.
	 */
	private WorkerThread workerThread;
	
	private int screenWidth;
	private int screenHeight;
	private float scale;

	private static final int ABOUT_DIALOG = 0;
	private static final int EXIT_DIALOG = 1;
	
	private Bitmap RAINBOW_BITMAP;
	private Bitmap NYAN_CAT_BITMAP;
	private Bitmap PLAY_BTN_BITMAP;
	private Bitmap BUBBLE_BITMAP;
	
	private Sprite rainbow;
	private Sprite nyanCat;
	private Sprite playBtn;
	private Sprite bubbles;
	
	/**
	 * Passed with startActivityForResult when launching Game.
	 */
	public static final int GAME_REQUEST_CODE = 8923;

	PowerManager.WakeLock wl;

	/**
	 * Latches on the first touch so the several events of one gesture start Game only once.
	 * onResume clears it after the user comes back.
	 */
	boolean touched = false;

	/**
	 * Drawn in insertion order (bubbles, rainbow, cat, play button), so each one paints over the
	 * ones before it.
	 */
	List<Sprite> sprites = new ArrayList<Sprite>();

	/**
	 * Given to the WorkerThread; any message it receives is ignored.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A full wake lock keeps the screen on. It is held from here until onStop and taken again
		// in onResume.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"DoNotDimScreen");
		wl.acquire();
		Util.setAppSettings(this);
		createMenu();
		try {
			// Raw resources sit inside the package file, so the player gets a descriptor plus this
			// entry's start offset and length rather than a path.
			final AssetFileDescriptor file = getResources()
					.openRawResourceFd(R.raw.nyan2);
			player = new MediaPlayer();
			player.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			// The descriptor is closed as soon as the player has been given its data source.
			file.close();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();
			player.setLooping(true);
			player.start();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!touched)
		{
			// Set before launching so later events of the same touch do not start Game again.
			touched = true;
			Intent myIntent = new Intent(this, Game.class);
			startActivityForResult(myIntent, GAME_REQUEST_CODE);
		}
		return super.onTouchEvent(event);
	}
	
	private void createMenu() {

		// Screen carries the pixel sizes and density scale to each sprite constructor.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		scale = metrics.density;
		final Screen screen = new Screen(screenWidth,screenHeight, scale); 
		
		RAINBOW_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.rainbow);
		NYAN_CAT_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.nyan_cat_ani);
		PLAY_BTN_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.play);
		BUBBLE_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.bubble);
		
		// The renderer starts only in onResume or surfaceCreated. Both come after createMenu, so
		// the list is filled before the first frame.
		menuView = new MenuView(this);

		setContentView(menuView);
		
		bubbles = new Bubbles(BUBBLE_BITMAP,screen);
		sprites.add(bubbles);
		
		rainbow = new Rainbow(RAINBOW_BITMAP,screen);
		sprites.add(rainbow);
		
		nyanCat = new NyanCat(NYAN_CAT_BITMAP,screen);
		sprites.add(nyanCat);
		
		// The play button is drawn but is not part of the worker's update, so the worker does not
		// move it.
		playBtn = new PlayBtn(PLAY_BTN_BITMAP,screen);
		sprites.add(playBtn);
		
		startWorkThread();
		
	}
	
	private void startWorkThread() {
		// Each tick updates the cat, then the rainbow, then the bubbles. start() returns the
		// thread object that is stored here.
		workerThread = new WorkerThread(new Worker() {
			
			@Override
			public void update() {
				nyanCat.update();
				rainbow.update();
				bubbles.update();
			}
		},handler).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The third argument sets display order. Items 3 and 4 (orders 1 and 2) appear before
		// about (3) and quit (4). The second argument is the id the switch below tests.
		menu.add(Menu.FIRST, 1, 3, R.string.about_btn_label);
		menu.add(Menu.FIRST, 2, 4, R.string.quit_btn_label);
		menu.add(Menu.FIRST, 3, 1, R.string.PRGuitarmam);
		menu.add(Menu.FIRST, 4, 2, R.string.thePopTartCatGame);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		switch (item.getItemId()) {
		case 1: {
			about();
			break;
		}
		case 2: {
			finish();
			break;
		}
		case 3: {
			prgutarman();
			break;
		}
		case 4: {
			thePopTartCatGame();
			break;
		}
		default: {
			// Other ids return false so the platform's default handling runs.
			returnVal = false;
		}
		}
		return returnVal;
	}

	private void prgutarman() {
		// Opens the page in whichever app handles ACTION_VIEW for an http Uri. startActivity
		// throws if no app does.
		Intent browserIntent = new Intent("android.intent.action.VIEW",
				Uri.parse("http://www.artist.example"));
		startActivity(browserIntent);
	}

	private void thePopTartCatGame() {
		Intent browserIntent = new Intent("android.intent.action.VIEW",
				Uri.parse("http://www.games.example"));
		startActivity(browserIntent);
	}

	private void about() {
		showDialog(ABOUT_DIALOG);
	}


	/**
	 * showDialog calls this the first time an id is shown, and the activity reuses the dialog
	 * after that. Any other id gets null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
			case ABOUT_DIALOG: {
				final AlertDialog aboutDialog = builder.create();
				aboutDialog.setIcon(android.R.drawable.ic_dialog_info);
				aboutDialog.setTitle(R.string.about_btn_label);
				aboutDialog.setMessage(getString(R.string.about));
				aboutDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								aboutDialog.cancel();
							}
						});
				dialog = aboutDialog;
				break;
			}
			case EXIT_DIALOG: {
				final AlertDialog exitDialog = builder.create();
				exitDialog.setTitle(R.string.exit);
				exitDialog.setIcon(android.R.drawable.ic_dialog_info);
				exitDialog.setMessage(getString(R.string.exit_msg));
				exitDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
						getString(R.string.no),
						new DialogInterface.OnClickListener() {
							// No does nothing, so the dialog just closes and the menu keeps
							// running.
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialog = exitDialog;
				break;
			}
			default: {
				dialog = null;
			}
		}
		return dialog;
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit dialog instead of closing at once. Only its Yes button calls finish.
		showDialog(EXIT_DIALOG);
	}

	/**
	 * Pauses the music, then joins and drops the renderer and stops the worker. onResume starts
	 * them again.
	 */
	protected void onPause() {
		System.gc();
 		// Errors from pause are swallowed so the rest of onPause still runs.
 		if(player != null)
 			try {
 				player.pause();
 			} catch (Exception e) {
 			}
		if (renderer != null) {
			// kill sets renderer to null, which lets onResume create a fresh thread.
			renderer.kill();
		}
		if (workerThread != null) {
			workerThread.kill();
		}
		System.gc();
		super.onPause();
	}
	
	protected void onStop() {
		// Released here and taken again in onResume.
		if (wl.isHeld()) {
			wl.release();
		}
		super.onStop();
	}

	protected void onDestroy() {
		if (player != null) {
			// Frees the native player. The activity does not resume after onDestroy, so the player
			// is not used again.
			player.release();
		}
		super.onDestroy();
	}
	
	protected void onResume() {
		super.onResume();
 		// Restarts the music; prepare is called only when it is not already playing. A paused
 		// player refuses prepare, and start is still tried after that.
 		if(player !=null) {
 			try
 			{
 				if (!player.isPlaying()) {
 					player.prepare();
 				}
 			}
 			catch (Exception e) {
 			}
 			try {
 				// After a pause, start continues from the position where playback stopped. Its
 				// failure is ignored too.
 				player.start();
 			} catch (Exception e) {
 			}
 		}
		if (workerThread != null) {
			// Restarts the same worker object that onPause killed.
			workerThread.restart();
		}
		// A surface kept through the pause gets no new surfaceCreated, so the renderer stopped in
		// onPause starts again here. With no surface, it ends at its first frame.
		if (renderer == null) {
			renderer = menuView.new RendererThread();
			renderer.start();
		}
		// onStop released the wake lock.
		if (!wl.isHeld()) {
			wl.acquire();
		}
		// Re-arms the one-touch latch so returning from Game allows a new launch.
		touched = false;
			
	}



	/**
	 * Registers itself as its holder's callback, so creating the surface is what starts a
	 * renderer.
	 */
	class MenuView extends SurfaceView implements SurfaceHolder.Callback {
		/**
		 * This Canvas field is shared by drawDefaultCanvasLock on the UI thread and by
		 * RendererThread. surfaceCreated stops the renderer first, so the two never hold it at
		 * once.
		 */
		Canvas c = null;
		SurfaceHolder mHolder;

		public MenuView(Context context) {
			super(context);
			mHolder = getHolder();
			mHolder.addCallback(this);
		}
		
		public void surfaceCreated(SurfaceHolder holder) {
			// A renderer that onResume started is stopped first, so one thread draws.
			if (renderer != null) {
				renderer.kill();
			}
			drawDefaultCanvasLock();
			renderer = new RendererThread();
			renderer.start();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
		
		/**
		 * Locks the whole surface and, under the holder's monitor, calls drawDefault. It posts
		 * only if a canvas came back. drawDefault is empty, so only the lock and post take place.
		 */
		void drawDefaultCanvasLock() {
			c = null;
			try {
				c = mHolder.lockCanvas(null);
				synchronized (mHolder) {
					if (c != null) {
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

			long mLastTime;
			long now;
			/**
			 * volatile so that kill writing false from another thread is seen at the loop's next
			 * check.
			 */
			volatile boolean run = true;
			
			public void setRunning(boolean b) {
				run = b;
			}

			long elapsed;

			RendererThread() {
				super();

			}

			/**
			 * Clears run and joins the current renderer, retrying after each interrupt until it
			 * has ended. It then nulls renderer, because a finished Thread cannot be started
			 * again.
			 */
			void kill() {
				if (renderer != null) {
					boolean retry = true;
					run = false;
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
			
			/**
			 * Each pass locks the surface, clears it to BG_COLOR, draws every sprite in list order
			 * and posts the frame. The loop ends when run is false, when lockCanvas returns null
			 * because no surface exists, or when the clock moves backwards.
			 */
			public void run() {
				while (run) {
					if(sprites == null )
					{
						yield();
						continue;
					}
					
					c = null;
					
					try {
						c = mHolder.lockCanvas(null);
						if(c == null)
							break;
						synchronized (mHolder) {
							now = System.currentTimeMillis();
							if (mLastTime > now)
								break;
							
							// mLastTime starts at 0, so on the first frame elapsed equals the
							// whole current clock value.
							elapsed = now - mLastTime;
							mLastTime = now;

							c.drawColor(BG_COLOR);

							if(sprites != null)
							{
								for(final Sprite sprite:sprites)
									sprite.draw(c);
							}
							

						}
					} finally {
						// Both breaks pass through here. The clock break still posts its locked
						// canvas, and the null-lock break has nothing to post.
						if (c != null) {
							mHolder.unlockCanvasAndPost(c);
						}
					}
				}
			}
		}
	}


}
