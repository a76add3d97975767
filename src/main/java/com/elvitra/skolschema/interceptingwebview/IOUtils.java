/*
 * Reads an InputStream to its end in 1024-byte chunks, collects them in a growing buffer and
 * returns all the bytes read, leaving the stream open.
 */
package com.elvitra.skolschema.interceptingwebview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    
    public static byte[] readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int nRead;
        
        while ((nRead = inputStream.read(data)) != -1) {
            buffer.write(data, 0, nRead);
        }
        
        return buffer.toByteArray();
    }
    
}
