/*
 * Checks the info screen. A touch down in the upper band opens the artist's page, and one in the
 * middle band opens the developer's page. Later move and up events, and taps at y 400 or y 20,
 * open nothing. Back and the back item close the screen.
 */
package hu.almevio.nyanCat.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import hu.almevio.nyanCat.AppTest;

import org.junit.Test;

public class InfoTest extends AppTest {

	@Test
	public void aTapOnABandOpensItsPage() {
		Info info = launch(Info.class);

		tap(info, 400, 100);
		Intent artist = next(info);
		assertEquals(Intent.ACTION_VIEW, artist.getAction());
		assertEquals("http://www.artist.example", artist.getDataString());
		// Move and up at the same point start nothing, so only the down event opens a page.
		info.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400, 105, 0));
		info.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 105, 0));
		assertNull(next(info));

		tap(info, 400, 250);
		assertEquals("http://developer.example", next(info).getDataString());

		// y 400 and y 20 fall outside both bands.
		tap(info, 400, 400);
		tap(info, 400, 20);
		assertNull(next(info));
	}

	@Test
	public void backAndTheBackItemCloseIt() {
		Info info = launch(Info.class);
		key(info, KeyEvent.KEYCODE_BACK);
		assertTrue(info.isFinishing());

		info = launch(Info.class);
		menu(info, 1);
		assertTrue(info.isFinishing());
	}
}
