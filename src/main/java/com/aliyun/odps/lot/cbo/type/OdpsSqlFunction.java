/*
 * Describes scalar functions for the planner as Calcite SqlFunctions carrying project, builtin
 * flag, determinism, a property map and a signed flag parsed from the is_signed property. The
 * create factories build user-defined functions. When determinism is not given, they derive it
 * from builtin status, a hint property, a per-cluster whitelist or signing. copy turns any
 * operator into this type. The nested wrapper classes turn a list of whole RexNode expressions, or
 * a lambda body, into one operator whose name is the printed expressions. verifySignedFunction
 * checks every jar on a class path taken from the properties and adds them to the cluster's UDF
 * class loader before loading the named class. averageCPUCycles prices a function from a
 * complexity counter that addComplexity grows.
 */
package com.aliyun.odps.lot.cbo.type;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.LambdaParamRef;
import com.aliyun.odps.lot.cbo.udf.UDFClassLoader;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSigner;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.SqlFunction;
import org.apache.calcite.sql.SqlFunctionCategory;
import org.apache.calcite.sql.SqlIdentifier;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.calcite.sql.type.InferTypes;
import org.apache.calcite.sql.type.OperandTypes;
import org.apache.calcite.sql.type.ReturnTypes;
import org.apache.calcite.sql.type.SqlOperandTypeChecker;
import org.apache.calcite.sql.type.SqlOperandTypeInference;
import org.apache.calcite.sql.type.SqlReturnTypeInference;

import sun.security.util.SignatureFileVerifier;

public class OdpsSqlFunction extends SqlFunction implements OdpsFunction {

  private String project;
  private boolean isBuiltin;
  private boolean isSigned;
  private ImmutableMap<String, String> properties;
  private boolean isDeterministic;


  /**
   * Expects exactly one expression: an empty iterable throws NoSuchElementException, a non-call
   * throws ClassCastException, and a second element trips the assertion when assertions are
   * enabled. The call's operator, passed through copy, supplies the builtin flag.
   */
  public static WrapApplySqlFunction createWrapApplySqlFunction(Iterable<RexNode> calls) {
    Iterator<RexNode> it = calls.iterator();
    RexCall c = (RexCall) it.next();

    OdpsSqlFunction sqlFunction = copy(c.getOperator());
    assert !it.hasNext();

    return new WrapApplySqlFunction(sqlFunction.isBuiltin, sqlFunction.getProperties(), calls);
  }

  public static WrapLambdaSqlFunction createWrapLambdaSqlFunction(
      ImmutableList<LambdaParamRef> params, RexNode call) {
    return new WrapLambdaSqlFunction(params, call);
  }


  /**
   * Base for operators that stand for whole RexNode expressions. Project and properties are empty,
   * and determinism is computed up front from the wrapped expressions. funcs is walked again on
   * every getName, hashCode and equals call, so it must be an Iterable that can be iterated
   * repeatedly and stays unchanged.
   */
  public static class WrapSqlFunction extends OdpsSqlFunction {

    protected final Iterable<RexNode> funcs;

    private WrapSqlFunction(String wrapperType, boolean isBuiltin, Iterable<RexNode> funcs) {
      // Determinism must be known before the object exists, which is why the static helper is
      // called inside the super call.
      super("", wrapperType, SqlKind.OTHER_FUNCTION, ReturnTypes.LEAST_RESTRICTIVE,
            null, OperandTypes.SAME_VARIADIC,
            SqlFunctionCategory.SYSTEM, isBuiltin,
            isDeterministic(funcs), ImmutableMap.of());
      this.funcs = funcs;
    }

    @Override
    public int hashCode() {
      // Hashes the printed expression list, recomputed on each call, so equal wrappers hash alike
      // whenever their elements print alike.
      return getName().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      // Requires the exact same runtime class, so an apply wrapper and a lambda wrapper over the
      // same expressions are never equal. Lambda parameters are not compared.
      if (obj != null && obj.getClass() == getClass()) {
        return Iterables.elementsEqual(funcs, ((WrapSqlFunction)obj).funcs);
      }
      return false;
    }

