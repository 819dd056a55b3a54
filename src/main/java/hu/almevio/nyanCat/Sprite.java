/*
 * Base for drawable objects bound to a Screen: subclasses implement draw on a Canvas and update,
 * and may override the empty updateSpeed; position and scale are public fields.
 */
package hu.almevio.nyanCat;

import android.graphics.Canvas;

public abstract class Sprite {

	protected Screen screen;
	protected int sx = 0;
	protected int sy = 0;
	
	protected int dx = 0;
	protected int dy = 0;
	
	public float scale = 1f;
	
	public int x;
	public int y;
	

	
	public Sprite(Screen screen){
		setScreen(screen);
	}
	
	public void setScreen(Screen screen){
		this.screen = screen;
	}
	
	public Screen getScreen(){
		return screen;
	}
	
	
	abstract public void draw(Canvas c);
	abstract public void update();
	public void updateSpeed(){}
}
