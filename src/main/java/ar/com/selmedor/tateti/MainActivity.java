/*
 * Runs a two-player tic-tac-toe game on a 3×3 grid of image buttons. Each cell's tag holds its
 * mark, which is "X", "O" or null. A move goes from a tap or key press through imgClick, which
 * places the mark and calls chequearGanador. That method either scores the win and locks the
 * board, or passes the turn. The tags, enabled flags, turn and scores are written to the
 * instance-state Bundle and read back through cargarEstado, which keeps them across activity
 * recreation. Scores only grow; starting a new round clears the cells but not the scores.
 */
package ar.com.selmedor.tateti;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class MainActivity extends Activity {

	/**
	 * Cells numbered row by row: 1 2 3 on top, 7 8 9 at the bottom. The key mapping and the
	 * winning lines both rely on this order.
	 */
	private ImageButton img1, img2, img3, img4, img5, img6, img7, img8, img9;
	private TextView tvInfo, tvScoreX, tvScoreO;
	/**
	 * True while it is X's turn. After a winning move it still names the winner, because the turn
	 * is not passed.
	 */
	private boolean esJugadorX = true;
	private int scoreX = 0, scoreO = 0;
	/**
	 * Hex colours for the turn label, parsed by Color.parseColor on every informarJugador call.
	 */
	private String colorX = "#DE0000", colorO = "#1455DA";

	/**
	 * VALUE_NULL marks an empty cell. imgClick and setearImagen test it by reference, with ==
	 * null.
	 */
	final private String VALUE_X = "X", VALUE_O = "O", VALUE_NULL = null;
	/**
	 * Time of the last back press that showed the exit hint. It is null until the first press.
	 */
	private Calendar backDatePress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before cargarVariables, or findViewById finds no views.
		setContentView(R.layout.activity_main);
		cargarVariables();
		// The board itself is not restored here; onRestoreInstanceState does that when a saved
		// state exists.
		setearScores();
		informarJugador();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		// Tags may be null for empty cells, and putString stores the null. The keys here must
		// match the ones read in cargarEstado.
		savedState.putString("img1", (String)img1.getTag());
		savedState.putString("img2", (String)img2.getTag());
		savedState.putString("img3", (String)img3.getTag());
		savedState.putString("img4", (String)img4.getTag());
		savedState.putString("img5", (String)img5.getTag());
		savedState.putString("img6", (String)img6.getTag());
		savedState.putString("img7", (String)img7.getTag());
		savedState.putString("img8", (String)img8.getTag());
		savedState.putString("img9", (String)img9.getTag());
		
		savedState.putBoolean("img1Enabled", img1.isEnabled());
		savedState.putBoolean("img2Enabled", img2.isEnabled());
		savedState.putBoolean("img3Enabled", img3.isEnabled());
		savedState.putBoolean("img4Enabled", img4.isEnabled());
		savedState.putBoolean("img5Enabled", img5.isEnabled());
		savedState.putBoolean("img6Enabled", img6.isEnabled());
		savedState.putBoolean("img7Enabled", img7.isEnabled());
		savedState.putBoolean("img8Enabled", img8.isEnabled());
		savedState.putBoolean("img9Enabled", img9.isEnabled());
		
		savedState.putBoolean("esJugadorX", esJugadorX);
        savedState.putInt("scoreX", scoreX);
        savedState.putInt("scoreO", scoreO);
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        cargarEstado(savedInstanceState);
    }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the about item is handled. The call to super still runs for every item.
		if (item.getItemId() == R.id.mnuacercade) {
			AcercaDe();
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public void onBackPressed() {
		// Exit needs two presses within 5 seconds. If the first press is at t=0 and the second at
		// t=3, calendarNow is t=-2, and t=0 is after it, so the activity exits. If the second
		// press comes at t=7, calendarNow is t=2, so the hint shows again and the timestamp moves
		// to t=7.
		Calendar calendarNow = Calendar.getInstance();
		calendarNow.add(Calendar.SECOND, -5);
		
		if (backDatePress != null)
		{
			if (backDatePress.after(calendarNow))
			{
				super.onBackPressed();
			}
			else
			{
				Toast.makeText(this, getString(R.string.salir), Toast.LENGTH_SHORT).show();
				backDatePress = Calendar.getInstance();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.salir), Toast.LENGTH_SHORT).show();
			backDatePress = Calendar.getInstance();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each cell accepts its digit, its numpad digit and its letter on the QWE/ASD/ZXC block. Non-short-circuit |
		// evaluates every test, and super is always called, so no key is consumed here.
		if (keyCode == KeyEvent.KEYCODE_1      | keyCode == KeyEvent.KEYCODE_NUMPAD_1 | keyCode == KeyEvent.KEYCODE_Q)     { imgClick(img1); } //Keyboard 3*3 KEY 1
		if (keyCode == KeyEvent.KEYCODE_2      | keyCode == KeyEvent.KEYCODE_NUMPAD_2 | keyCode == KeyEvent.KEYCODE_W)     { imgClick(img2); } //Keyboard 3*3 KEY 2
		if (keyCode == KeyEvent.KEYCODE_3      | keyCode == KeyEvent.KEYCODE_NUMPAD_3 | keyCode == KeyEvent.KEYCODE_E)     { imgClick(img3); } //Keyboard 3*3 KEY 3
		if (keyCode == KeyEvent.KEYCODE_4      | keyCode == KeyEvent.KEYCODE_NUMPAD_4 | keyCode == KeyEvent.KEYCODE_A)     { imgClick(img4); } //Keyboard 3*3 KEY 4
		if (keyCode == KeyEvent.KEYCODE_5      | keyCode == KeyEvent.KEYCODE_NUMPAD_5 | keyCode == KeyEvent.KEYCODE_S)     { imgClick(img5); } //Keyboard 3*3 KEY 5
		if (keyCode == KeyEvent.KEYCODE_6      | keyCode == KeyEvent.KEYCODE_NUMPAD_6 | keyCode == KeyEvent.KEYCODE_D)     { imgClick(img6); } //Keyboard 3*3 KEY 6
		if (keyCode == KeyEvent.KEYCODE_7      | keyCode == KeyEvent.KEYCODE_NUMPAD_7 | keyCode == KeyEvent.KEYCODE_Z)     { imgClick(img7); } //Keyboard 3*3 KEY 7
		if (keyCode == KeyEvent.KEYCODE_8      | keyCode == KeyEvent.KEYCODE_NUMPAD_8 | keyCode == KeyEvent.KEYCODE_X)     { imgClick(img8); } //Keyboard 3*3 KEY 8
		if (keyCode == KeyEvent.KEYCODE_9      | keyCode == KeyEvent.KEYCODE_NUMPAD_9 | keyCode == KeyEvent.KEYCODE_C)     { imgClick(img9); } //Keyboard 3*3 KEY 9
		if (keyCode == KeyEvent.KEYCODE_SPACE  | keyCode == KeyEvent.KEYCODE_ENTER)  { comenzarPartida(); } //Keyboard Space / Enter
		
		return super.onKeyDown(keyCode, event);
	}

	private void cargarVariables() {
		//Cargar las img y tv
		img1  = (ImageButton)findViewById(R.id.img1);
		img2  = (ImageButton)findViewById(R.id.img2);
		img3  = (ImageButton)findViewById(R.id.img3);
		img4  = (ImageButton)findViewById(R.id.img4);
		img5  = (ImageButton)findViewById(R.id.img5);
		img6  = (ImageButton)findViewById(R.id.img6);
		img7  = (ImageButton)findViewById(R.id.img7);
		img8  = (ImageButton)findViewById(R.id.img8);
		img9  = (ImageButton)findViewById(R.id.img9);
		tvInfo = (TextView)findViewById(R.id.tvInfo);
		tvScoreX = (TextView)findViewById(R.id.tvScoreX);
		tvScoreO = (TextView)findViewById(R.id.tvScoreO);
	}

	/**
	 * Tags are compared by value, so tags restored from a saved state count too. id is never null
	 * here, so empty cells never form a line.
	 * The player is switched only when there is no win, so informarGanador still sees the mover as
	 * the current player.
	 */
	private void chequearGanador(ImageButton imgSelected)
	{
		//Si no es ganador se cambia el jugador.
		String id = (String)imgSelected.getTag();

		// Tags are read after setearImagen has stored the new mark. For example, X on cells 1 and
		// 5, then on 9, makes the 1-5-9 diagonal match. An empty cell's null tag makes equals
		// false.
		String img1tag = (String)img1.getTag();
		String img2tag = (String)img2.getTag();
		String img3tag = (String)img3.getTag();
		String img4tag = (String)img4.getTag();
		String img5tag = (String)img5.getTag();
		String img6tag = (String)img6.getTag();
		String img7tag = (String)img7.getTag();
		String img8tag = (String)img8.getTag();
		String img9tag = (String)img9.getTag();

		//Combinaciones para la victoria
		//123
		//159
		//147
		//258
		//357
		//369
		//456
		//789

		if ((id.equals(img1tag) & id.equals(img2tag) & id.equals(img3tag)) |
				(id.equals(img1tag) & id.equals(img5tag) & id.equals(img9tag)) |
				(id.equals(img1tag) & id.equals(img4tag) & id.equals(img7tag)) |
				(id.equals(img2tag) & id.equals(img5tag) & id.equals(img8tag)) |
				(id.equals(img3tag) & id.equals(img5tag) & id.equals(img7tag)) |
				(id.equals(img3tag) & id.equals(img6tag) & id.equals(img9tag)) |
				(id.equals(img4tag) & id.equals(img5tag) & id.equals(img6tag)) |
				(id.equals(img7tag) & id.equals(img8tag) & id.equals(img9tag)))
		{
			// The winner is not re-checked here; the board is locked so later taps and keys fail
			// the isEnabled test in imgClick.
			informarGanador();
		}
		else
		{
			esJugadorX = !esJugadorX;
			informarJugador();
		}
	}

	private void informarGanador()
	{
		if (esJugadorX) {
			Toast.makeText(this, R.string.ganadorX, Toast.LENGTH_SHORT).show();
			// Scores only grow here; no method in this class resets them.
			scoreX++;
		} else {
			Toast.makeText(this, R.string.ganadorO, Toast.LENGTH_SHORT).show();
			scoreO++;
		}
		setearScores();

		//Deshabilitar todos los botones
		img1.setEnabled(false);
		img2.setEnabled(false);
		img3.setEnabled(false);
		img4.setEnabled(false);
		img5.setEnabled(false);
		img6.setEnabled(false);
		img7.setEnabled(false);
		img8.setEnabled(false);
		img9.setEnabled(false);
	}

	private void setearScores() {
		// Each label is the player's turn text, a line break, the count and the points word, for
		// example "<turnoX>\n 2 <puntos>".
		tvScoreX.setText(String.format("%s \n %s %s ", getString(R.string.turnoX), String.valueOf(scoreX), getString(R.string.puntos)));
		tvScoreO.setText(String.format("%s \n %s %s ", getString(R.string.turnoO), String.valueOf(scoreO), getString(R.string.puntos)));
	}

	private void informarJugador() {
		if (esJugadorX)
		{
			tvInfo.setText(R.string.turnoX);
			tvInfo.setTextColor(Color.parseColor(colorX));
		} else {
			tvInfo.setText(R.string.turnoO);
			tvInfo.setTextColor(Color.parseColor(colorO));
		}
	}
	
	private void cargarEstado(Bundle savedInstance) {
		// A null Bundle starts a fresh round. Otherwise the turn and scores are restored first,
		// then each cell's mark and enabled state.
		if (savedInstance == null)
		{
			comenzarPartida();
		}
		else {

			esJugadorX = savedInstance.getBoolean("esJugadorX");
			scoreX = savedInstance.getInt("scoreX");
			scoreO = savedInstance.getInt("scoreO"); 
			
			informarJugador();
			setearScores();
			
			setearImagen(img1, savedInstance.getString("img1"), savedInstance.getBoolean("img1Enabled"));
			setearImagen(img2, savedInstance.getString("img2"), savedInstance.getBoolean("img2Enabled"));
			setearImagen(img3, savedInstance.getString("img3"), savedInstance.getBoolean("img3Enabled"));
			setearImagen(img4, savedInstance.getString("img4"), savedInstance.getBoolean("img4Enabled"));
			setearImagen(img5, savedInstance.getString("img5"), savedInstance.getBoolean("img5Enabled"));
			setearImagen(img6, savedInstance.getString("img6"), savedInstance.getBoolean("img6Enabled"));
			setearImagen(img7, savedInstance.getString("img7"), savedInstance.getBoolean("img7Enabled"));
			setearImagen(img8, savedInstance.getString("img8"), savedInstance.getBoolean("img8Enabled"));
			setearImagen(img9, savedInstance.getString("img9"), savedInstance.getBoolean("img9Enabled"));
		}
	}
	
	/**
	 * The drawable is chosen by value: only VALUE_X, VALUE_O or null select one, any other
	 * string leaves the background as it was.
	 */
	private void setearImagen(ImageButton img, String value, Boolean enabled) {
		img.setTag(value);
		img.setEnabled(false);
		// The enabled parameter is a boxed Boolean and is unboxed here. Every caller in this class
		// passes a primitive boolean.
		img.setEnabled(enabled);
		
		if (VALUE_X.equals(value)) { img.setBackgroundResource(R.drawable.x); }
		if (VALUE_O.equals(value)) { img.setBackgroundResource(R.drawable.o); }
		// This branch is taken only for a null value, which repaints the cell as empty.
		if (value == VALUE_NULL) { img.setBackgroundResource(R.drawable.none); }
	}

	private void comenzarPartida()
	{
		//Por default comienza el jugador X
		esJugadorX = true;

		informarJugador();

		//Limpiar todos los botones
		setearImagen(img1, VALUE_NULL, true);
		setearImagen(img2, VALUE_NULL, true);
		setearImagen(img3, VALUE_NULL, true);
		setearImagen(img4, VALUE_NULL, true);
		setearImagen(img5, VALUE_NULL, true);
		setearImagen(img6, VALUE_NULL, true);
		setearImagen(img7, VALUE_NULL, true);
		setearImagen(img8, VALUE_NULL, true);
		setearImagen(img9, VALUE_NULL, true);
	}

	//inicio de los eventos
	public void imgClick(View view)
	{
		ImageButton imgSelected = (ImageButton)view;
		// Only an empty, enabled cell accepts a move. Key presses reach here too, so this check
		// also blocks keys on a locked or filled board.
		if (imgSelected.getTag() == null && imgSelected.isEnabled())
		{
			// The cell is disabled as it is marked, so it cannot be played twice.
			if (esJugadorX) { setearImagen(imgSelected, VALUE_X, false); }
			else { setearImagen(imgSelected, VALUE_O, false); }

			chequearGanador(imgSelected);
		}
	}

	public void btReLoad_Click(View view) {
		// Starts a new round from the reload button; the scores are kept.
		comenzarPartida();
	}

	private void AcercaDe() {
		String msg = getResources().getString(R.string.app_name);
		// If the package lookup throws, the version stays empty and the message is still shown.
		String version = ""; 
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		msg += "\n" + getString(R.string.version) + " " + version;
		// The developer string is appended with no separator after the version, so any spacing
		// must be in the string resource.
		msg += getString(R.string.desarrollador);

		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
