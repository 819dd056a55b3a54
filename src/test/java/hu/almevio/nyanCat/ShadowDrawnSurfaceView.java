package hu.almevio.nyanCat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part of a SurfaceView: a surface of the display's size that the renderer threads
 * lock and post, and the surfaceCreated call that the system makes once the surface exists.
 */
@Implements(SurfaceView.class)
public class ShadowDrawnSurfaceView extends ShadowSurfaceView {

	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Calls the view's surfaceCreated callbacks, as the system does once the surface exists. */
	public static Holder create(SurfaceView view, int width, int height) {
		Holder holder = (Holder) view.getHolder();
		holder.drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		holder.posted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return holder;
	}

	public static class Holder extends FakeSurfaceHolder {
		private Bitmap drawing;
		private Bitmap posted;
		private int frames;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return drawing == null ? null : new Canvas(drawing);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			new Canvas(posted).drawBitmap(drawing, 0, 0, null);
			frames++;
			notifyAll();
		}

		/** Waits for the next frame the renderer posts, and returns a copy of it. */
		public synchronized Bitmap nextFrame() throws InterruptedException {
			int seen = frames;
			long end = System.currentTimeMillis() + 10000;
			while (frames == seen) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("no frame was posted");
				}
				wait(100);
			}
			return posted.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
