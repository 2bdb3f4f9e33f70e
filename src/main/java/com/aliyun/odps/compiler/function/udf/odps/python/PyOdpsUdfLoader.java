/*
 * Resolves a Python UDF named in metadata into a typed function object by running a helper Python
 * script in a subprocess; the script inspects the resource file and prints properties that
 * describe its classes. load first calls prepare, which extracts the helper script from the
 * classpath once. It then parses and caches the subprocess output per resource path, reads the
 * keys for the requested class, and parses the annotation signature and/or the eval arguments.
 * Finally it checks that the two agree and builds a UDF, UDAF or UDTF object. initialize must run
 * before load, because load logs through the logger and parses types with the conversion that
 * initialize stores.
 */
package com.aliyun.odps.compiler.function.udf.odps.python;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionExecutionContextInsider;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.function.udf.AliHyperContext;
import com.aliyun.odps.compiler.function.udf.UdfResolveSandboxException;
import com.aliyun.odps.compiler.function.udf.odps.ResolveAnnotationFunctionSignature;
import com.aliyun.odps.compiler.log.FunctionResolveDiag;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.type.ArgCountRange;
import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PyOdpsUdfLoader implements FunctionExecutionContextInsider {

  /**
   * Constant represents the default timeout(in milliseconds) of UDF resolve.
   */
  static final int RESOLVE_TIMEOUT = 30 * 1000;

  /**
   * Timeout ms of UDF resolve sub process
   */
  long resolveTimeout;

  /**
   * Location of the extracted helper script; when isolation is on, prepare replaces it with the
   * mapped path, and the early-return check in prepare then tests that mapped path.
   */
  File getUdfSigPythonFile;

  String scratchDir;

  /**
   * Set only when isolation is requested and the helper is not get_udf_sigs3.py; while it is
   * non-null, the subprocess gets a mapped directory and a wrapped command.
   */
  AliHyperContext hyper;

  private Logger logger;

  private TypeConversion typeConversion;

  PyOdpsUdfLoader(String scratchDir) {
    assert scratchDir != null;
    this.scratchDir = scratchDir;
  }

  /**
   * Keyed by resource file path, so each file is inspected by at most one successful subprocess
   * run per loader; entries are never removed and access is not synchronized.
   */
  HashMap<String, Properties> udfInfoCache = new HashMap<String, Properties>();

  /**
   * Static so that loaders in the same JVM serialize writing the shared helper script file.
   */
  public static final Object LOCK = new Object();

  public void prepare(Properties env, String scratchDir) throws IOException {
    // If the loader has been set up, skip initialization.
    if (getUdfSigPythonFile != null && getUdfSigPythonFile.exists()) {
      return;
    }

    if (env == null) {
      env = new Properties();
    }

    String pythonPath = env.getProperty("odps.compiler.python.path");
    String resolveTimeoutStr =
        env.getProperty("odps.compiler.udf.resolve.timeout");
    try {
      // A non-numeric value such as "abc" falls back to 30000 ms instead of failing.
      resolveTimeout = (resolveTimeoutStr == null) ? RESOLVE_TIMEOUT
                                                   : Long.parseLong(resolveTimeoutStr);
    } catch (NumberFormatException nfe) {
      resolveTimeout = RESOLVE_TIMEOUT;
    }

    // Defaults to the method's scratchDir argument, not the field.
    pythonPath = (pythonPath == null) ? scratchDir : pythonPath;
    String getSignatureScriptPath =
        env.getProperty("odps.compiler.python.udf.signature.script",
                        "/util/get_udf_sigs.py");

    InputStream is = PyOdpsUdfLoader.class.getResourceAsStream(getSignatureScriptPath);
    // Only the base name is kept, so "/util/get_udf_sigs.py" is written as get_udf_sigs.py inside
    // pythonPath.
    File f = new File(getSignatureScriptPath);
    String baseName = f.getName();
    getUdfSigPythonFile = new File(pythonPath, baseName);
    if (!getUdfSigPythonFile.exists()) {
      synchronized(LOCK) {
        // Checked again under the lock because another thread may have written the file after the
        // first check.
        if (!getUdfSigPythonFile.exists()) {
          PyOdpsUdfLoader.writeTo(is, getUdfSigPythonFile);
        }
      }
    }

    // for alihyper, the script path has to be mapped into the isolated environment
    // hack here, if script is get_udf_sigs3.py (py3 env), then we don't use alihyper isolation
    if (!baseName.equals("get_udf_sigs3.py")) {
      if (env.getProperty("odps.udf.resolve.isolation", "false").equals("true")) {
        hyper = AliHyperContext.get();
        getUdfSigPythonFile = new File(hyper.mapClassPath(getUdfSigPythonFile.getPath()));
      }
    }
  }

  /**
   * Returns null when the helper output has no type for the class; every other failure surfaces as
   * UdfResolveException.
   */
  OdpsPythonUdfFunction load(Function metaFunction, String pyPath, Properties env) {
    String classPath = metaFunction.getClassPath();
    String name = metaFunction.getName();
    String udfType;
    String resolveAnno;
    String args;
    String varargs;
    String defaults;

    try {
      prepare(env, scratchDir);

      Properties udfProp = udfInfoCache.get(pyPath);
      if (udfProp == null) {
        String info = getUdfInfoFromPythonFile(pyPath, env);
        logger.log(new FunctionResolveDiag("sub process output: " + info));

        udfProp = new Properties();
        // The subprocess prints Java properties text, keyed as "<module>.<class>.<attribute>".
        udfProp.load(new StringReader(info));
        udfInfoCache.put(pyPath, udfProp);
      }

      // Keys use the physical file name as the module, so the class path prefix is rewritten to
      // match.
      String realPath = fixClassPathPrefix(classPath, pyPath);
      logger.log(new FunctionResolveDiag("python udf classpath: " + realPath));
      udfType = udfProp.getProperty(realPath + ".type");
      resolveAnno = udfProp.getProperty(realPath + ".sig");
      args = udfProp.getProperty(realPath + ".eval.arg");
      varargs = udfProp.getProperty(realPath + ".eval.vararg");
      defaults = udfProp.getProperty(realPath + ".eval.defaults");

      // The presence of this key alone is enough to reject the class.
      if (udfProp.getProperty(realPath + ".eval.kwonlyargs") != null) {
        throw new UdfResolveException("function.udf.unsupported.eval", "keyword only arguments", realPath, metaFunction.getName());
      }
    } catch (IOException ioe) {
      throw new UdfResolveException("function.udf.io.exception", name, ioe.getMessage());
    } catch (UdfResolveException ure) {
      // Rethrown unchanged so that the RuntimeException clause below does not wrap it a second
      // time.
      throw ure;
    } catch (UdfResolveSandboxException ignore) {
      // Raised when the system property odps.compiler.no.python.sandbox is "true".
      throw new UdfResolveException("python.udf.resolve.no.sandbox", metaFunction.getName());
    } catch (InterruptedException | RuntimeException ite) {
      ite.printStackTrace();
      throw new UdfResolveException("function.udf.exception", ite.getClass().getName(), name, ite.getMessage());
    }

    if (udfType == null) {
      return null;
    }

    // A UDAF cannot be typed from eval arguments, so it needs an annotation.
    if (resolveAnno == null && udfType.equals("UDAF")) {
      throw new UdfResolveException("function.udf.no.anno", classPath, name);
    }

    FunctionSignature sig = null;
    try {
      if (resolveAnno != null) {
        sig = ResolveAnnotationFunctionSignature.parse(name, resolveAnno, udfType.equals("UDTF"), typeConversion);
        if (sig != null && !udfType.equals("UDTF")) {
          FunctionParameterInfo returnType = sig.getReturnType();
          // Only a UDTF may return several fields; a one-field tuple is still accepted here.
          if (returnType.getType() instanceof TupleType &&
              ((TupleType)returnType.getType()).getFieldCount() > 1) {
            throw new UdfResolveException("udf.multi.ret", udfType, name, returnType);
          }
        }
      }

      if (args != null) {
        OdpsPythonNotAnnotatedUdf func =
            OdpsPythonNotAnnotatedUdf.parse(metaFunction, name, udfType, args, varargs, defaults);

        // Without an annotation, the signature derived from the eval arguments is the result.
        if (sig == null) {
          return func;
        } else if (!this.checkCompatible(sig, func.getSignature())) {
          throw new UdfResolveException("function.udf.eval.not.match",
              classPath, name, resolveAnno);
        }
      } else if (udfType.equals("UDF")) {
        throw new UdfResolveException("function.udf.no.eval.method", classPath, name);
      }
    } catch (IllegalArgumentException iae) {
      throw new UdfResolveException("function.udf.invalid.anno", classPath, name, iae.getMessage());
    }

    OdpsPythonUdfFunction fun;
    if (udfType.equals("UDAF")) {
      fun = new OdpsPythonUdaf(metaFunction, sig);
    } else if (udfType.equals("UDTF")) {
      // A UDTF has no eval-derived fallback, so it needs a signature.
      if (sig == null) {
        throw new UdfResolveException("function.udtf.no.process.method", classPath, name);
      }
      fun = new OdpsPythonUdtf(metaFunction, sig);
    } else if (udfType.equals("UDF")) {
      fun = new OdpsPythonUdf(metaFunction, sig);
    } else {
      throw new UdfResolveException("function.udf.invalid.py.class", classPath, name);
    }
    return fun;
  }

  /**
   * For example, "pkg.mod.MyUdf" with the resource "/r/my_mod.py" gives "my_mod.MyUdf"; a path
   * without a dot, or a resource not ending in ".py" in any case, is returned unchanged.
   */
  private String fixClassPathPrefix(String classPath, String pyPath) {
    int dot = classPath.lastIndexOf('.');
    if (dot < 0) {
      return classPath;
    }

    String physicalFileName = new File(pyPath).getName();

    if (!physicalFileName.toLowerCase().endsWith(".py")) {
      return classPath;
    }

    String className = classPath.substring(dot + 1);
    String physicalName = physicalFileName.substring(0, physicalFileName.length() - 3);
    return physicalName + '.' + className;
  }

  private boolean checkCompatible(FunctionSignature signature, FunctionSignature eval) {
    ArgCountRange sigMinMaxArgCnt = ArgCountRange.getMinMaxArgCount(signature);
    ArgCountRange evalMinMaxArgCnt = ArgCountRange.getMinMaxArgCount(eval);

    // An annotation accepting any count from 0 upward matches any eval.
    if (sigMinMaxArgCnt.getMinCount() == 0 && sigMinMaxArgCnt.getMaxCount() == Integer.MAX_VALUE) {
      return true;
    }
    // The annotation's range must lie inside the eval range: annotation [2,2] fits eval [1,2],
    // while [3,3] does not.
    return sigMinMaxArgCnt.getMinCount() >= evalMinMaxArgCnt.getMinCount() &&
           sigMinMaxArgCnt.getMaxCount() <= evalMinMaxArgCnt.getMaxCount();
  }

  private String getUdfInfoFromPythonFile(String pythonFilePath, Properties env) throws IOException, InterruptedException {
    // Allows one retry for a blank output or one restart attempt of the isolation pod.
    return getUdfInfoFromPythonFile(pythonFilePath, env, 1);
  }

  private String getUdfInfoFromPythonFile(String pythonFilePath,
      Properties env, int retryCnt) throws IOException, InterruptedException {

    String opt = System.getProperty("odps.compiler.no.python.sandbox", "false");
    if ("true".equals(opt)) {
      throw new UdfResolveSandboxException();
    }

    String getUdfSigPyPath = getUdfSigPythonFile.getAbsolutePath();
    File pythonFile = new File(pythonFilePath);
    String dir = pythonFile.getParent();
    String fileName = pythonFile.getName();

    Map<String, String> environ = null;
    // hack here, if the name of script is "get_udf_sigs3.py" (py3 env), let's bypass sandbox mode
    if (!getUdfSigPythonFile.getName().equals("get_udf_sigs3.py") &&
        (hyper == null || !hyper.enabled())) {
      environ = getSandboxEnv(env);
    }

    // hack here for alihyper, we need to map python resources to alihyper container
    if (hyper != null) {
      dir = hyper.mapClassPath(dir);
    }

    // when environ == null, means use normal executor to exec this python script
    List<String> args = Arrays.asList(dir, fileName, environ == null ? "false" : "true");
    StringBuilder sb = new StringBuilder(1024);

    String pythonInterpreterPath = env == null ? null : env.getProperty("odps.compiler.python.interpreter.path");
    PyProcess pyp = new PyProcess(pythonInterpreterPath, hyper);
    pyp.run(getUdfSigPyPath, args, environ, resolveTimeout, sb);
    // The builder passed to run is logged as the executed command.
    logger.log(new FunctionResolveDiag("sub process cmd: " + sb.toString()));

    if (pyp.getExitValue() != 0) {
      String err = pyp.getErrorOutput();
      if (err == null || err.isEmpty()) {
        err = "<no error messages reported>";
      }

      // if the alihyper pod is no longer running, restart it and retry.
      if (hyper != null && hyper.enabled()) {
        if (!hyper.isRunning()) {
          // Each failed restart waits 5 s; if restarts run out, control falls through to the throw
          // below, and a successful restart retries with the decremented count.
          while (retryCnt > 0) {
            retryCnt--;
            if (hyper.restart()) {
              logger.log(new FunctionResolveDiag("Restarting alihyper pod succeeded, retry count: " + retryCnt));
              return getUdfInfoFromPythonFile(pythonFilePath, env, retryCnt);
            } else {
              logger.log(new FunctionResolveDiag("Restarting alihyper pod failed, retry count: " + retryCnt));
              // let's wait 5s before retry
              Thread.sleep(5000);
            }
          }
        }
      }

      throw new UdfResolveException("function.udf.py.get.sig.err", pythonFile.getName(),
          removeSensitive(getUdfSigPyPath, pythonFile.getParentFile().getPath(), err));
    }

    // An exit code of 0 with blank output is retried after logging the file size and digest; once
    // retries are used up, the blank text is returned, load parses no properties, and it returns
    // null.
    if (pyp.getOutput().trim().isEmpty()) {
      logger.log(new FunctionResolveDiag("sub process stderr:" + pyp.getErrorOutput()));
      if (retryCnt > 0) {
        logger.log(new FunctionResolveDiag("retry..." + retryCnt));

        logger.log(new FunctionResolveDiag("resource file size: " + pythonFile.length()));

        if (pythonFile.length() > 0) {
          try {
            logger.log(new FunctionResolveDiag("resource file digest: " + Utils.digest(pythonFile)));
          } catch (Exception ex) {
            logger.log(new FunctionResolveDiag(("fail to get resource file digest: " + ex.getMessage())));
          }
        }

        return getUdfInfoFromPythonFile(pythonFilePath, env, retryCnt - 1);
      }
    }

    return pyp.getOutput();
  }

  private String removeSensitive(String getUdfSigPyPath, String pythonPath, String err) {
    // Replaces the helper path and the resource directory with fixed labels.
    return err.replace(getUdfSigPyPath, "function resolve framework").replace(pythonPath, "path to script");
  }

  /**
   * Returns null outside Service run mode, which makes the subprocess run with the "false" sandbox
   * flag.
   */
  private Map<String, String> getSandboxEnv(Properties env) {
    if (env == null) {
      return null;
    }

    String runMode = env.getProperty("odps.compiler.runmode");
    if (runMode != null && runMode.equals("Service")) {
      HashMap<String, String> sandBoxEnv = new HashMap<String, String>();
      // Copies the whole process environment, then overrides PYTHONPATH, the whitelist (default
      // "{}") and LD_PRELOAD.
      for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
        sandBoxEnv.put(entry.getKey(), entry.getValue());
      }

      String pythonPathEnv = env.getProperty("odps.compiler.python.path");
      if (pythonPathEnv != null) {
        sandBoxEnv.put("PYTHONPATH", pythonPathEnv);
      }

      String wl = env.getProperty("alsario.odps.sql.udf.python.whitelist");
      if (wl == null) {
        wl = "{}";
      }

      sandBoxEnv.put("PYTHON_WHITE_LIST", wl);
      sandBoxEnv.put("LD_PRELOAD", "ctasker.odps/lib/monkeybox_preload.so");
      return sandBoxEnv;
    } else {
      return null;
    }
  }

  /**
   * Copies in 1 KB chunks, overwriting outFile, and closes both streams even when the copy fails.
   */
  public static void writeTo(InputStream in, File outFile) throws IOException {
    byte[] buf = new byte[1024];

    int received;
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(outFile);
      while ((received = in.read(buf)) != -1) {
        out.write(buf, 0, received);
      }
    } finally {
      if (in != null) {
        in.close();
      }
      if (out != null) {
        out.close();
      }
    }
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    // Must run before load, which uses both fields.
    logger = context.getLogger();
    typeConversion = context.getTypeConversion();
  }
}
