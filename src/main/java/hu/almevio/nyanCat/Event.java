/*
 * Base for timed actions: subclasses implement run(time); the public called flag starts false.
 */
package hu.almevio.nyanCat;

public abstract class Event {
	
	public boolean called = false;
	
	abstract public void run(long time);
}
