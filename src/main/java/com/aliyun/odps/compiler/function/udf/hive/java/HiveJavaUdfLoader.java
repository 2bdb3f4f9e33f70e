/*
 * Maps a loaded user class to the Hive function wrapper that matches its base type and returns it
 * in a one-element list. It returns null when the class is an ODPS UDF or not one of the
 * recognized Hive kinds.
 */
package com.aliyun.odps.compiler.function.udf.hive.java;

import com.aliyun.odps.compiler.function.udf.JavaUdfFunction;
import com.aliyun.odps.compiler.function.udf.odps.java.AbstractJavaUdfLoader;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.udf.UDF;

import java.util.Collections;
import java.util.List;

import org.apache.hadoop.hive.ql.exec.UDAF;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDAFResolver;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDTF;

public class HiveJavaUdfLoader extends AbstractJavaUdfLoader {

  @Override
  public List<? extends JavaUdfFunction> loadFunctionsInternal(Class<?> clazz,
                                                               Function metaFunction) {

    JavaUdfFunction function;
    // The ODPS UDF check comes first, so such a class is rejected here even if it also extends a
    // Hive base class. The remaining checks map Hive UDF and GenericUDF to the scalar wrapper,
    // GenericUDTF to the table wrapper, and UDAF and GenericUDAFResolver to the aggregation
    // wrapper.
    if (UDF.class.isAssignableFrom(clazz)) {
      // ODPS Java UDFs are not handled by this loader
      return null;
    } else if (org.apache.hadoop.hive.ql.exec.UDF.class.isAssignableFrom(clazz)) {
      function = new HiveJavaGenericUdf(metaFunction, clazz);
    } else if (GenericUDF.class.isAssignableFrom(clazz)) {
      function = new HiveJavaGenericUdf(metaFunction, clazz);
    } else if (GenericUDTF.class.isAssignableFrom(clazz)) {
      function = new HiveJavaGenericUdtf(metaFunction, clazz);
    } else if (UDAF.class.isAssignableFrom(clazz)) {
      function = new HiveJavaGenericUdaf(metaFunction, clazz);
    } else if (GenericUDAFResolver.class.isAssignableFrom(clazz)) {
      function = new HiveJavaGenericUdaf(metaFunction, clazz);
    } else {
      return null;
    }

    return Collections.singletonList(function);
  }
}
