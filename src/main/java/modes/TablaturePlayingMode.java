/*
 * Runs a play-along session over a tablature. Spectra passed to update become chord
 * identifications, which are handed to a PlayingTablature. draw advances that tablature by
 * wall-clock time and paints the scrolling strum boxes, the score, a progress bar and an optional
 * spectrum. enterMode must run before update or draw, because it creates the tablature both use
 * and registers this object for score callbacks. The input handlers only set fields: space flips a
 * pause flag that update and draw both check, and a mouse press is kept until the next draw, which
 * tests it against the strum boxes.
 */
package modes;

import audio.ChordIdentificationResult;
import audio.ChordIdentifier;
import audio.PlayedChord;
import audio.PlayingTablature;
import audio.TablatureDatabase;

import fft.AudioChunk;
import fft.FftResult;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import listeners.PointsScoredListener;

import utils.Chord;
import utils.StrummingPattern;
import utils.Style;
import utils.Util;

public class TablaturePlayingMode extends AbstractMode implements PointsScoredListener {
    /**
     * The chord lane spans TOTAL ms across the full width, and this many of them lie before the
     * current time. The current-time line therefore sits at 3000/8000 of the width, e.g. x = 300
     * when W = 800.
     */
    private static final int PLAYED_CHORDS_DURATION_TO_SHOW_IN_MS = 3000;
    private static final int TOTAL_CHORDS_DURATION_TO_SHOW_IN_MS = 8000;

    /**
     * Reset in enterMode, so the first draw advances the tablature only by the time since the mode
     * was entered.
     */
    private long lastDrawTimestamp = System.currentTimeMillis();
    private PlayingTablature playingTablature;
    /**
     * Latest identification made by update; it is only replaced for loud enough chunks, so it
     * keeps the last loud result between quiet ones.
     */
    private ChordIdentificationResult chordIdentificationResult = null;
    private boolean paused = false;
    private int mouseX, mouseY;
    /**
     * Set by mousePressed and cleared at the end of every draw, so a click is tested only against
     * the boxes painted in the next frame.
     */
    private boolean mousePressed = false;
    /**
     * Chosen by clicking a played strum box; while non-null, draw paints its spectrum and the
     * frequency labels under it.
     */
    private ChordIdentificationResult chordIdentificationResultToShow = null;

    // points
    private int displayedPoints = 0;
    private int newPointsScored;
    /**
     * Opacity of the "+N" text; pointScored resets it to 1 and paintScore multiplies it by 0.9
     * each frame.
     */
    private double newPointsScoredAlpha = 0;
    /**
     * Initial text, shown at full opacity from the first frame; enterMode resets neither it nor
     * commentAlpha, so on re-entry the last comment stays.
     */
    private String comment = "Get ready!";
    private double commentAlpha = 1;
    /**
     * Totals pushed by pointScored; points is the target that paintScore counts displayedPoints up
     * to.
     */
    private int points, combo, streak;
    // ===========================================================================================
    // Implementation of abstract methods
    // ===========================================================================================

    @Override
    public void enterMode() {
        // A new tablature is built on every entry, so progress, played chords and the score
        // restart each time the mode is entered.
        playingTablature = new PlayingTablature(
            TablatureDatabase.getTablatureByTitle("demo"),
            StrummingPattern.d_du_udu
        );
        // Each new tablature reports scores back to this mode through pointScored.
        playingTablature.addPointsScoredListener(this);
        lastDrawTimestamp = System.currentTimeMillis();
        // Both the total and the shown value restart at 0, so the count-up animation begins from
        // zero.
        points = displayedPoints = 0;
     }

    @Override
    public void exitMode() {

    }

