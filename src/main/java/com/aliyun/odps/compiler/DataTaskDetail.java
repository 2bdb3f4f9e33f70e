/*
 * Holds the compiler's description of a data task: input, output and described tables, views,
 * functions, resources, listed projects and flags, along with text fields and statement traits
 * readable through getters. toString serializes the object with Gson, using custom adapters that
 * reduce functions and resources to a few identifying fields.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerStatementTraits;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Resource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DataTaskDetail {

    public TableInfo[] inputTables;
    public TableInfo[] outputTables;
    public ViewInfo[] views;
    public FunctionInfo[] functions;
    public Resource[] resources;
    public TableInfo[] descTables;
    public String[] listProjects;
    public boolean descOnly;
    public boolean hasUdt;

    @Expose(serialize = false, deserialize = false)
    public LineagePlan lineagePlan;

    /**
     * Package-private with getters only; Gson still serializes these in toString because it reads
     * fields directly.
     */
    String flightingInfo;
    String functionSigs;
    String tableSchemas;

    public Map<String, List<TableInfo>> otherTables;
    CompilerStatementTraits statementTraits;

    public TableInfo[] getOutputTables() {
        return outputTables;
    }

    public ViewInfo[] getViews() {
        return views;
    }

    public FunctionInfo[] getFunctions() {
        return functions;
    }

    public Resource[] getResources() {
        return resources;
    }

    public String getFlightingInfo() {
        return flightingInfo;
    }

    public String getFunctionSigs() {
        return functionSigs;
    }

    public String getTableSchemas() {
        return tableSchemas;
    }

    public TableInfo[] getInputTables() {
        return inputTables;
    }

    public CompilerStatementTraits getStatementTraits() {
        return statementTraits;
    }

    /**
     * A new Gson instance is built on each call. Functions are written as their class path plus
     * the project and name of each resource they use, and resources as project, name and type.
     * Both adapters return null from read, so the output is meant for display rather than reading
     * back.
     */
    @Override
    public String toString() {
        Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(Function.class,
                new TypeAdapter<Function>() {
                    @Override
                    public void write(JsonWriter out, Function value) throws IOException {
                        {
                            out.beginObject();
                            out.name("classPath").value(value.getClassPath());
                            out.name("resources").beginArray();
                            for (Resource r : value.getResources()) {
                                out.beginObject();
                                out.name("project").value(r.getProject());
                                out.name("name").value(r.getName());
                                out.endObject();
                            }
                            out.endArray();
                            out.endObject();
                        }
                    }

                    @Override
                    public Function read(JsonReader in) throws IOException {
                        return null;
                    }
                }
        ).registerTypeHierarchyAdapter(Resource.class, new TypeAdapter<Resource>() {
            @Override
            public void write(JsonWriter out, Resource value) throws IOException {
                {
                    out.beginObject();
                    out.name("project").value(value.getProject());
                    out.name("name").value(value.getName());
                    out.name("type").value(value.getType().toString());
                    out.endObject();
                }
            }

            @Override
            public Resource read(JsonReader in) throws IOException {
                return null;
            }
        }).create();

        return gson.toJson(this);
    }
}
