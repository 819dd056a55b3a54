/*
 * Drives a group of eight Bubble sprites. Each bubble starts at a fixed fraction of the screen
 * size with a random first frame. Each update animates every bubble and slides it left by 3 px
 * times screen scale, wrapping it around at the left edge. draw paints the bubbles in array order.
 */
package hu.almevio.nyanCat.sprites.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class Bubbles extends Sprite {
	Bubble[] bubbles;
	int bubblesCount = 8;
	
	/**
	 * Each row holds the fractions of screen width and height for one bubble, and there must be at
	 * least bubblesCount rows. Example: {0.6, 0.3} on a 1080 x 1920 screen puts a bubble at 648,
	 * 576.
	 */
	float[][] coordsMap = new float[][] { { 0.2f, 0.1f },
			{ 0.6f, 0.3f }, 
			{ 0.7f, 0.4f },
			{ 0.7f, 0.7f },
			{ 0.1f, 0.9f }, 
			{ 0.4f, 0.5f },
			{ 0.9f, 0.6f },
			{ 0.9f, 0.2f }, };
	private float speed = 3f;

	public Bubbles(Bitmap bitmap, Screen screen) {
		super(screen);
		bubbles = new Bubble[bubblesCount];
		for (int i = 0; i < bubblesCount; i++) {
			bubbles[i] = new Bubble(bitmap, screen);
			bubbles[i].x = (int) (coordsMap[i][0] * screen.width);
			bubbles[i].y = (int) (coordsMap[i][1] * screen.height);
			// Math.random() is below 1, so the cast yields a start frame from 0 to 5.
			bubbles[i].frame = (byte) (Math.random() * 6);
		}
		speed = this.screen.scale * 3f;
	}

	@Override
	public void draw(Canvas c) {
		for (int i = 0; i < bubblesCount; i++) {
			bubbles[i].draw(c);
		}
	}

	@Override
	public void update() {
		for (int i = 0; i < bubblesCount; i++) {
			bubbles[i].update();
			bubbles[i].x -= speed;
			if (bubbles[i].x < -Bubble.W) {
				// Once off the left edge, re-enters from just beyond the right edge.
				bubbles[i].x = screen.width + Bubble.W;
			}
		}
	}
}