    @Override
    public String getName() {
      // Overrides the wrapperType given to the constructor. The name becomes the bracketed,
      // comma-separated print of the expressions, such as "[+($0, 1)]".
      return Iterables.toString(funcs);
    }

    public Iterable<RexNode> getFunctions() {
      return funcs;
    }

    /**
     * All-or-nothing: one non-deterministic expression makes the wrapper non-deterministic, and an
     * empty iterable counts as deterministic.
     */
    private static boolean isDeterministic(Iterable<RexNode> funcs) {
      for (RexNode func : funcs) {
        if (!RexUtil.isDeterministic(func)) {
          return false;
        }
      }
      return true;
    }
  }

  public static class WrapApplySqlFunction extends WrapSqlFunction {
    private WrapApplySqlFunction(boolean isBuiltin, ImmutableMap<String, String> properties,
                                 Iterable<RexNode> funcs) {
      super("INTERNAL_WRAP_APPLY", isBuiltin, funcs);
    }
  }


  /**
   * Holds a lambda body as its single expression together with its parameters. It is always
   * builtin, and it reports itself non-deterministic whatever the body is.
   */
  public static class WrapLambdaSqlFunction extends WrapSqlFunction {
    private final ImmutableList<LambdaParamRef> params;

    private WrapLambdaSqlFunction(ImmutableList<LambdaParamRef> params, RexNode func) {
      super("INTERNAL_WRAP_LAMBDA", true, Collections.singletonList(func));
      this.params = params;
    }

    public RexNode getImplementation() {
      return funcs.iterator().next();
    }

    public List<LambdaParamRef> getLambdaParameters() {
      return params;
    }

    @Override
    public boolean isDeterministic() {
      return false;
    }

    /**
     * Caches the printed parameter list after the first toString call.
     */
    private String sig;
    @Override
    public String toString() {
      if (sig != null) return sig;
      StringBuilder s = new StringBuilder();
      s.append("(");
      for (LambdaParamRef lambdaParameter : getLambdaParameters()) {
        s.append(lambdaParameter).append(",");
      }
      // Overwrites the trailing comma with the closing bracket, so parameters a and b print as
      // "(a,b)".
      s.setCharAt(s.length() - 1, ')');
      sig = s.toString();
      return sig;
    }
  }


  /**
   * Package-level constructors for builtin operators: empty project and properties, builtin true,
   * and deterministic unless the second form says otherwise.
   */
  OdpsSqlFunction(String name,
                  SqlKind kind,
                  SqlReturnTypeInference returnTypeInference,
                  SqlOperandTypeInference operandTypeInference,
                  SqlOperandTypeChecker operandTypeChecker,
                  SqlFunctionCategory category) {
    this(name, kind, returnTypeInference, operandTypeInference, operandTypeChecker, category, true);
  }

  OdpsSqlFunction(String name,
                  SqlKind kind,
                  SqlReturnTypeInference returnTypeInference,
                  SqlOperandTypeInference operandTypeInference,
                  SqlOperandTypeChecker operandTypeChecker,
                  SqlFunctionCategory category,
                  boolean isDeterministic) {
    this("", name, kind, returnTypeInference, operandTypeInference, operandTypeChecker, category, true, isDeterministic, ImmutableMap.of());
  }

  private OdpsSqlFunction(String project,
                  String name,
                  SqlKind kind,
                  SqlReturnTypeInference returnTypeInference,
                  SqlOperandTypeInference operandTypeInference,
                  SqlOperandTypeChecker operandTypeChecker,
                  SqlFunctionCategory category,
                  boolean isBuiltin,
                  boolean isDeterministic,
                  ImmutableMap<String, String> properties) {
    this(project, name, kind, returnTypeInference, operandTypeInference, operandTypeChecker, category, isBuiltin, isDeterministic, properties, null, null);
  }


