/*
 * Shows the end-of-game screen, a SurfaceView that a renderer thread keeps repainting with
 * bubbles, a star counter and a share graphic. createMenu fills the shared sprites list. A
 * WorkerThread advances only the bubbles, while RendererThread draws the whole list in order on
 * each frame. onPause joins the renderer and kills the worker. onResume restarts the worker and
 * starts a renderer if none exists, and surfaceCreated replaces any renderer that is still
 * running. The first touch in the lower half of the screen opens a text share chooser quoting
 * starsCollected.
 */
package hu.almevio.nyanCat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hu.almevio.nyanCat.sprites.gameComplete.Share;
import hu.almevio.nyanCat.sprites.gameComplete.StarsCounter;
import hu.almevio.nyanCat.sprites.menu.Bubbles;
import hu.almevio.nyanCat.workerThread.Worker;
import hu.almevio.nyanCat.workerThread.WorkerThread;

import java.util.ArrayList;
import java.util.List;

public class GameCompleteActivity extends Activity {

	/**
	 * ARGB background with alpha 0xFF, so it is fully opaque, and every frame is cleared with it
	 * before the sprites are drawn.
	 */
	static final int BG_COLOR = 0xFF003366;
	/**
	 * The current drawing thread, or null after kill. kill, onResume and surfaceCreated all read
	 * and replace it, so only one renderer is kept alive.
	 */
	MenuView.RendererThread renderer;
	private MenuView menuView;

	private WorkerThread workerThread;
	
	private int screenWidth;
	private int screenHeight;
	private float scale;

	private static final int ABOUT_DIALOG = 0;
	private static final int EXIT_DIALOG = 1;

	private Bitmap BUBBLE_BITMAP;
	private Bitmap STAR_BITMAP;
	private Bitmap SHARE_BITMAP;
	
	private Sprite bubbles;
	private StarsCounter starsCounter;
	private Share share;

	private TextPaint textPaint;
	
	public static final int GAME_REQUEST_CODE = 8811;
	/**
	 * Static and public. It is read in createMenu, where it is copied into StarsCounter.starCount,
	 * and again in each share text.
	 */
	public static int starsCollected = 0;

	PowerManager.WakeLock wl;

	/**
	 * Latches on the first touch so later events, including the rest of the same gesture, do
	 * nothing until onResume clears it.
	 */
	boolean touched = false;

