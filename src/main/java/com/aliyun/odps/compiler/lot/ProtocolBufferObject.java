/*
 * Wraps a protobuf message in a builder so callers can read and change fields by name, walk nested
 * messages with callbacks, and build an immutable message at the end. The constructor turns the
 * message into a builder and keeps its descriptor, and every name-based accessor resolves names
 * against that top-level descriptor, so it reaches only direct fields of the wrapped type. rebuild
 * and scanAndRebuild rebuild each nested message and write it back into its parent.
 * findFieldGetPath returns a '/'-separated path whose segments getFieldByPath can follow again.
 * freeze builds from the same builder, so every edit made before it is included.
 */
package com.aliyun.odps.compiler.lot;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Function;

/**
 * wrap a proto-buffer object, treat it as mutable object.
 * at the end of obj frozen, get immutable object.
 */
public class ProtocolBufferObject<T extends Message> {

    /**
     * The single builder holding the current state; getObj returns this reference itself, so
     * changes made through it are seen by freeze and by every accessor.
     */
    Message.Builder obj;
    /**
     * Descriptor of the wrapped message type; field names are looked up here only, never in nested
     * types.
     */
    Descriptors.Descriptor descriptor;

    public Message.Builder getObj() {
        return obj;
    }

    public ProtocolBufferObject(Message obj) {
        this.obj = obj.toBuilder();
        this.descriptor = obj.getDescriptorForType();
    }

    /**
     * builds the immutable message from the current state of the builder.
     */
    public T freeze() {
        // The cast to T is unchecked, so a mismatched type argument fails only where the result is
        // used.
        return (T) obj.build();
    }

    public boolean hasField(String fieldName) {
        Descriptors.FieldDescriptor fd = this.descriptor.findFieldByName(fieldName);
        return obj.hasField(fd);
    }

    /**
     * This method's own T shadows the class's T, so the caller chooses the return type. An unset
     * singular field throws through checkFieldPresent instead of yielding a default.
     */
    public <T> T getField(String fieldName) {
        Descriptors.FieldDescriptor fd = this.descriptor.findFieldByName(fieldName);
        checkFieldPresent(fd, fieldName);
        return (T) obj.getField(fd);
    }

    /**
     * Unlike the getters, no presence check is made, which is what allows an unset field to be
     * set.
     */
    public void setField(String fieldName, Object value) {
        Descriptors.FieldDescriptor fd = this.descriptor.findFieldByName(fieldName);
        obj.setField(fd, value);
    }

    /**
     * The presence check always passes for repeated fields; index bounds are left to the builder.
     */
    public void setRepeatedField(String fieldName, int index, Object value) {
        Descriptors.FieldDescriptor fd = this.descriptor.findFieldByName(fieldName);
        checkFieldPresent(fd, fieldName);
        obj.setRepeatedField(fd, index, value);
    }

    public int getRepeatedFieldCount(String fieldName) {
        Descriptors.FieldDescriptor fd = this.descriptor.findFieldByName(fieldName);
        checkFieldPresent(fd, fieldName);
        return obj.getRepeatedFieldCount(fd);
    }

    public <T> T getRepeatedField(String fieldName, int index) {
        Descriptors.FieldDescriptor fd = this.descriptor.findFieldByName(fieldName);
        checkFieldPresent(fd, fieldName);
        return (T) obj.getRepeatedField(fd, index);
    }

    /**
     * Throws only for a singular field that is unset; repeated fields always pass, even when
     * empty. The message includes the builder's string form.
     */
    void checkFieldPresent(Descriptors.FieldDescriptor fd, String fieldName) {
        if (!fd.isRepeated() && !obj.hasField(fd)) {
            throw new RuntimeException("the object " + obj + " does not have field " + fieldName);
        }
    }


    /**
     * Applies handler to every nested message, visiting a parent before its children. The returned
     * builder replaces the element; null removes a repeated element or clears a singular field.
     * The wrapped message itself is never passed to handler.
     */
    public void rebuild(Function<Message.Builder, Message.Builder> handler) {
        scan0(obj, handler);
    }

