/*
 * Converts single cell values between Java primitives or strings and protobuf ByteStrings. The
 * encoders write into a caller-supplied scratch buffer and copy out only the written bytes, so one
 * buffer can be reused across cells. The decoders read from the start of the cell.
 */
package com.aliyun.openservices.ots.internal.datachannel;

import com.aliyun.openservices.ots.internal.OTSConsts;
import com.aliyun.ots.thirdparty.com.google.protobuf.ByteString;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;

/**
 * 数据块中单元格的编码：整数与浮点数为 8 字节（OTS_SERVICE_BYTE_ORDER），布尔值 1 字节，字符串为 UTF-8
 */
public class OTSProtocolBufferHelper {

    public static ByteString toByteString(boolean value, ByteBuffer buffer) {
        // clear() puts the write at index 0, which is where the copy starts.
        buffer.clear();
        buffer.put((byte) (value ? 1 : 0));
        return ByteString.copyFrom(buffer.array(), 0, 1);
    }

    /**
     * The scratch buffer needs a backing array of at least 8 bytes, and its own byte order is
     * used, so it must be set to OTS_SERVICE_BYTE_ORDER for toLong to read the value back.
     */
    public static ByteString toByteString(long value, ByteBuffer buffer) {
        buffer.clear();
        buffer.putLong(value);
        return ByteString.copyFrom(buffer.array(), 0, 8);
    }

    public static ByteString toByteString(double value, ByteBuffer buffer) {
        buffer.clear();
        buffer.putDouble(value);
        return ByteString.copyFrom(buffer.array(), 0, 8);
    }

    /**
     * Encodes into the scratch buffer; a string that does not fit is encoded on its own.
     */
    public static ByteString toByteString(String value, byte[] buffer) {
        CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder();
        ByteBuffer out = ByteBuffer.wrap(buffer);
        CoderResult result = encoder.encode(CharBuffer.wrap(value), out, true);
        // Example: with a 4-byte buffer, "abc" fits and 3 bytes are copied, while "abcde"
        // overflows and is encoded into a fresh ByteString.
        if (result.isOverflow()) {
            return ByteString.copyFromUtf8(value);
        }
        // flush completes the encode before position() is read as the byte count.
        encoder.flush(out);
        return ByteString.copyFrom(buffer, 0, out.position());
    }

    public static boolean toBoolean(ByteString cell) {
        return cell.byteAt(0) != 0;
    }

    public static long toLong(ByteString cell) {
        // Reads the first 8 bytes; a shorter cell throws BufferUnderflowException.
        return cell.asReadOnlyByteBuffer().order(OTSConsts.OTS_SERVICE_BYTE_ORDER).getLong();
    }

    public static double toDouble(ByteString cell) {
        return cell.asReadOnlyByteBuffer().order(OTSConsts.OTS_SERVICE_BYTE_ORDER).getDouble();
    }

    public static String toString(ByteString cell) {
        return cell.toStringUtf8();
    }
}