  private OdpsSqlFunction(String project,
                  String name,
                  SqlKind kind,
                  SqlReturnTypeInference returnTypeInference,
                  SqlOperandTypeInference operandTypeInference,
                  SqlOperandTypeChecker operandTypeChecker,
                  SqlFunctionCategory category,
                  boolean isBuiltin,
                  boolean isDeterministic,
                  ImmutableMap<String, String> properties,
                  List<RelDataType> parameterTypes,
                  RelOptCluster cluster) {
    // parameterTypes become Calcite's declared parameter types. The property map must be non-null,
    // because getOrDefault is called on it just below.
    super(name, null, kind, returnTypeInference, operandTypeInference, operandTypeChecker, parameterTypes, category);
    this.project = project;
    this.isBuiltin = isBuiltin;
    this.properties = properties;
    this.isDeterministic = isDeterministic;


    // Only a case-insensitive "true" under is_signed sets the flag; a missing key or any other
    // value leaves it false.
    this.isSigned = Boolean.parseBoolean(properties.getOrDefault("is_signed", "false"));
  }

  private static boolean deterministic(RelOptCluster cluster, boolean isBuiltin, String name, ImmutableMap<String, String> properties) {
    // Short-circuits in order, so the whitelist lookup runs only when the function is neither
    // builtin nor hinted. For example, a non-builtin MyUdf with no hint is deterministic when the
    // cluster's list contains "myudf".
    return isBuiltin ||
           processAnnotations(properties) ||
           processDeterministicWhiteList(cluster, name) ||
           Boolean.parseBoolean(properties.getOrDefault("is_signed", "false"));
  }

  private static boolean processAnnotations(ImmutableMap<String, String> properties) {
    String deterministicStr = properties.getOrDefault("odps.udf.hint.IsDeterministic", "false");

    return Boolean.parseBoolean(deterministicStr);
  }

  private static boolean processDeterministicWhiteList(RelOptCluster cluster, String name) {
    // A null cluster means no whitelist. The name is lowercased before lookup, so entries in the
    // configured list must be lowercase to match.
    return cluster != null &&
     OdpsRelContext.getInstance(cluster).getConfig().getDeterministicUdfList().contains(name.toLowerCase());
  }