    @Override
    public void update(FftResult fftResult) {
        // While paused no identification is made, so strums played during the pause never reach
        // the tablature.
        if (paused)
            return;
        AudioChunk audioChunk = fftResult.getAudioChunk();
        boolean enoughVolume = audioChunk.isVolumeHighEnough();
        // Quiet chunks are dropped before identification, and chordIdentificationResult then keeps
        // its previous value.
        if (enoughVolume) {
            chordIdentificationResult = ChordIdentifier.identifyFftResult(fftResult, true);
            playingTablature.addChordIdentificationResult(chordIdentificationResult);
        }
    }

    @Override
    public void draw(Graphics2D g, int W, int H) {
        long timestamp = System.currentTimeMillis();

        if (!paused) {
            // The tablature moves by the milliseconds since the previous frame, e.g. about 16 ms
            // at 60 frames per second; while paused it does not move.
            playingTablature.advanceTimestamp((int) (timestamp - lastDrawTimestamp));
        }

        // Stays 0 when no spectrum is selected, which also skips the frequency labels below.
        int freqMax = 0;

        // fft
        if (chordIdentificationResultToShow != null) {
            g.setColor(Color.yellow);
            FftResult fftToShow = chordIdentificationResultToShow.getFftResult();
            freqMax = (int) Math.ceil(fftToShow.getMaxFrequency());
            double[] magnitudes = fftToShow.getMagnitudes(true);
            double highestMagnitude = fftToShow.getHighestMagnitude(true);
            for (int idFreq = 0; idFreq < magnitudes.length; idFreq++) {
                // Bins are spread across the width, and bar heights are scaled so the highest
                // magnitude reaches the full height H; with 400 bins and W = 800, bin 100 is drawn
                // at x = 200.
                int x = idFreq * W / magnitudes.length;
                int y = (int) (magnitudes[idFreq] / highestMagnitude * H);
                g.drawLine(x, H - y, x, H);
            }
        }

        // current timestamp
        g.setColor(Style.POWDERBLUE);
        int currentTimestampLinePosition = PLAYED_CHORDS_DURATION_TO_SHOW_IN_MS * W / TOTAL_CHORDS_DURATION_TO_SHOW_IN_MS;
        g.drawLine(
            currentTimestampLinePosition,
            (int) (H * .2),
            currentTimestampLinePosition,
            (int) (H * .8)
        );

        // debug info
        g.setFont(Util.getDefaultFont(20));
        String label = "";
        if (chordIdentificationResult != null && chordIdentificationResult.getNbResults() > 0)
            label = Util.format(
                "%s: score=%.2f confidence=%.2f",
                chordIdentificationResult.getChord(0).getName(),
                chordIdentificationResult.getSimilarityScore(0),
                chordIdentificationResult.getConfidenceScore(0)
            );

        // draw played chords
        TreeMap<Integer, PlayedChord> playedChords = playingTablature.getPlayedChords();
        // Each key is the chord's time in the tablature. paintPlayedChord itself skips entries
        // outside the visible window, so every entry can be passed.
        for (Map.Entry<Integer, PlayedChord> entry : playedChords.entrySet()) {
            paintPlayedChord(g, W, H, entry.getValue(), entry.getKey(), playingTablature.getCurrentTimestamp());
        }

        paintScore(g, W, H);
        paintProgress(g, W, H);

        // draw freqs
        if (freqMax != 0) {
            g.setFont(Util.getDefaultFont(12));
            g.setColor(Color.black);
            for (int freq = 0; freq <= freqMax; freq++) {
                // Only multiples of 100 Hz and the top frequency get a label.
                if ((freq % 100) != 0 && freq != freqMax)
                    continue;
                String text = freq + "Hz";
                int textWidth = g.getFontMetrics().stringWidth(text);
                // The label is centred on freq * W / (freqMax + 1) and clamped into [0, W -
                // textWidth]; with W = 800 and freqMax = 1999, 1000 Hz centres at x = 400.
                int x = (int) Math.max(0, Math.min(W - textWidth, Math.round(freq * W / (double) (freqMax + 1) - textWidth / 2)));
                int y = H - g.getFontMetrics().getDescent();
                g.drawString(text, x, y);
            }
        }

        // Updated even while paused, so resuming does not add the paused time to the tablature.
        lastDrawTimestamp = timestamp;
        mousePressed = false;
    }

