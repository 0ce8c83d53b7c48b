package app;

import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.when;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.List;

import audio.ChordIdentifier;
import audio.TablatureDatabase;

import modes.AbstractMode;

import utils.Instrument;
import utils.Note;

/**
 * Puts a mock App, with no window and no microphone, in App's singleton, then loads the databases
 * as App.init does.
 */
public abstract class TestApp {

	private static boolean initialized = false;

	public static synchronized void init() throws Exception {
		if (initialized)
			return;
		App app = mock(App.class);
		when(app.getInstrument()).thenReturn(Instrument.UkuleleGcea);
		Field singleton = App.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, app);
		Note.init();
		ChordIdentifier.init();
		TablatureDatabase.init();
		initialized = true;
	}

	/**
	 * Draws one 800x600 frame of the mode on an image and returns the strings drawn, in order.
	 */
	public static List<String> drawFrame(AbstractMode mode) {
		Graphics2D g = mock(Graphics2D.class, delegatesTo(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).createGraphics()));
		mode.draw(g, 800, 600);
		return mockingDetails(g).getInvocations().stream()
			.filter(invocation -> invocation.getMethod().getName().equals("drawString"))
			.map(invocation -> String.valueOf((Object) invocation.getArgument(0)))
			.toList();
	}

}
