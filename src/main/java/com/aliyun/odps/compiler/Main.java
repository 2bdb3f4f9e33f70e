/*
 * Command-line entry point: parses the arguments, runs the command with a console logger and exits
 * with its return code.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.Command;
import com.aliyun.odps.compiler.log.Logger;

public class Main {

  public static void main(String[] args) throws Exception {
    Logger logger = new ConsoleLogger();
    CommandLineParser cmdLineParser = new CommandLineParser(args);
    Command cmd = cmdLineParser.parse();

    // A null parse result exits with -1 without running anything.
    if (cmd == null) {
      System.exit(-1);
    }

    int r = cmd.run(logger);
    System.exit(r);
  }
}
