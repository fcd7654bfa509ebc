/*
 * Captures 44.1 kHz mono 16-bit microphone audio and turns it into an encoded file through native
 * calls. A toggleRecording call on an idle recorder opens a timestamped raw file and starts a
 * RecordWriter thread that fills it. The next call clears the flag, joins that thread, encodes the
 * raw file into an mp3 file and deletes the raw one. getOutputPath stays empty unless encoding
 * returned 0. Call release once when finished; the controller creates a new instance for each
 * recording.
 */
package com.elranor.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.format.Time;

import java.io.File;

public class Recorder {

	
    static {
        // The native encoder methods declared at the bottom come from this library, loaded once
        // with the class.
        System.loadLibrary("mp3lame");
    }
	private final String tag = "Recorder";

	private Context context;
	private File outputFile;
	
	AudioRecord audioRecord;
	short[] buffer;

	volatile boolean recording = false;
	private Thread writer;
	
	private String outputPath = "";

	public Recorder(Context context) {
		super();
		this.context = context;
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// buffer is shared with RecordWriter, which reads each chunk of samples into it.
		buffer = new short[bufferSize];
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// The encoder's sample rate matches the 44100 Hz used by the AudioRecord.
		initEncoder(2, 44100, 320, 2, 2);
	}

	public synchronized void toggleRecording() {
		if(!recording) {
			recording = true;
			
			audioRecord.startRecording();
			
			outputFile = createOutputFile("raw");
			
			writeRawAudio(outputFile);
		}
		else {
			// Clearing the flag lets the RecordWriter loop end. The raw file is encoded once the
			// writer thread has flushed and closed it.
			recording = false;
			audioRecord.stop();
			try {
				// Joining waits until the writer has flushed and closed the raw file, so the
				// encoder reads it complete.
				writer.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			File encoded = createOutputFile("mp3");
            int status = encodeFile(outputFile.getAbsolutePath(), encoded.getAbsolutePath());

			// The raw file is removed after encoding; the encoded file is kept until the process
			// exits.
			outputFile.delete();
			encoded.deleteOnExit();
			
            // A non-zero status leaves outputPath empty, which RecordStopListener treats as a
            // failed recording.
            if(status == 0) {
                outputPath = encoded.getAbsolutePath();
            }
		}
	}
	
	public void release() {
		audioRecord.release();
		destroyEncoder();
	}
	
	public String getOutputPath() {
		return outputPath;
	}
	
	/**
	 * Files are named by the current time to the second, so the raw and encoded files of one
	 * recording share a stem and differ only by extension.
	 */
	private File createOutputFile(String extension) {
		Time time = new Time();
		time.setToNow();
		
		// Generate recording filename
		File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
				time.format("%Y%m%d%H%M%S") + "." + extension);
		return outputFile;
	}

	private void writeRawAudio(final File outputFile) {
		writer = new Thread(new RecordWriter(this, outputFile));
		writer.start();
	}
	
    private native void initEncoder(int numChannels, int sampleRate, int bitRate, int mode, int quality);
    private native int encodeFile(String sourcePath, String targetPath);
    private native void destroyEncoder();
}
