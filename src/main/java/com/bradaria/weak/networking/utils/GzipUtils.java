/*
 * Packs text as UTF-8, then gzip, then single-line Base64, and unpacks by the same chain in
 * reverse. Either direction returns "" instead of throwing on I/O or decoding errors.
 */
package com.bradaria.weak.networking.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text to Base64 of its gzip bytes, and back.
 */
public final class GzipUtils {

    public static String compress(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return "";
        }
        // toByteArray is read only after the try block has closed the gzip stream, because closing
        // writes the gzip trailer that the reader needs.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Empty or unreadable input gives "".
     */
    public static String decompress(String base64) {
        try (InputStream gzip = new GZIPInputStream(
                new ByteArrayInputStream(Base64.decode(base64, Base64.NO_WRAP)))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = gzip.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(StandardCharsets.UTF_8.name());
        } catch (IOException | IllegalArgumentException e) {
            // An empty string decodes to no bytes, which the GZIPInputStream constructor rejects
            // with an IOException; text that is not Base64 raises IllegalArgumentException; both
            // end here.
            return "";
        }
    }
}
