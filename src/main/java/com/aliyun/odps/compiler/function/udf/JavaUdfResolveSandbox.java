/*
 * Works out a Java UDF's return type for given argument types by calling invokeResolve, either
 * directly in this process or in a child JVM. For a child run, initSandboxCommand builds a java
 * command line and encode appends the argument description. MainClass on the other side rebuilds
 * the arguments with decode, calls invokeResolve on a fresh sandbox instance and prints the result
 * after a marker on one tab-separated line. invokeResolveInSubquery then parses that line back
 * into a type. initialize must be called before a child run because it supplies the logger.
 */
package com.aliyun.odps.compiler.function.udf;

import com.aliyun.odps.compiler.common.JavaSandBox;
import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionExecutionContextInsider;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentsInfo;
import com.aliyun.odps.compiler.log.FunctionResolveDiag;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.SimpleTupleType;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.VariableSizeTupleType;
import com.aliyun.odps.compiler.util.ExternalProcess;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.type.TypeInfoParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

public abstract class JavaUdfResolveSandbox extends JavaSandBox implements FunctionExecutionContextInsider {
  /**
   * Default run limit for the child process, used unless the settings give another value.
   */
  private static final long RESOLVE_TIMEOUT = 30000; // 30 seconds

  /**
   * Static, so switching it affects every sandbox in the JVM; when it is set, resources and
   * settings are ignored.
   */
  private static boolean RUN_IN_SAME_PROCESS = false;

  /**
   * Prefix of the single line the child prints its result on, letting the parent tell it apart
   * from anything the user code prints.
   */
  private static final String COMPILER_OUTPUT_START_FLAG = "compiler_output_70656e676665692e7761xf6740616c69626162612d696e632e636f6d";

  private Logger logger;

  public static void setResolveInSameProcess(boolean inSameProcess) {
    RUN_IN_SAME_PROCESS = inSameProcess;
  }

  protected long getResolveTimeout() {
    return RESOLVE_TIMEOUT;
  }

  public Type invoke(Class udfClass, List<Resource> resources, FunctionArgumentsInfo argumentsInfo, Properties settings)throws Exception {
    if (RUN_IN_SAME_PROCESS) {
      return invokeResolve(udfClass, argumentsInfo);
    } else {
      return invokeResolveInSubquery(udfClass, resources, argumentsInfo, settings);
    }
  }

  protected abstract Type invokeResolve(Class udfClass, FunctionArgumentsInfo argumentsInfo) throws Exception;

  /**
   * 用于Java沙箱，获取Security Manager安全中心的策略脚本
   * @return 通过本类的classloader读取到的url，或 null
   */
  protected URL getSandboxPolicy(){
    return JavaUdfResolveSandbox.class.getClassLoader().getResource("util/sandbox_security.policy");
  }

