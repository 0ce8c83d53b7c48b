/*
 * Builds a Swing window, loads the note, chord and tablature tables, enters live analysis mode,
 * then starts a background thread that loops without pause. Each pass asks the audio manager for
 * an FFT result, feeds any result to the active mode, and requests a repaint at most every 33 ms.
 * Painting runs on the Swing thread: redrawApp fills a gradient, writes a key hint along the
 * bottom and lets the current mode draw in the space above. Keys 1 to 3 swap between three mode
 * instances held in static fields, and both changeMode and the per-result update lock this App
 * instance so a swap never interleaves with an update.
 */
package app;

import audio.AudioManager;
import audio.ChordIdentifier;
import audio.TablatureDatabase;

import fft.FftResult;

import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import modes.AbstractMode;
import modes.LiveAnalysisMode;
import modes.TablatureEditorMode;
import modes.TablaturePlayingMode;

import utils.Instrument;
import utils.Note;
import utils.Style;
import utils.Util;

public class App implements KeyListener, MouseListener {

	/**
	 * Minimum gap in wall-clock milliseconds between repaint requests, which gives roughly 30
	 * frames per second.
	 */
	private static long REDRAW_EVERY_X_MS = 33;
	
	/**
	 * Each mode is created once at class load and reused, so switching back to a mode re-enters
	 * the same instance with whatever state it kept.
	 */
	private static final LiveAnalysisMode liveAnalysisMode = new LiveAnalysisMode();
	private static final TablaturePlayingMode tablaturePlayingMode = new TablaturePlayingMode();
	private static final TablatureEditorMode tablatureEditorMode = new TablatureEditorMode();
	
	/**
	 * Assigned in main only after the constructor returns, so it is still null while the window is
	 * being built.
	 */
	private static App singleton;

	private JFrame window;
	private JPanel screen;

	private AudioManager audioManager;
	
	private Instrument instrument = Instrument.UkuleleGcea;

	private AbstractMode currentMode;

	private long lastUpdateTimestamp;
	/**
	 * Starts at zero, so the first loop pass always requests a repaint.
	 */
	private long lastRedrawTimestamp;

	public App() {
		audioManager = new AudioManager();
		initWindow();
	}

	private void init() {
		Note.init();
		ChordIdentifier.init();
		TablatureDatabase.init();
		// The first mode is entered only after the note, chord and tablature tables are filled, so
		// its enterMode can already use them.
		changeMode(liveAnalysisMode);

		// main loop
		new Thread() {
			public void run() {
				while (true) {
					updateApp();
					long timestamp = System.currentTimeMillis();
					// Example: with the last repaint at 1000 ms, the next one is requested on the
					// first pass at 1034 ms or later; updates run on every pass regardless.
					if (timestamp - lastRedrawTimestamp > REDRAW_EVERY_X_MS) {
						screen.repaint();
						lastRedrawTimestamp = timestamp;
					}
				}
			};
		}.start();
	}

	private void updateApp() {
		// update app logic
		// try to get an audio chunk
		FftResult fftResult = audioManager.computeFftFromMicrophone();
		// Null means no audio chunk was ready on this pass, so the mode is not updated.
		if (fftResult != null) {
			long timestamp = System.currentTimeMillis();
			// changeMode runs on the Swing thread, so a mode is not updated while it changes.
			synchronized (this) {
				currentMode.update(fftResult);
			}
			lastUpdateTimestamp = timestamp;
		}
	}

	private void redrawApp(Graphics G) {
		Graphics2D g = (Graphics2D) G;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Size is read on every paint so the layout follows window resizes.
		int W = screen.getWidth();
		int H = screen.getHeight();

		// draw background
		GradientPaint backgroundPaint = new GradientPaint(0, 0, Style.MIDNIGHTBLUE, 0, H, Style.NAVY);
		g.setPaint(backgroundPaint);
		g.fillRect(0, 0, W, H);

		// draw mode
		g.setFont(Util.getDefaultFont(18));
		FontMetrics fm = g.getFontMetrics();
		// Two text lines are kept free at the bottom for the key hint; for example a 22-pixel line
		// height on a 768-pixel panel leaves 724 pixels for the mode.
		int Hmode = H - fm.getHeight() * 2;
		g.setColor(Style.POWDERBLUE);
		String instruction = "press (1) for live analysis mode, press (2) for tablature playing mode";
		// Centred horizontally, with the baseline one ascent above the bottom edge.
		g.drawString(instruction, (W - fm.stringWidth(instruction)) / 2, H - fm.getAscent());

		// A paint can arrive from the already visible window before init has set the first mode.
		if (currentMode != null) {
			currentMode.draw(g, W, Hmode);
		}
	}

	private void initWindow() {
		screen = new JPanel() {
			@Override
			public void paintComponent(Graphics g) {
				redrawApp(g);
			}
		};

		window = new JFrame();
		window.setTitle("Ukulele Learning App");
		window.setSize(1024, 768);
		window.setLocationRelativeTo(null);

		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		window.setContentPane(screen);

		// Keys are heard on the frame and mouse presses on the panel, so the mouse coordinates a
		// mode receives are relative to the drawing area.
		window.addKeyListener(this);
		screen.addMouseListener(this);

		window.setVisible(true);
	}
	
	/**
	 * The old mode always exits before the new one enters; choosing the active mode again exits it
	 * and re-enters it.
	 */
	private synchronized void changeMode(AbstractMode mode) {
		if(currentMode != null) {
			currentMode.exitMode();
		}
		mode.enterMode();
		currentMode = mode;
	}
	
	public Instrument getInstrument() {
		return instrument;
	}

	/// Input event management ///

	@Override
	public void keyPressed(KeyEvent e) {
		// Keys wait until init has set the first mode.
		if (currentMode == null) {
			return;
		}
		if (e.getKeyChar() == '1') {
			changeMode(liveAnalysisMode);
		}
		else if(e.getKeyChar() == '2') {
			changeMode(tablaturePlayingMode);
		}
		else if(e.getKeyChar() == '3') {
			changeMode(tablatureEditorMode);
		}

		// The key goes to whichever mode is active after any switch, so the digit that chose a
		// mode is also delivered to that new mode.
		currentMode.keyPressed(e);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/// App access ///

	public static App getSingleton() {
		return singleton;
	}

	/// main ///

	public static void main(String[] args) {
		// The constructor already shows the window; init then loads data and starts the loop.
		singleton = new App();
		singleton.init();
	}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {
		if (currentMode != null) {
			currentMode.mousePressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

}
