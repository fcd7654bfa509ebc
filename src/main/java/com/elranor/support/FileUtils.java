/*
 * Static file helpers for depth-first deletion and stream-based copying.
 */
package com.elranor.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void deleteRecursively(File file) {
		// Children are deleted first because File.delete removes a directory only when it is
		// empty.
		if(file.isDirectory()) {
			for (File child : file.listFiles())
				deleteRecursively(child);
		}
		file.delete();
	}
	
	public static void copyFile(File srcFile, File destFile) throws IOException {
		if(srcFile != null && destFile != null) {
			// compareTo compares path names, so copying a file onto the same path does nothing.
			if(srcFile.compareTo(destFile) != 0) {
				FileInputStream fileInputStream = new FileInputStream(srcFile);
				copyStream(fileInputStream, destFile);
			}
		}
	}
	
	/**
	 * The method takes ownership of the stream: it is closed in both branches, even when destFile
	 * is null.
	 */
	public static void copyStream(InputStream is, File destFile) throws IOException {
		if(is != null && destFile != null) {
			OutputStream os = new FileOutputStream(destFile);
	
			int Length = 32*1024;
			byte[] bytes = new byte[Length];
			int size = 0;
			// Copies 32 KB at a time until read reports the end.
			while ((size = is.read(bytes)) > 0) {
				os.write(bytes, 0, size);
			}
			is.close();
			os.flush();
			os.close();
		}
		else {
			if(is != null) {
				is.close();
			}
		}
	}
}
