/*
 * Builds the ordered string property map that goes with a resolved function call and tells the
 * runtime how to load and invoke that function. getFunctionProperties first records the call's
 * source position. Built-in functions then get codegen, UDT or Hive-compatible class entries and
 * return early, and UdtExecutable functions fill the map themselves. Every other function is cast
 * to UdfFunction and gets its language, class path, resource paths, hints, aggregator shape and
 * writable flags. The static Hive class table and the mr2sql name pattern are only read after
 * class initialisation.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionHint;
import com.aliyun.odps.compiler.function.JavaExecutableFunctionSignature;
import com.aliyun.odps.compiler.function.JavaMethodFunction;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.UdtExecutable;
import com.aliyun.odps.compiler.function.udf.UdfFunction;
import com.aliyun.odps.compiler.function.udf.flink.java.FlinkUdaf;
import com.aliyun.odps.compiler.function.udf.hive.java.HiveJavaGenericUdaf;
import com.aliyun.odps.compiler.function.udf.hive.java.HiveJavaUdfFunction;
import com.aliyun.odps.compiler.function.udf.odps.java.OdpsJavaEvaluatorUdaf;
import com.aliyun.odps.compiler.function.udf.odps.java.OdpsJavaResolveMethodUdf;
import com.aliyun.odps.compiler.function.udf.odps.java.OdpsJavaUdaf;
import com.aliyun.odps.compiler.function.udf.odps.java.OdpsJavaUdf;
import com.aliyun.odps.compiler.function.udf.odps.java.OdpsJavaUdtf;
import com.aliyun.odps.compiler.function.udf.odps.python.OdpsPythonUdaf;
import com.aliyun.odps.compiler.log.TokenPosition;
import com.aliyun.odps.compiler.meta.FunctionObject;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.JavaClassType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.expr.ExecutorUtils;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.ByteBufferOutput;
import com.google.gson.Gson;

import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.calcite.plan.RelOptCluster;

class ExpressionBuilderUtil {

    /**
     * Maps upper-case built-in names to the compatible implementation classes used in
     * Hive-compatible mode; UNIX_TIMESTAMP and TO_UNIX_TIMESTAMP share one class. The field has
     * the same name as the imported HiveJavaUdfFunction type, and in an instanceof check the name
     * still refers to the type.
     */
    private static Map<String, String> HiveJavaUdfFunction = new HashMap<>();
    private static Pattern mr2sqlFuncPattern;
    
    static {
        HiveJavaUdfFunction.put("RLIKE", "com.aliyun.odps.udf.impl.builtin.compatible.RLIKE");
        HiveJavaUdfFunction.put("REGEXP_EXTRACT", "com.aliyun.odps.udf.impl.builtin.compatible.RegExpExtract");
        HiveJavaUdfFunction.put("REGEXP_REPLACE", "com.aliyun.odps.udf.impl.builtin.compatible.RegExpReplace");
        HiveJavaUdfFunction.put("DATE_FORMAT", "com.aliyun.odps.udf.impl.builtin.compatible.DateFormat");
        HiveJavaUdfFunction.put("FROM_UNIXTIME", "com.aliyun.odps.udf.impl.builtin.compatible.FromUnixTime");
        HiveJavaUdfFunction.put("UNIX_TIMESTAMP", "com.aliyun.odps.udf.impl.builtin.compatible.UnixTimestamp");
        HiveJavaUdfFunction.put("TO_UNIX_TIMESTAMP", "com.aliyun.odps.udf.impl.builtin.compatible.UnixTimestamp");
        HiveJavaUdfFunction.put("PRINTF", "com.aliyun.odps.udf.impl.builtin.compatible.Printf");

        HiveJavaUdfFunction.put("LDP_ENCODE", "com.aliyun.odps.udf.impl.builtin.ldp.LdpEncode");
        HiveJavaUdfFunction.put("LDP_DECODE", "com.aliyun.odps.udf.impl.builtin.ldp.LdpDecode");
        // matches() must cover the whole name, case-insensitively: mr2sql_mapper_ or
        // mr2sql_reducer_, then at least 21 digits, then anything. For example "MR2SQL_REDUCER_"
        // plus 21 digits plus "_x" matches, but a name with only 20 digits before a letter does
        // not.
        mr2sqlFuncPattern = Pattern.compile("mr2sql_(mapper|reducer)_\\d{21}.*", Pattern.CASE_INSENSITIVE);

    }

    /**
     * Convenience overload that takes the parse info, the name and the resolved signature from the
     * call; the signature must already be resolved, because the other overload dereferences it
     * unconditionally.
     */
    static Map<String, String> getFunctionProperties(boolean hiveCompatible, FunctionCall funCall, RelOptCluster cluster) {
        return getFunctionProperties(hiveCompatible, funCall.pt, funCall.getName().getName().name(),
                TreeExt.sig(funCall), cluster);
    }

    static Map<String, String> getFunctionProperties(
            boolean hiveCompatible,
            ParseTreeInfo pt,
            String name,
            ResolvedFunctionSignature sig,
            RelOptCluster cluster) {
        Map<String, String> props = new LinkedHashMap<>();
        List<String> resources = new ArrayList<>();
        // Token.EOF marks nodes with no source location, and all four position keys are written
        // together only when a path is known.
        if (pt != null && pt != Token.EOF) {
            TokenPosition pos = pt.pos();
            if (pos.getPath() != null) {
                props.put("token.path", pos.getPath());
                props.put("token.line", Integer.toString(pos.getLine()));
                props.put("token.col", Integer.toString(pos.getCol()));
                props.put("token.pos", Integer.toString(pos.getPos()));
            }
        }
        StringBuilder buf;
        String pathSep;
        Function fun = sig.getTarget();

        // Sets a flag in the cluster's shared compiler config before any branching, so UDT
        // executables and user functions both mark the plan.
        if (!fun.isBuiltIn()) {
            // flag to check whether user code exists in sql plan
            OdpsRelContext.getInstance(cluster).getConfig().set("odps.compiler.has.user.code", "true");
        }

        if (fun.isBuiltIn()) {
            if (fun.getCategory() == FunctionCategory.TABLE_VALUED) {
                if (fun instanceof SelectTransformColumnSpec.SelectTransformFunction) {
                    ((SelectTransformColumnSpec.SelectTransformFunction) fun).appendProperties(props);
                }
                else if (sig.getExpectedArgumentTypes().get(0).isUdtType()) {
                    // The codegen string is the upper-case name, then ARRAY when the first
                    // argument type has exactly one type argument and MAP otherwise, then one tag
                    // per return tuple field. For example, a function f with a list argument and a
                    // return of (UDT, int) gives "F:ARRAY,UDT,BUILTIN" and the mask "true|false".
                    StringBuilder funInfo = new StringBuilder(fun.getName().toUpperCase() + ":");
                    StringBuilder udtMask = new StringBuilder(10);
                    if (sig.getExpectedArgumentTypes().get(0).getTypeArguments().size() == 1) {
                        funInfo.append("ARRAY");
                    }
                    else {
                        funInfo.append("MAP");
                    }
                    TupleType ret = (TupleType) sig.getReturnType();
                    List<Type> states = ret.getFieldTypes();
                    for (Type state : states) {
                        if (state.isUdtType()) {
                            funInfo.append(",UDT");
                            udtMask.append("true|");
                        }
                        else {
                            funInfo.append(",BUILTIN");
                            udtMask.append("false|");
                        }
                    }
                    // Drops the trailing '|' the loop leaves behind, so the return tuple must have
                    // at least one field.
                    udtMask.setLength(udtMask.length() - 1);
                    props.put("CODEGEN_CLASS", funInfo.toString());
                    props.put("UDT_GENERATOR", udtMask.toString());
                    props.put("676172722e66656e6740616c69626162612d696e632e636f6d", "JAVA");
                    props.put("64656a756e2e786965646a40616c69626162612d696e632e636f6d", "UDT_TABLE_VALUE");
                }
                // Every table-valued built-in gets "false" for these two keys, the same two keys
                // that user functions get at the end of the method.
                props.put("7761796e652e77757740616c69626162612d696e632e636f6d", "false");
                props.put("68616e6665692e686640616c69626162612d696e632e636f6d", "false");
            }
            else if (fun.getCategory() == FunctionCategory.SCALAR) {
                String funName = sig.getTarget().getName().toUpperCase();
                // The Hive mapping applies only when compatibility is on, the name is in the table
                // and checkHiveOverloads accepts the argument count; otherwise a scalar built-in
                // gets no extra entries.
                if (hiveCompatible && HiveJavaUdfFunction.keySet().contains(funName) && ExecutorUtils
                        .checkHiveOverloads(funName, sig.getExpectedArgumentTypes().size())) {
                    props.put("676172722e66656e6740616c69626162612d696e632e636f6d", "JAVA");
                    props.put("64656a756e2e786965646a40616c69626162612d696e632e636f6d", HiveJavaUdfFunction.get(funName));
                    if (funName.equals("PRINTF")) {
                        // PRINTF is declared variadic, with arguments of any type from position 1
                        // onward.
                        props.put("var_arg_type", "ANY");
                        props.put("var_arg_pos", "1");
                    }
                }
            } else if (fun.getCategory() == FunctionCategory.AGGREGATOR && !sig.getExpectedArgumentTypes().isEmpty() &&
                    sig.getExpectedArgumentTypes().get(0).isUdtType()) {
                // Aggregators whose first argument is a UDT use V2 codegen; the isEmpty check
                // keeps get(0) from failing on aggregators that take no arguments.
                props.put("CODEGEN_CLASS", fun.getName().toUpperCase());
                props.put("UDT_GENERATOR", "true");
                props.put("676172722e66656e6740616c69626162612d696e632e636f6d", "JAVA");
                props.put("UDAF_VERSION", "V2");
                props.put("64656a756e2e786965646a40616c69626162612d696e632e636f6d", "UDT_AGGREGATOR");
            }
            // Built-ins return here, so none of the resource, hint or writable entries below are
            // ever written for them.
            return props;
        }
        else if (fun instanceof UdtExecutable) {
            UdtExecutable.UdtProperties.getUdtProperties((UdtExecutable) fun, props);
            return props;
        }

        // Any function that is neither built-in nor a UdtExecutable must be a UdfFunction, or this
        // cast throws ClassCastException.
        UdfFunction odpsUdf = (UdfFunction) fun;
        com.aliyun.odps.compiler.meta.Function metaFun = odpsUdf.getMetaFunction();

        // These keys are the ones built-ins set to "JAVA" and to the implementation class; here
        // they hold the UDF's language and the class path from its meta function.
        props.put("676172722e66656e6740616c69626162612d696e632e636f6d", odpsUdf.getLanguage());
        props.put("64656a756e2e786965646a40616c69626162612d696e632e636f6d", metaFun.getClassPath());
        boolean first;
        buf = new StringBuilder();
        try {
            // Reading the property can be denied by a security manager, and in that case ":" is
            // used as the separator.
            pathSep = System.getProperty("path.separator");
        } catch (AccessControlException ace) {
            pathSep = ":";
        }
        first = true;
        // Every resource name goes into the all-resource list, whatever its type; the path list
        // below keeps only JAR, PY and PLAYBACK resources.
        metaFun.getResources().forEach(p -> resources.add(p.getName()));
        // Joins local paths with the separator, for example two jars with ":" give
        // "/a.jar:/b.jar"; with no qualifying resources the value is an empty string.
        for (Resource r : metaFun.getResources()) {
            if(r.getType() == Resource.Type.JAR
                    || r.getType() == Resource.Type.PY
                    || r.getType() == Resource.Type.PLAYBACK) {
                if (first) {
                    first = false;
                } else {
                    buf.append(pathSep);
                }
                buf.append(r.getLocalPath());
            }
        }
        props.put("796f6e6766656e672e6368616940616c69626162612d696e632e636f6d", buf.toString());
        if (odpsUdf.getHints() != null) {
            // Hints are copied verbatim, so a hint whose key was already written replaces the
            // earlier value, and any later put with that key replaces the hint.
            for (Map.Entry<String, FunctionHint> hint : odpsUdf.getHints().entrySet()) {
                props.put(hint.getKey(), hint.getValue().getValue());
            }
        }

        // Ends up in the last key written before the mr2sql check; functions that match none of
        // the branches below keep false.
        boolean preferWritable = false;
        if (fun.getCategory() == FunctionCategory.TABLE_VALUED) {
            preferWritable = (fun instanceof OdpsJavaUdtf) && ((OdpsJavaUdtf)fun).isPreferWritable();
        }
        else if (fun.getCategory() == FunctionCategory.AGGREGATOR) {
            if (fun instanceof OdpsJavaUdaf) {
                OdpsJavaUdaf udaf = (OdpsJavaUdaf)fun;
                props.put("UDAF_VERSION", udaf.getVersion());

                // A V1 OdpsJavaUdaf is assumed to be an OdpsJavaEvaluatorUdaf; other classes
                // reporting V1 would fail this cast.
                if (udaf.getVersion().equalsIgnoreCase("V1")) {
                    OdpsJavaEvaluatorUdaf evalUdaf = (OdpsJavaEvaluatorUdaf) udaf;
                    props.put("UDAF_EVALUATOR", evalUdaf.getEvaluatorClass().getName());
                    props.put("AGGR_BUFFER_EVALUATOR", String.valueOf(evalUdaf.isAggrBufferEvaluator()));

                    Type iterReturnType = evalUdaf.getIterateReturnType();
                    // A missing return type is written as the literal "null", and VOID is written
                    // as "string" by propertyTypeString.
                    props.put("UDAF_ITERATE_RETURN_TYPE",
                            iterReturnType == null ? "null" : propertyTypeString(iterReturnType));
                    Type mergeReturnType = evalUdaf.getMergeReturnType();
                    props.put("UDAF_MERGE_RETURN_TYPE",
                            mergeReturnType == null ? "null" : propertyTypeString(evalUdaf.getMergeReturnType()));

                    String partialTypeStr;
                    Type partialType = evalUdaf.getPartialType();

                    // A class-typed partial state becomes comma-separated "name type" pairs, with
                    // decimal fields written as bare "decimal". For example, fields a and b give
                    // "a <type>,b decimal".
                    if (partialType instanceof JavaClassType) {
                        StructType structType = ((JavaClassType) partialType).getAllFields();
                        buf = new StringBuilder();
                        first = true;
                        for (int i = 0; i < structType.getFieldCount(); i++) {
                            if (first) {
                                first = false;
                            } else {
                                buf.append(',');
                            }
                            buf.append(structType.getFieldName(i)).append(' ');
                            Type fieldType = structType.getFieldType(i);
                            if (fieldType instanceof DecimalType) {
                                buf.append("decimal");
                            } else {
                                buf.append(propertyTypeString(fieldType));
                            }
                        }
                        partialTypeStr = buf.toString();
                        props.put("UDAF_PARTIAL_CLASS", ((OdpsJavaEvaluatorUdaf) udaf).getPartialClass().getName());
                    }
                    else {
                        assert partialType.isPrimitive();
                        // A primitive partial state becomes a single column named
                        // __agg_partial_col.
                        partialTypeStr = "__agg_partial_col " + propertyTypeString(partialType);
                    }
                    props.put("UDAF_PARTIAL_RESULTS", partialTypeStr);
                }
            }
            else if (fun instanceof OdpsPythonUdaf) {
                // The other aggregator kinds get fixed shapes: Python is V1 with empty partial
                // results; Hive generic and Flink are V2, and all others V1, both with one string
                // column named "partial".
                props.put("UDAF_VERSION", "V1");
                props.put("UDAF_PARTIAL_RESULTS", "");
            }
            else if (fun instanceof HiveJavaGenericUdaf || fun instanceof FlinkUdaf) {
                props.put("UDAF_VERSION", "V2");
                props.put("UDAF_PARTIAL_RESULTS", "partial string");
            }
            else {
                props.put("UDAF_VERSION", "V1");
                props.put("UDAF_PARTIAL_RESULTS", "partial string");
            }
        }
        else if (fun instanceof OdpsJavaResolveMethodUdf) {
            // Resolve-method UDFs are checked before plain Java UDFs; only the first matching
            // branch runs.
            props.put("7275697368656e672e6c727340616c69626162612d696e632e636f6d", "true");
        }
        else if (fun instanceof OdpsJavaUdf) {
            OdpsJavaUdf javaFun = (OdpsJavaUdf) fun;
            JavaMethodFunction evalFun = javaFun.getEvalFun();
            JavaExecutableFunctionSignature jsig = evalFun.getSignature();
            Class<?>[] paramTypes = evalFun.getJavaParameterTypes();
            // One Writable flag per Java parameter. For varargs, the last parameter is an array,
            // and its component type decides that flag. Gson writes the flags as a JSON array such
            // as [true,false].
            boolean[] isWritables = new boolean[paramTypes.length];

            if (!jsig.isVarargs()) {
                int i = 0;
                for (Class<?> paramType : paramTypes) {
                    isWritables[i] = Writable.class.isAssignableFrom(paramType);
                    i++;
                }
            }
            else {
                for (int i = 0; i < paramTypes.length - 1; ++i) {
                    isWritables[i] = Writable.class.isAssignableFrom(paramTypes[i]);
                }
                Class<?> lastType = paramTypes[paramTypes.length - 1];
                assert lastType.isArray();
                isWritables[paramTypes.length - 1] = Writable.class.isAssignableFrom(lastType.getComponentType());
            }

            // For a scalar Java UDF, preferWritable depends only on the eval method's return type.
            preferWritable = Writable.class.isAssignableFrom(evalFun.getJavaReturnType());
            props.put("UDF_WRITABLE_PARAMETERS", new Gson().toJson(isWritables));
            props.put("is_signed", Boolean.toString(javaFun.isSigned()));
        }

        if(fun instanceof HiveJavaUdfFunction) {
            // Hive Java UDFs also add FILE resources to the all-resource list;
            // resource_file_list_json is written only when at least one such resource exists.
            List<String> fileRes = new ArrayList<>();
            com.aliyun.odps.compiler.meta.Function metaFunction = ((HiveJavaUdfFunction) fun).getMetaFunction();
            for (Resource resource : metaFunction.getResources()) {
                if (resource.getType() == Resource.Type.FILE) {
                    resources.add(resource.getName());
                    fileRes.add(resource.getName());
                }
            }
            if (!fileRes.isEmpty()) {
                props.put("resource_file_list_json", new Gson().toJson(fileRes));
            }
        }
        if (metaFun instanceof FunctionObject) {
            // Kryo writes the class and the object into a buffer that starts at 1 KiB and cannot
            // grow past 8 MiB; Base64 lets the bytes fit into the string map.
            ByteBufferOutput output = new ByteBufferOutput(1024, 8 * 1024 * 1024);
            new Kryo().writeClassAndObject(output, ((FunctionObject)metaFun).getObject());
            String base64 = Base64.getEncoder().encodeToString(output.toBytes());
            props.put("UDF_FUNCTION_OBJECT", base64);
        }

        // Written before resolveMr2SqlFunction, which may overwrite the first key with "true"; the
        // second key carries preferWritable.
        props.put("7761796e652e77757740616c69626162612d696e632e636f6d", "false");
        props.put("68616e6665692e686640616c69626162612d696e632e636f6d", Boolean.toString(preferWritable));

        resolveMr2SqlFunction(name, props);

        if (!resources.isEmpty()) {
            // The list is written only when the function has at least one resource.
            props.put("function_all_resource", new Gson().toJson(resources));
        }
        return props;
    }

    /**
     * Sets the key that was just written as "false" to "true" when the function name matches the
     * mr2sql pattern.
     */
    private static void resolveMr2SqlFunction(String funName, Map<String, String> props) {
        Matcher matcher = mr2sqlFuncPattern.matcher(funName);
        if (matcher.matches()) {
            props.put("7761796e652e77757740616c69626162612d696e632e636f6d", "true");
        }
    }

    private static String propertyTypeString(Type type) {
        // VOID is shown as STRING, and the result is lower-cased, so VOID becomes "string".
        return (type == PrimitiveTypes.VOID ? PrimitiveTypes.STRING : type).toString().toLowerCase();
    }
}
