/*
 * Models one schema inside a project, with its own name-keyed maps of tables, resources, functions
 * and HBO plans. Table and function lookups read the maps first and fall back to @Load-annotated
 * methods whose bodies return null. The EMPTY_TABLE and EMPTY_FUNCTION sentinels count as absent.
 * The Tables, Functions and Resources views are built on first request and cached. checkSchemaName
 * rejects entities that name any schema other than default.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.compiler.meta.OdpsEntity;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Resources;
import com.aliyun.odps.compiler.meta.Schema;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.Tables;
import com.aliyun.odps.meta2.aop.Load;
import com.aliyun.odps.meta2.serde.SerDeUtil;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SchemaModel implements Schema, Model<Schema> {
    /**
     * Name of the owning project, returned by getProject.
     */
    private String projectName;
    private String name;
    private Map<String, TableModel> tables = Maps.newHashMap();
    private Map<String, ResourceModel> resources = Maps.newHashMap();
    private Map<String, FunctionModel> functions = Maps.newHashMap();
    private Map<String, HboPlanModel> hbos = Maps.newHashMap();

    /**
     * Transient, so Java serialization leaves it out. It is set only through setParent and stays
     * null until then.
     */
    private transient Project parent;

    //cached object
    private Tables tablesImpl;
    private Functions functionsImpl;
    private Resources resourcesImpl;

    /**
     * Sets only the project and schema names; parent stays null and all maps start empty.
     */
    public SchemaModel(String project, String name) {
        this.projectName = project;
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(Project project) {
        this.parent = project;
    }

    @Override
    public Project getParent() {
        return this.parent;
    }

    private boolean isEmptyTable(Table table) {
        return table == null || TableModel.EMPTY_TABLE.equals(table);
    }

    /**
     * Reads the cache first and calls loadTable only on a miss. A cached EMPTY_TABLE returns null
     * without a reload.
     */
    public Table getTable(String name) {
        Table table = this.tables.get(name);
        if (table == null) {
            table = loadTable(name);
        }

        return !isEmptyTable(table) ? table : null;
    }

    /**
     * Skips the tables map and always calls loadTable.
     */
    public Table getLatestTable(String name) {
        Table table = loadTable(name);
        return !isEmptyTable(table) ? table : null;
    }

    /**
     * The body returns null, which getTable and getLatestTable report as no table.
     */
    @Load(field = "tables", type = "table")
    public Table loadTable(String name) {
        return null;
    }

    @Load(field = "tables", type = "table")
    public Iterator<Table> tables() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Tables getTables() {
        // Built once and cached; the TablesModel receives this schema.
        if (tablesImpl == null) {
            tablesImpl =  new TablesModel(this);
        }
        return tablesImpl;
    }

    @Override
    public Functions getFunctions() {
        if (functionsImpl == null) {
            // Cached wrapper that sends lookups to getFunction and getFunctionsByNames. Create,
            // delete and iteration throw UnsupportedOperationException.
            functionsImpl =  new Functions() {
                @Override
                public Function get(String name) {
                    return SchemaModel.this.getFunction(name);
                }

                @Override
                public Iterable<Function> get(Iterable<String> names) {
                    return SchemaModel.this.getFunctionsByNames(names);
                }

                @Override
                public boolean exists(String name) {
                    return get(name) != null;
                }

                @Override
                public void create(Function entity) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void delete(String name) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public Iterator<Function> iterator() {
                    throw new UnsupportedOperationException();
                }
            };
        }
        return functionsImpl;
    }

    @Override
    public Resources getResources() {
        if (resourcesImpl == null) {
            // Cached wrapper that sends get to getResource; exists is true only for a non-null
            // result.
            resourcesImpl = new Resources() {
                @Override
                public Resource get(String name) {
                    return SchemaModel.this.getResource(name);
                }

                @Override
                public boolean exists(String name) {
                    return get(name) != null;
                }

                @Override
                public void create(Resource entity) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void delete(String name) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public Iterator<Resource> iterator() {
                    throw new UnsupportedOperationException();
                }
            };
        }
        return resourcesImpl;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getProject() {
        return projectName;
    }

    @Override
    public String getOwner() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Date getCreationTime() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Date getLastModifiedTime() {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads only the resources map; an unknown name gives null.
     */
    @Load(field = "resources", type = "resource")
    public Resource getResource(String resName) {
        return resources.get(resName);
    }

    private boolean isFunctionEmpty(Function func) {
        return FunctionModel.EMPTY_FUNCTION.equals(func);
    }

    /**
     * A null from loadFunction is not equal to EMPTY_FUNCTION, so it is returned as is. Callers
     * get null both for that and for the sentinel.
     */
    public Function getFunction(String functionName) {
        Function func = functions.get(functionName);

        if (func == null) {
            func = loadFunction(functionName);
        }

        if (!isFunctionEmpty(func)) {
            return func;
        } else {
            return null;
        }
    }

    @Load(field = "functions", type = "function")
    public Function loadFunction(String functionName) {
        return null;
    }

    /**
     * The result follows the order of functionNames. Cached names are kept and EMPTY_FUNCTION
     * entries dropped, while misses are loaded in one loadFunctionsByNames call whose returned map
     * is ignored. The list is then rebuilt from the functions map. Names still missing after the
     * load are left out, and functionNames is read twice, so it must be re-iterable.
     */
    public Iterable<Function> getFunctionsByNames(Iterable<String> functionNames) {
        List<Function> loadedFunctions = new ArrayList<>();
        List<String> needLoadFunctions = new ArrayList<>();

        // filter the function which has cached in functions map
        for (String name : functionNames) {
            Function f = functions.get(name);
            if (f == null) {
                needLoadFunctions.add(name);
            } else if (!isFunctionEmpty(f)) {
                loadedFunctions.add(f);
            }
        }

        if (needLoadFunctions.isEmpty()) {
            return loadedFunctions;
        }

        loadFunctionsByNames(needLoadFunctions);
        loadedFunctions.clear();
        for (String name : functionNames) {
            Function f = functions.get(name);
            if (f != null && !isFunctionEmpty(f)) {
                loadedFunctions.add(f);
            }
        }

        return loadedFunctions;
    }

    @Load(field = "functions", type = "function")
    public Map<String, Function> loadFunctionsByNames(Iterable<String> functions) {
        return null;
    }


    /**
     * The four maps go through SerDeUtil.cloneValues. parent and the cached views are not carried
     * over, so the copy's getParent returns null until setParent is called.
     */
    @Override
    public SchemaModel copy() {
        SchemaModel n = new SchemaModel(this.projectName, this.name);
        n.name = name;
        n.tables = SerDeUtil.cloneValues(tables);
        n.resources = SerDeUtil.cloneValues(resources);
        n.functions = SerDeUtil.cloneValues(functions);
        n.hbos = SerDeUtil.cloneValues(hbos);
        return n;
    }

    /**
     * Accepts a null schema name or exactly default, case-sensitive. Any other name, for example
     * sales, throws a RuntimeException with the message Schema sales is not supported.
     */
    public static void checkSchemaName(OdpsEntity entity) {
        if(entity.getSchemaName() != null && !"default".equals(entity.getSchemaName())) {
            throw new RuntimeException("Schema " + entity.getSchemaName() + " is not supported.");
        }
    }
}
