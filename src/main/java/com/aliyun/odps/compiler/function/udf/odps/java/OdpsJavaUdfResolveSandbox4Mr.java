/*
 * Resolves a user UDTF's return type in a separate JVM. invoke forces the legacy type-hasher
 * version into the settings and hands off to invokeResolveInSubquery, while initSandboxCommand
 * builds the java command line that launches MainClass. MainClass rebuilds this sandbox from its
 * arguments, decodes the remaining arguments into FunctionArgumentsInfo and calls invokeResolve.
 * It then prints one stdout line that starts with COMPILER_OUTPUT_START_FLAG, followed by
 * tab-separated type strings. The command's argument order and MainClass's indexes must stay in
 * step.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.udf.AliHyperContext;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.VariableSizeTupleType;
import com.aliyun.odps.lot.cbo.hasher.TypeHasher;
import com.aliyun.odps.udf.UDTF;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class OdpsJavaUdfResolveSandbox4Mr extends OdpsJavaUdfResolveSandbox {

  /**
   * MainClass begins its result line with this marker, and each type string after it is preceded
   * by a tab.
   */
  static final String COMPILER_OUTPUT_START_FLAG = "compiler_output_70656e676665692e7761" +
                                                   "xf6740616c69626162612d696e632e636f6d";

  @Override
  protected long getResolveTimeout() {
    return 300 * 1000L; // 300s
  }

  /**
   * Passed to the UDTF constructor in invokeResolve, and written into the child command so
   * MainClass can rebuild the sandbox with it.
   */
  private String functionName;

  public OdpsJavaUdfResolveSandbox4Mr(String functionName) {
    this.functionName = functionName;
  }

  /**
   * Loads the class by name and requires a constructor taking one String, made accessible so a
   * non-public one also works. It builds the UDTF with the function name and lets the superclass
   * resolve it; when assertions are off, an object that is not a UDTF fails the cast with
   * ClassCastException.
   */
  Type invokeResolve(Class udfClass, FunctionArgumentsInfo argumentsInfo,
      String functionName) throws Exception {
    Class clazz = Class.forName(udfClass.getName());
    Constructor constructor = clazz.getDeclaredConstructor(String.class);
    constructor.setAccessible(true);
    Object object = constructor.newInstance(functionName);
    assert object instanceof UDTF;
    return super.resolveOdpsUdtf((UDTF)object, argumentsInfo);
  }

  @Override
  public Type invoke(Class udfClass,
      List<Resource> resources,
      FunctionArgumentsInfo argumentsInfo,
      Properties settings) throws Exception {
    // A null settings gets a fresh Properties; otherwise the caller's own object is changed in
    // place.
    settings = (settings == null) ? new Properties() : settings;
    settings.setProperty("odps.sql.hasher.version", TypeHasher.getLegacyVersion());
    return invokeResolveInSubquery(udfClass, resources, argumentsInfo, settings);
  }

  @Override
  public List<String> initSandboxCommand(Class<?> udfClass, List<Resource> resources,
      String javaHome, Properties settings, AliHyperContext hyper)
      throws Exception {
    List<String> commands = new ArrayList<>();
    commands.add(getJavaPath(javaHome, hyper));

    // Heap size in MB, 1024 by default. A value that does not parse, such as "abc", keeps 1024,
    // while "16384" exceeds 12 * 1024 = 12288 and throws.
    int memoryLimit = 1024;
    String limitStr = settings.getProperty("odps.sql.udf.jvm.memory");
    if (limitStr != null) {
      try {
        memoryLimit = Integer.parseInt(limitStr);
      } catch (NumberFormatException ignored) {}
      if (memoryLimit > 12 * 1024) {
        throw new RuntimeException("Cannot set a larger memory limit than 12G");
      }
    }
    commands.add("-Xmx" + memoryLimit + "m");

    commands.add("-classpath");
    commands.add(super.buildClassPath(resources, settings, hyper));

    // From here MainClass reads the arguments by index: args[0] is the UDF class, args[1] the
    // sandbox class, args[2] the function name.
    commands.add(MainClass.class.getName());

    commands.add(udfClass.getName());
    commands.add(this.getClass().getName());
    commands.add(functionName);

    return hyper == null ? commands : hyper.wrapCommand(commands);
  }

  public static class MainClass {

    public static void main(String[] args) {
      // Fewer than five arguments exits with -1, so at least two encoded argument strings must
      // follow the three fixed ones.
      if (args.length < 5) {
        System.exit(-1);
      }

      try {
        Class clazz = Class.forName(args[0]);
        Class sandboxClass = Class.forName(args[1]);

        Constructor constructor = sandboxClass.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        Object object = constructor.newInstance(args[2]);
        OdpsJavaUdfResolveSandbox4Mr sandbox = (OdpsJavaUdfResolveSandbox4Mr)object;

        FunctionArgumentsInfo argumentsInfo = sandbox.decode(
            Arrays.copyOfRange(args, 3, args.length));
        Type type = sandbox.invokeResolve(clazz, argumentsInfo, args[2]);
        if (type == null) {
          throw new IllegalArgumentException(
              "failed to get return type with the given arguments " + argumentsInfo.toString());
        }

        // A struct is printed whole as one entry, and a tuple prints each field type. A
        // variable-size tuple also adds a trailing "*", so two fields a and b give FLAG\ta\tb\t*.
        StringBuilder sb = new StringBuilder(COMPILER_OUTPUT_START_FLAG);
        if (type instanceof StructType) {
          sb.append("\t").append(type);
        } else if (type instanceof TupleType) {
          for (Type t : ((TupleType)type).getFieldTypes()) {
            sb.append("\t").append(t.toString());
          }
          if (type instanceof VariableSizeTupleType) {
            sb.append("\t").append("*");
          }
        } else {
          sb.append("\t").append(type);
        }
        System.out.println(sb.toString());
      } catch (Throwable e) {
        e.printStackTrace();
        System.err.flush();
        System.exit(-2);
      }
    }
  }
}
