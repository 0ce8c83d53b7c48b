/*
 * Shows the latest FFT and waveform live and identifies chords a short while after each loud
 * sound. update only stores the newest FFT result; draw then runs sound detection, identification
 * and rendering from it on every frame. The space key switches between the live spectrum,
 * identified afresh each frame, and the spectrum frozen at the last identification.
 */
package modes;

import audio.ChordIdentificationResult;
import audio.ChordIdentifier;

import fft.AudioChunk;
import fft.FftResult;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import utils.Chord;
import utils.Style;
import utils.Util;

public class LiveAnalysisMode extends AbstractMode {

	private FftResult lastFftResult;
	/**
	 * Static, so the toggle is shared by every instance and survives leaving and re-entering the
	 * mode.
	 */
	private static boolean showLiveFft = false;
	/**
	 * Running scale for the waveform's vertical range, updated in draw.
	 */
	private double maxDeltaAmplitude = 1000;
	private boolean readyForNewSound = true;
	/**
	 * Level the amplitude spread must fall below before another loud sound can be detected.
	 */
	private double thresholdNewSound = 0;
	private FftResult identifiedFftResult = null;
	ChordIdentificationResult chordIdentificationResult = null;
	private long timestampLastBigSound = 0;
	/**
	 * Milliseconds between a loud sound and its identification.
	 */
	private int delayAfterBigSound = 300;
	private long lastT = 0;
	

	public LiveAnalysisMode() {
		
	}

	@Override
	public void enterMode() {
		chordIdentificationResult = null;
	}

	@Override
	public void exitMode() {

	}

	@Override
	public void update(FftResult fftResult) {
		lastFftResult = fftResult;
	}

	@Override
	public void draw(Graphics2D g, int W, int H) {
		long T = System.currentTimeMillis();
		// Nothing is drawn until update has delivered a first result.
		if (lastFftResult == null) return;
		AudioChunk audioChunk = lastFftResult.getAudioChunk();
		boolean enoughVolume = false;
		// A spread above 4000 marks a new sound and disarms detection until the spread drops below
		// 2000, so one ringing sound sets the timestamp once. Example: spreads 5000, 3500, 2500,
		// 1500 detect only the first and rearm at the last.
		if (readyForNewSound) {
			enoughVolume = audioChunk.getDeltaAmplitude() > 4000;
			if (enoughVolume) {
				timestampLastBigSound = T;
			}
		}
		if (enoughVolume) {
			readyForNewSound = false;
			thresholdNewSound = 2000;
		}
		if (!readyForNewSound) {
			if (audioChunk.getDeltaAmplitude() < thresholdNewSound) {
				readyForNewSound = true;
			}
		}

		// Identify the new sound after a period
		if (T - timestampLastBigSound > delayAfterBigSound && T - timestampLastBigSound < delayAfterBigSound + 200) {
			identifiedFftResult = lastFftResult;
			chordIdentificationResult = ChordIdentifier.identifyFftResult(lastFftResult, true);
			enoughVolume = false;
		}

		// Draw the identified chords title and the live fft toggle hint
		g.setColor(Style.POWDERBLUE);
		g.setFont(Util.getDefaultFont(16));
		FontMetrics fm = g.getFontMetrics();
		// The title ends near 90% of the width, where drawFftAndChordIdentificationResult starts
		// the chord names.
		int xText = (int)(W*0.9 - fm.stringWidth("Identified Chords: "));
		int yText = (int)(H*0.1);
		g.drawString("Identified Chords:", xText, yText);
		g.setFont(Util.getDefaultFont(16));
		fm = g.getFontMetrics();
		String text = showLiveFft ? "press (space) to disable Live FFT" : "press (space) to enable Live FFT";
		g.drawString(text, (W-fm.stringWidth(text))/2, (int)(H*0.05));

		// Draw the FFT, and the identified chord notes/frequencies
		Stroke defaultStroke = g.getStroke();
		Stroke thickStroke = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g.setStroke(thickStroke);
		if (showLiveFft) {
			// For live fft, always render chord identification
			drawFftAndChordIdentificationResult(g, W, H, lastFftResult, ChordIdentifier.identifyFftResult(lastFftResult, true), Style.PAPAYAWHIP);
		} else {
			// For frozen fft, render identification computed during its captation
			drawFftAndChordIdentificationResult(g, W, H, identifiedFftResult, chordIdentificationResult, Style.PINK);
		}
		g.setStroke(defaultStroke);

		// Display the audio waves
		double[] audioSamples = audioChunk.getAudio();
		g.setColor(Style.POWDERBLUE);
		double wAud = 1.0*W/audioSamples.length;
		// Twice the larger of the deepest trough and the highest peak, a range symmetric around
		// zero.
		double currentDeltaAmplitude = 2.0*Math.max(-audioChunk.getLowestAmplitude(), audioChunk.getHighestAmplitude());
		// The scale jumps up at once but falls back slowly with 5% weight, never below 5000.
		// Example: current 2000 and scale 10000 give 0.05×2000 + 0.95×10000 = 9600.
		if (currentDeltaAmplitude > maxDeltaAmplitude) {
			maxDeltaAmplitude = currentDeltaAmplitude;
		} else {
			double p = 0.05;
			maxDeltaAmplitude = Math.max(5000, p*currentDeltaAmplitude + (1-p)*maxDeltaAmplitude);
		}
		// Step through the samples at least one at a time
		int dt = (int)Math.max(1, Math.floor(audioSamples.length/W));
		for (int t=0; t<audioSamples.length-dt; t+=dt) {
			// A sample equal to half of maxDeltaAmplitude reaches the top edge.
			int y0 = (int)(H/2 - audioSamples[t]*H/maxDeltaAmplitude);
			int y1 = (int)(H/2 - audioSamples[t+dt]*H/maxDeltaAmplitude);
			// x positions scale sample indices so the whole chunk spans the width.
			g.drawLine((int)Math.round(t*wAud), y0, (int)Math.round((t+dt)*wAud), y1);
		}

		// Display the x-axis
		g.setFont(Util.getDefaultFont(12));
		g.setColor(Style.GHOSTWHITE);
		// Labels go every 100 Hz plus one at the rounded-up top frequency, clamped so no label
		// runs past either edge.
		int freqMax = (int)Math.ceil(lastFftResult.getMaxFrequency());
		for (int freq=0; freq<=freqMax; freq++) {
			if (freq%100 == 0 || freq==freqMax) {
				text = freq + "Hz";
				int textWidth = g.getFontMetrics().stringWidth(text);
				int x = (int)Math.max(0,Math.min(W-textWidth, Math.round(1.0*freq*W/(freqMax+1) - textWidth/2)));
				int y = H - g.getFontMetrics().getDescent();
				g.drawString(text, x, y);
			}
		}

	}

