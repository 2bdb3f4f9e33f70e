/*
 * Runs an external command as a child process and captures what it prints. exec can echo the
 * command line, then starts the process and hands stderr and stdout to two OutputSink tasks on a
 * shared static thread pool, so both pipes are drained while the process runs. An optional Timeout
 * task on a shared static Timer destroys the process if it outlives the limit. Once the process
 * ends and both sinks finish, the exit code and both outputs are stored in instance fields, so the
 * getters hold values only after exec returns.
 */
package com.aliyun.odps.compiler.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExternalProcess {

  public void exec(List<String> cmd, Map<String, String> environ, long timeout)
    throws IOException, InterruptedException {
    exec(cmd, environ, timeout, null);
  }

  public void exec(List<String> cmd, Map<String, String> environ, long timeout, File workingDir)
    throws IOException, InterruptedException {
    exec(cmd, environ, timeout, workingDir, null);
  }

  /**
   * When cmdtxt is given, the command line is written into it before the process starts, so it is
   * filled even if start fails.
   */
  public void exec(List<String> cmd, Map<String, String> environ, long timeout, File workingDir, StringBuilder cmdtxt)
    throws IOException, InterruptedException {

    if (cmdtxt != null) {
      buildCmd(cmdtxt, cmd, environ);
    }

    ProcessBuilder process = new ProcessBuilder();

    // A directory that does not exist is ignored, and the child keeps the current working
    // directory.
    if (workingDir != null && workingDir.exists()) {
      process.directory(workingDir);
    }

    process.command(cmd);

    if (environ != null) {
      // Entries are added on top of the environment inherited from this JVM, overriding variables
      // of the same name.
      process.environment().putAll(environ);
    }

    Process p = process.start();

    // Start threads to eat stderr, stdout of the process
    OutputSink spe = new OutputSink(p.getErrorStream());
    // Both pipes are drained on separate threads so the child cannot stall on a full output buffer
    // while waitFor blocks.
    Future<?> errdone = threadPool.submit(spe);
    OutputSink spot = new OutputSink(p.getInputStream());
    Future<?> outdone = threadPool.submit(spot);

    Timeout timeoutWatchDog = null;
    if (timeout > 0) {
      timeoutWatchDog = new Timeout(p, timeout);
      // Set TimerTask into java timeout timer
      timeoutWatchDog.start();
    }

    // wait for process complete
    exitValue = p.waitFor();

    // Get the stderr, stdout of process
    waitFuture(errdone);
    // Waiting for both sinks before reading their results ensures each has reached end of stream
    // and stored its text.
    waitFuture(outdone);

    if (timeoutWatchDog != null) {
      // cancel timeout timer
      timeoutWatchDog.cancel();
    }

    // Outputs are stored before the timeout check below, so the getters still show what a killed
    // process printed; getResult rethrows any read error as an IOException from exec.
    this.stdErr = spe.getResult();
    this.stdOut = spot.getResult();
    // The flag is set only by the timer task, so a process that exits on its own, even with a
    // nonzero code, never raises this.
    if (timeoutWatchDog != null && timeoutWatchDog.isTimeout()) {
      throw new RuntimeException("error invoking user code: " +
        "process does not terminated in " + timeout + " milliseconds");
    }
  }

  private void waitFuture(Future<?> f) {
    try {
      f.get();
    } catch (InterruptedException | ExecutionException ex) {
      // On interrupt or a failure inside the sink task, the task is cancelled and the cause is
      // wrapped in an unchecked exception.
      f.cancel(true);
      throw new RuntimeException(ex);
    }
  }

  public int getExitValue() {
    return exitValue;
  }

  /**
   * Returns the stdout of the process.
   */
  public String getOutput() {
    return stdOut;
  }

  /**
   * Returns the stderr of the process.
   */
  public String getErrorOutput() {
    return stdErr;
  }

  /**
   * Print command into StringBuilder.
   */
  private void buildCmd(StringBuilder sb, List<String> cmd, Map<String, String> environ){
    // add environment
    if (environ != null) {
      // Environment pairs come first in map iteration order, then the command; for environ {A=1}
      // and cmd [ls, -l] the text is "A=1 ls -l". An empty cmd list makes cmd.get(0) throw.
      for (Map.Entry<String, String> e1 : environ.entrySet()) {
        sb.append(e1.getKey()).append("=").append(e1.getValue()).append(" ");
      }
    }
    // add command
    sb.append(cmd.get(0));
    for (int i = 1; i < cmd.size(); i++) {
      sb.append(" ").append(cmd.get(i));
    }
  }

  // TimerTask that destroys Process when timeout
  private static class Timeout extends TimerTask {
    /**
     * One Timer is shared by every instance, so all watchdogs run on the same background thread.
     */
    static final Timer timeoutTimer = new Timer();

    final Process process;
    final long timeout;
    /**
     * Volatile because it is written on the timer thread and read by the thread that called exec.
     */
    private volatile boolean isTimeout;

    Timeout(Process p, long time) {
      process = p;
      timeout = time;
    }

    void start(){
      timeoutTimer.schedule(this, timeout);
    }

    boolean isTimeout(){
      return this.isTimeout;
    }

    @Override
    public void run() {
      // The flag is set before destroy, so it is already true by the time the killed process ends
      // and waitFor returns.
      isTimeout = true;
      process.destroy();
    }
  }

  private static ExecutorService threadPool = Executors.newCachedThreadPool();

  private static class OutputSink implements Runnable {
    final InputStream is;
    String result;
    // exception during stream reading
    IOException ioe;
    private static final Charset UTF8 = Charset.forName("UTF8");

    OutputSink(final InputStream is) {
      this.is = is;
    }

    public void run() {
      StringWriter sw = new StringWriter();
      BufferedWriter w = new BufferedWriter(sw);
      BufferedReader r = new BufferedReader(new InputStreamReader(is, UTF8));

      String line = null;
      try {
        // Bytes are decoded as UTF-8, and each line is rewritten with the platform line separator,
        // so CRLF and LF both become that separator and the text ends with one after the last
        // line.
        while ( (line = r.readLine()) != null ) {
          w.write(line);
          w.newLine();
        }
      } catch (IOException ioe) {
        this.ioe = ioe;
      } finally {
        // Only the first error is kept: a read failure wins over close failures, and a failure
        // closing the input stream wins over one closing the writer.
        try {
          is.close();
        } catch (IOException ioe1) {
          if (this.ioe == null) {
            this.ioe = ioe1;
          }
        }
        try {
          w.close();
        } catch (IOException ioe2) {
          if (this.ioe == null) {
            this.ioe = ioe2;
          }
        }
      }
      this.result = sw.toString();
    }

    String getResult() throws IOException {
      if (ioe != null) throw ioe;
      return this.result;
    }
  }


  int exitValue;
  String stdOut;
  String stdErr;

  /**
   * Returns the PID of the JVM the code is running on
   */
  public static int getCurrentPid() {
    // Takes the digits before the first '@' of the runtime name, so "1234@host" gives 1234;
    // without '@', indexOf returns -1 and substring throws.
    String processName = ManagementFactory.getRuntimeMXBean().getName();
    int pos = processName.indexOf('@');
    return Integer.valueOf(processName.substring(0, pos));
  }
}
