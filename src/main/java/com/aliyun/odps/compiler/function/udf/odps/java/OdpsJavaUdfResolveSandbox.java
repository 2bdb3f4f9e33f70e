/*
 * Resolves a UDF's return type by instantiating the user class and calling its own resolve method
 * with argument types converted to ODPS SDK forms. UDTFs are tried with TypeInfo first and fall
 * back to OdpsType when that yields null; GenericUDFs go through ObjectInspectors, and any other
 * class is rejected. getClassPath builds the sandbox class path from selected JVM class path
 * entries plus the function's JAR resources.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.udf.JavaUdfResolveSandbox;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.SimpleTupleType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.VariableSizeTupleType;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.serde.objectinspector.ObjectInspector;
import com.aliyun.odps.type.TypeInfo;
import com.aliyun.odps.udf.OdpsType;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.UDTF;
import com.aliyun.odps.udf.generic.GenericUDF;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OdpsJavaUdfResolveSandbox extends JavaUdfResolveSandbox {
    @Override
    protected Type invokeResolve(Class udfClass, FunctionArgumentsInfo argumentsInfo)
            throws Exception {

        // Needs an accessible no-argument constructor; anything the constructor throws propagates
        // to the caller.
        Object object = udfClass.newInstance();
        if (object instanceof UDTF) {
            return resolveOdpsUdtf((UDTF) object, argumentsInfo);
        } else if (object instanceof GenericUDF) {
            return resolveOdpsGenericUdf((GenericUDF) object, argumentsInfo);
        }

        // Reached by any class that is neither a UDTF nor a GenericUDF.
        throw new IllegalArgumentException(udfClass + " is not a valid udf class");
    }

    protected Type resolveOdpsUdtfWithOdpsType(UDTF udtf, FunctionArgumentsInfo argumentsInfo)
            throws UDFException {
        // One slot per argument, in argument order.
        OdpsType[] odpsTypes = new OdpsType[argumentsInfo.getArguments().size()];
        for (int i = 0; i < odpsTypes.length; i++) {
            odpsTypes[i] = TypeUtil.toOdpsUdfType(
                    argumentsInfo.getArguments().get(i).getType()
            );
        }

        OdpsType[] output = udtf.resolve(odpsTypes);

        List<Type> retTypes = new ArrayList<>(output.length);
        for (OdpsType odpsType : output) {
            Type type = TypeUtil.fromOdpsUdfType(odpsType);
            // A variable-size tuple in any output slot becomes the whole result and the other
            // slots are discarded; e.g. for an output of [STRING, variable-size] only the
            // variable-size type is returned.
            if (type instanceof VariableSizeTupleType) {
                return type;
            } else {
                retTypes.add(type);
            }
        }

        // Otherwise each OdpsType becomes one tuple field, in order.
        return new SimpleTupleType(retTypes);
    }

    protected Type resolveOdpsUdtf(UDTF udtf, FunctionArgumentsInfo argumentsInfo)
            throws UDFException {
        TypeInfo[] typeInfos = new TypeInfo[argumentsInfo.getArguments().size()];
        for (int i = 0; i < typeInfos.length; i++) {
            typeInfos[i] = TypeUtil.toOdpsTypeInfo(
                    argumentsInfo.getArguments().get(i).getType()
            );
        }

        // A null result sends control to the OdpsType path, which calls resolve a second time on
        // the same instance.
        TypeInfo[] output = udtf.resolve(typeInfos);

        // fall back to the OdpsType based resolve when no TypeInfo result is given
        if (output == null) {
            return resolveOdpsUdtfWithOdpsType(udtf, argumentsInfo);
        }

        // Each TypeInfo maps to one tuple field in order; unlike the OdpsType path, no
        // variable-size check is made here.
        List<Type> retTypes = new ArrayList<>(output.length);
        for (TypeInfo odpsType : output) {
            retTypes.add(TypeUtil.fromOdpsType(odpsType));
        }

        return new SimpleTupleType(retTypes);
    }

    private Type resolveOdpsGenericUdf(GenericUDF genericUDF, FunctionArgumentsInfo argumentsInfo)
            throws UDFException {
        ObjectInspector[] objectInspectors = new ObjectInspector[argumentsInfo.getArguments().size()];
        for (int i = 0; i < objectInspectors.length; i++) {
            objectInspectors[i] = TypeUtil.toOdpsObjectInspector(
                    argumentsInfo.getArguments().get(i).getType()
            );
        }

        // A single inspector comes back and converts to one type, not a tuple.
        ObjectInspector res = genericUDF.resolve(objectInspectors);

        return TypeUtil.fromOdpsObjectInspector(res);
    }

    /**
     * Matched as substrings of JVM class path entries; e.g. "/lib/gson.jar" is kept because it
     * contains "gson".
     */
    private static String[] classPaths = new String[] {"odps-sdk-commons", "odps-commons",
                                                       "odps-sdk-udf", "odps-compiler",
                                                       "odps-planner-parser", "odps-lot-proto",
                                                       "json", "gson", "commons-logging",
                                                       "commons-lang",
                                                       "jcabi-aspects",
                                                       "jcabi-log",
                                                       "aspectjrt",
                                                       "hadoop", "hive-exec", "osqlc",
                                                       "hive-parser",
                                                       "odps-sql"};
    @Override
    protected List<String> getClassPath(
        List<com.aliyun.odps.compiler.meta.Resource> resources,
        Properties settings) {

        List<String> result = new ArrayList<>();

        // The break keeps an entry at most once even when several names match it; kept entries are
        // made absolute.
        String systemClassPaths = System.getProperty("java.class.path");
        for (String scp : systemClassPaths.split(File.pathSeparator)) {
            for (String cp : classPaths) {
                if (scp.contains(cp)) {
                    result.add(new File(scp).getAbsolutePath());
                    break;
                }
            }
        }

        // JAR resource paths come after the system entries, unchanged and in resource order.
        for (com.aliyun.odps.compiler.meta.Resource res : resources) {
            if (res.getType() != Resource.Type.JAR) {
                continue;
            }

            result.add(res.getLocalPath());
        }

        return result;
    }
}
