/*
 * Parses, builds, escapes and orders partition spec strings made of key=value segments separated
 * by "/". split is the shared parser: it breaks a string into one- or two-element arrays, which
 * escapePartName, unescapePartName, getSpecMap and getPartitionSpec then rebuild. Escaping uses a
 * fixed table of characters written as "%" plus two hex digits, and unescaping reverses this per
 * key and value after splitting, so escaped separators inside values survive. Other helpers
 * convert between strings, maps, SDK PartitionSpec objects and protobuf items, test the exstore
 * flag, and compare spec strings segment by segment.
 */
package com.aliyun.odps.meta.util;

import alsario.odps.PartitionSpecProtos;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.util.MetaUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public final class PartitionUtils {

    private PartitionUtils() {
    }

    /**
     * A fixed bitset for whether valid characters appear in an object name. If a
     * character needs to be escaped, its bit is set.
     */
    static BitSet charToEscape = new BitSet(128);

    static {
        // A Char is a 16-bit character, but an ASCII char is 8-bit, so 0-127.
        for (char c = 0; c < ' '; c++) {
            // Every control character below the space, codes 0 through 31, is marked for escaping.
            charToEscape.set(c);
        }
        char[] clist = {};
        for (char c : clist) {
            // Also marks each character listed in clist.
            charToEscape.set(c);
        }
    }

    static boolean needsEscaping(char c) {
        // Characters outside the table, including every non-ASCII one, are never escaped;
        // BitSet.size is at least the 128 bits requested.
        return c >= 0 && c < charToEscape.size() && charToEscape.get(c);
    }

    public static String escapePartName(String partName) {
        StringBuilder sb = new StringBuilder();
        // Splitting first means only keys and values are escaped, never the "/" and "=" separators
        // themselves.
        List<String[]> items = split(partName);
        for (int i = 0; i < items.size(); i++) {
            String[] item = items.get(i);
            if (item.length == 2) {
                escapePathName(sb, item[0]);
                sb.append("=");
                escapePathName(sb, item[1]);
            } else if (item.length == 1) {
                // A bare "~" segment is copied as is; any other segment without "=" is rejected.
                if ("~".equals(item[0])) {
                    sb.append(item[0]);
                } else {
                    throw new RuntimeException("Unknown item: " + item);
                }
            }

            if (i < items.size() - 1) {
                sb.append("/");
            }
        }
        // split drops empty segments, so a trailing slash is restored here; for example "ds=1/"
        // stays "ds=1/".
        if (partName.endsWith("/")) {
            sb.append("/");
        }
        return sb.toString();
    }

    public static String escapePathName(String path) {
        StringBuilder sb = new StringBuilder();
        escapePathName(sb, path);
        return sb.toString();
    }

    private static void escapePathName(StringBuilder sb, String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (needsEscaping(c)) {
                sb.append('%');
                // The code is written as two uppercase hex digits, so a tab (9) becomes "%09".
                sb.append(String.format("%02X", Integer.valueOf(c)));
            } else {
                sb.append(c);
            }
        }
    }

    public static List<String> unescapePartNames(List<String> partNames) {
        return partNames.stream()
                .map(p -> PartitionUtils.unescapePartName(p))
                .collect(Collectors.toList());
    }

    public static String unescapePartName(String partName) {
        StringBuilder sb = new StringBuilder();

        // Unescaping after the split lets a value holding "%3D" decode to "=" without being taken
        // for a separator. Unlike escapePartName, this method does not restore a trailing slash.
        List<String[]> items = split(partName);
        for (int i = 0; i < items.size(); i++) {
            String[] item = items.get(i);
            if (item.length == 2) {
                unescapePathName(sb, item[0]);
                sb.append("=");
                unescapePathName(sb, item[1]);
            } else if (item.length == 1) {
                if ("~".equals(item[0])) {
                    sb.append(item[0]);
                } else {
                    throw new RuntimeException("Unknown item: " + item[0]);
                }
            }

            if (i < items.size() - 1) {
                sb.append("/");
            }
        }

        return sb.toString();
    }

    private static String unescapePathName(StringBuilder sb, String partName) {
        for (int i = 0; i < partName.length(); i++) {
            char c = partName.charAt(i);
            // Decoding needs two more characters after the "%"; with a shorter tail the "%" is
            // copied literally.
            if (c == '%' && i + 2 < partName.length()) {
                int code = -1;
                try {
                    // Two characters are parsed as hex; "%zz" fails to parse, and its "%" is
                    // copied as an ordinary character.
                    code = Integer.valueOf(partName.substring(i + 1, i + 3), 16);
                } catch (Exception e) {
                    code = -1;
                }
                if (code >= 0) {
                    sb.append((char) code);
                    // Skips the two hex digits just consumed, and the loop's increment then moves
                    // past them.
                    i += 2;
                    continue;
                }
            }

            sb.append(c);
        }

        // Returns the whole builder, not only this part; callers read the builder instead.
        return sb.toString();
    }

    public static Map<String, String> getSpecMap(String partSpec) {
        // Insertion order keeps the spec's key order; a repeated key keeps its first position and
        // takes the last value.
        Map<String, String> specMap = Maps.newLinkedHashMap();
        if (partSpec == null) {
            return specMap;
        }
        for (String[] parts : PartitionUtils.split(partSpec)) {
            specMap.put(parts[0], parts[1]);
        }

        return specMap;
    }

    public static Map<String, String> getSpecMap(PartitionSpec spec) {
        Map<String, String> specMap = Maps.newLinkedHashMap();
        for (String k : spec.keys()) {
            specMap.put(k, spec.get(k));
        }

        return specMap;
    }

    public static boolean isExstore(Partition part) {
        // Missing parameters or a missing flag count as false; parseBoolean accepts "true" in any
        // case.
        if (part.getParameters() != null &&
                Boolean.parseBoolean(
                        part.getParameters().getOrDefault(MetaUtil.IS_EXSTORE, "false"))
        ) {
            return true;
        }
        return false;
    }

    public static boolean isExstore(PartitionSpecProtos.PartitionSpec partitionSpec) {
        boolean isExstore = false;
        // The first property with the flag key and a value of "true" in any case decides the
        // result; later duplicates are not read.
        for (PartitionSpecProtos.PartitionSpec.Properties prop : partitionSpec.getPropertiesList()) {
            if (Objects.equals(prop.getKey(), MetaUtil.IS_EXSTORE) && prop.getValue()
                    .equalsIgnoreCase("true")) {
                isExstore = true;
                break;
            }
        }
        return isExstore;
    }

    public static List<String[]> split(String partName) {
        List<String[]> parts = new ArrayList<>();
        // StringUtils.split drops empty tokens, so "a=1//b=2" gives two segments and an empty
        // string gives an empty list.
        for (String p : StringUtils.split(partName, "/")) {
            String[] t = StringUtils.split(p, "=");

            // Runs of separators collapse, so "a==1" splits into two tokens, while "a=1=2" has
            // three and is rejected.
            if (t.length != 2 && t.length != 1) {
                throw new MetaException("Invalid partitionSpecString: '" + partName + "'");
            }
            // "k=" becomes {"k", ""} with an empty value, while "=v" has no key and is rejected.
            if (p.contains("=") && t.length == 1) {
                if (p.startsWith("=")) {
                    throw new MetaException("Invalid partitionSpecString: '" + partName + "'");
                }
                t = new String[]{t[0], ""};
            }

            parts.add(t);
        }
        return parts;
    }

    public static String getPartSpecStr(PartitionSpec partSpec) {
        if (partSpec == null) {
            return null;
        }
        //TODO escape
        StringBuilder sb = new StringBuilder();
        for (String k : partSpec.keys()) {
            sb.append(k).append("=").append(partSpec.get(k)).append("/");
        }
        // Drops the final "/" appended by the loop.
        return sb.substring(0, sb.length() - 1);
    }

    public static PartitionSpec getPartitionSpec(Map<String, Object> part) {
        PartitionSpec partSpec = new PartitionSpec();
        for (String key : part.keySet()) {
            // Values are stored in their toString form.
            partSpec.set(key, part.get(key).toString());
        }
        return partSpec;
    }

    public static List<String> getValues(String partSpecStr) {
        List<String> values = Lists.newArrayList();
        for (String pc : StringUtils.split(partSpecStr, "/")) {
            // Takes the token after the first "=" of each segment, so "ds=1/hr=2" gives ["1","2"].
            values.add(StringUtils.split(pc, "=")[1]);
        }
        return values;
    }

    public static PartitionSpec getPartitionSpec(String partSpecStr) {
        if (partSpecStr == null) {
            return null;
        }
        //TODO unescape
        PartitionSpec spec = new PartitionSpec();
        for (String[] kv : split(partSpecStr)) {
            // Interning lets repeated keys and values across many specs share one string instance.
            spec.set(kv[0].intern(), kv[1].intern());
        }
        return spec;
    }

    public static List<String> escapePartNames(List<String> partNames) {
        return partNames.stream()
                .map(p -> PartitionUtils.escapePartName(p))
                .collect(Collectors.toList());
    }


    public static String getPartitionSpecString(List<PartitionSpecProtos.PartitionSpec.Items> itemsList) {
        StringBuilder specStrBuilder = new StringBuilder();
        for (int i = 0; i < itemsList.size(); i++) {
            PartitionSpecProtos.PartitionSpec.Items item = itemsList.get(i);
            // Items are joined in list order without escaping, so items (ds,1) and (hr,2) give
            // "ds=1/hr=2".
            if (i != 0) {
                specStrBuilder.append("/");
            }
            specStrBuilder.append(item.getKey());
            specStrBuilder.append("=");
            specStrBuilder.append(item.getValue());
        }
        return specStrBuilder.toString();
    }

    public static boolean contains(PartitionSpec prePartitionSpec, PartitionSpec partitionSpec) {
        boolean contains = true;
        // The result is true when every key of the first spec has an equal value in the second, so
        // an empty first spec contains any spec.
        for (String k : prePartitionSpec.keys()) {
            if (!prePartitionSpec.get(k).equals(partitionSpec.get(k))) {
                contains = false;
                break;
            }
        }

        return contains;
    }

    public static String escapePartSpec(PartitionSpec spec) {
        return escapePartSpec(spec, false);
    }

    public static String escapePartSpec(PartitionSpec spec, boolean isPartial) {
        StringBuilder sb = new StringBuilder();
        for (String k : spec.keys()) {
            sb.append(escapePathName(k));
            sb.append("=");
            sb.append(escapePathName(spec.get(k)));
            sb.append("/");
        }

        // A partial spec keeps its trailing "/" so it ends on a segment boundary, for example
        // "ds=1/" rather than "ds=1".
        if (isPartial) {
            return sb.toString();
        } else {
            return sb.substring(0, sb.length() - 1);
        }
    }

    public static int compareTo(String partA, String partB) {
        // Nulls sort before any string.
        if (partA == null && partB == null) {
            return 0;
        }

        if (partA == null || partB == null) {
            return partA == null ? -1 : 1;
        }

        // String.split drops trailing empty strings, so "ds=1/" and "ds=1" split alike.
        String[] partAKeys = partA.split("/");
        String[] partBKeys = partB.split("/");

        int len = Math.min(partAKeys.length, partBKeys.length);

        for (int i = 0; i < len; i++) {
            String a = partAKeys[i];
            String b = partBKeys[i];

            String[] aKey = a.split("=");
            String[] bKey = b.split("=");

            /*
             * if both parts are key=value pairs, compare the keys
             * else skip the key comparison
             */
            if (aKey.length == 2 && bKey.length == 2) {
                // Different keys at the same position give -1 without reading the values.
                if (!aKey[0].equalsIgnoreCase(bKey[0])) {
                    return -1;
                }
            }

            // Segments compare as strings, so "ds=2" is greater than "ds=10" because '2' sorts
            // after '1'.
            int c = a.compareTo(b);
            if (c != 0) {
                return c;
            }
        }

        // When the common segments are equal, the longer spec sorts later, so "ds=1" comes before
        // "ds=1/hr=2".
        if (partAKeys.length > len) {
            return 1;
        }

        if (partBKeys.length > len) {
            return -1;
        }

        return 0;
    }
}
