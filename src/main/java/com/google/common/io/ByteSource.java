/*
 * Abstract source of bytes whose subclasses supply openStream. read and copyTo open a fresh stream
 * on each call and close it through a Closer. asCharSource decodes the same source as text in a
 * given charset.
 */
package com.google.common.io;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

public abstract class ByteSource {

    class AsCharSource extends CharSource {
        final Charset charset;

        AsCharSource(Charset charset) {
            // Rejects a null charset when asCharSource is called rather than on the first read.
            this.charset = (Charset) Preconditions.checkNotNull(charset);
        }

        @Override
        public Reader openStream() throws IOException {
            return new InputStreamReader(ByteSource.this.openStream(), charset);
        }

        @Override
        public String read() throws IOException {
            return new String(ByteSource.this.read(), charset);
        }

        @Override
        public String toString() {
            String obj = ByteSource.this.toString();
            String valueOf = String.valueOf(charset);
            // Presizes the builder exactly: 15 is the 14 characters of ".asCharSource(" plus 1 for
            // ")".
            StringBuilder sb = new StringBuilder(String.valueOf(obj).length() + 15 + valueOf.length());
            sb.append(obj);
            sb.append(".asCharSource(");
            sb.append(valueOf);
            sb.append(")");
            return sb.toString();
        }
    }

    protected ByteSource() {
    }

    public abstract InputStream openStream() throws IOException;

    /**
     * Size hint. Absent means unknown, so read() reads to the end without presizing.
     */
    public Optional sizeIfKnown() {
        return Optional.absent();
    }

    public CharSource asCharSource(Charset charset) {
        return new AsCharSource(charset);
    }

    public long copyTo(OutputStream outputStream) throws IOException {
        Preconditions.checkNotNull(outputStream);
        Closer closer = Closer.create();
        long copied;
        try {
            // The stream is registered with the closer so it is closed on both paths. On failure,
            // closer.rethrow records the original exception before close runs in finally, so a
            // close error does not replace it.
            copied = ByteStreams.copy((InputStream) closer.register(openStream()), outputStream);
        } catch (Throwable th) {
            try {
                throw closer.rethrow(th);
            } finally {
                closer.close();
            }
        }
        closer.close();
        return copied;
    }

    public byte[] read() throws IOException {
        Closer closer = Closer.create();
        byte[] bytes;
        try {
            InputStream inputStream = (InputStream) closer.register(openStream());
            Optional size = sizeIfKnown();
            // When sizeIfKnown reports a length, that length is passed to the size-aware
            // toByteArray. Example: a source reporting 1024 bytes passes 1024L.
            bytes = size.isPresent() ? ByteStreams.toByteArray(inputStream, ((Long) size.get()).longValue()) : ByteStreams.toByteArray(inputStream);
        } catch (Throwable th) {
            try {
                throw closer.rethrow(th);
            } finally {
                closer.close();
            }
        }
        // On success the stream is closed here, after the bytes are fully read.
        closer.close();
        return bytes;
    }
}
