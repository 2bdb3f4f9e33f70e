package com.aliyun.odps.udf;

/**
 * Utility class for exception processing
 */
public class ExeceptionUtils {

    /**
     * exception messages with OSS signature information should be filtered.
     *
     * @param ex
     * @return Exception without original message if the exception contain OSS signature information.
     * Return the orginal exception if it does not has OSS signature information.
     */
    public static Exception checkAndFilterSensitiveInfo(Exception ex) {
        if (ex != null && ex.getMessage() != null && ex.getMessage().contains("oss://")) {
            String message = "Exception type: " + ex.getClass().getName() + ".\nMessage: " +
                    filterSensitiveInfo(ex.getMessage()) + ".\n";
            RuntimeException ex2 = new RuntimeException(message);
            // Keeps the original stack trace so the replacement still points at the failing
            // frames. The cause is not attached, so the raw message is not carried along.
            ex2.setStackTrace(ex.getStackTrace());
            return ex2;
        } else {
            return ex;
        }
    }

    private static String filterSensitiveInfo(String message) {
        String ossScheme = "oss://";
        int schemePos = message.indexOf(ossScheme);
        // No oss scheme in message.
        if (schemePos == -1) {
            return message;
        }
        schemePos += ossScheme.length();
        int atPos = message.indexOf("@", schemePos);
        int slashPos = message.indexOf("/", schemePos);
        // No sensitive information found, return directly.
        if (atPos == -1 || slashPos == -1 || atPos > slashPos) {
            return message;
        }
        String m1 = message.substring(0, schemePos);
        String m2 = filterSensitiveInfo(message.substring(atPos + 1));
        return m1 + m2;
    }
}
