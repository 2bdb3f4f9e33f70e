/*
 * Converts generated protobuf messages to and from JSON objects keyed by field name, for use with
 * Gson. serialize walks the fields that are set and writes enum values by name. deserialize gets a
 * per-class PBTypeAdapter from a static cache, which maps each JSON key to a field descriptor
 * (from getDescriptor) and a Java type (from the builder's add/set methods). Gson then decodes
 * each value to that type, and the value is stored on a fresh builder. Keys are matched
 * case-insensitively.
 */
package com.aliyun.odps.compiler.lot;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ProtoTypeAdapter<T extends GeneratedMessage> implements JsonSerializer<T>, JsonDeserializer<T> {
    /**
     * Only fields returned by getAllFields, i.e. those that are set, appear in the output. Nested
     * messages and scalars are passed back to context.serialize, and each enum value is written as
     * its name string.
     */
    public JsonElement serialize(T message, Type type, JsonSerializationContext context) {
        JsonObject obj = new JsonObject();
        Iterator<Map.Entry<Descriptors.FieldDescriptor, Object>> fieldIterator = message.getAllFields().entrySet().iterator();
        while (fieldIterator.hasNext()) {
            Map.Entry<Descriptors.FieldDescriptor, Object> field = fieldIterator.next();
            Descriptors.FieldDescriptor key = field.getKey();
            Object value = field.getValue();
            JsonElement ele;
            if (key.isRepeated()) {
                // Repeated fields always become arrays, even with one element, so on the way back
                // deserialize calls set once per item.
                List list = (List) value;
                JsonArray array = new JsonArray();
                for (Object o : list) {
                    if (key.getType() == Descriptors.FieldDescriptor.Type.ENUM) {
                        array.add(context.serialize(((Descriptors.EnumValueDescriptor) o).getName()));
                    } else {
                        array.add(context.serialize(o));
                    }
                }
                ele = array;
            } else if (key.getType() == Descriptors.FieldDescriptor.Type.ENUM) {
                ele = context.serialize(((Descriptors.EnumValueDescriptor) value).getName());
            } else {
                ele = context.serialize(value);
            }
            obj.add(key.getName(), ele);
        }
        return obj;
    }

    /**
     * Shared by all adapter instances and threads. computeIfAbsent builds each class's
     * PBTypeAdapter once; a failed construction is wrapped in RuntimeException and not stored, so
     * the next call retries it.
     */
    private static ConcurrentMap<Class<? extends GeneratedMessage>, PBTypeAdapter> cache = new ConcurrentHashMap<>();

    private PBTypeAdapter getPBTypeAdapter(Class<? extends GeneratedMessage> msgClz) {
        return cache.computeIfAbsent(msgClz, msgType -> {
            try {
                return new PBTypeAdapter(msgType);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    /**
     * Holds the static newBuilder method of one message class, its field descriptors keyed by
     * lower-cased proto name, and Java parameter types keyed by the lower-cased suffix of each
     * setter or adder.
     */
    public static class PBTypeAdapter {
        private Method newBuilder;
        private Map<String, Descriptors.FieldDescriptor> descriptors = new HashMap();
        private Map<String, Type> javaTypes = new HashMap();

        public PBTypeAdapter(Class<? extends GeneratedMessage> msgClz) throws InvocationTargetException, IllegalAccessException {
            // The two static methods are found in the same pass over getMethods, in whatever order
            // it returns them; each branch fills its own map.
            for (Method method : msgClz.getMethods()) {
                if (method.getName().equals("newBuilder") && Modifier.isStatic(method.getModifiers()) && method.getParameters().length == 0) {
                    this.newBuilder = method;
                    for (Method builderMethod : method.getReturnType().getMethods()) {
                        if ((builderMethod.getName().startsWith("add") || builderMethod.getName().startsWith("set")) && builderMethod.getParameters().length == 1 && !GeneratedMessage.Builder.class.isAssignableFrom(builderMethod.getParameterTypes()[0])) {
                            String name = builderMethod.getName().substring(3).toLowerCase();
                            Type pre = this.javaTypes.put(name, builderMethod.getParameterTypes()[0]);
                            // Two kept methods with the same lower-cased suffix abort
                            // construction, except for unknownfields, where the later type
                            // replaces the earlier.
                            if (pre != null && !name.equals("unknownfields")) {
                                throw new RuntimeException("name collision: " + name + " in class " + msgClz.getName());
                            }
                        }
                    }
                } else if (method.getName().equals("getDescriptor") && Modifier.isStatic(method.getModifiers())) {
                    Descriptors.Descriptor desc = (Descriptors.Descriptor) method.invoke(null, new Object[0]);
                    // Messages whose descriptor declares extensions are rejected.
                    if (!desc.getExtensions().isEmpty()) {
                        throw new RuntimeException("extension not support");
                    }
                    for (Descriptors.FieldDescriptor fieldDescriptor : desc.getFields()) {
                        this.descriptors.put(fieldDescriptor.getName().toLowerCase(), fieldDescriptor);
                    }
                }
            }
        }

        public GeneratedMessage.Builder newBuilder() throws InvocationTargetException, IllegalAccessException {
            return (GeneratedMessage.Builder) this.newBuilder.invoke(null, new Object[0]);
        }

        /**
         * Gives the type Gson should decode one JSON value, or one array item, into. That is
         * String for enum fields, because they are serialized by name; otherwise it is the type
         * recorded under the key with underscores removed, e.g. partition_name looks up
         * partitionname. A key that matches no field makes the descriptor lookup throw
         * NullPointerException.
         */
        Type javaType(String name) {
            name = name.toLowerCase();
            if (this.descriptors.get(name).getType() == Descriptors.FieldDescriptor.Type.ENUM) {
                return String.class;
            }
            Type type = this.javaTypes.get(name.toLowerCase().replace("_", ""));
            if (type == null) {
                throw new RuntimeException("Cound not found java type for Field " + name);
            }
            return type;
        }

        /**
         * Matches the constant's name exactly and case-sensitively; returns null when no constant
         * has that name.
         */
        private Descriptors.EnumValueDescriptor getEnumValue(Descriptors.EnumDescriptor enumType, String name) {
            for (Descriptors.EnumValueDescriptor enumValueDescriptor : enumType.getValues()) {
                if (enumValueDescriptor.getName().equals(name)) {
                    return enumValueDescriptor;
                }
            }
            return null;
        }

        /**
         * Turns an enum name back into its value descriptor, then appends it for repeated fields
         * or replaces the value for singular ones.
         */
        public void set(String name, GeneratedMessage.Builder builder, Object value) {
            name = name.toLowerCase();
            Descriptors.FieldDescriptor fieldDescriptor = this.descriptors.get(name);
            if (fieldDescriptor.getType() == Descriptors.FieldDescriptor.Type.ENUM) {
                value = getEnumValue(fieldDescriptor.getEnumType(), (String) value);
            }
            if (fieldDescriptor.isRepeated()) {
                builder.addRepeatedField(fieldDescriptor, value);
            } else {
                builder.setField(fieldDescriptor, value);
            }
        }
    }

    /**
     * JSON null yields null, and null-valued keys and null array items are skipped. typeOfT must
     * be a Class. Any exception, such as a parameterized Type or an unknown key, is wrapped in
     * JsonParseException.
     */
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            if (json.isJsonNull()) {
                return null;
            }
            JsonObject jsonObject = json.getAsJsonObject();
            PBTypeAdapter adapter = getPBTypeAdapter((Class) typeOfT);
            GeneratedMessage.Builder builder = adapter.newBuilder();
            for (Map.Entry<String, JsonElement> items : jsonObject.entrySet()) {
                String key = items.getKey();
                JsonElement value = items.getValue();
                if (!value.isJsonNull()) {
                    if (value.isJsonArray()) {
                        JsonArray arr = value.getAsJsonArray();
                        // Arrays are unpacked item by item, so each item is decoded to the element
                        // type taken from the add method. An array given for a singular field
                        // calls setField once per item and keeps the last value.
                        for (JsonElement item : arr) {
                            if (!item.isJsonNull()) {
                                Object deserialize = context.deserialize(item, adapter.javaType(key));
                                adapter.set(key, builder, deserialize);
                            }
                        }
                    } else {
                        Object deserialize = context.deserialize(value, adapter.javaType(key));
                        adapter.set(key, builder, deserialize);
                    }
                }
            }
            // build() throws when a required field is missing; the catch turns that into
            // JsonParseException.
            Message build = ((Message.Builder) builder).build();
            return (T) build;
        } catch (Exception e) {
            throw new JsonParseException(e);
        }
    }
}