    // ===========================================================================================
    // Chord drawing
    // ===========================================================================================

    private void paintPlayedChord(Graphics2D g, int W, int H, PlayedChord playedChord, int chordTimestamp, int currentTimestamp) {
        // The box width covers twice one strum's share of the pattern. A 2000 ms pattern with 8
        // strums gives 250 ms, doubled to 500 ms, which is 50 px when W = 800.
        int chordDuration = playingTablature.getTablature().getStrummingPatternDuration() / playingTablature.getStrummingPattern().getNbStrums();
        chordDuration *= 2;
        double msToPx = W / (double) TOTAL_CHORDS_DURATION_TO_SHOW_IN_MS;
        int chordW = (int) Math.round(chordDuration * msToPx);
        int chordH = (int) (H * 0.2);
        g.setFont(Util.getDefaultFont(24));
        FontMetrics fm = g.getFontMetrics();

        // Negative dT means the chord time has passed; positive means it is still ahead of the
        // current-time line.
        int dT = chordTimestamp - currentTimestamp;

        // Skipped once its right edge has passed the 3000 ms shown before now, or when it starts
        // at or beyond the 5000 ms shown after now.
        if (dT + chordDuration < -PLAYED_CHORDS_DURATION_TO_SHOW_IN_MS)
            return;
        if (dT >= TOTAL_CHORDS_DURATION_TO_SHOW_IN_MS - PLAYED_CHORDS_DURATION_TO_SHOW_IN_MS)
            return;

        // Maps the chord time so that dT = 0 lands on the current-time line; W = 800 and dT = 1000
        // give x = 4000 * 0.1 = 400.
        int xChord = (int) Math.round((chordTimestamp - currentTimestamp + PLAYED_CHORDS_DURATION_TO_SHOW_IN_MS) * msToPx);
        int yChord = H / 2 - chordH / 2;

        Chord expectedChord = playedChord.getExpectedChord();
        Color chordColor = Chord.getChordColor(expectedChord);
        Color resultColor = null;
        double resultAlpha = 0;
        String strumArrow = "\u2193";
        double strumArrowAlpha = 1;
        // A down arrow sits at the bottom of the box and an up arrow at its top.
        int strumArrowOffset = chordH - fm.getDescent();
        if (playedChord.isUpStrum()) {
            strumArrow = "\u2191";
            strumArrowOffset = fm.getAscent();
        }
        double score = 0;
        String scoreLabel = "";

        // The result label depends on how the chord was played. A correct identification shows the
        // rounded percentage (0.874 gives "87"). A different identified chord shows that chord's
        // name, a played strum with nothing identified shows "?", and a passed unplayed chord
        // shows "x". Upcoming unplayed chords get neither a label nor a result colour.
        if (playedChord.wasPlayed()) {
            if (playedChord.wasIdentifiedSuccessfully()) {
                resultColor = Style.SEAGREEN;
                score = playedChord.getScore();
                scoreLabel = String.format(Locale.US, "%d", Math.round(score*100));
            }
            else {
                if (playedChord.getIdentifiedChord() != null) {
                    score = playedChord.getScore();
                    resultColor = Style.TOMATO;
                    scoreLabel = playedChord.getIdentifiedChord().getName();
                }
                else {
                    resultColor = Style.CRIMSON;
                    scoreLabel = "?";
                }
            }
        }
        else {
            if (chordTimestamp < currentTimestamp) {
                resultColor = Style.SLATEGREY;
                scoreLabel = "x";
            }
        }

        Color currentColor = chordColor;
        // Upcoming boxes are offset by three quarters of the box height: in screen coordinates,
        // down-strums move up and up-strums move down.
        if (dT > 0) {
            yChord += (int) Math.round((playedChord.isUpStrum() ? 1 : -1) * chordH * 0.75);
        }
        else {
            if (-dT < chordDuration) {
                // Over the first chordDuration after the chord time, p falls quadratically from 1
                // to 0, easing the box back to the centre line; with chordDuration = 500 and dT =
                // -250, p = 0.25.
                double p = Math.pow(dT + chordDuration, 2) / (chordDuration * chordDuration);
                yChord += (int) Math.round(p * (playedChord.isUpStrum() ? 1 : -1) * chordH * 0.75);
            }
            else {
                double p = 0;
                resultAlpha = 1;
                if (-dT < 2 * chordDuration) {
                    // During the next chordDuration, p again falls from 1 to 0. The result fades
                    // in (resultAlpha = 1 - p) while the arrow fades out (alpha p). After that, p
                    // stays 0 and resultAlpha stays 1.
                    p = Math.pow(dT + chordDuration * 2, 2) / (chordDuration * chordDuration);
                    resultAlpha = 1 - p;
                }
                strumArrowAlpha = p;
                // resultColor is non-null here: dT < 0 means chordTimestamp < currentTimestamp,
                // and every branch above sets it in that case. The box colour is blended from
                // chordColor and resultColor by p.
                currentColor = Util.mergeColor(chordColor, resultColor, p);
            }
        }

        // draw filled score
        if (score > 0) {
            // The fill shows the score as a height rising from the bottom of the box and only
            // appears once resultAlpha rises; a score of 0.6 with resultAlpha 1 fills 60% of the
            // box.
            g.setColor(Style.transparent(currentColor, resultAlpha * 0.5));
            int fillH = (int) Math.round(resultAlpha * score * chordH);
            g.fillRect(
                xChord,
                yChord + chordH - fillH,
                chordW,
                fillH
            );
        }

        // draw background
        g.setPaint(new GradientPaint(
            xChord + chordW/2,
            yChord + chordH/2,
            Style.transparent(currentColor, 0.0),
            xChord,
            yChord,
            Style.transparent(currentColor, 0.5)
        ));
        // The gradient runs from transparent at the box centre to half opacity at its top-left
        // corner.
        g.fillRect(xChord, yChord, chordW, chordH);

        // a click on a played strum shows the spectrum heard for it
        if (mousePressed && playedChord.wasPlayed() && mouseX >= xChord && mouseX <= xChord + chordW && mouseY >= yChord && mouseY <= yChord + chordH)
            chordIdentificationResultToShow = playedChord.getIdentificationResults().firstEntry().getValue();

        // draw border
        g.setColor(currentColor);
        g.drawRect(xChord, yChord, chordW, chordH);

        // draw name
        g.drawString(
            expectedChord.getName(),
            xChord + (chordW - fm.stringWidth(expectedChord.getName())) / 2,
            yChord + chordH / 2
        );

        // draw strum arrow
        g.setColor(Style.transparent(currentColor, strumArrowAlpha));
        g.drawString(
            strumArrow,
            xChord + (chordW - fm.stringWidth(strumArrow)) / 2,
            yChord + strumArrowOffset
        );

        // The result label uses resultAlpha, so it stays invisible until the chord is more than
        // chordDuration in the past.
        g.setColor(Style.transparent(currentColor, resultAlpha));
        g.drawString(
            scoreLabel,
            xChord + (chordW - fm.stringWidth(scoreLabel)) / 2,
            yChord + chordH / 2 + fm.getHeight()
        );
    }

