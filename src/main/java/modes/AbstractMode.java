/*
 * Screen mode base: entered and exited, fed FFT results via update, drawn at a given size, and
 * sent key and mouse presses.
 */
package modes;

import fft.FftResult;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public abstract class AbstractMode {
	
	public AbstractMode() {
		
	}
	
	public abstract void enterMode();
	public abstract void exitMode();
	public abstract void update(FftResult fftResult);
	public abstract void draw(Graphics2D g, int W, int H);
	public abstract void keyPressed(KeyEvent e);
	public abstract void mousePressed(MouseEvent e);
}
