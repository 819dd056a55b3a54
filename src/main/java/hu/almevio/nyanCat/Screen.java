package hu.almevio.nyanCat;

/**
 * The display that the sprites lay out on: its size in pixels and its density.
 */
public class Screen {

	public int width;
	public int height;
	public float scale;

	public Screen(int width, int height, float scale) {
		this.width = width;
		this.height = height;
		this.scale = scale;
	}
}
