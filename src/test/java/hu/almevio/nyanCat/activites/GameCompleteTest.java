/*
 * Checks the current end screen. The stored count reaches the stars counter sprite by the first
 * frame. Only a tap in the band around y 290 starts a chooser wrapping an ACTION_SEND with the
 * count, and back closes the screen.
 */
package hu.almevio.nyanCat.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import hu.almevio.nyanCat.AppTest;
import hu.almevio.nyanCat.ShadowDrawnSurfaceView;
import hu.almevio.nyanCat.sprites.gameComplete.StarsCounter;

import org.junit.Test;

public class GameCompleteTest extends AppTest {

	@Test
	public void aTapOnTheShareBandSendsTheCount() throws Exception {
		// Set before launch. After the first frame, StarsCounter holds 37.
		GameComplete.starsCollected = 37;
		GameComplete complete = launch(GameComplete.class);
		ShadowDrawnSurfaceView.Holder surface = surface(complete);
		surface.nextFrame();
		assertEquals(37, StarsCounter.starCount);

		// Taps at y 100 and y 400 fall outside the share band, so neither starts an activity.
		tap(complete, 400, 100);
		tap(complete, 400, 400);
		assertNull(next(complete));

		tap(complete, 400, 290);
		Intent chooser = next(complete);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("collected 37 stars"));

		// The chooser only pauses the screen, which keeps its surface and draws on after it.
		controller(complete).pause().resume();
		// A fresh frame after resume shows that the renderer is drawing again on the same surface.
		surface.nextFrame();

		key(complete, KeyEvent.KEYCODE_BACK);
		assertTrue(complete.isFinishing());
	}
}
