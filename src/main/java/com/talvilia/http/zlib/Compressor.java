/*
 * Inflates zlib-compressed bytes and decodes the result as UTF-8 text.
 */
package com.talvilia.http.zlib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;

public class Compressor {

    public static String unzipString(byte[] data) throws IOException {
        // try-with-resources closes the stream; malformed input surfaces from readAllBytes as an
        // IOException.
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
