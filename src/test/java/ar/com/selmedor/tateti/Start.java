/*
 * Finds the launcher activity through the package manager instead of naming it, and builds it
 * under Robolectric. It then sends each key named in the keys property as a down and up pair.
 * Finally it prints the info line, both scores, a 3x3 board, whether the activity is finishing and
 * the latest toast.
 */
package ar.com.selmedor.tateti;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game under Robolectric, its host here, as the launcher does, presses the keys named
 * in -Dkeys (KeyEvent names without KEYCODE_) and prints the screen. No test: it asserts nothing.
 * mvn -q test -Dtest=Start -Dkeys="5 1 9 ENTER"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class name comes from the resolved launch intent, so whichever activity the manifest
		// marks as the launcher gets started.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

		// When the property is absent, splitting the empty string yields a single empty token,
		// which the next line skips.
		for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
			if (key.isEmpty()) continue;
			// An unknown key name makes getField throw NoSuchFieldException, which ends the run.
			int code = KeyEvent.class.getField("KEYCODE_" + key).getInt(null);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}

		System.out.println(((TextView) activity.findViewById(R.id.tvInfo)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.tvScoreX)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.tvScoreO)).getText());
		int[] cells = { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6, R.id.img7, R.id.img8, R.id.img9 };
		for (int i = 0; i < cells.length; i++) {
			ImageButton cell = (ImageButton) activity.findViewById(cells[i]);
			String mark = cell.getTag() == null ? " " : (String) cell.getTag();
			// Enabled cells are padded with spaces and locked ones are wrapped in brackets; the
			// next line ends a row after every third cell.
			System.out.print(cell.isEnabled() ? " " + mark + " " : "[" + mark + "]");
			System.out.print(i % 3 == 2 ? "\n" : "|");
		}
		System.out.println("(locked cells in [ ])" + (activity.isFinishing() ? ", finished" : ""));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
