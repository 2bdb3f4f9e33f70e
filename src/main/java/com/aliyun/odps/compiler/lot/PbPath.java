/*
 * Looks up a value inside a protobuf message or builder by a slash-separated path and returns the
 * first match, or null. Each segment matches a field name case-insensitively, an index into a
 * repeated field, "*" for any one field or element, or "**" for any depth. The static get builds a
 * PbPath and runs it once.
 */
package com.aliyun.odps.compiler.lot;

import com.google.protobuf.Descriptors;
import com.google.protobuf.MessageOrBuilder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PbPath {
    private List<String> paths;

    /**
     * Strips at most one trailing and one leading slash before splitting, so "/sd/parameters/" and
     * "sd/parameters" both give [sd, parameters].
     */
    public PbPath(String path) {
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.paths = Arrays.asList(path.split("/"));
    }

    public Object get(MessageOrBuilder message) {
        return get(message, 0);
    }

    /**
     * obj is the value reached after index segments. Once every segment is used, obj is the
     * result; a scalar reached before that gives null.
     */
    private Object get(Object obj, int index) {
        if (index == this.paths.size()) {
            return obj;
        }
        String name = this.paths.get(index);
        Object value = null;
        if (obj instanceof List) {
            // A numeric segment selects one list element. A non-numeric name applied to a list, or
            // an index past the end, yields null.
            if (!name.equals("*") && !name.equals("**")) {
                try {
                    int ind = Integer.parseInt(name);
                    if (ind >= ((List) obj).size()) {
                        return null;
                    }
                    return get(((List) obj).get(ind), index + 1);
                } catch (NumberFormatException nfe) {
                    return null;
                }
            }
            Iterator<?> itemIterator = ((List<?>) obj).iterator();
            while (itemIterator.hasNext()) {
                Object o = itemIterator.next();
                value = get(o, index + 1);
                if (value == null && name.equals("**")) {
                    value = get(o, index);
                }
                if (value != null) {
                    return value;
                }
            }
            return null;
        } else if (!(obj instanceof MessageOrBuilder)) {
            return null;
        } else {
            MessageOrBuilder message = (MessageOrBuilder) obj;
            // getAllFields lists only fields that are set, so unset fields never match. Repeated
            // fields come back as Lists and continue in the list branch.
            Iterator<Map.Entry<Descriptors.FieldDescriptor, Object>> fieldIterator = message.getAllFields().entrySet().iterator();
            while (fieldIterator.hasNext()) {
                Map.Entry<Descriptors.FieldDescriptor, Object> entry = fieldIterator.next();
                if (name.equals("*") || name.equals("**") || name.equalsIgnoreCase(entry.getKey().getName())) {
                    value = get(entry.getValue(), index + 1);
                }
                // Fields are tried in getAllFields order and the first non-null value wins. For
                // "**", the next segment is tried first, then "**" itself is retried inside the
                // field's value.
                if (value == null && name.equals("**")) {
                    value = get(entry.getValue(), index);
                }
                if (value != null) {
                    return value;
                }
            }
            return null;
        }
    }

    public static Object get(String path, MessageOrBuilder message) {
        return new PbPath(path).get(message);
    }
}
