/*
 * Looks up an adapter implementation by reflection through the given class loader, and falls back
 * to an adapter whose evaluators are always null.
 */
package com.aliyun.odps.compiler.function.udf.flink;

public class OdpsFlinkUdfAdapters {
    public static OdpsFlinkUdfAdapter getAdapter(ClassLoader cl) {
        try {
            // Passing true initializes the class on load, so static initializer failures land in
            // the catch below.
            Class<?> aClass = Class
                    .forName("com.aliyun.odps.compiler.flink.adapter.Adapter", true, cl);
            if (OdpsFlinkUdfAdapter.class.isAssignableFrom(aClass)) {
                return (OdpsFlinkUdfAdapter) aClass.newInstance();
            }
        }
        catch (Exception e) {
            //ignore
        }
        // Reached when the class is missing, does not implement OdpsFlinkUdfAdapter or cannot be
        // instantiated.
        return (clz, returnTypeStr, obj) -> null;

    }
}