  protected Type invokeResolveInSubquery(Class udfClass, List<Resource> resources, FunctionArgumentsInfo argumentsInfo, Properties settings) throws Exception {

    settings = (settings == null ? new Properties() : settings);
    // Only the exact value true enables isolation, which pulls in the calling thread's
    // AliHyperContext.
    boolean isolation = settings.getProperty("odps.udf.resolve.isolation", "false").equals("true");
    AliHyperContext hyper = isolation ? AliHyperContext.get() : null;
    String javaHome = settings.getProperty("alsario.odps.jre.home");

    long resolveTimeout = getResolveTimeout();
    try {
      // A missing or unparsable value leaves the default timeout in place.
      String resolveTimeoutStr = settings.getProperty("odps.compiler.udf.resolve.timeout");
      if (resolveTimeoutStr != null) {
        resolveTimeout = Long.parseLong(resolveTimeoutStr);
      }
    } catch (NumberFormatException ne) {
    }

    ExternalProcess proc = new ExternalProcess();

    // The counter is shared by every pass of the loop, so at most two pod restarts are tried per
    // call.
    int retryCount = 2;
    while (true) {
      // The command is rebuilt on every pass, so encode never appends to a list from an earlier
      // run.
      List<String> commands = initSandboxCommand(udfClass, resources, javaHome, settings, hyper);
      // 为commands附加command line arguments
      this.encode(argumentsInfo, commands);
      StringBuilder cmdLog = new StringBuilder(1024);
      proc.exec(commands, null, resolveTimeout, null, cmdLog);
      logger.log(new FunctionResolveDiag("sub process command line:" + cmdLog));

      int ret = proc.getExitValue();

      if (ret == 0) {
         break;
      }

      // Only an enabled isolation context whose pod is no longer running is restarted and the run
      // repeated. Any other failure, including one after the restart budget is spent, throws.
      if (hyper != null && hyper.enabled() && retryCount > 0 && !hyper.isRunning()) {
          // Restarts are tried until one succeeds or the budget runs out; in both cases the outer
          // loop then runs the command again.
          while (retryCount > 0) {
             retryCount--;
             if (hyper.restart()) {
                 logger.log(new FunctionResolveDiag("Restarting alihyper pod succeeded, retry count: " + retryCount));
                 break;
             } else {
                 logger.log(new FunctionResolveDiag("Restarting alihyper pod failed, retry count: " + retryCount));
             }
          }
          if (retryCount < 0) {
              break;
          }
      } else {
          // The message prefers standard error, then standard output, then a fixed placeholder.
          String err = proc.getErrorOutput();
          if (err == null || err.length() == 0) {
              err = proc.getOutput();
              if (err == null || err.length() == 0) {
                  err = "unknown error";
              }
          }
          throw new RuntimeException("user code error: " + err);
      }
    }

    String res = proc.getOutput();
    logger.log(new FunctionResolveDiag("sub process output:" + res));

    // Find the line starting with the flag; User code might output in Resolve()
    Scanner sc = new Scanner(res);
    List<Type> types = new ArrayList<>();
    String udfReturnTypeInfo = null;
    while (sc.hasNext()) {
      String line = sc.nextLine();
      // Lines before the marker come from the user's own code and are skipped.
      if (line.length() != 0 && line.startsWith(COMPILER_OUTPUT_START_FLAG)) {
        udfReturnTypeInfo = line;
        break;
      }
    }
    assert udfReturnTypeInfo != null;

    // elems
    // split by \t
    // elem[0] is tuple start flag
    String[] elems = udfReturnTypeInfo.split("\t");
    assert elems.length >= 2;
    assert elems[0].equals(COMPILER_OUTPUT_START_FLAG);
    // Each field names one type, and a * wraps the type just before it in VariableSizeTupleType.
    // For example, marker, bigint, string, * gives bigint plus a variable-size tuple of string.
    for (int i = 1; i < elems.length; ++i) {
      if (elems[i].equals("*")) {
        assert !types.isEmpty();
        types.set(types.size() - 1, new VariableSizeTupleType(types.get(types.size() - 1)));
      } else {
        types.add(TypeUtil.fromOdpsType(TypeInfoParser.getTypeInfoFromTypeString(elems[i])));
      }
    }

    // Result
    if (types.size() > 1) {
      return new SimpleTupleType(types);
    } else {
      return types.get(0);
    }
  }

  /**
   * This layout is read back by decode: distinct flag, star flag, then one type string per
   * argument.
   */
  protected void encode(FunctionArgumentsInfo argumentsInfo, List<String> commands) {
    commands.add(String.valueOf(argumentsInfo.isDistinct()));
    commands.add(String.valueOf(argumentsInfo.isStar()));

    for (FunctionArgumentInfo functionArgumentInfo : argumentsInfo.getArguments()) {
      commands.add(functionArgumentInfo.getType().toString());
    }
  }

