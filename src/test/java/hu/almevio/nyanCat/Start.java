package hu.almevio.nyanCat;

import android.app.Activity;
import android.graphics.Bitmap;

import hu.almevio.nyanCat.activites.Hall;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * Starts the app as Android does, from the manifest's launcher activity, on a landscape 800x480
 * display, lets its threads run for a moment and writes the frame drawn to target/hall.png.
 * Run by name: mvn -q test -Dtest=Start
 */
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Activity activity = startApp();
		ShadowDrawnSurfaceView.Holder surface = surface(activity);
		Thread.sleep(1000);
		Bitmap frame = surface.nextFrame();

		try (FileOutputStream out = new FileOutputStream("target/hall.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getName() + " drew target/hall.png");
		System.out.println("music playing: " + (Hall.player != null && Hall.player.isPlaying()));
	}
}
