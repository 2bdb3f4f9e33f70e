// Stand-in for the JSON library type of this name; written from the callers in the tree, handing on to Gson.
package com.alibaba.fastjson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;

/**
 * A JSON array: a list whose elements are JSONObject, JSONArray, strings, numbers or booleans.
 */
public class JSONArray extends JSON implements List<Object> {
    private final List<Object> list;

    public JSONArray() {
        this.list = new ArrayList<>();
    }

    /**
     * Reads a JSON array whose elements become the given class.
     */
    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        // Only null, empty or blank text gives null here. The text null fails the array check
        // below and throws JSONException, whereas fastjson returns null for it.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        JsonElement element = parse(text);
        if (!element.isJsonArray()) {
            throw new JSONException("Not a JSON array");
        }
        List<T> result = new ArrayList<>();
        for (JsonElement item : element.getAsJsonArray()) {
            if (clazz == String.class && item.isJsonPrimitive()) {
                result.add(clazz.cast(item.getAsString()));
            } else {
                result.add(GSON.fromJson(item, clazz));
            }
        }
        return result;
    }

    @Override
    public String toJSONString() {
        return GSON.toJson(list);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return list.contains(o);
    }

    @Override
    public java.util.Iterator<Object> iterator() {
        return list.iterator();
    }

    @Override
    public Object[] toArray() {
        return list.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return list.toArray(a);
    }

    @Override
    public boolean add(Object o) {
        return list.add(o);
    }

    @Override
    public boolean remove(Object o) {
        return list.remove(o);
    }

    @Override
    public boolean containsAll(java.util.Collection<?> c) {
        return list.containsAll(c);
    }

    @Override
    public boolean addAll(java.util.Collection<?> c) {
        return list.addAll(c);
    }

    @Override
    public boolean addAll(int index, java.util.Collection<?> c) {
        return list.addAll(index, c);
    }

    @Override
    public boolean removeAll(java.util.Collection<?> c) {
        return list.removeAll(c);
    }

    @Override
    public boolean retainAll(java.util.Collection<?> c) {
        return list.retainAll(c);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public Object set(int index, Object element) {
        return list.set(index, element);
    }

    @Override
    public void add(int index, Object element) {
        list.add(index, element);
    }

    @Override
    public Object remove(int index) {
        return list.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    @Override
    public java.util.ListIterator<Object> listIterator() {
        return list.listIterator();
    }

    @Override
    public java.util.ListIterator<Object> listIterator(int index) {
        return list.listIterator(index);
    }

    @Override
    public List<Object> subList(int fromIndex, int toIndex) {
        return list.subList(fromIndex, toIndex);
    }

    @Override
    public boolean equals(Object o) {
        // This is equal only to another JSONArray, so a plain ArrayList with the same elements
        // compares unequal. The List contract makes a list equal to any List holding the same
        // elements in the same order, and hashCode still follows that contract.
        return o instanceof JSONArray && list.equals(((JSONArray) o).list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }
}
