/*
 * Describes a callable UDT member. invoke runs it with a resolved signature, an optional receiver
 * and the arguments, and the accessors give its language, class, name and static flag. The nested
 * helper turns these into a property map, writing a fixed version marker and the four values under
 * fixed keys.
 */
package com.aliyun.odps.compiler.function;

import java.util.HashMap;
import java.util.Map;

public interface UdtExecutable extends ScalarFunction {
  /**
   * 调用UDT方法
   * @param resolvedSignature 解析后的函数签名
   * @param thiz 调用函数的对象，如果没有对象，则是null（如该方法是静态方法）
   * @param args 传入该方法的入参
   * @return 该方法的返回值
   */
  Object invoke(InstanceMethodResolvedFunctionSignature resolvedSignature, Object thiz,
                Object[] args);

  String getLanguage();

  String getClassName();

  boolean isStatic();

  void getProperties(Map<String, String> prop);

  class UdtProperties {

    public static Map<String, String> getUdtProperties(UdtExecutable udt) {
      Map<String, String> prop = new HashMap<>();
      return getUdtProperties(udt, prop);
    }

    /**
     * The base entries are written before getProperties, so the implementation can add entries or
     * replace them under the same keys; res is filled in place and then returned.
     */
    public static Map<String, String> getUdtProperties(UdtExecutable udt, Map<String, String> res) {
      getUdtProperties(udt.getLanguage(), udt.getClassName(), udt.getName(), udt.isStatic(), res);
      udt.getProperties(res);
      return res;
    }

    public static Map<String, String> getUdtProperties(String lang, String cls, String name, boolean isStatic) {
      return getUdtProperties(lang, cls, name, isStatic, new HashMap<String, String>());
    }

    public static Map<String, String> getUdtProperties(String lang, String cls, String name, boolean isStatic, Map<String, String> res) {
      res.put("UDF_VERSION", "UDT_V0");
      res.put("676172722e66656e6740616c69626162612d696e632e636f6d", lang);
      res.put("64656a756e2e786965646a40616c69626162612d696e632e636f6d", cls);
      res.put("UDT_METHOD_NAME", name);
      res.put("UDT_STATIC" ,String.valueOf(isStatic));
      return res;
    }
  }
}
