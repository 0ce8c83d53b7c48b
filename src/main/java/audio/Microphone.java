/*
 * Opens a mono, 16-bit, signed, big-endian capture line at 48 kHz and hands out fixed-size chunks
 * of samples. init must succeed before start and readAudio are used. readAudio returns null unless
 * a full chunk is already buffered, so callers can poll it without waiting.
 */
package audio;

import fft.AudioChunk;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import utils.Util;

public class Microphone {

	public static final int SAMPLE_RATE = 48000;
	private static final int SAMPLE_SIZE_IN_BITS = 16;
	private static final int NB_CHANNELS = 1;
	/**
	 * 8192 bytes are 4096 two-byte samples, about 85 ms of audio at 48 kHz.
	 */
	public static final int NB_BYTES_TO_READ = 8192;
	
	private TargetDataLine line;
	
	public boolean init() {
		try {
			// The last two arguments select signed, big-endian samples, which is the byte order
			// readAudio decodes.
			AudioFormat format = new AudioFormat(SAMPLE_RATE, SAMPLE_SIZE_IN_BITS, NB_CHANNELS, true, true);
			DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);

			if (!AudioSystem.isLineSupported(info)) {
				System.err.println("Line not supported");
			}
			line = (TargetDataLine) AudioSystem.getLine(info);
			line.open(format, line.getBufferSize());
			return true;
		}
		catch (LineUnavailableException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void start() {
		line.start();
	}
	
	public AudioChunk readAudio() {
		byte[] rawAudio = new byte[NB_BYTES_TO_READ];
		
		int nbBytesAvailable = line.available();
		// Reading only when a whole chunk is buffered keeps read from waiting for more audio.
		if(nbBytesAvailable >= NB_BYTES_TO_READ) {
			int nbBytesRead = line.read(rawAudio, 0, NB_BYTES_TO_READ);

			// check that we really read the expected amount of bytes
			if(nbBytesRead != NB_BYTES_TO_READ) {
				Util.log("read only %d/%d bytes of raw audio",
						nbBytesRead,
						NB_BYTES_TO_READ);
			}
			
			// Sized from the bytes actually read, two bytes per sample.
			double[] audio = new double[nbBytesRead/2];
			for (int i = 0; i < audio.length; i++) {
				// High byte keeps its sign, low byte is masked to unsigned: bytes 0xFF, 0xFE give
				// -256 | 254 = -2; values span -32768 to 32767 unscaled.
				audio[i] = (rawAudio[(i<<1)] << 8) | (rawAudio[(i<<1) + 1] & 0xFF);
			}
			return new AudioChunk(audio);
		}
		
		return null;
	}
	
	public void stop() {
		line.stop();
	}
	
	public void close() {
		line.close();
	}
	
}
