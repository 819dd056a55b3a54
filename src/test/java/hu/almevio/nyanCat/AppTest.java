/*
 * Base class for the Robolectric tests. It gives each test a one-second media clip and starts
 * activities through controllers, which it records so that controller() can find them and
 * stopThreads can pause them. It also has helpers that drive input (taps, keys, options menu
 * items), run the main looper, poll for state that the games' own threads change, and read or
 * write private fields by reflection. Each launch and input helper ends by idling the main looper,
 * so work the activity posted has run before the test asserts.
 */
package hu.almevio.nyanCat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app on a landscape 800x480 display, driven as a user drives it: taps, the menu key and its
 * items, the back key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowDrawnSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	/**
	 * Every controller that launch builds, in launch order. controller() searches this list by
	 * activity, and stopThreads pauses the entries that are still resumed.
	 */
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	@Before
	public void decoder() {
		// The device's decoder: the bundled track is a one-second clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Runs after each test. Only resumed activities are paused, so a test that already paused a
	 * screen, as GameTest does with Hall, is left as it is.
	 */
	@After
	public void stopThreads() {
		for (ActivityController<? extends Activity> controller : started) {
			if (controller.get().isResumed()) {
				controller.pause();
			}
		}
	}

	/** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
	protected Activity startApp() throws ClassNotFoundException {
		// The package restriction keeps the query to this app's own activities.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match, and it throws if the manifest declares no launcher
		// activity.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		// The class is loaded from the manifest's name, so the tests follow whichever activity the
		// manifest marks as the launcher.
		return launch(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch);
	}

	protected <T extends Activity> T launch(Class<T> screen) {
		return launch(screen, new Intent());
	}

	protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, resume and visible before the
		// controller is recorded.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		started.add(controller);
		idle();
		return controller.get();
	}

	/**
	 * Activities are matched by identity. An activity not started through launch ends in
	 * IllegalArgumentException.
	 */
	protected ActivityController<? extends Activity> controller(Activity activity) {
		for (ActivityController<? extends Activity> controller : started) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		throw new IllegalArgumentException();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends only an ACTION_DOWN at (x, y), with event times 0 and no UP, so the screens under test
	 * react to the down event alone.
	 */
	protected static void tap(Activity activity, float x, float y) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	/** A key as the system hands it on, to the window's decor view. */
	protected static void key(Activity activity, int keyCode) {
		// Sending the key to the decor view puts it through the window's own handling. There the
		// menu key opens the options panel and back reaches the activity.
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	/** Opens the options menu with the menu key and picks the item. */
	protected static void menu(Activity activity, int itemId) {
		key(activity, KeyEvent.KEYCODE_MENU);
		// performPanelIdentifierAction reports whether the panel handled the item. The assert
		// fails the test when no item with that id is handled.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0));
		idle();
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The screen's surface comes into being, and the screen's renderer starts drawing on it. */
	protected static ShadowDrawnSurfaceView.Holder surface(Activity activity) {
		// The surface is 800x480 to match the display qualifier in @Config.
		return ShadowDrawnSurfaceView.create(surfaceView(activity.findViewById(android.R.id.content)), 800, 480);
	}

	private static SurfaceView surfaceView(View view) {
		if (view instanceof SurfaceView) {
			return (SurfaceView) view;
		}
		// Only the first child of each group is followed. A leaf view on that path that is not a
		// SurfaceView makes the cast throw ClassCastException.
		return surfaceView(((ViewGroup) view).getChildAt(0));
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 5 seconds. The test fails with "timed out" once the deadline
		// passes and the condition is still false.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			// The cast is unchecked, so the caller's target type decides T. A wrong type fails
			// with ClassCastException at the caller's assignment, not here.
			return (T) declared(owner.getClass(), name).get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static void setField(Object owner, String name, Object value) {
		try {
			declared(owner.getClass(), name).set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Looks on the class first and then up each superclass, so a field declared by a parent class
	 * is found. The nearest declaration wins.
	 */
	private static Field declared(Class<?> type, String name) throws NoSuchFieldException {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			// The chain has run out, so the field is on no class. The exception from the topmost
			// class is the one rethrown.
			if (type.getSuperclass() == null) {
				throw e;
			}
			return declared(type.getSuperclass(), name);
		}
	}
}
