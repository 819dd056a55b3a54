package hu.almevio.nyanCat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.ViewGroup;

import hu.almevio.nyanCat.activites.Hall;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Android does, from the manifest's launcher activity, on a landscape 800x480
 * display, lets its threads run for a moment and writes the frame drawn to target/hall.png.
 * Run by name: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowDrawnSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The device's decoder: the bundled track is a one-second clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("hu.almevio.nyanCat");
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> first = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(first, launch).setup();
		Activity activity = controller.get();

		SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowDrawnSurfaceView.Holder surface = ShadowDrawnSurfaceView.create(view, 800, 480);
		Thread.sleep(1000);
		Bitmap frame = surface.nextFrame();
		boolean playing = Hall.player != null && Hall.player.isPlaying();
		controller.pause();

		try (FileOutputStream out = new FileOutputStream("target/hall.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(launcher.activityInfo.name + " drew target/hall.png");
		System.out.println("music playing: " + playing);
	}
}
