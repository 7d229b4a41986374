/*
 * Reads a whole UTF-8 stream into one String line by line, adding "\n" after every line, so all
 * line endings become "\n" and the result always ends with one; it returns null on IOException.
 */
package com.solvarix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtil {
    public static String convertInputStream(InputStream is) {
        try {
            StringBuilder sb = new StringBuilder();
            String line = null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            return sb.toString();
        } catch (IOException e) {
            return null;
        }
    }
}
