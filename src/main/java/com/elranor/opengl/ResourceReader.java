/*
 * Reads a raw resource line by line into one string, ending each line with a newline character.
 */
package com.elranor.opengl;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader {

    public static String readRawText(Context context, int resource) {
        String result = null;
        InputStream stream = context.getResources().openRawResource(resource);
        InputStreamReader streamReader = new InputStreamReader(stream);
        BufferedReader reader = new BufferedReader(streamReader);
        StringBuilder builder = new StringBuilder();

        String line;
        try {
            // readLine strips line terminators, so '\n' is added back after each line. A last line
            // that had no terminator gains one too.
            while((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }

            result = builder.toString();
        } catch (IOException e) {
            ;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                ;
            }
        }

        // Null when an IOException interrupts reading, because result is set only after the loop
        // finishes.
        return result;
    }
}