	/**
	 * Drawn in insertion order (bubbles, star counter, share), so each later entry paints over the
	 * earlier ones.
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

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is held from onCreate until onStop, and onResume acquires it again.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"DoNotDimScreen");
		wl.acquire();
		Util.setAppSettings(this);
		createMenu();
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first touch after each resume is acted on, and a first touch in the upper half
		// uses up the latch without sharing. With screenHeight 800, a touch at y 500 is past 400
		// and opens the chooser, while y 300 does nothing.
		if(!touched)
		{
			touched = true;
			int y = (int) event.getY();
			
			// touches on the lower half of the screen open the share chooser
			if(y > screenHeight * 0.5f)
			{
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "I've just collected "+starsCollected+" stars in nyancat game!\nhttp://market.android.com/details?id=hu.almevio.nyanCat";
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share using"));
			}
		}
		return super.onTouchEvent(event);
	}
	
	private void createMenu() {

		// Screen carries these pixel sizes and the density scale to each sprite constructor.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		scale = metrics.density;
		final Screen screen = new Screen(screenWidth,screenHeight, scale); 
		
        BUBBLE_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.bubble);
        STAR_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.star_small);
        SHARE_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.share);

		menuView = new MenuView(this);
		
		Typeface fiery = Typeface.createFromAsset(getAssets(), "fonts/fiery.ttf");
		
		textPaint = new TextPaint();
		// 40 density-independent units, so 80 px at density 2.0.
		textPaint.setTextSize(40*scale);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(fiery);
		textPaint.setColor(Color.WHITE);
		
		// The renderer starts only in onResume or surfaceCreated. Both run after onCreate returns,
		// so the sprites list is already filled when drawing begins.
		setContentView(menuView);
		
		bubbles = new Bubbles(BUBBLE_BITMAP,screen);
		sprites.add(bubbles);
		
		starsCounter = new StarsCounter(STAR_BITMAP,textPaint,screen);
		// This is a static field, so every StarsCounter instance sees this count.
		StarsCounter.starCount = starsCollected;
		sprites.add(starsCounter);
		
		share = new Share(SHARE_BITMAP,screen);
		sprites.add(share);
		// Started last so the worker's first update finds bubbles already assigned.
		startWorkThread();

	}
	
	private void startWorkThread() {
		// start() returns the WorkerThread, which is kept so onPause can kill it and onResume can
		// restart the same object.
		workerThread = new WorkerThread(new Worker() {
			
			@Override
			public void update() {
				bubbles.update();
			}
		},handler).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the two that onOptionsItemSelected handles.
		menu.add(0, 1, 0, R.string.about_btn_label).setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, 2, 0, R.string.quit_btn_label).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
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
		default: {
			// Other ids return false so the platform's default handling runs.
			returnVal = false;
		}
		}
		return returnVal;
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
							// No does nothing, so the dialog just closes and the activity keeps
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
		// Ends any activity this one started for a result with GAME_REQUEST_CODE, then closes this
		// screen.
		finishActivity(GAME_REQUEST_CODE);
		finish();
	}

	/**
	 * The renderer is joined and dropped here. onResume starts the worker and a renderer again.
	 */
	protected void onPause() {
		System.gc();
		if (renderer != null) {
			// kill sets renderer to null, which lets onResume create a fresh thread.
			renderer.kill();
		}
		if (workerThread != null) {
			workerThread.kill();
		}
		super.onPause();
	}
	
	protected void onStop() {
		// Released here and taken again in onResume, so the screen may dim only while this
		// activity is stopped.
		if (wl.isHeld()) {
			wl.release();
		}
		super.onStop();
	}
	
	protected void onResume() {
		super.onResume();
		if (workerThread != null) {
			workerThread.restart();
		}
		// A surface kept through the pause, as under the share chooser, gets no new
		// surfaceCreated. With no surface, this renderer ends at its first frame.
		if (renderer == null) {
			renderer = menuView.new RendererThread();
			renderer.start();
		}
		if (!wl.isHeld()) {
			wl.acquire();
		}
		// Re-arms the one-touch latch, for example after coming back from the share chooser.
		touched = false;
			
	}



	/**
	 * Registers itself as its holder's callback, so creating the surface is what starts a
	 * renderer.
	 */
	class MenuView extends SurfaceView implements SurfaceHolder.Callback {
		/**
		 * This Canvas field is shared by drawDefaultCanvasLock on the UI thread and by
		 * RendererThread. surfaceCreated stops the renderer before using it, so the two never hold
		 * it at once.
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
		 * only if the lock returned a canvas. drawDefault is empty, so only the lock and post take
		 * place.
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
			 * Clears run, then joins the current renderer, retrying after each interrupt until it
			 * has ended. It then sets renderer to null, because a finished Thread cannot be
			 * started again.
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
			 * Each pass locks the surface, paints the background and sprites, and posts the frame.
			 * The loop ends when run is false, when lockCanvas returns null because no surface
			 * exists, or when the clock reads earlier than the previous frame.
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
							// The clock went backwards, so the loop stops instead of producing a
							// negative elapsed.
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
						// Both breaks pass through here. The clock break still posts the canvas it
						// locked, and the null-lock break has nothing to post. Posting in finally
						// also unlocks the surface if a sprite throws.
						if (c != null) {
							mHolder.unlockCanvasAndPost(c);
						}
					}
				}
			}
		}
	}


}