  /**
   * Returns null unless the language property is exactly "JAVA", class path and class name are
   * non-empty, and every jar passes verifyJar. On success the jars are added to the cluster's
   * shared UDF class loader, where they stay for later loads. A class that still cannot be found
   * surfaces as RuntimeException.
   */
  static Class verifySignedFunction(Map<String, String> properties, RelOptCluster cluster) {
    UDFClassLoader cl = OdpsRelContext.getInstance(cluster).getUDFClassLoader();

    // Property keys under which the class path, class name and language are looked up.
    final String SCP = "796f6e6766656e672e6368616940616c69626162612d696e632e636f6d";
    final String SCN = "64656a756e2e786965646a40616c69626162612d696e632e636f6d";
    final String LANG = "676172722e66656e6740616c69626162612d696e632e636f6d";


    String classPath = properties.get(SCP);
    String className = properties.get(SCN);
    String language = properties.get(LANG);

    if (classPath == null || classPath.isEmpty() || className == null || className.isEmpty() || !"JAVA".equals(language)) {
      return null;
    }

    // Splits on the platform path separator, trims each piece and drops blanks. On Unix, "a.jar:
    // :b.jar" yields a.jar and b.jar.
    Splitter CP_SPLITER = Splitter.on(File.pathSeparator).omitEmptyStrings().trimResults();
    Iterable<String> paths = CP_SPLITER.split(classPath);

    // A class path with no usable entries, such as ":", counts as unsigned and ends in null.
    boolean signed = !Iterables.isEmpty(paths);

    for (String path : paths) {
      if (!verifyJar(path)) {
        signed = false;
        break;
      }
    }

    if (signed) {
      // Each path becomes a jar URL, so /tmp/u.jar is added as jar:file:/tmp/u.jar!/.
      paths.forEach(s -> {
        try {
          cl.addURL(new URL("jar:file:" + s + "!/"));
        } catch (MalformedURLException e) {
          throw new RuntimeException(e);
        }
      });

      try {
        return cl.loadClass(className);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
    }
    return null;
  }

  /**
   * Opens the jar with verification on and reads every entry to the end, because the JDK checks
   * digests and fills in code signers only as entry data is read. Returns true only when a
   * manifest exists, at least one entry is signed, and no ordinary file entry outside the
   * signature files is unsigned. An IOException yields false, while a failed digest surfaces as
   * SecurityException, which is not caught here.
   */
  private static boolean verifyJar(String path) {

    boolean hasUnsignedEntry = false;
    java.util.jar.JarFile jf = null;
    try {
      jf = new java.util.jar.JarFile(path, true);

      java.util.Vector<java.util.jar.JarEntry> entriesVec = new java.util.Vector<java.util.jar.JarEntry>();
      byte[] buffer = new byte[8192];

      java.util.Enumeration<JarEntry> entries = jf.entries();

      while (entries.hasMoreElements()) {
        java.util.jar.JarEntry je = entries.nextElement();
        entriesVec.addElement(je);
        InputStream is = null;
        try {
          is = jf.getInputStream(je);
          while (is.read(buffer, 0, buffer.length) != -1) {
            // we just read. this will throw a SecurityException
            // if a signature/digest check fails.
          }
        } finally {
          if (is != null) {
            is.close();
          }
        }
      }
      // Without a manifest the method falls through to false.
      java.util.jar.Manifest man = jf.getManifest();

      if (man != null) {

        boolean hasSignedEntry = false;
        java.util.Enumeration<java.util.jar.JarEntry> e = entriesVec.elements();
        while (e.hasMoreElements()) {
          java.util.jar.JarEntry je = e.nextElement();
          String name = je.getName();
          CodeSigner[] signers =
              je.getCodeSigners();
          boolean isSigned = (signers != null);
          // Directories and signature-related META-INF entries are exempt from the unsigned check.
          hasUnsignedEntry |= !je.isDirectory() && !isSigned && !signatureRelated(name);
          hasSignedEntry |= isSigned;
        }
        return hasSignedEntry && !hasUnsignedEntry;
      }
    } catch (IOException e) {
      return false;
    } finally {
      // A failure to close is rethrown as RuntimeException carrying only the message.
      if (jf != null) {
        try {
          jf.close();
        } catch (IOException e) {
          throw new RuntimeException(e.getMessage());
        }
      }
    }
    return false;
  }


  private static final Class[] PARAM_STRING = new Class[]{String.class};
  private static final String NONE = "NONE";
  private static final String P11KEYSTORE = "PKCS11";
  private static final String META_INF = "META-INF/";
  /**
   * 180 × 24 × 60 × 60 = 15,552,000 still fits in an int; the final multiplication by 1000L makes
   * it the long 15,552,000,000 ms.
   */
  private static final long SIX_MONTHS = 180 * 24 * 60 * 60 * 1000L;
  private static final String SIG_PREFIX = META_INF + "SIG-";

  /**
   * We only recognize META-INF/MANIFEST.MF, META-INF/SIG-* and
   * signature block or signature files directly under META-INF
   * to be related to the signature.
   */
  private static boolean signatureRelated(String name) {
    // Matching runs on the upper-cased name, so meta-inf/manifest.mf counts too. The single-slash
    // test keeps matches directly under META-INF: META-INF/SIG-A.SF qualifies, but
    // META-INF/sub/X.SF does not.
    String ucName = name.toUpperCase();
    return (ucName.equals("META-INF/MANIFEST.MF")
            || ucName.equals(META_INF)
            || ucName.startsWith(SIG_PREFIX)
               && ucName.indexOf("/") == ucName.lastIndexOf("/"))
           || ucName.startsWith(META_INF)
              && SignatureFileVerifier.isBlockOrSF(ucName)
                 && ucName.indexOf("/") == ucName.lastIndexOf("/");
  }

  /**
   * First operator registered under the name, or null when none is, returned without any cast.
   */
  public static SqlOperator createBuiltin(String name) {
    List<SqlOperator> list = OdpsSqlStdOperatorTable.instance().lookupByName(name);
    if (!list.isEmpty()) {
      return list.get(0);
    }
    return null;
  }

  public static SqlOperator create(String project, String name, boolean isBuiltin,
                                   ImmutableMap<String, String> properties, RelDataType returnType,
                                   List<RelDataType> parameterTypes, RelOptCluster cluster) {
    // Wraps a fixed RelDataType as the return-type inference; determinism is then derived by
    // deterministic().
    return create(project, name, isBuiltin, properties, ReturnTypes.explicit(returnType),
                  parameterTypes, cluster);
  }

  public static SqlOperator create(String project, String name, boolean isBuiltin,
                                   boolean isDeterministic, ImmutableMap<String, String> properties, RelDataType returnType,
                                   List<RelDataType> parameterTypes, RelOptCluster cluster) {
    return create(project, name, isBuiltin, isDeterministic, properties, ReturnTypes.explicit(returnType),
                  parameterTypes, cluster);
  }

  public static OdpsSqlFunction create(String project, String name, boolean isBuiltin,
                                       ImmutableMap<String, String> properties,
                                       SqlReturnTypeInference returnType,
                                       List<RelDataType> parameterTypes, RelOptCluster cluster) {
    // Determinism is derived here from builtin status, hint, whitelist and signing before
    // delegating.
    return create(project, name, isBuiltin, deterministic(cluster, isBuiltin, name, properties), properties, returnType, parameterTypes, cluster);
  }

  public static OdpsSqlFunction create(String project, String name, boolean isBuiltin,
                                       boolean isDeterministic,
                                       ImmutableMap<String, String> properties,
                                       SqlReturnTypeInference returnType,
                                       List<RelDataType> parameterTypes, RelOptCluster cluster) {
    // Operand types are inferred from the return type and no operand checker is set. The category
    // is USER_DEFINED_FUNCTION even for builtin functions.
    return new OdpsSqlFunction(project, name, SqlKind.OTHER_FUNCTION,
                               returnType,
                               InferTypes.RETURN_TYPE,
                               null, SqlFunctionCategory.USER_DEFINED_FUNCTION, isBuiltin, isDeterministic, properties, parameterTypes, cluster);
  }

  /**
   * An existing OdpsSqlFunction is returned as the same object, so later setProject or
   * addComplexity calls change the original. Any other operator becomes a builtin, deterministic
   * function with an empty project. It keeps the original's name, kind and inference strategies,
   * but no operand checker.
   */
  public static OdpsSqlFunction copy(SqlOperator op) {
    if (op instanceof OdpsSqlFunction) {
      return (OdpsSqlFunction) op;
    }
    return new OdpsSqlFunction("", op.getName(), op.kind,
                               op.getReturnTypeInference(),
                               op.getOperandTypeInference(),
                               null, SqlFunctionCategory.USER_DEFINED_FUNCTION, true, true, ImmutableMap.of());
  }

  @Override
  public String getProject() {
    return project;
  }

  public void setProject(String project) {
    this.project = project;
  }

  @Override
  public boolean isBuiltin() {
    return isBuiltin;
  }


  /**
   * Starts at 1 and grows by the merged function's count in addComplexity.
   */
  private int complexity = 1;

  public void addComplexity(OdpsSqlFunction funToMerge) {
    complexity += funToMerge.complexity;
  }

  @Override
  public double averageCPUCycles() {
    // CAST costs nothing. Otherwise the cost is complexity plus 5 for non-builtin functions: a
    // user function that absorbed two single functions has complexity 3 and costs 8.
    if (getName().equals("CAST"))
      return 0.0;
    return complexity + (isBuiltin ? 0 : 5);
  }

  @Override
  public boolean isDeterministic() {
    return isDeterministic;
  }

  @Override
  public ImmutableMap<String, String> getProperties() {
    return this.properties;
  }

  public boolean isSigned() {
    return isSigned;
  }
}
