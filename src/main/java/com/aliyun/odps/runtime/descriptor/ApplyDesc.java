/*
 * Describes an apply operator built from its protobuf form. fromPB first sets the output schema,
 * then inspects only the first table-valued function: it rejects built-in functions, lateral views
 * whose columns are not in the schema, and several property values, by throwing
 * UnsupportedOperatorException. Otherwise it keeps the class name and resource list from the
 * properties. It finally records each parameter's compiler type, along with the positions and
 * values of the constant or null parameters.
 */
package com.aliyun.odps.runtime.descriptor;

import alsario.odps.pot.ApplyProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.SchemaProtos;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.runtime.RowSchema;
import com.aliyun.odps.runtime.UnsupportedOperatorException;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ApplyDesc extends OperatorDescriptor {
    private String className;
    private int[] constantParameterColumnIndices;
    private Object[] constantParameterObjects;
    private int totalParameterCount;

    private Type[] parameterTypes;
    /**
     * Stays empty unless the resource-list property is present.
     */
    private List<String> resourceFiles = new ArrayList<>();

    /**
     * No schema yet; fromPB sets it from the protobuf.
     */
    public ApplyDesc() {
        super(null);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int[] getConstantParameterColumnIndices() {
        return constantParameterColumnIndices;
    }

    public void setConstantParameterColumnIndices(int[] constantParameterColumnIndices) {
        this.constantParameterColumnIndices = constantParameterColumnIndices;
    }

    public Object[] getConstantParameterObjects() {
        return constantParameterObjects;
    }

    public void setConstantParameterObjects(Object[] constantParameterObjects) {
        this.constantParameterObjects = constantParameterObjects;
    }

    public int getTotalParameterCount() {
        return totalParameterCount;
    }

    public void setTotalParameterCount(int totalParameterCount) {
        this.totalParameterCount = totalParameterCount;
    }

    public Type[] getParameterTypes() {
        return parameterTypes;
    }

    public void setParameterTypes(Type[] parameterTypes) {
        this.parameterTypes = parameterTypes;
    }

    public List<String> getResourceFiles() {
        return resourceFiles;
    }

    public void fromPB(ApplyProtos.Apply pb) throws UnsupportedOperatorException {
        SchemaProtos.Schema schema = pb.getSchema();
        // Must precede checkUdtfType, because the lateral-view check looks columns up in this
        // schema.
        setSchema(RowSchema.fromPB(schema));

        // Only the first UDTF is read; any further ones are ignored.
        Expression.TableValuedFunction tvf = pb.getUdtfs(0);
        checkUdtfType(tvf);
        for (Expression.TableValuedFunction.Properties prop : tvf.getPropertiesList()) {
            String key = prop.getKey();
            String value = prop.getValue();
            // Unknown keys are ignored; PYTHON language or prefer-writable "true" reject the
            // operator, and the command, standalone and codegen keys reject it whatever their
            // value.
            switch (key) {
                case Magic.PROPERTY_CLASS_NAME:
                    className = value;
                    break;
                case Magic.PROPERTY_LANGUAGE:
                    if (value.equals("PYTHON")) {
                        throw new UnsupportedOperatorException();
                    }
                    break;
                case Magic.PROPERTY_PREFER_WRITABLE:
                    if (value.equals("true")) {
                        throw new UnsupportedOperatorException();
                    }
                    break;
                case Magic.PROPERTY_CMD:
                case Magic.PROPERTY_IS_STANDALONE:
                case Magic.UDT_CODEGEN_KEY:
                    throw new UnsupportedOperatorException();
                case Magic.PROPERTY_RESOURCE_LIST:
                    Gson gson = new Gson();
                    // Parses the JSON value as an array into the list's runtime class, replacing
                    // the default empty list.
                    resourceFiles = gson.fromJson(value, resourceFiles.getClass());
                    break;
            }
        }

        // Checked only when assertions are enabled; otherwise a missing class name passes
        // silently.
        assert className != null;
        populateParameters(tvf);
    }

    private void checkUdtfType(Expression.TableValuedFunction tvf) throws UnsupportedOperatorException {
        // Rejected only when the flag is present and true; an absent flag counts as not built-in.
        if (tvf.hasIsBuiltin()
                && tvf.getIsBuiltin()) {
            throw new UnsupportedOperatorException();
        }
        checkLateralView(tvf);
    }

    // 只支持输出列都能在当前schema中找到的lateral view
    private void checkLateralView(Expression.TableValuedFunction tvf) throws UnsupportedOperatorException {
        SchemaProtos.Schema tvfSchema = tvf.getSchema();
        for (SchemaProtos.Schema.Columns col : tvfSchema.getColumnsList()) {
            // A column is matched by its reference name and source together; a negative index
            // means no match.
            int i = this.getSchema().indexOf(col.getReference().getName(), col.getReference().getFrom());
            if (i < 0) {
                throw new UnsupportedOperatorException();
            }
        }
    }

    private void populateParameters(Expression.TableValuedFunction tvf) {
        List<Integer> constIndices = new ArrayList<>();
        List<Object> constObjs = new ArrayList<>();
        parameterTypes = new Type[tvf.getParametersCount()];
        // Parameters (column, literal 3, NULL) give constant indices [1, 2], objects [3, null] and
        // a total count of 3.
        for (int i = 0; i < tvf.getParametersCount(); i++) {
            Expression.Parameter para = tvf.getParameters(i);
            Type tp = PotTypeUtils.getCompilerType(para.getTypeInfo());
            if (para.hasConstant()) {
                constObjs.add(PotTypeUtils.getJavaObject(tp, para.getConstant()));
                constIndices.add(i);
            } else if (para.hasNull()) {
                // A null object paired with its index marks an explicit NULL constant, which
                // differs from a non-constant parameter, since those get no entry.
                constObjs.add(null);
                constIndices.add(i);
            }
            parameterTypes[i] = tp;
            ++totalParameterCount;
        }
        // The two arrays are index-aligned: entry k of the objects belongs to the parameter at
        // entry k of the indices.
        constantParameterColumnIndices = constIndices.stream().mapToInt(j -> j).toArray();
        constantParameterObjects = constObjs.toArray();
    }

}