    static void scan0(Message.Builder obj, Function<Message.Builder, Message.Builder> handler) {
        Map<Descriptors.FieldDescriptor, Object> fields = obj.getAllFields();
        for (Map.Entry<Descriptors.FieldDescriptor, Object> entry : fields.entrySet()) {
            Descriptors.FieldDescriptor fd = entry.getKey();
            if (fd.isRepeated()) {
                int numOfElements = obj.getRepeatedFieldCount(fd);
                // Stays null until the first removal; from then on it collects the kept elements,
                // and the field is rebuilt from it after the loop.
                ArrayList<Message.Builder> copied = null;
                for (int i = 0; i < numOfElements; i++) {
                    Object value = obj.getRepeatedField(fd, i);
                    Message.Builder builder = null;
                    // A repeated field of scalars is left untouched, and copying never starts for
                    // it.
                    if (fd.getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                        builder = ((Message) value).toBuilder();
                        builder = handler.apply(builder);
                        if (builder == null) {
                            // current element is removed
                            if (copied == null) {
                                // On the first removal at index i, elements 0..i-1 have already
                                // been written back in handled form and are copied as builders.
                                // Example: three elements with null returned for index 1 gives
                                // copied = [element 0], skips 1, then appends scanned element 2,
                                // leaving two elements.
                                copied = new ArrayList(numOfElements);
                                for (int j = 0; j < i; j++) {
                                    copied.add(((Message) obj.getRepeatedField(fd, j)).toBuilder());
                                }
                            }
                        } else {
                            // Children are scanned after handler returns, so handler sees the
                            // element before its nested messages change.
                            if (copied != null) {
                                // Once copying has started, later kept elements are scanned and
                                // appended.
                                scan0(builder, handler);
                                copied.add(builder);
                            } else {
                                scan0(builder, handler);
                                // With no removal so far, the handled element is written back in
                                // place at index i.
                                obj.setRepeatedField(fd, i, builder.build());
                            }
                        }
                    }
                }
                // Clearing and re-adding from copied leaves only the kept elements, in their
                // original order.
                if (copied != null) {
                    obj.clearField(fd);
                    for (Message.Builder b : copied) {
                        obj.addRepeatedField(fd, b.build());
                    }
                }
            } else {
                Object value = entry.getValue();
                Message.Builder builder = null;
                if (fd.getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                    builder = ((Message) value).toBuilder();
                    builder = handler.apply(builder);
                    // A null from handler clears the singular field; otherwise nested messages are
                    // scanned and the result is set back.
                    if (builder == null) {
                        obj.clearField(fd);
                    } else {
                        scan0(builder, handler);
                        obj.setField(fd, builder.build());
                    }
                }
            }
        }
    }

    /**
     * @param predicate
     * @return true means something modified, otherwise not modified.
     */
    public boolean scanAndRebuild(Predicate predicate) {
        // When predicate returns true for a message builder, that message counts as changed and
        // its children are not visited. When it returns false, its children are scanned instead.
        // The result is true if any message was written back.
        return scan0(obj, predicate);
    }

    /**
     * @param obj
     * @param predicate
     * @return true means something modified, otherwise not modified.
     */
    static boolean scan0(Message.Builder obj, Predicate<Message.Builder> predicate) {
        Map<Descriptors.FieldDescriptor, Object> fields = obj.getAllFields();
        // The flag propagates upward: a changed element is rebuilt into its parent, and the parent
        // then reports true, so every ancestor up to the root is rewritten.
        boolean modified = false;
        for (Map.Entry<Descriptors.FieldDescriptor, Object> entry : fields.entrySet()) {
            Descriptors.FieldDescriptor fd = entry.getKey();
            if (fd.isRepeated()) {
                int numOfElements = obj.getRepeatedFieldCount(fd);
                for (int i = 0; i < numOfElements; i++) {
                    Object value = obj.getRepeatedField(fd, i);
                    Message.Builder builder = null;
                    if (fd.getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                        builder = ((Message) value).toBuilder();
                        // predicate may mutate the builder it gets, but the change is kept only if
                        // predicate or a descendant scan returns true.
                        boolean elementModified = predicate.test(builder);
                        if (!elementModified) {
                            elementModified = scan0(builder, predicate);
                        }
                        if (elementModified) {
                            obj.setRepeatedField(fd, i, builder.build());
                            modified = true;
                        }
                    }
                }
            } else {
                Object value = entry.getValue();
                Message.Builder builder = null;
                if (fd.getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                    builder = ((Message) value).toBuilder();
                    boolean fieldModified = predicate.test(builder);
                    if (!fieldModified) {
                        fieldModified = scan0(builder, predicate);
                    }

                    if (fieldModified) {
                        obj.setField(fd, builder.build());
                        modified = true;
                    }
                }
            }
        }
        return modified;
    }

