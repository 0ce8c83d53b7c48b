package app;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;

import audio.ChordIdentifier;
import audio.TablatureDatabase;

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

}
