/*
 * Turns the osqlc command-line words into a Command. parse reads the first word to choose compile,
 * ddlgen or submit, then hands the rest of the array to the matching private parser. All parsers
 * share one cursor, index, which nextArg advances, so an option that takes a value consumes the
 * following word before the loop moves on. Many errors print a message and return null. The
 * compile path also loads the prop file, picks a metadata provider and fills a CompileCommand with
 * inputs, macros, output and formats.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.Command;
import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.compiler.DDLGenCommand;
import com.aliyun.odps.compiler.compiler.SubmitCommand;
import com.aliyun.odps.optimizer.OptimizeTarget;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class CommandLineParser {

  /**
   * Printed when no command word is given or the command word is unknown.
   */
  static final String usage = "MaxCompute Studio Command Line:\n"
      + "osqlc compile src_files -project project_name -ddl ddlfile -prop prop_file -out output_name "
      + "-format output_format -d macro_key=macro_value\n"
      + "osqlc ddlgen -table table_pattern -function function_pattern -queryfile queryfiles -outdir "
      + "outputdir -prop prop_file -nodownloadresource\n"
      + "osqlc submit sql_file -prop prop_file";

  final String[] args;
  /**
   * Position of the next unread word in args; it starts at 0 and only grows.
   */
  int index;

  CommandLineParser(final String[] args) {
    this.args = args;
  }

  /**
   * Returns null once every word is used. That is how each parsing loop ends and how a missing
   * option value is detected.
   */
  String nextArg() {
    if (index == args.length) {
      return null;
    }
    return args[index++];
  }

  //returns null if nothing to do
  Command parse() {
    // Matching is exact and case-sensitive, so "Compile" is rejected and the usage text is
    // printed.
    final String arg = nextArg();
    if (arg == null) {
      System.out.println(usage);
      return null;
    }
    final Command cmdArgs;
    if (arg.equals("compile")) {
      cmdArgs = parseCompileArgs();
    } else if (arg.equals("ddlgen")) {
      cmdArgs = parseDDlGenArgs();
    } else if (arg.equals("submit")) {
      cmdArgs = parseSubmitArgs();
    } else {
      System.out.println("Invalid command " + arg);
      System.out.println(usage);
      cmdArgs = null;
    }
    return cmdArgs;
  }

  /**
   * Accepts -quiet, -prop with a file, and one bare sql file name. A second bare name, an unknown
   * dash option or a -prop without a value returns null. For example "a.sql -prop p.properties
   * -quiet" gives prop p.properties, sql a.sql and false as the last argument, because quiet is
   * inverted.
   */
  private SubmitCommand parseSubmitArgs() {
    String prop = null;
    String arg = null;
    boolean quiet = false;
    String sql = null;
    while ((arg = nextArg()) != null) {
      if (arg.equals("-quiet")) {
        quiet = true;
      } else if (arg.equals("-prop")) {
        arg = nextArg();
        if (arg == null) {
          System.out.println("Missing prop file name");
          return null;
        }
        prop = arg;
      } else if (arg.startsWith("-")) {
        System.out.println("Invalid option " + arg);
        return null;
      } else if (sql != null) {
        System.out.println("sql file to be submitted already specified as "
            + sql);
        return null;
      } else {
        sql = arg;
      }
    }
    // The prop file is required. A missing sql file only prints a message, and the command is
    // still built with a null sql name.
    if (prop == null) {
      System.out.println("Missing prop file for ODPS connection");
      return null;
    }

    if (sql == null) {
      System.out.println("Missing sql file to submit");
    }
    return new SubmitCommand(prop, sql, SubmitCommand.TaskType.SQL, !quiet);
  }

  /**
   * Collects table, function and query-file patterns, an output directory and a filter file.
   * Unknown words only print a message and parsing continues. -prop is the only option whose
   * missing value is checked here.
   */
  private DDLGenCommand parseDDlGenArgs() {
    String prop = null;
    String arg = null;
    final List<String> tablePatterns = new ArrayList<String>();
    final List<String> functionPatterns = new ArrayList<String>();
    boolean noDownloadResource = false;
    String outputDir = null;
    final List<String> filterQueryFilePatterns = new ArrayList<String>();
    String filterFile = null;
    while ((arg = nextArg()) != null) {
      if (arg.equals("-prop")) {
        arg = nextArg();
        if (arg == null) {
          System.out.println("Missing prop file name");
          return null;
        }
        prop = arg;
      } else if (arg.equals("-table")) {
        arg = nextArg();
        tablePatterns.add(arg);
      } else if (arg.equals("-function")) {
        arg = nextArg();
        functionPatterns.add(arg);
      } else if (arg.equals("-nodownloadresource")) {
        noDownloadResource = true;
      } else if (arg.equals("-queryfile")) {
        String pattern = nextArg();
        // Outer parentheses are stripped, so "(a*.sql)" becomes "a*.sql". Patterns shorter than
        // two characters, or not wrapped on both ends, are kept as given.
        if (pattern.length() >= 2) {
          if (pattern.charAt(0) == '('
              && pattern.charAt(pattern.length() - 1) == ')') {
            pattern = pattern.substring(1, pattern.length() - 1);
          }
        }
        filterQueryFilePatterns.add(pattern);
      } else if (arg.equals("-outdir")) {
        outputDir = nextArg();
      } else if (arg.equals("-filterfile")) {
        filterFile = nextArg();
      } else if (arg.startsWith("-")) {
        System.out.println("Invalid option " + arg);
      } else {
        System.out.println("Invalid option " + arg);
      }
    }
    if (prop == null) {
      System.out.println("Missing prop file for ODPS connection");
      return null;
    }

    if (outputDir == null) {
      System.out.println("Missing output directory");
    }

    // The constructor is chosen in priority order: query-file patterns first, then a filter file
    // alone, then table and function patterns. Table or function patterns given together with
    // -queryfile or -filterfile are therefore not passed on.
    final DDLGenCommand cmd;
    if (!filterQueryFilePatterns.isEmpty()) {
      cmd =
          new DDLGenCommand(
              prop,
              filterQueryFilePatterns
                  .toArray(new String[filterQueryFilePatterns.size()]),
              filterFile, outputDir, noDownloadResource);
    } else if (filterFile != null) {
      cmd = new DDLGenCommand(prop, filterFile, outputDir, noDownloadResource);
    } else {
      cmd =
          new DDLGenCommand(prop, tablePatterns
              .toArray(new String[tablePatterns.size()]),
              functionPatterns
                  .toArray(new String[functionPatterns.size()]),
              outputDir, noDownloadResource);
    }
    return cmd;
  }

  /**
   * For -out, -format and -ddl a missing value aborts with null. For a repeated -prop the first
   * file is kept and parsing goes on. Bare words are input files.
   */
  private CompileCommand parseCompileArgs() {
    String outputName = null, arg = null;
    String propFile = null;
    final List<String> ddls = new ArrayList<String>();
    String project = null;
    final List<String> files = new ArrayList<String>();
    final List<String> outputFormats = new ArrayList<String>();
    // Each -d value becomes one line, so parseMacros can read them all as properties text. For
    // example "-d a=1 -d b=2" builds "a=1\nb=2\n".
    final StringBuilder macroBuf = new StringBuilder();
    boolean verifyResult = false;
    while ((arg = nextArg()) != null) {
      if (arg.equals("-out")) {
        arg = nextArg();
        if (arg == null) {
          System.out.println("Missing output file name");
          return null;
        }

        outputName = arg;
      } else if (arg.equals("-format")) {
        arg = nextArg();
        if (arg == null) {
          System.out
              .println("Missing output format, which can be sql, lot, midlot and pot");
          return null;
        }

        outputFormats.add(arg);
      } else if (arg.equals("-prop")) {
        arg = nextArg();
        if (arg == null) {
          System.out.println("Missing prop file name");
          return null;
        }
        if (propFile != null) {
          System.out.println("Multiple prop file name");
          continue;
        }

        propFile = arg;
      } else if (arg.equals("-ddl")) {
        arg = nextArg();
        if (arg == null) {
          System.out.println("Missing ddl file name");
          return null;
        }

        ddls.add(arg);
      } else if (arg.equals("-project")) {
        arg = nextArg();
        if (arg == null) {
          System.out.println("Missing project name");
        }
        project = arg;
      } else if (arg.startsWith("-d")) {
        arg = nextArg();
        macroBuf.append(arg).append('\n');
      } else if (arg.equals("-verify")) {
        verifyResult = true;
      } else if (arg.startsWith("-")) {
        System.out.println("Invalid option " + arg);
      } else {
        files.add(arg);
      }
    }

    // At least one input file is required before the prop file is loaded.
    if (files.size() == 0) {
      System.err.println("Missing input odpsql files");
      return null;
    }

    final Properties macros =
        parseMacros(new StringReader(macroBuf.toString()));

    CompileCommand cmd = null;
    try {
      Properties props = new Properties();
      // Replaces the empty Properties above. An IOException here lands in the catch below and
      // leaves cmd null. Without -project, the project comes from project_name in this file.
      props = Command.loadProperties(propFile);
      if (project == null) {
        project = props.getProperty("project_name");
        if (project == null) {
          System.err
              .println("Missing default project, please specify with -project");
          return null;
        }
      }

      final String odpsProvider;
      // With no -ddl files, metadata comes from the odps-sdk provider. Otherwise it comes from
      // odpsql-ddl, and the ddl paths are joined with the platform path separator under ddl_files,
      // e.g. a.ddl and b.ddl become "a.ddl:b.ddl" on Unix.
      if (ddls == null || ddls.isEmpty()) {
        odpsProvider = "odps-sdk";
      } else {
        odpsProvider = "odpsql-ddl";

        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < ddls.size(); i++) {
          if (i > 0) {
            buf.append(File.pathSeparatorChar);
          }
          buf.append(ddls.get(i));
        }
        props.setProperty("ddl_files", buf.toString());
      }

      // Copied after ddl_files is set, so the provider settings include it. The casts require
      // every key and value to be a String.
      final Map<String, String> settings = new HashMap<String, String>();
      for (Map.Entry<Object, Object> it : props.entrySet()) {
        settings.put((String) it.getKey(), (String) it.getValue());
      }

      cmd =
          new CompileCommand().setProperties(props)
              .setOdps(odpsProvider, settings).setInputs(files)
              .setDefaultProject(project).setMacros(macros)
              .setVerificationRequired(verifyResult)
              // the rel_plan format keeps the plan of this stage: the optimized one
              .setOptimizeTarget(OptimizeTarget.POST_PROCESS_REL_PLAN);

      // Without -out, output is named after the first input file.
      if (outputName == null) {
        outputName = files.get(0);
      }
      cmd.setOutput(new FileCompilerOutput(outputName));

      // When no -format is given, both sql and pot are produced.
      if (outputFormats.isEmpty()) {
        outputFormats.add("sql");
        outputFormats.add("pot");
      }
      for (String outputFormat : outputFormats) {
        cmd.addFormat(outputFormat);
      }

    } catch (IOException e) {
      // The caller then receives null, since cmd was never assigned.
      System.err.println("Properties file not found.");
      e.printStackTrace();
    }
    return cmd;
  }

  /**
   * Reads the text as Java properties, one key=value per line. An IOException is ignored, so
   * whatever was loaded, possibly nothing, is returned.
   */
  Properties parseMacros(final Reader macroReader) {
    final Properties macroProp = new Properties();
    try {
      macroProp.load(macroReader);
    } catch (IOException e) {
    }
    return macroProp;
  }

}
