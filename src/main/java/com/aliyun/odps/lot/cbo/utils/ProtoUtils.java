/*
 * Reads a protobuf message from a stream into a caller-supplied builder, and writes a message to a
 * stream followed by a flush.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtoUtils {
    public static <T extends Message> T parsePb(InputStream in, Message.Builder builder)
            throws IOException {
        CodedInputStream codedInputStream = CodedInputStream.newInstance(in);
        // Protobuf's default nesting limit is 100; raising it to 4096 lets deeply nested messages
        // parse instead of failing.
        codedInputStream.setRecursionLimit(4096);
        return (T) builder.mergeFrom(codedInputStream).build();
    }

    public static void writePb(OutputStream out, Message msg) throws IOException {
        msg.writeTo(out);
        // Flushes so buffered bytes reach the underlying stream; the stream is left open.
        out.flush();
    }
}