    // ===========================================================================================
    // Scoring
    // ===========================================================================================

    private void paintScore(Graphics2D g, int W, int H) {
        // Runs once per frame, so the count-up and fades below progress per frame. Each frame
        // closes half the remaining point gap, rounded up, so the display always reaches the
        // total. A lower total is shown at once.
        g.setFont(Util.getDefaultFont(80));
        FontMetrics fmLarge = g.getFontMetrics();
        g.setColor(Style.POWDERBLUE);

        // big score
        if (displayedPoints < points)
            displayedPoints += Math.ceil((points - displayedPoints) * 0.5);
        else
            displayedPoints = points;
        // Both fades are multiplicative, so they approach 0 without reaching it; after 20 frames
        // the "+N" is at about 0.12 opacity and the comment at about 0.36.
        if (newPointsScoredAlpha > 0)
            newPointsScoredAlpha *= 0.9;
        if (commentAlpha > 0)
            commentAlpha *= 0.95;

        // With points = 100 and a start from 0, the shown value runs 50, 75, 88, 94, 97, 99, 100
        // over seven frames. The leading space pads the label from the left edge.
        String pointsLabel = " " + displayedPoints;
        g.drawString(
            pointsLabel,
            0,
            fmLarge.getHeight()
        );

        // comment and score added
        g.setFont(Util.getDefaultFont(40));
        FontMetrics fmSmall = g.getFontMetrics();

        g.setColor(Style.transparent(Style.POWDERBLUE, newPointsScoredAlpha));
        if (newPointsScored > 0) {
            // "+N" is placed right after the score label, on the same baseline.
            g.drawString(
                " +" + newPointsScored,
                fmLarge.stringWidth(pointsLabel),
                fmLarge.getHeight()
            );
        }

        g.setColor(Style.transparent(Style.POWDERBLUE, commentAlpha));
        // The comment is centred in the right three quarters of the width: with W = 800 and a 200
        // px string, x = 200 + 200 = 400.
        g.drawString(
            comment,
            (int) (0.25 * W + (0.75*W - fmSmall.stringWidth(comment)) / 2.),
            fmLarge.getHeight()
        );

        // Leaves the colour opaque for the drawing that follows this method.
        g.setColor(Style.POWDERBLUE);
    }

