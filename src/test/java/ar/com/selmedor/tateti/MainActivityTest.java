/*
 * Drives MainActivity under Robolectric, starting it from the package's launch intent, and checks
 * what it shows after taps, key presses, a menu action, back presses and recreation. Each test
 * gets a fresh activity from launch(). The helpers address cells by board number 1 to 9 and read
 * them back as a tag mark, an enabled flag and a background drawable. assertTurn reads the info
 * line's text and colour, and assertScores rebuilds both score labels from string resources.
 */
package ar.com.selmedor.tateti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Slot 0 holds no view id, so cell(n) can take the board numbers 1 to 9 directly; the tests
	 * never pass 0.
	 */
	private static final int[] CELLS = { 0, R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6,
			R.id.img7, R.id.img8, R.id.img9 };

	private Intent launcher;
	/**
	 * The controller is kept so the recreation test can recreate the activity and save its state.
	 */
	private ActivityController<MainActivity> controller;
	/**
	 * The activity is reassigned after recreation, because the old instance is destroyed and its
	 * views no longer show the game.
	 */
	private MainActivity activity;

	@Before
	public void launch() {
		launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("ar.com.selmedor.tateti");
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		activity = controller.get();
	}

	private ImageButton cell(int n) {
		return (ImageButton) activity.findViewById(CELLS[n]);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void assertScores(int x, int o) {
		// The label, a newline, the count and the points word, with the spacing kept, since the
		// comparison is exact.
		String format = "%s \n %s %s ";
		assertEquals(String.format(format, activity.getString(R.string.turnoX), x, activity.getString(R.string.puntos)), text(R.id.tvScoreX));
		assertEquals(String.format(format, activity.getString(R.string.turnoO), o, activity.getString(R.string.puntos)), text(R.id.tvScoreO));
	}

	private void tap(int... cells) {
		for (int n : cells) {
			cell(n).performClick();
		}
	}

	/**
	 * A press is sent as a down event followed by an up event, as a physical key would send it.
	 */
	private void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private void assertCell(int n, String mark, boolean locked, int drawable) {
		assertEquals("cell " + n, mark, cell(n).getTag());
		// A locked cell is one that is disabled, so the expected enabled flag is the negation of
		// locked.
		assertEquals("cell " + n, !locked, cell(n).isEnabled());
		// The Robolectric shadow reports which drawable resource the background was created from,
		// which tells an X, O or empty image apart.
		assertEquals("cell " + n, drawable, shadowOf(cell(n).getBackground()).getCreatedFromResId());
	}

	private void assertTurn(int player, String color) {
		assertEquals(activity.getString(player), text(R.id.tvInfo));
		assertEquals(Color.parseColor(color), ((TextView) activity.findViewById(R.id.tvInfo)).getCurrentTextColor());
	}

	@Test
	public void launcherOpensAnEmptyBoardWithXToMove() {
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		assertTurn(R.string.turnoX, "#DE0000");
		assertScores(0, 0);
		for (int n = 1; n <= 9; n++) {
			assertCell(n, null, false, R.drawable.none);
		}
	}

	@Test
	public void tapMarksAnEmptyCellAndPassesTheTurn() {
		tap(5);
		assertCell(5, "X", true, R.drawable.x);
		assertTurn(R.string.turnoO, "#1455DA");

		tap(5);
		assertCell(5, "X", true, R.drawable.x);
		assertTurn(R.string.turnoO, "#1455DA");

		tap(1);
		assertCell(1, "O", true, R.drawable.o);
		assertTurn(R.string.turnoX, "#DE0000");
	}

	@Test
	public void lineOfThreeWinsScoresAndLocksTheBoard() {
		// X takes 1, 2 and 3, the top row, while O takes 4 and 5, so X wins on the fifth tap.
		tap(1, 4, 2, 5, 3);
		assertEquals(activity.getString(R.string.ganadorX), ShadowToast.getTextOfLatestToast());
		assertScores(1, 0);
		assertTurn(R.string.turnoX, "#DE0000");

		// After the win, a tap on 9 and the key for 6 must both leave the locked cells empty and
		// the score unchanged.
		tap(9);
		key(KeyEvent.KEYCODE_6);
		for (int n = 6; n <= 9; n++) {
			assertCell(n, null, true, R.drawable.none);
		}
		assertScores(1, 0);
	}

	@Test
	public void oWinsScoresForOAlone() {
		// X plays 1, 2 and 9 while O completes the middle row 4, 5, 6.
		tap(1, 4, 2, 5, 9, 6);
		assertEquals(activity.getString(R.string.ganadorO), ShadowToast.getTextOfLatestToast());
		assertScores(0, 1);
	}

	@Test
	public void fullBoardWithNoLineOnlyPassesTheTurn() {
		// X holds 1, 3, 4, 8 and 9 and O holds 2, 5, 6 and 7, so neither has a line; X made the
		// ninth move, so O is to move.
		tap(1, 2, 3, 5, 4, 6, 8, 7, 9);
		assertNull(ShadowToast.getLatestToast());
		assertScores(0, 0);
		assertTurn(R.string.turnoO, "#1455DA");
	}

	@Test
	public void reloadButtonStartsANewRoundAndKeepsScores() {
		// X wins on 3, so the final tap on 9 hits a locked board before the reload.
		tap(1, 4, 2, 5, 3, 9);
		activity.findViewById(R.id.btReload).performClick();
		for (int n = 1; n <= 9; n++) {
			assertCell(n, null, false, R.drawable.none);
		}
		assertTurn(R.string.turnoX, "#DE0000");
		assertScores(1, 0);
	}

	@Test
	public void keysPlayTheCellsTheyMapToAndSpaceOrEnterStartsANewRound() {
		// Row n-1 holds the digit key, the numpad digit and the letter that each select cell n;
		// the letters form the 3x3 block Q W E, A S D, Z X C.
		int[][] keys = {
				{ KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_NUMPAD_1, KeyEvent.KEYCODE_Q },
				{ KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_NUMPAD_2, KeyEvent.KEYCODE_W },
				{ KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_NUMPAD_3, KeyEvent.KEYCODE_E },
				{ KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_NUMPAD_4, KeyEvent.KEYCODE_A },
				{ KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_NUMPAD_5, KeyEvent.KEYCODE_S },
				{ KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_NUMPAD_6, KeyEvent.KEYCODE_D },
				{ KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_NUMPAD_7, KeyEvent.KEYCODE_Z },
				{ KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_NUMPAD_8, KeyEvent.KEYCODE_X },
				{ KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_NUMPAD_9, KeyEvent.KEYCODE_C } };
		for (int n = 1; n <= 9; n++) {
			for (int code : keys[n - 1]) {
				key(code);
				for (int other = 1; other <= 9; other++) {
					assertEquals(KeyEvent.keyCodeToString(code) + " cell " + other, other == n ? "X" : null, cell(other).getTag());
				}
				// Q is followed by Space and every other key by Enter, so both reset keys are
				// exercised; each reset must clear the cell and give the turn back to X.
				key(code == KeyEvent.KEYCODE_Q ? KeyEvent.KEYCODE_SPACE : KeyEvent.KEYCODE_ENTER);
				assertCell(n, null, false, R.drawable.none);
				assertTurn(R.string.turnoX, "#DE0000");
			}
		}
	}

	@Test
	public void aboutShowsNameVersionAndDeveloper() {
		// The options menu item is triggered directly through the window, without opening the
		// menu.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.mnuacercade, 0);
		assertEquals(activity.getString(R.string.app_name) + "\n" + activity.getString(R.string.version) + " 1.0"
				+ activity.getString(R.string.desarrollador), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backWarnsOnceThenFinishes() {
		// The first Back only shows a warning toast; the second one finishes the activity.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(activity.getString(R.string.salir), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreateKeepsBoardTurnAndScoresAndPlayGoesOn() {
		// X wins the first round for a score of 1 to 0, Enter starts a new round, and then X 1, O
		// 5, X 2 leaves O to move.
		tap(1, 4, 2, 5, 3);
		key(KeyEvent.KEYCODE_ENTER);
		tap(1, 5, 2);
		activity = controller.recreate().get();

		assertCell(1, "X", true, R.drawable.x);
		assertCell(2, "X", true, R.drawable.x);
		assertCell(5, "O", true, R.drawable.o);
		assertCell(3, null, false, R.drawable.none);
		assertTurn(R.string.turnoO, "#1455DA");
		assertScores(1, 0);

		// After the process dies the state comes back from a parcel, as new String instances.
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved).pause().stop().destroy();
		// Each String value is replaced by an equal but distinct copy before the activity is
		// rebuilt from the bundle.
		for (String key : saved.keySet()) {
			if (saved.get(key) instanceof String) {
				saved.putString(key, new String(saved.getString(key)));
			}
		}
		// A new controller on the same launch intent restores from the saved bundle, as after the
		// process is restarted.
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup(saved);
		activity = controller.get();
		assertCell(1, "X", true, R.drawable.x);
		assertCell(5, "O", true, R.drawable.o);

		// O plays 4, then X plays 3 to complete 1, 2, 3, so the restored marks must still count
		// toward a line, bringing X to 2.
		tap(4, 3);
		assertScores(2, 0);
	}
}
