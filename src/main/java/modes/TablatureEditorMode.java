/*
 * Lets the user tap timestamps onto the chords of a loaded tablature and shows each line with its
 * chords, timestamps and lyrics. enterMode loads the file, keyPressed records or tidies timestamps
 * through TablatureInProgress, and draw renders the current progress; draw relies on enterMode
 * having run first, since the field is set only there.
 */
package modes;

import fft.FftResult;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import utils.Chord;
import utils.TablatureInProgress;
import utils.TablatureLine;
import utils.Util;

public class TablatureEditorMode extends AbstractMode {

	private TablatureInProgress tablatureInProgress;
	
	public TablatureEditorMode() {}

	@Override
	public void enterMode() {
		// Reloads from this fixed relative path on every entry, replacing any progress held from a
		// previous entry.
		this.tablatureInProgress = TablatureInProgress.loadExternTablatureFile(new File("tablatures/raw/yt.txt"));
	}

	@Override
	public void exitMode() {
	}
	

	@Override
	public void update(FftResult fftResult) {

	}

	@Override
	public void draw(Graphics2D g, int W, int H) {
		g.setFont(Util.getDefaultFont(28));
		String text = "Press space to add a timestamp, enter to generate the tablature";
		int Y = 100;
		g.drawString(text, W/2-g.getFontMetrics().stringWidth(text)/2, Y);
		
		Y += g.getFontMetrics().getHeight()*2;
		int X;
		g.setFont(Util.getDefaultFont(20));
		int idCurrentTablatureLine = tablatureInProgress.getIdTablatureLineBeingTimestamped();
		int idTablatureLine, idChord, idTimestamp = 0;
		Chord chord;
		String label;
		TablatureLine tablatureLine;
		// The lines above the first line drawn hold the first timestamps.
		for (idTablatureLine=0; idTablatureLine < idCurrentTablatureLine-1; idTablatureLine++) {
			idTimestamp += tablatureInProgress.getTablatureLine(idTablatureLine).getNbChords();
		}
		for (idTablatureLine=Math.max(0,idCurrentTablatureLine-1); idTablatureLine < tablatureInProgress.getNbTablatureLines() ; idTablatureLine++) {
			tablatureLine = tablatureInProgress.getTablatureLine(idTablatureLine); 
			X = 50;
			// Draw the title and the chords
			g.setColor(Color.gray);
			label = tablatureLine.getTitle();
			g.drawString(label, X, Y);
			Y += g.getFontMetrics().getHeight();
			for (idChord=0; idChord<tablatureLine.getNbChords(); idChord++) {
				chord = tablatureLine.getChord(idChord);
				label = chord.getName();
				// Chords on other lines are black, chords on the current line blue, and the chord
				// awaiting its timestamp cyan.
				Color color = idTablatureLine != tablatureInProgress.getIdTablatureLineBeingTimestamped() ? Color.black : idChord != tablatureInProgress.getIdChordBeingTimestampedInTablatureLine() ? Color.blue : Color.cyan;
				g.setColor(color);
				g.drawString(label, X, Y);
				X += 50;
			}
			
			// Draw the timestamps
			g.setColor(Color.darkGray); 
			X = 50;
			g.setFont(Util.getDefaultFont(12));
			Y += g.getFontMetrics().getHeight();
			for (idChord=0; idChord<tablatureLine.getNbChords(); idChord++) {
				// One timestamp per chord, read by a running index across lines; -1 shows as
				// blank.
				int timestamp = tablatureInProgress.getTimestamp(idTimestamp);
				label = timestamp == -1 ? "" : timestamp+"";
				g.drawString(label, X, Y);
				X += 50;
				idTimestamp++;
			}
			
			// Draw the lyrics
			X = 50;
			g.setFont(Util.getDefaultFont(20));
			Y += g.getFontMetrics().getHeight();
			g.setColor(Color.gray);
			label = tablatureLine.getLyrics();
			g.drawString(label, X, Y);
			// A double line gap separates one tablature line from the next.
			Y += g.getFontMetrics().getHeight()*2;
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode()==KeyEvent.VK_SPACE) {
			// When addTimestamp returns false, the timestamps are beautified just as Enter does.
			if (!tablatureInProgress.addTimestamp(System.currentTimeMillis())) {
				tablatureInProgress.beautifyTimestamps();
			}
		} else if (e.getKeyCode()==KeyEvent.VK_BACK_SPACE) {
			tablatureInProgress.removeLastRawTimestamp();
		} else if (e.getKeyCode()==KeyEvent.VK_ENTER) {
			tablatureInProgress.beautifyTimestamps();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

}
