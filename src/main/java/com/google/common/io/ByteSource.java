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
        /**
         * Checked non-null at construction and used for every read.
         */
        final Charset a;

        AsCharSource(Charset charset) {
            this.a = (Charset) Preconditions.checkNotNull(charset);
        }

        @Override
        public Reader a() throws IOException {
            return new InputStreamReader(ByteSource.this.c(), a);
        }

        @Override
        public String b() throws IOException {
            // Reads all bytes before decoding, so the whole content is held in memory.
            return new String(ByteSource.this.d(), a);
        }

        @Override
        public String toString() {
            String obj = ByteSource.this.toString();
            String valueOf = String.valueOf(a);
            // The 15 covers ".asCharSource(" (14) and ")" (1). For example "src" and "UTF-8" give
            // 3 + 15 + 5 = 23.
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

    public abstract InputStream c() throws IOException;

    /**
     * Size hint. Absent means unknown, so d() reads to the end without presizing.
     */
    public Optional e() {
        return Optional.absent();
    }

    public CharSource a(Charset charset) {
        return new AsCharSource(charset);
    }

    /**
     * Returns the number of bytes copied. Only the input opened here is closed; outputStream stays
     * open.
     */
    public long b(OutputStream outputStream) throws IOException {
        Preconditions.checkNotNull(outputStream);
        Closer closer = Closer.create();
        long copied;
        try {
            copied = ByteStreams.copy((InputStream) closer.register(c()), outputStream);
        } catch (Throwable th) {
            try {
                // rethrow records the primary failure, so an exception from close is suppressed
                // rather than replacing it.
                throw closer.rethrow(th);
            } finally {
                closer.close();
            }
        }
        closer.close();
        return copied;
    }

    public byte[] d() throws IOException {
        Closer closer = Closer.create();
        byte[] bytes;
        try {
            InputStream inputStream = (InputStream) closer.register(c());
            Optional size = e();
            // With a known size the array can be sized up front.
            bytes = size.isPresent() ? ByteStreams.toByteArray(inputStream, ((Long) size.b()).longValue()) : ByteStreams.toByteArray(inputStream);
        } catch (Throwable th) {
            try {
                throw closer.rethrow(th);
            } finally {
                closer.close();
            }
        }
        closer.close();
        return bytes;
    }
}
