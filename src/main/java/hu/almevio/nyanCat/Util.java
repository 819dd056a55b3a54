/*
 * Applies window settings to an activity; requestWindowFeature has to run before setContentView,
 * so callers invoke this early in onCreate.
 */
package hu.almevio.nyanCat;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class Util {

	static public void setAppSettings(Activity activity){
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide title
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //enable full screen
	}
	
}
