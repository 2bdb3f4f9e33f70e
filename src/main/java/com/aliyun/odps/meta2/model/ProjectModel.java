/*
 * Holds a project's metadata for the compiler meta interface, keeping tables, functions,
 * resources, HBO plans, settings, sink paths and schemas in name-keyed maps. Lookups check these
 * maps first and fall back to @Load-annotated methods whose own bodies only return null or the
 * stored field. A TableModel.EMPTY_TABLE or FunctionModel.EMPTY_FUNCTION entry makes the lookup
 * return null. The Tables, Functions, Resources, Schemas and parameter views are anonymous
 * wrappers built on first use and cached; they send reads back to this object, and their create,
 * delete and put calls throw UnsupportedOperationException.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.DefaultSchemas;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.MaterializedViews;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Resources;
import com.aliyun.odps.compiler.meta.Schema;
import com.aliyun.odps.compiler.meta.Schemas;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.Tables;
import com.aliyun.odps.meta.util.JsonUtils;
import com.aliyun.odps.meta2.TableSinkInfo;
import com.aliyun.odps.meta2.aop.Load;
import com.aliyun.odps.meta2.aop.Update;
import com.aliyun.odps.meta2.serde.SerDeUtil;
import com.google.common.collect.Maps;
import com.google.common.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectModel implements Project, Model<ProjectModel> {
    /**
     * Guice fills this from the binding named meta.mode when one exists. With optional injection
     * and no binding, the field keeps OFFLINE, which is the only mode in which
     * getTables().iterator() works.
     */
    @Inject(optional = true)
    @Named("meta.mode")
    String metaMode = "OFFLINE";
    private String name;
    /**
     * Cached tables by name. A TableModel.EMPTY_TABLE value marks a name already looked up and
     * found absent, so getTable returns null for it without calling loadTable again.
     */
    private Map<String, TableModel> tables = Maps.newHashMap();
    private Map<String, ResourceModel> resources = Maps.newHashMap();
    /**
     * Cached functions by name. A FunctionModel.EMPTY_FUNCTION value makes getFunction and
     * getFunctionsByNames skip both the entry and a reload.
     */
    private Map<String, FunctionModel> functions = Maps.newHashMap();

    /**
     * HBO plans keyed by the signature passed to getHboPlan.
     */
    private Map<String, HboPlanModel> hbos = Maps.newHashMap();
    /**
     * Project settings read by getParameter, and through it by the map returned from
     * getParameters.
     */
    private Map<String, String> parameters = Maps.newHashMap();

    /**
     * Sink paths keyed by the JSON text of a TableSinkInfo built in getTableSinkPath. The linked
     * map keeps insertion order.
     */
    private Map<String, String> tableSinkPathes = Maps.newLinkedHashMap();
    /**
     * Schema models created on demand by the Schemas view from getSchemas, kept in creation order.
     */
    private Map<String, SchemaModel> schemas = Maps.newLinkedHashMap();

    private List<String> tokens;
    private String tenantId;

    /**
     * Lazily built views: each is created on the first call of its getter and then returned
     * unchanged.
     */
    private Tables tablesImpl;

    private Functions functionsImpl;

    private Resources resourcesImpl;

    private Schemas schemasImpl;
    private Map<String, String> parametersImpl;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null and the EMPTY_TABLE sentinel both count as no table.
     */
    private boolean isEmptyTable(Table table) {
        return table == null || TableModel.EMPTY_TABLE.equals(table);
    }

    /**
     * Reads the cache first and calls loadTable only on a miss. A cached EMPTY_TABLE counts as a
     * hit, so known-missing names are not reloaded. Both the sentinel and null come back as null.
     */
    public Table getTable(String name) {
        Table table = this.tables.get(name);
        if (table == null) {
            table = loadTable(name);
        }

        return !isEmptyTable(table) ? table : null;
    }

    /**
     * Always calls loadTable and skips the tables map, so the answer never comes from an earlier
     * cached entry.
     */
    public Table getLatestTable(String name) {
        Table table = loadTable(name);
        return !isEmptyTable(table) ? table : null;
    }

    /**
     * The body itself returns null, which getTable and getLatestTable read as a missing table. The
     * annotation names the tables field and the table type.
     */
    @Load(field = "tables", type = "table")
    public Table loadTable(String name) {
        return null;
    }

    /**
     * The body throws UnsupportedOperationException. Listing goes through getTables().iterator()
     * instead.
     */
    @Load(field = "tables", type = "table")
    public Iterator<Table> tables() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Tables getTables() {
        // Built once and cached in tablesImpl. Every method reads back through this ProjectModel,
        // so later changes to the tables map are visible through the same view.
        if (tablesImpl == null) {
            tablesImpl = new Tables() {
                @Override
                public Iterator<Table> iterator() {
                    // Only OFFLINE mode can list tables, and it iterates over a copy of the
                    // current map values, so the map may change during iteration without a
                    // ConcurrentModificationException. Any other mode throws.
                    if ("OFFLINE".equals(metaMode)) {
                        return new ArrayList<Table>(tables.values()).iterator();
                    } else {
                        throw new UnsupportedOperationException();
                    }
                }

                @Override
                public Table get(String name) {
                    return getTable(name);
                }

                @Override
                public Table getLatest(String name) {
                    return getLatestTable(name);
                }

                @Override
                public boolean exists(String name) {
                    // True only when getTable gives a real table, so a cached EMPTY_TABLE counts
                    // as absent.
                    return get(name) != null;
                }

                @Override
                public void create(Table entity) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void delete(String name) {
                    throw new UnsupportedOperationException();
                }
            };
        }
        return tablesImpl;
    }

    @Override
    public Functions getFunctions() {
        // Cached wrapper whose lookups go to getFunction and getFunctionsByNames. Create, delete
        // and iteration throw UnsupportedOperationException.
        if (functionsImpl == null) {
            functionsImpl = new Functions() {
                @Override
                public Function get(String name) {
                    return getFunction(name);
                }

                @Override
                public Iterable<Function> get(Iterable<String> names) {
                    return getFunctionsByNames(names);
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

    /**
     * Annotated for loading into tables; the body itself returns null whatever the tableType
     * filter.
     */
    @Override
    @Load(field = "tables", type = "table")
    public Iterable<Table> listTables(Iterable<String> tableType) {
        return null;
    }

    /**
     * The body returns null for any list of used tables.
     */
    @Override
    @Load(field = "tables", type = "table")
    public MaterializedViews getMaterializedViews(Iterable<Table> usedTables) {
        return null;
    }

    @Override
    public Resources getResources() {
        // Cached wrapper whose get goes to getResource. exists is true only when that returns
        // non-null.
        if (resourcesImpl == null) {
            resourcesImpl = new Resources() {
                @Override
                public Resource get(String name) {
                    return getResource(name);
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
    public Schemas getSchemas() {
        // The view depends on whether any table is cached. With an empty tables map, a cached
        // wrapper serves schemas from the schemas map. Otherwise a fresh DefaultSchemas over this
        // project is built on each call.
        if (this.tables.isEmpty()) {
            if (schemasImpl == null) {
                schemasImpl = new Schemas() {
                    @Override
                    public Schema get(String name) {
                        // A name not yet seen gets a new SchemaModel for this project, stored in
                        // schemas so later calls return the same object. get therefore never
                        // returns null, and exists is true for any name.
                        SchemaModel s = schemas.get(name);
                        if (s == null) {
                            s = new SchemaModel(ProjectModel.this.name, name);
                            schemas.put(name, s);
                        }
                        return s;
                    }

                    @Override
                    public boolean exists(String name) {
                        return get(name) != null;
                    }

                    @Override
                    public void create(Schema entity) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void delete(String name) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public Iterator<Schema> iterator() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
            return schemasImpl;
        } else {
            return new DefaultSchemas(this);
        }
    }

    @Override
    public Map<String, String> getParameters() {
        if (parametersImpl == null) {
            // Read-only view that supports get alone. get casts the key to String and goes through
            // getParameter, so a non-String key throws ClassCastException. Size, lookups by
            // containment, iteration and all mutators throw UnsupportedOperationException.
            parametersImpl = new Map<String, String>() {
                @Override
                public int size() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public boolean isEmpty() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public boolean containsKey(Object key) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public boolean containsValue(Object value) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public String get(Object key) {
                    return getParameter((String)key);
                }

                @Override
                public String put(String key, String value) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public String remove(Object key) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void putAll(Map<? extends String, ? extends String> m) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void clear() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public Set<String> keySet() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public Collection<String> values() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public Set<Entry<String, String>> entrySet() {
                    throw new UnsupportedOperationException();
                }
            };
        }
        return parametersImpl;
    }

    /**
     * Reads the parameters map; a key absent there gives null.
     */
    @Load(field = "parameters", type = "project.setting")
    public String getParameter(String key) {
        return parameters.get(key);
    }

    /**
     * Looks up a plan by signature in hbos; an unknown signature gives null.
     */
    @Override
    @Load(field = "hbos", type = "hboplan")
    public HboPlan getHboPlan(String signature) {
        return hbos.get(signature);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the project name, the same value as getName.
     */
    @Override
    public String getProject() {
        return name;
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

    @Load(field = "resources", type = "resource")
    public Resource getResource(String resName) {
        return resources.get(resName);
    }

    /**
     * Compares against the EMPTY_FUNCTION sentinel only. By the equals contract null is not equal
     * to it, so a null func counts as not empty.
     */
    private boolean isFunctionEmpty(Function func) {
        return FunctionModel.EMPTY_FUNCTION.equals(func);
    }

    /**
     * Reads the cache first and calls loadFunction only on a miss. A cached EMPTY_FUNCTION returns
     * null without a reload. A null from loadFunction passes the empty check and is returned, so
     * callers get null in both cases.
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
     * Returns cached, non-empty functions in the order of functionNames. Example: for names [a, b,
     * c], with a cached, b cached as EMPTY_FUNCTION and c missing, the first pass keeps a and
     * queues c. loadFunctionsByNames([c]) then runs, and a second pass rereads the map, giving [a,
     * c] if c is now present or [a] if not. functionNames is iterated twice, so it must be
     * re-iterable, and a repeated name appears repeatedly.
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

        // Every name was already in the cache, so no load call is made.
        if (needLoadFunctions.isEmpty()) {
            return loadedFunctions;
        }

        // The returned map is not used; the second pass reads results from the functions map
        // instead, and any name still absent there is dropped.
        loadFunctionsByNames(needLoadFunctions);
        // Cleared so the result is rebuilt in input order, rather than with the cached entries
        // first.
        loadedFunctions.clear();
        for (String name : functionNames) {
            Function f = functions.get(name);
            if (f != null && !isFunctionEmpty(f)) {
                loadedFunctions.add(f);
            }
        }

        return loadedFunctions;
    }

    /**
     * The body returns null; getFunctionsByNames ignores the returned map either way.
     */
    @Load(field = "functions", type = "function")
    public Map<String, Function> loadFunctionsByNames(Iterable<String> functions) {
        return null;
    }

    @Override
    public String getTableSinkPath(String tableName, PartitionSpec partSpec, Boolean isOverWrite) {
        // The table name, partition spec and overwrite flag are serialized to JSON, and that text
        // becomes the key passed to the single-argument overload.
        TableSinkInfo sinkInfo = new TableSinkInfo(isOverWrite, tableName, partSpec);
        String token = JsonUtils.toJson(sinkInfo, new TypeToken<TableSinkInfo>() {
        }.getType());
        return getTableSinkPath(token);
    }

    /**
     * Looks up the sink path by its JSON key; an unseen key gives null.
     */
    @Load(field = "tableSinkPathes", type = "table.sinkpath")
    public String getTableSinkPath(String sinkInfo) {
        return tableSinkPathes.get(sinkInfo);
    }

    @Override
    public String getTenantId() {
        // Goes through loadTenantId instead of reading the field, so the annotated method is the
        // one invoked.
        return this.loadTenantId();
    }

    @Load(field = "tenantId", type = "project.tenantid")
    public String loadTenantId() {
        return this.tenantId;
    }


    @Override
    public List<String> getExternalDelegationToken() {
        return this.loadExternalDelegationToken();
    }

    @Load(field = "tokens", type = "project.token")
    public List<String> loadExternalDelegationToken() {
        return this.tokens;
    }

    @Override
    public Long renewExternalDelegationToken(List<String> tokens) {
        // Hands the tokens to updateExternalDelegationToken, whose body returns null.
        return updateExternalDelegationToken(tokens);
    }

    @Update(type = "project.token")
    public Long updateExternalDelegationToken(List<String> tokens) {
        return null;
    }

    @Override
    public ProjectModel copy() {
        ProjectModel n = new ProjectModel();
        n.name = name;
        n.tables = SerDeUtil.cloneValues(tables);
        n.resources = SerDeUtil.cloneValues(resources);
        n.functions = SerDeUtil.cloneValues(functions);
        n.hbos = SerDeUtil.cloneValues(hbos);
        n.tableSinkPathes = tableSinkPathes;
        n.tokens = tokens;
        return n;
    }

}
