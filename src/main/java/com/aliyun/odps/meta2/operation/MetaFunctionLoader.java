/*
 * Looks up functions under an entity through the meta client, either one by name or several in one
 * batch request. Both paths first pass the entity to SchemaModel.checkSchemaName. A function that
 * is not found is replaced with FunctionModel.EMPTY_FUNCTION, so callers get a placeholder instead
 * of null. Any failure, including one from the schema check, is wrapped in a MetaException.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.OdpsEntity;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.FunctionModel;
import com.aliyun.odps.meta2.model.SchemaModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaFunctionLoader implements Loader<Function, OdpsEntity> {

    private static final Log LOG = LogFactory.getLog(MetaFunctionLoader.class);
    private MetaHiveClient client;

    @Inject
    public MetaFunctionLoader(MetaHiveClient client) {
        this.client = client;
    }

    @Override
    public Function load(OdpsEntity parent, String id) throws MetaException {
        try (MetaProfiling ignored1 = MetaProfiling.meta(MetaMetrics.META_GET_FUNCTION, LOG)) {
            SchemaModel.checkSchemaName(parent);
            // The entity's name is passed to the client as the lookup namespace together with the
            // requested id.
            Function function = client.getFunction(parent.getName(), id);
            if (function == null) {
                function = FunctionModel.EMPTY_FUNCTION;
            }
            return function;
        } catch (Exception e) {
            throw new MetaException(e);
        }
    }

    @Override
    public Map<String, Function> load(OdpsEntity parent, Iterable<String> ids) throws MetaException {
        try (MetaProfiling ignored = MetaProfiling.meta(MetaMetrics.META_GET_FUNCTION, LOG)) {
            SchemaModel.checkSchemaName(parent);
            Map<String, List<String>> functionNames = new HashMap<>();
            List<String> functionIds = new ArrayList<>();
            for (String id: ids) {
                functionIds.add(id);
            }
            functionNames.put(parent.getName(), functionIds);
            // The batch request holds exactly one entry, keyed by the entity name, with every
            // requested id.
            Map<String, Iterable<Function>> result = client.getFunctionsByNames(functionNames, true);
            // If the result has no entry for the entity name, an empty list is used, so every id
            // ends up as the placeholder.
            Iterable<Function> loadedFunction = result.getOrDefault(parent.getName(), new ArrayList<>());
            Map<String, Function> retFunction = new HashMap<>();
            for (String id: ids) {
                boolean found = false;
                for (Function func: loadedFunction) {
                    // Only the returned name is lowercased before an exact comparison with the id.
                    // A returned "MyFunc" therefore matches id "myfunc" but not "MyFunc", and an
                    // id with uppercase letters always gets the placeholder.
                    if (func != null && func.getName() != null && func.getName().toLowerCase().equals(id)) {
                        found = true;
                        retFunction.put(id, func);
                        break;
                    }
                }
                if (!found) {
                    retFunction.put(id, FunctionModel.EMPTY_FUNCTION);
                }
            }
            return retFunction;
        } catch (Exception e) {
            throw new MetaException(e);
        }
    }
}
