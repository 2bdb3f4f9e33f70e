/*
 * Keeps an in-memory function registry grouped first by FunctionCategory and then by an
 * upper-cased "project:name" key. initialize must run first, because it creates the map and stores
 * the context that registerFunction passes to each function. Lookup, removal and getFunctions read
 * the same nested maps. preLookupFunction does nothing.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionResolver;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleFunctionResolver implements FunctionResolver {

    /**
     * Outer map is keyed by category; each inner map goes from fullName to that name's overload
     * list.
     */
    EnumMap<FunctionCategory, HashMap<String, List<? extends Function>>> functions;

    FunctionExecutionContext context;

    @Override
    public void initialize(FunctionExecutionContext context) {
        assert context != null;
        this.context = context;
        functions = new EnumMap<>(FunctionCategory.class);
    }

    @Override
    public void preLookupFunction(Map<String, Set<String>> funcNames) {
        // do nothing
    }

    @Override
    public List<? extends Function> lookupFunction(String project, String name, FunctionCategory category) {
        assert project != null;
        assert name != null;
        assert category != null;

        // Returns null both when the category has no entries yet and when the name is missing from
        // it.
        HashMap<String, List<? extends Function>> functionsInCategory = functions.get(category);
        if (functionsInCategory == null)
            return null;

        return functionsInCategory.get(fullName(project, name));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void registerFunction(String project, String name, List<? extends Function> overloads) {
        assert project != null;
        assert name != null;
        assert overloads != null;
        assert !overloads.isEmpty();

        // The category is taken from the first overload, and the assert only checks the rest
        // against it when assertions are enabled.
        FunctionCategory category = null;
        for (Function function : overloads) {
            FunctionCategory c = function.getCategory();
            if (category == null) {
                category = c; //first one
            }
            assert category == c; // must be the same category
            // Each overload is initialized with the resolver's context when it is registered,
            // before it is stored.
            function.initialize(context);
        }

        HashMap<String, List<? extends Function>> functionsInCategory =
                functions.computeIfAbsent(category, k -> new HashMap<>());

        String fullName = fullName(project, name);

        // A new name stores the caller's list object itself; registering the same name again
        // appends into that stored list through an unchecked cast, so that list must be mutable.
        List<? extends Function> currentOverloads = functionsInCategory.get(fullName);
        if (currentOverloads != null)
            ((List<Function>) currentOverloads).addAll(overloads);
        else
            functionsInCategory.put(fullName, overloads);
    }

    @Override
    public List<? extends Function> remove(String project, String name) {
        assert project != null;
        assert name != null;

        String fullName = fullName(project, name);
        // Categories are searched in EnumMap order, which is enum ordinal order; only the first
        // match is removed, so the same name in a later category stays.
        for (HashMap<String, List<? extends Function>> functionsInCategory : functions.values()) {
            List<? extends Function> overloads = functionsInCategory.remove(fullName);
            if (overloads != null)
                return overloads;
        }

        return null;
    }

    void clear() {
        // The null guard lets clear run before initialize has created the map.
        if (functions != null) {
            functions.clear();
        }
    }

    @Override
    public Map<String, List<? extends Function>> getFunctions(FunctionCategory category) {
        // Returns the live inner map, or null when nothing is registered in that category.
        return functions.get(category);
    }

    /**
     * Upper-casing makes matching case-insensitive: ("p", "f") and ("P", "F") both give "P:F".
     */
    static String fullName(String project, String name) {
        return (project + ':' + name).toUpperCase();
    }
}