    /**
     * Returns the path of the first value for which predicate is true, searching depth-first in
     * getAllFields order, or null when nothing matches.
     */
    public String findFieldGetPath(Predicate predicate) {
        return getFieldPath0(obj, predicate);
    }

    /**
     * @param obj
     * @param predicate
     * @return represent a path ('/' separated XPath);
     */
    static String getFieldPath0(Message.Builder obj, Predicate predicate) {
        Map<Descriptors.FieldDescriptor, Object> fields = obj.getAllFields();
        for (Map.Entry<Descriptors.FieldDescriptor, Object> entry : fields.entrySet()) {
            Descriptors.FieldDescriptor fd = entry.getKey();
            if (fd.isRepeated()) {
                int numOfElements = obj.getRepeatedFieldCount(fd);
                for (int i = 0; i < numOfElements; i++) {
                    Object value = obj.getRepeatedField(fd, i);
                    Message.Builder builder = null;
                    // Message values are tested as builders and other values as the builder
                    // returns them, so predicate must accept both kinds.
                    if (fd.getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                        builder = ((Message) value).toBuilder();
                        value = builder;
                    }
                    // Example: a match at the third element of field child gives child:2, and a
                    // match inside that element gives child:2/name.
                    if (predicate.test(value)) {
                        return fd.getName() + ':' + i;
                    }
                    // Only message values have children to search.
                    if (builder != null) {
                        String path = getFieldPath0(builder, predicate);
                        if (path != null) {
                            return fd.getName() + ':' + i + '/' + path;
                        }
                    }
                }
            } else {
                Object value = entry.getValue();
                Message.Builder builder = null;
                if (fd.getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                    builder = ((Message) value).toBuilder();
                    value = builder;
                }
                // The field is tested before its children, so a matching parent wins over a
                // matching descendant.
                if (predicate.test(value)) {
                    return fd.getName();
                }
                if (builder != null) {
                    String path = getFieldPath0(builder, predicate);
                    if (path != null) {
                        return fd.getName() + '/' + path;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Follows a path in the findFieldGetPath format, starting from the wrapped builder. Example:
     * a/b:1 reads field a, then element 1 of a's repeated field b. The final value is cast to the
     * caller's T.
     */
    public <T> T getFieldByPath(String path) {
        Object curValue = obj;
        // Trims one leading and one trailing '/' so a path such as /a/b/ splits into a and b.
        if (path.startsWith("/") || path.endsWith("/")) {
            path = path.substring(path.startsWith("/") ? 1 : 0, path.endsWith("/") ? path.length() - 1 : path.length());
        }

        String[] parts = path.split("/");
        for (int i = 0; i < parts.length; i++) {
            // Values read from a builder are Messages, so every step after the first converts back
            // to a builder. A non-message value in the middle of a path fails this cast.
            Message.Builder curObj = curValue instanceof Message ? ((Message) curValue).toBuilder() : (Message.Builder) curValue;
            Descriptors.Descriptor curDesc = curObj.getDescriptorForType();
            String part = parts[i];
            int indexerOff = part.indexOf(':');
            if (indexerOff >= 0) {
                String name = part.substring(0, indexerOff);
                String indexerStr = part.substring(indexerOff + 1);
                // A non-numeric index after ':' makes parseInt throw NumberFormatException.
                int index = Integer.parseInt(indexerStr);
                curValue = curObj.getRepeatedField(curDesc.findFieldByName(name), index);
            } else {
                // Unlike getField, there is no presence check, so an unset singular field yields
                // its default value.
                curValue = curObj.getField(curDesc.findFieldByName(part));
            }
        }
        return (T) curValue;
    }

    /**
     * Test used by scanAndRebuild and findFieldGetPath; in the latter it receives builders for
     * message values and raw values otherwise.
     */
    public interface Predicate<T> {
        boolean test(T obj);
    }

}
