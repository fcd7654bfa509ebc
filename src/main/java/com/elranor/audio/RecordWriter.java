/*
 * Background job that drains the Recorder's AudioRecord into a raw file until the recorder's
 * recording flag is cleared, then flushes and closes the file.
 */
package com.elranor.audio;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class RecordWriter implements Runnable {
	final Recorder recorder;
	final File file;
	RecordWriter(Recorder recorder, File file) {
		super();
		this.recorder = recorder;
		this.file = file;
	}
	
	public void run() {
		DataOutputStream dos = null;
		try {
			// Create writer stream
			dos = new DataOutputStream(
					new BufferedOutputStream(
							new FileOutputStream(file)));
			// recording is volatile, so this loop sees the flag cleared by toggleRecording on
			// another thread and ends.
			while(recorder.recording) {
				// Read audio input
				int read = recorder.audioRecord.read(recorder.buffer, 0, recorder.buffer.length);

				// Write to OutputStream
				for(int i=0; i<read; i++) {
					// DataOutputStream writes each 16-bit sample high byte first; a negative read
					// count, which is an AudioRecord error code, writes nothing.
					dos.writeShort(recorder.buffer[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(dos != null) {
				try {
					dos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
