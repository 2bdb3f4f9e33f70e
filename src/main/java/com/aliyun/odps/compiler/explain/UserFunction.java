/*
 * Builds descriptions of user-defined functions (scalar, aggregate, table-valued, streaming, join
 * and window) from plan protobuf messages. Each from overload reads a message's key/value
 * properties, picking out language, class name and class path by the key constants and resource
 * names from JSON arrays, and returns null or an empty list when the function is built in or lacks
 * required properties. The scalar-expression overload recurses through function parameters, and
 * the hash and merge join overloads reuse it for filter and non-equal expressions, adding a UDJ
 * entry for user-defined joins. Resource lists are built fresh per call.
 */
package com.aliyun.odps.compiler.explain;

import alsario.odps.JoinTypeProtos;
import alsario.odps.UserResourceProtos;
import alsario.odps.pot.AggregateProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.HashJoinProtos;
import alsario.odps.pot.MergeJoinProtos;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserFunction {

  public enum FunctionType {
    UDF, //SCALAR
    UDAF, //AGGREGATION
    UDTF, //TABLE_VALUED
    UDJ, //join
    STREAMING, //streaming
    WINDOW //window
  }

  public String project;
  public String name;
  public FunctionType type;
  public String language;
  public String className;
  public String classPath;
  /**
   * The constructor replaces this default with the list it is given, so it may end up null if a
   * caller passes null.
   */
  public List<String> resourceList = new ArrayList<>();

  public UserFunction(String project, String name, FunctionType type, String language,
      String className, String classPath, List<String> resList) {
    this.project = project;
    this.name = name;
    this.type = type;
    this.language = language;
    this.className = className;
    this.classPath = classPath;
    this.resourceList = resList;
  }

  /**
   * Property keys that the from overloads compare case-insensitively to find the language, class
   * name and class path values.
   */
  private static String Language = "676172722e66656e6740616c69626162612d696e632e636f6d";
  private static String ClassName = "64656a756e2e786965646a40616c69626162612d696e632e636f6d";
  private static String ClassPath = "796f6e6766656e672e6368616940616c69626162612d696e632e636f6d";

  /**
   * Built-in functions yield null, except the transform operator, which is described like a user
   * function; the type starts as UDTF and becomes STREAMING when the fixed streaming key is
   * present.
   */
  public static UserFunction from(Expression.TableValuedFunction udtf) {
    if (udtf.hasIsBuiltin() && udtf.getIsBuiltin()) {
      if(!isTransFormFunction(udtf)) {
        return null;
      }
    }
    UserFunction.FunctionType functionType = FunctionType.UDTF;
    String lang = null;
    String className = null;
    String classPath = null;
    boolean isStreaming = false;
    boolean isJniStreaming = false;

    List<String> resList = new ArrayList<>();

    for (Expression.TableValuedFunction.Properties prop : udtf.getPropertiesList()) {
      if (prop.getKey().equalsIgnoreCase(Language)) {
        lang = prop.getValue();
      } else if (prop.getKey().equalsIgnoreCase(ClassName)) {
        className = prop.getValue();
      } else if (prop.getKey().equalsIgnoreCase(ClassPath)) {
        classPath = prop.getValue();
      } else if (prop.getKey().equals("7765692e77616e67736a40616c69626162612d696e632e636f6d")) {
        isStreaming = true;
      } else if (prop.getKey().equals("streaming.reader.writer")) {
        isJniStreaming = prop.getValue().equals("jni");
      } else if (prop.getKey().equalsIgnoreCase("subprocess.resources")) {
        // The value is parsed as a JSON array and all its elements are appended; both resource
        // keys add to the same list.
        resList.addAll(new Gson().fromJson(prop.getValue(), ArrayList.class));
      } else if (prop.getKey().equalsIgnoreCase("function_all_resource")) {
        resList.addAll(new Gson().fromJson(prop.getValue(), ArrayList.class));
      }
    }

    if (isStreaming) {
      functionType = FunctionType.STREAMING;
      // With the "jni" reader/writer the language is forced to "JAVA", overriding any language
      // property.
      if (isJniStreaming) {
        lang = "JAVA";
      }
    }

    // The check runs only when assertions are enabled, so without them a non-streaming function
    // may be built with null fields.
    assert isStreaming ||
        (lang != null && className != null && classPath != null): udtf.toString();

    return new UserFunction(udtf.getFunction().getProject(), udtf.getFunction().getName(),
        functionType, lang, className, classPath, resList);
  }

  private static boolean isTransFormFunction(Expression.TableValuedFunction udtf) {
    return udtf.hasFunction() && udtf.getFunction().getName().equalsIgnoreCase("SELECT_TRANSFORM_OP_UDTF");
  }

  /**
   * A null or empty input gives null, while a non-empty input gives a list that may be empty if
   * every item is built in.
   */
  public static List<UserFunction> from(List<AggregateProtos.AggregationItem> aggr) {
    if (aggr == null || aggr.isEmpty()) {
      return null;
    }
    List<UserFunction> ret = new ArrayList<>();
    for (AggregateProtos.AggregationItem item : aggr) {
      UserFunction uf = from(item);
      if (uf != null) {
        ret.add(uf);
      }
    }
    return ret;
  }

  /**
   * Built-in aggregates give null; others are always typed UDAF.
   */
  public static UserFunction from(AggregateProtos.AggregationItem aggr) {
    if (aggr.getFunction().hasIsBuiltin() && aggr.getFunction().getIsBuiltin()) {
      return null;
    }

    String lang = null;
    String className = null;
    String classPath = null;
    List<String> resList = new ArrayList<>();

    for (Expression.AggregationFunction.Properties prop : aggr.getFunction().getPropertiesList()) {
      if (prop.getKey().equalsIgnoreCase(Language)) {
        lang = prop.getValue();
      } else if (prop.getKey().equalsIgnoreCase(ClassName)) {
        className = prop.getValue();
      } else if (prop.getKey().equalsIgnoreCase(ClassPath)) {
        classPath = prop.getValue();
      } else if (prop.getKey().equalsIgnoreCase("function_all_resource")) {
        resList.addAll(new Gson().fromJson(prop.getValue(), ArrayList.class));
      }
    }

    assert lang != null && className != null && classPath != null;
    return new UserFunction(aggr.getFunction().getFunction().getProject(),
        aggr.getFunction().getFunction().getName(), FunctionType.UDAF,
        lang, className, classPath, resList);
  }


  /**
   * Only language and class name are required; class path defaults to the empty string, and a
   * missing required value gives null instead of failing.
   */
  public static UserFunction from(Expression.ScalarFunction func) {
    String lang = null;
    String className = null;
    String classPath = "";
    List<String> resList = new ArrayList<>();

    for (Expression.ScalarFunction.Properties prop : func.getPropertiesList()) {
      if (prop.getKey().equalsIgnoreCase(Language)) {
        lang = prop.getValue();
      } else if (prop.getKey().equalsIgnoreCase(ClassName)) {
        className = prop.getValue();
      } else if (prop.getKey().equalsIgnoreCase(ClassPath)) {
        classPath = prop.getValue();
      } else if (prop.getKey().equalsIgnoreCase("function_all_resource")) {
        resList.addAll(new Gson().fromJson(prop.getValue(), ArrayList.class));
      }
    }

    if (lang != null && className != null) {
      return new UserFunction(func.getFunction().getProject(),
          func.getFunction().getName(), FunctionType.UDF,
          lang, className, classPath, resList);
    } else {
      return null;
    }
  }

  /**
   * A function counts as user-defined only when the built-in flag is present and false; the
   * parameters are searched recursively either way, so a nested call such as f(g(x)) collects user
   * functions from both levels.
   */
  public static List<UserFunction> from(Expression.ScalarExpression udf) {
    if (udf == null || !udf.hasFunction()) {
      return Collections.emptyList();
    }

    Expression.ScalarFunction func = udf.getFunction();

    List<UserFunction> ret = new ArrayList<>();
    if (func.hasIsBuiltin() && !func.getIsBuiltin()) {
      UserFunction uf = from(func);
      if (uf != null) {
        ret.add(uf);
      }
    }

    for (Expression.ScalarExpression expr : func.getParametersList()) {
      ret.addAll(from(expr));
    }
    return ret;
  }

  /**
   * Collects user functions from every join item's left and right filters and its single non-equal
   * expression.
   */
  public static List<UserFunction> from(HashJoinProtos.HashJoin join) {
    List<UserFunction> ret = new ArrayList<>();

    for (HashJoinProtos.HashJoin.JoinItems item : join.getJoinItemsList()) {
      for (Expression.ScalarExpression expr : item.getLeftFiltersList()) {
        ret.addAll(from(expr));
      }

      for (Expression.ScalarExpression expr : item.getRightFiltersList()) {
        ret.addAll(from(expr));
      }

      ret.addAll(from(item.getNonEqualExpr()));
      // A user-defined join has no project; its class path is the resource names joined by ":", so
      // resources "a.jar" and "b.jar" give "a.jar:b.jar".
      if (item.getJoinType() == JoinTypeProtos.JoinType.UserDefinedJoin) {
        List<String> resList = getResources(item.getResourcesList());
        ret.add(new UserFunction(null, item.getClassName(),
            FunctionType.UDJ, "JAVA", item.getClassName(), StringUtil.join(":", resList), resList));
      }
    }

    return ret;
  }

  /**
   * Mirrors the hash join overload but walks a list of non-equal expressions per item.
   */
  public static List<UserFunction> from(MergeJoinProtos.MergeJoin join) {
    List<UserFunction> ret = new ArrayList<>();

    for (MergeJoinProtos.MergeJoin.JoinItems item : join.getJoinItemsList()) {
      for (Expression.ScalarExpression expr : item.getLeftFiltersList()) {
        ret.addAll(from(expr));
      }

      for (Expression.ScalarExpression expr : item.getRightFiltersList()) {
        ret.addAll(from(expr));
      }
      for (Expression.ScalarExpression expr : item.getNonEqualExprsList()) {
        ret.addAll(from(expr));
      }
      if (item.getJoinType() == JoinTypeProtos.JoinType.UserDefinedJoin) {
        List<String> resList = getResources(item.getResourcesList());
        ret.add(new UserFunction(null, item.getClassName(),
            FunctionType.UDJ, "JAVA", item.getClassName(), StringUtil.join(":", resList), resList));
      }
    }

    return ret;
  }

  /**
   * Built-in window functions give null; otherwise all three properties are expected, under the
   * same assertion-only check as aggregates.
   */
  public static UserFunction from(Expression.WindowFunction win) {
    if (win.hasIsBuiltin() && win.getIsBuiltin()) {
      return null;
    }
    String lang = null;
    String className = null;
    String classPath = null;
    List<String> resList = new ArrayList<>();
    for (Expression.WindowFunction.Properties prop : win.getPropertiesList()) {
      if (prop.getKey().equalsIgnoreCase(Language)) {
        lang = prop.getValue();
      } else if (prop.getKey().equalsIgnoreCase(ClassName)) {
        className = prop.getValue();
      } else if (prop.getKey().equalsIgnoreCase(ClassPath)) {
        classPath = prop.getValue();
      } else if (prop.getKey().equalsIgnoreCase("function_all_resource")) {
        resList.addAll(new Gson().fromJson(prop.getValue(), ArrayList.class));
      }
    }

    assert lang != null && className != null && classPath != null;
    return new UserFunction(win.getFunction().getProject(), win.getFunction().getName(),
        FunctionType.WINDOW, lang, className, classPath, resList);
  }

  /**
   * Keeps only each resource's name, in the order given.
   */
  private static List<String> getResources(List<UserResourceProtos.UserResource> resources) {
    List<String> resList = new ArrayList<>();
    for (UserResourceProtos.UserResource res : resources) {
      resList.add(res.getResourceName());
    }
    return resList;
  }
}