    private void paintProgress(Graphics2D g, int W, int H) {
        // Fraction of the tablature already played; the marker moves along a bar from 10% to 90%
        // of the width, so halfway with W = 1000 puts it at x = 500.
        double progression = playingTablature.getCurrentTimestamp() / (double) playingTablature.getTablature().getDuration();
        int xStart = (int) (W * 0.1);
        int xEnd = (int) (W * 0.9);
        int xPos = (int) (xStart + progression * (xEnd - xStart));
        int y = (int) (H * 0.95);

        g.setColor(Style.POWDERBLUE);
        g.drawLine(xStart, y, xEnd, y);
        g.setStroke(new BasicStroke(3f));
        g.drawLine(xStart, y, xPos, y);
        int radius = 4;
        // Dots mark the start, the current position and the end of the bar.
        g.fillOval(xStart - radius, y - radius, radius * 2, radius * 2);
        g.fillOval(xPos - radius, y - radius, radius * 2, radius * 2);
        g.fillOval(xEnd - radius, y - radius, radius * 2, radius * 2);

    }

    // ===========================================================================================
    // Implementation of PointsScoredListener
    // ===========================================================================================

    @Override
    public void pointScored(int newPointsScored, String newComment,int points, int currentCombo, int currentStreak) {
        this.newPointsScored = newPointsScored;
        this.comment = newComment;
        // Both fades restart at full opacity, so the new "+N" and comment reappear and then fade
        // again in paintScore.
        newPointsScoredAlpha = 1;
        commentAlpha = 1;
        this.points = points;
        combo = currentCombo;
        streak = currentStreak;
    }

    // ===========================================================================================
    // Input
    // ===========================================================================================

    @Override
    public void keyPressed(KeyEvent e) {
        // Space toggles the pause that update and draw both check.
        if (e.getKeyCode() == KeyEvent.VK_SPACE)
            paused = !paused;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Only records the click; the next draw hit-tests it against the strum boxes.
        mouseX = e.getX();
        mouseY = e.getY();
        mousePressed = true;
    }
}
