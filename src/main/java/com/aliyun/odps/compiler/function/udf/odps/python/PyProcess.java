/*
 * Builds a command line that runs a Python script and executes it through ExternalProcess with an
 * environment map, a timeout and a builder. On Windows the script goes through cmd.exe /C python;
 * elsewhere getUnixPythonInterpreterPath picks the interpreter. When a hyper context is set, it
 * wraps the whole command. The static exec helpers use an instance with neither an interpreter
 * path nor a context.
 */
package com.aliyun.odps.compiler.function.udf.odps.python;

import com.aliyun.odps.compiler.function.udf.AliHyperContext;
import com.aliyun.odps.compiler.util.ExternalProcess;
import com.aliyun.odps.compiler.util.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PyProcess extends ExternalProcess {

  /**
   * Mutable and static, so setPythonPath changes the default for every later process in the JVM.
   */
  private static String ODPS_EXECUTOR_PYTHON_PATH = "/usr/ali/python-2.7/bin/python";

  static final PlatformUtil.OsType osType = PlatformUtil.getOsType();

  private String interpreterPath;

  private AliHyperContext hyperContext;

  PyProcess() {}

  public PyProcess(String interpreterPath, AliHyperContext hyperContext) {
    this.interpreterPath = interpreterPath;
    this.hyperContext = hyperContext;
  }

  public static PyProcess exec(String py, List<String> args, Map<String, String> env, long timeout)
      throws IOException, InterruptedException {
    return exec(py, args, env, timeout, null);
  }

  public static PyProcess exec(String py, List<String> args, Map<String, String> env, long timeout,
          StringBuilder sb) throws IOException, InterruptedException {
    PyProcess p = new PyProcess();
    p.run(py, args, env, timeout, sb);
    return p;
  }

  public void run(String py, List<String> args, Map<String, String> env, long timeout,
          StringBuilder sb) throws IOException, InterruptedException {
    List<String> cmd = new ArrayList<String>();
    // The configured interpreter path is ignored on Windows.
    if (osType == PlatformUtil.OsType.WINDOWS) {
      cmd.add("cmd.exe");
      cmd.add("/C");
      cmd.add("python");
    } else {
      cmd.add(getUnixPythonInterpreterPath());
    }
    cmd.add(py);
    cmd.addAll(args);

    // let the alihyper context wrap the command when one is set
    if (hyperContext != null) {
      // Wrapping happens after the arguments are added, so the context sees the complete command.
      cmd = hyperContext.wrapCommand(cmd);
    }

    super.exec(cmd, env, timeout, null, sb);
  }

  public static void setPythonPath(String pythonPath) {
    ODPS_EXECUTOR_PYTHON_PATH = pythonPath;
  }

  /**
   * Order of preference: "python" when the hyper context is enabled, then the explicit path, then
   * the default path if that file exists, and otherwise "python" from the search path.
   */
  private String getUnixPythonInterpreterPath() {
    // if ali-hyper is enabled, rely on the "python" found in its environment
    if (hyperContext != null && hyperContext.enabled()) {
      return "python";
    }

    if (interpreterPath != null) {
      return interpreterPath;
    }

    return fileExists(ODPS_EXECUTOR_PYTHON_PATH)
        ? ODPS_EXECUTOR_PYTHON_PATH
        : "python";
  }

  private static boolean fileExists(String path) {
    return path != null && new File(path).exists();
  }
}