  protected FunctionArgumentsInfo decode(String[] args) {
    // process args;
    boolean isDistinct = Boolean.parseBoolean(args[0]);
    boolean isStar = Boolean.parseBoolean(args[1]);

    List<FunctionArgumentInfo> arguments = new ArrayList<>(args.length - 2);
    for (int i = 2; i < args.length; ++i) {
      Type type = TypeUtil.fromString(args[i]);
      // An argument type that TypeUtil.fromString cannot rebuild stops resolution with a message
      // naming it.
      if (type == null) {
        throw new RuntimeException("Type " + args[i] + " is not supported in UDF/UDAF/UDTF.");
      }
      arguments.add(new SimpleFunctionArgumentInfo(type));
    }
    return new SimpleFunctionArgumentsInfo(arguments, isDistinct, isStar);
  }

  public List<String> initSandboxCommand(Class<?> udfClass, List<Resource> resources,
                                                   String javaHome, Properties settings,
                                                   AliHyperContext hyper)
      throws Exception {

    List<String> commands = new ArrayList<>();

    commands.add(getJavaPath(javaHome, hyper));

    // Heap size in megabytes is 1024 unless the settings give a value; an unparsable value keeps
    // 1024, and anything above 12288 is refused.
    int memoryLimit = 1024;
    String limitStr = settings.getProperty("odps.sql.udf.jvm.memory");
    if (limitStr != null) {
      try {
        memoryLimit = Integer.parseInt(limitStr);
      } catch (NumberFormatException ne) {
      }
      if (memoryLimit > 12288) {
        throw new RuntimeException("Cannot set a larger memory limit than 12G");
      }
    }

    commands.add("-Xmx" + memoryLimit + "m");
    // add security manager for safety
    URL policy = getSandboxPolicy();
    // The security manager is only requested when the policy resource is found on the class path.
    if (policy != null){
      commands.add("-Djava.security.manager");
      commands.add("-Djava.security.policy=" + policy.getPath());
    }

    commands.add("-classpath");
    commands.add(buildClassPath(resources, settings, hyper));

    // main class && sandbox class
    commands.add(MainClass.class.getName());
    commands.add(udfClass.getName());
    commands.add(this.getClass().getName());

    // With isolation on, the isolation context may replace the whole command before it is run.
    return (hyper == null ? commands : hyper.wrapCommand(commands));
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    this.logger = context.getLogger();
  }

  public static class MainClass {
    public static void main(String[] args) {
      // MainClass needs at least the UDF class, the sandbox class and the two flags written by
      // encode; otherwise it exits with code -1.
      if (args.length < 4) {
        System.exit(-1);
      }
      try {
        Class clazz = Class.forName(args[0]);

        JavaUdfResolveSandbox resolver = (JavaUdfResolveSandbox) Class.forName(args[1]).newInstance();

        FunctionArgumentsInfo argumentsInfo = resolver.decode(Arrays.copyOfRange(args, 2, args.length));

        Type type = resolver.invokeResolve(clazz, argumentsInfo);

        if(type == null){
          throw new IllegalArgumentException(
              "failed to get return type with the given arguments " + argumentsInfo.toString());
        }

        // Use tab as output separator
        // Flag \t [return type array]
        StringBuilder sb = new StringBuilder();
        sb.append(COMPILER_OUTPUT_START_FLAG);
        // A struct prints as one field. Other tuples print one field per member type, plus * when
        // variable-size, matching the parser in invokeResolveInSubquery.
        if (type instanceof StructType) {
          sb.append("\t").append(type);
        } else if (type instanceof TupleType) {
          for (Type field : ((TupleType) type).getFieldTypes()) {
            sb.append("\t").append(field.toString());
          }
          if (type instanceof VariableSizeTupleType) {
            sb.append("\t").append("*");
          }
        } else {
          sb.append("\t").append(type);
        }

        System.out.println(sb.toString());
      } catch (Throwable e) {
        // Any failure leaves a stack trace on standard error and exit code -2, which the parent
        // reports as a user code error.
        e.printStackTrace();
        System.err.flush();
        System.exit(-2);
      }
    }

  }
}
