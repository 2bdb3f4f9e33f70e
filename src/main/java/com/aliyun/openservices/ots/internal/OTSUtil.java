/*
 * Static helpers shared by the client: an ordering of primary key values that puts the INF_MIN and
 * INF_MAX sentinels at the ends, string-to-bytes encoding in the service charset, the Base64 MD5
 * digest of a request body, and the canonical text a request signature is computed over. The
 * methods keep no state. The only shared values are the message resource manager used for error
 * text and the charset.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.utils.ResourceManager;
import com.aliyun.common.utils.ServiceConstants;
import com.aliyun.openservices.ots.model.PrimaryKeyRange;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.RowQueryCriteria;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

public class OTSUtil {

    /**
     * Looks up the message templates used in exceptions, such as the InvalidPrimaryKeyType text
     * thrown by compare.
     */
    public static final ResourceManager OTS_RESOURCE_MANAGER = ResourceManager.getInstance(OTSConsts.RESOURCE_NAME_OTS);

    /**
     * Resolved once from ServiceConstants.DEFAULT_ENCODING and used by dataEncode for every
     * string.
     */
    private static final Charset ENCODING = Charset.forName(ServiceConstants.DEFAULT_ENCODING);

    /**
     * INF_MIN sorts before every value and INF_MAX after; other values must share a type.
     */
    public static int compare(PrimaryKeyValue v1, PrimaryKeyValue v2) {
        // The identity check runs first, so a sentinel compared with itself gives 0 before the
        // sentinel branches below can order it.
        if (v1 == v2) {
            return 0;
        }
        // Sentinels are matched by identity, so INF_MIN against INF_MAX gives -1 here, and INF_MAX
        // against INF_MIN passes this test and gives 1 below. A value built with
        // fromString("INF_MIN") is an ordinary string.
        if (v1 == PrimaryKeyRange.INF_MIN || v2 == PrimaryKeyRange.INF_MAX) {
            return -1;
        }
        if (v1 == PrimaryKeyRange.INF_MAX || v2 == PrimaryKeyRange.INF_MIN) {
            return 1;
        }
        // Only values of one type are ordered; a STRING against an INTEGER throws
        // IllegalArgumentException instead.
        if (v1.getType() != v2.getType()) {
            throw new IllegalArgumentException(OTS_RESOURCE_MANAGER.getFormattedString(
                    "InvalidPrimaryKeyType", v1.getType() + " / " + v2.getType()));
        }
        switch (v1.getType()) {
        case STRING:
            // Strings order by String.compareTo, that is by UTF-16 code units, so "B" sorts before
            // "a".
            return v1.toString().compareTo(v2.toString());
        case INTEGER:
            return Long.compare(v1.toLong(), v2.toLong());
        case BOOLEAN:
            // Boolean.compare puts false before true.
            return Boolean.compare(v1.toBoolean(), v2.toBoolean());
        default:
            throw new IllegalArgumentException(OTS_RESOURCE_MANAGER.getFormattedString(
                    "InvalidPrimaryKeyType", v1.getType()));
        }
    }

    public static byte[] dataEncode(String value) {
        return value.getBytes(ENCODING);
    }

    /**
     * The name the service reads the rows from: the criteria's table.
     */
    public static String getQueryEntityName(RowQueryCriteria criteria) {
        return criteria.getTableName();
    }

    /**
     * The x-ots-contentmd5 value of a body: Base64 of its MD5.
     */
    public static String contentMd5(byte[] body) {
        try {
            // MD5 is one of the digests every Java platform must provide, so the checked exception
            // is only rewrapped as unchecked.
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text a request signature covers: the resource path, the method, the query parameters
     * sorted by name, then every x-ots- header except the signature, sorted by name.
     */
    public static String buildCanonicalString(String resourcePath, String method,
            Map<String, String> parameters, Map<String, String> headers) {
        StringBuilder sb = new StringBuilder();
        sb.append(resourcePath).append('\n').append(method).append('\n');
        boolean first = true;
        // The TreeMap copy sorts by name without touching the caller's map. {b=2, a=1} is written
        // as a=1&b=2, and an empty map leaves only the newline.
        for (Map.Entry<String, String> p : new TreeMap<String, String>(parameters).entrySet()) {
            sb.append(first ? "" : "&").append(p.getKey()).append('=').append(p.getValue());
            first = false;
        }
        sb.append('\n');
        Map<String, String> otsHeaders = new TreeMap<String, String>();
        for (Map.Entry<String, String> h : headers.entrySet()) {
            // Names are lowercased before the prefix and signature tests and become the sort keys,
            // so two headers that differ only in case collapse into one entry, with the later one
            // in iteration winning.
            String name = h.getKey().toLowerCase();
            if (name.startsWith(OTSConsts.OTS_HEADER_PREFIX) && !name.equals(OTSConsts.OTS_HEADER_SIGNATURE)) {
                otsHeaders.put(name, h.getValue().trim());
            }
        }
        for (Map.Entry<String, String> h : otsHeaders.entrySet()) {
            sb.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        // For "/p", "GET", {b=2, a=1} and no matching headers, the result is "/p\nGET\na=1&b=2\n".
        return sb.toString();
    }
}
