/*
 * Walks a protobuf message tree by reflection, passing each nested message to the most specific
 * public one-argument visit overload of the runtime subclass. scan pushes the message on
 * messageStack and searches for a handler, first along the message's class chain and then its
 * direct interfaces. If none matches, it falls back to visit(GeneratedMessage), which scans every
 * set field. While a repeated field is walked, visitingList and visitingIndex point at it, so
 * handlers can reach siblings through seek and ancestors through messageStack.
 */
package com.aliyun.odps.pot;

import alsario.odps.pot.Pot;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PBVisitor {

    protected List<GeneratedMessage> messageStack = new ArrayList<>();
    /**
     * The repeated field currently being iterated, or null outside any repeated field;
     * visitingIndex is the position within it.
     */
    protected List<?> visitingList = null;
    private int visitingIndex = -1;
    /**
     * Maps a parameter type to its public visit method. visit(GeneratedMessage) is public here, so
     * it is always present and the fallback lookup in scan finds it.
     */
    private Map<Class<?>, Method> classMap = new HashMap<>();

    public PBVisitor() {
        // getMethods returns only public methods, including inherited ones, so a subclass overload
        // must be public to be dispatched.
        Method[] methods = getClass().getMethods();
        for (Method m: methods) {
            if (m.getName().equals("visit") && m.getParameterTypes().length == 1) {
                classMap.put(m.getParameterTypes()[0], m);
            }
        }
    }

    public void visit(GeneratedMessage obj) {
        for (Map.Entry<Descriptors.FieldDescriptor, Object> field : obj.getAllFields().entrySet()) {
            if (field.getKey().isRepeated()) {
                // Saves the outer cursor and restores it after the loop, so nested repeated fields
                // inside these elements leave seek working for the outer list.
                List<?> oldList = visitingList;
                int oldIndex = visitingIndex;
                visitingList = (List<?>) field.getValue();
                for (visitingIndex = 0; visitingIndex < visitingList.size(); visitingIndex++) {
                    scan(visitingList.get(visitingIndex));
                }
                visitingList = oldList;
                visitingIndex = oldIndex;
            } else {
                scan(field.getValue());
            }
        }
    }

    public void scan(Object o) {
        // Values that are not messages, such as scalars and strings, are ignored and never pushed.
        if (!(o instanceof GeneratedMessage)) {
            return;
        }

        try {
            GeneratedMessage currentMessage = (GeneratedMessage) o;
            messageStack.add(currentMessage);

            // The search stops before GeneratedMessage itself, so the generic handler runs only
            // when no class or interface handler matched.
            for (Class<?> clazz = o.getClass(); clazz != GeneratedMessage.class; clazz = clazz.getSuperclass()) {
                Method method = classMap.get(clazz);
                if (method != null) {
                    invoke(method, o);
                    return;
                }
            }

            // Only interfaces declared directly on the runtime class are checked, not those of its
            // superclasses.
            for (Class<?> interf : o.getClass().getInterfaces()) {
                Method method = classMap.get(interf);
                if (method != null) {
                    invoke(method, o);
                    return;
                }
            }

            invoke(classMap.get(GeneratedMessage.class), o);
        } finally {
            // Popping in finally keeps the stack aligned even when a visit method throws.
            messageStack.remove(messageStack.size() - 1);
        }
    }

    private void invoke(Method method, Object o) {
        try {
            method.invoke(this, o);
        } catch (Exception e) {
            // Reflective failures become unchecked, including exceptions thrown by the visit
            // method itself, which arrive wrapped as InvocationTargetException.
            throw new RuntimeException(e);
        }
    }

    protected GeneratedMessage verticalSeek(int offset) {
        // Offset -1 is the message being scanned and -2 is its parent; with three messages on the
        // stack, -2 gives index 1. Out of range gives null.
        int index = messageStack.size() + offset;
        if (index < 0 || index >= messageStack.size()) {
            return null;
        }
        return messageStack.get(index);
    }

    protected GeneratedMessage parent() {
        return verticalSeek(-2);
    }

    protected Iterator<GeneratedMessage> parents() {
        // Iterates from the current message down to the root, so the first element is the current
        // message itself, not its parent.
        return new Iterator<GeneratedMessage>() {
            int offset = messageStack.size() - 1;

            @Override
            public boolean hasNext() {
                return offset >= 0;
            }

            @Override
            public GeneratedMessage next() {
                return messageStack.get(offset--);
            }
        };
    }

    protected Object seek(final int offset) {
        if (visitingList == null) {
            return null;
        }

        // Offsets count from the current item: seek(-1) is the previous element and seek(1) the
        // next one.
        int index = visitingIndex + offset;
        if (index < 0 || index >= visitingList.size()) {
            return null;
        }

        return visitingList.get(index);
    }

    protected Object next() {
        return seek(1);
    }

    protected Object prev() {
        return seek(-1);
    }

    /**
     * Looks one level into each message-valued field of the operator and returns the first match.
     * fname must be upper case, because getField compares it with upper-cased field names.
     */
    protected <T> T getFieldInOp(Pot.PhysicalOperator op, String fname) {
        for (Map.Entry<Descriptors.FieldDescriptor, Object> field: op.getAllFields().entrySet()) {
            if (field.getValue() instanceof GeneratedMessage) {
                T t = getField((GeneratedMessage) field.getValue(), fname);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    protected <T> T getField(GeneratedMessage msg, String fname){
        for (Map.Entry<Descriptors.FieldDescriptor, Object> field: msg.getAllFields().entrySet()) {
            if (field.getKey().getName().toUpperCase().equals(fname)) {
                // Unchecked cast: the caller's T must match the field's runtime type, or a
                // ClassCastException appears where the caller uses the result.
                return (T) field.getValue();
            }
        }
        return null;
    }
}