	private void drawFftAndChordIdentificationResult(Graphics2D g, int W, int H, FftResult fftResult, ChordIdentificationResult chordIdentificationResult, Color color) {
		// Skips drawing when there is no result, as in frozen view before the first
		// identification.
		if (fftResult==null) return;
		
		// Draw the FFT polygon
		Polygon fftPolygon = new Polygon();
		// Corners at the bottom left and right close the curve into a fillable area.
		fftPolygon.addPoint(0, H);
		double[] magnitudes = fftResult.getMagnitudes(true);
		double highestMagnitude = fftResult.getHighestMagnitude(true);
		for (int idFreq=0; idFreq<magnitudes.length; idFreq++) {
			int x = idFreq*W/magnitudes.length;
			// Heights are normalized magnitudes over the highest one, so the peak bin touches the
			// top edge.
			int y = (int)(magnitudes[idFreq]/highestMagnitude * H);
			fftPolygon.addPoint(x, H-y);
		}
		fftPolygon.addPoint(W, H);
		// Filled at 30% opacity, then outlined in the full color.
		g.setColor(Style.transparent(color, 0.3));
		g.fill(fftPolygon);
		g.setColor(color);
		g.draw(fftPolygon);

		// Highlight and text chords from most likely to least likely
		if (chordIdentificationResult != null) {
			int nbFreqsToShow = 4;
			float [] paintFractions = new float[nbFreqsToShow*3+2];
			Color[] paintColors = new Color[nbFreqsToShow*3+2];
			int freqMax = (int)Math.ceil(fftResult.getMaxFrequency());
			g.setColor(color);
			// Only the first four of the five returned peak frequencies are marked, each on the
			// curve and on the baseline with its rank and rounded frequency.
			double[] freqs = fftResult.getFrequenciesOfMagnitudesLocalHighs();
			for (int idFreq=0; idFreq<nbFreqsToShow; idFreq++) {
				double freq = freqs[idFreq];
				int x = (int)(freq*W/(freqMax+1));
				// Bin index is frequency divided by step, e.g. 440 Hz at 5.86 per bin reads bin
				// 75.
				int y = (int)(magnitudes[(int)(freq/fftResult.getFrequencyStep())]/highestMagnitude * H);
				g.fillOval(x-5, H-y-5, 11, 11);
				g.fillOval(x-5, H-5, 11, 11);
				g.drawString(Util.format("#%d(%dHz)", idFreq, (int)Math.round(freq)), x+6, H-y-6);
			}
			
			int nbResultsToShow = chordIdentificationResult.getNbResults();
			int idResult;
			g.setFont(Util.getDefaultFont(20));
			FontMetrics fm = g.getFontMetrics();
			for (idResult=0; idResult<nbResultsToShow; idResult++) {
				Chord chord = chordIdentificationResult.getChord(idResult);
				// Each chord gets its own color for its note markers and its name.
				g.setColor(Chord.getChordColor(chord));
				freqs = chord.getNotesFrequencies();
				for (int idFreq=0; idFreq<freqs.length; idFreq++) {
					double freq = freqs[idFreq];
					int x = (int)(freq*W/(freqMax+1));
					int y = (int)(magnitudes[(int)(freq/fftResult.getFrequencyStep())]/highestMagnitude * H);
					g.fillOval(x-4, H-y-4, 9, 9);
					g.fillOval(x-4, H-4, 9, 9);
					g.setFont(Util.getDefaultFont(14));
					g.drawString(Util.format("#%d(%dHz)", idFreq, (int)Math.round(freq)), x+5, H-y-5);
				}
				// Show the name of the chord recognized
				g.setFont(Util.getDefaultFont(40));
				fm = g.getFontMetrics();
				int xText = (int)(W*0.9);
				int yText = (int)(H*0.1 + fm.getDescent());
				// Names stack downward from just below the title, one line height per result in
				// result order.
				int y = yText + idResult*fm.getHeight();
				String label = chord.getName();
				g.drawString(label, xText, y);
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode()==KeyEvent.VK_SPACE) {
			showLiveFft = !showLiveFft;
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

}
