/*
 * Runs one SQL statement against a JDBC database in a separate Java process and returns that
 * process's standard output as the result. execute builds the argument list with initCommand and
 * runs it through ExternalProcess with a fixed timeout. It logs the command line with the password
 * masked. A nonzero exit code becomes a RuntimeException that carries the process's error text.
 * initialize must be called first, since execute logs through the logger it sets.
 */
package com.aliyun.odps.compiler.fdw;

import com.aliyun.odps.compiler.common.JavaSandBox;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionExecutionContextInsider;
import com.aliyun.odps.compiler.log.FunctionResolveDiag;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.util.ExternalProcess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class JdbcExecuteSandbox  extends JavaSandBox
    implements FunctionExecutionContextInsider {

  private static final long EXECUTE_TIMEOUT = 30000L;
  private Logger logger;

  public String execute(String url, String user, String password, Properties settings, String sql) {
    // Null settings are replaced by an empty set, so an unset Java home reaches getJavaPath as
    // null.
    settings = (settings == null) ? new Properties() : settings;
    String javaHome = settings.getProperty("alsario.odps.jre.home");
    long resolveTimeout = EXECUTE_TIMEOUT;

    ExternalProcess proc = new ExternalProcess();
    List<String> commands = initCommand(url, user, password, new ArrayList<>(),
        javaHome, settings, sql);
    StringBuilder cmdLog = new StringBuilder(1024);
    try {
      proc.exec(commands, null, resolveTimeout, null, cmdLog);
    } catch (IOException | InterruptedException e) {
      throw new RuntimeException(e);
    } finally {
      // the command line carries the password, keep it out of the log
      String cmdLine = cmdLog.toString();
      // Every occurrence of the password is masked. An empty password is skipped, because
      // replacing an empty string would put the mask between every character.
      if (password != null && !password.isEmpty()) {
        cmdLine = cmdLine.replace(password, "******");
      }
      logger.log(new FunctionResolveDiag("JdbcExecuteSandbox sub process command line:" + cmdLine));
    }

    int ret = proc.getExitValue();
    // The error text comes from standard error, else from standard output, else it is the fixed
    // text unknown error.
    if (ret != 0) {
      String err = proc.getErrorOutput();
      if (err == null || err.length() == 0) {
        err = proc.getOutput();
        if (err == null || err.length() == 0) {
          err = "unknown error";
        }
      }
      throw new RuntimeException("user code error: " + err);
    } else {
      String res = proc.getOutput();
      logger.log(new FunctionResolveDiag("JdbcExecuteSandbox result:" + res));
      return res;
    }
  }

  public List<String> initCommand(String url, String user, String password, List<Resource> resources,
                                  String javaHome, Properties settings, String sql) {
    // Example with credentials: java path, -Xmx1024m, -classpath, class path, the executor class,
    // org.postgresql.Driver, url, user, password, sql; with a null user, neither user nor password
    // is added.
    List<String> commands = new ArrayList<>();
    commands.add(getJavaPath(javaHome, null));
    int memoryLimit = 1024;
    commands.add("-Xmx" + memoryLimit + "m");

    commands.add("-classpath");
    commands.add(buildClassPath(resources, settings, null));

    commands.add("com.aliyun.odps.jdbc.JdbcQueryExecutor");
    commands.add(getJdbcClassName());

    commands.add(url);
    if (user != null) {
      commands.add(user);
      commands.add(password);
    }
    commands.add(sql);
    return commands;
  }

  protected String getJdbcClassName() {
    return "org.postgresql.Driver";
  }

  @Override
  protected List<String> getClassPath(List<Resource> resources, Properties settings) {
    return Arrays.asList(System.getProperty("user.dir") + "/ctasker.odps/lib/odps-hive-bridge.jar:");
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    this.logger = context.getLogger();
  }
}
