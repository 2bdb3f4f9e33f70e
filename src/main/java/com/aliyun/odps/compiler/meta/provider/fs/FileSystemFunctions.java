/*
 * Stores one project's functions as files named name.ddl under project_dir/functions. load wraps
 * such a file in a FileSystemFunction that parses it lazily. store renders the function as DDL
 * text through generateFunctionDDL and writes that text. getEntityName maps file names back to
 * function names and rejects other files, so the inherited iterator skips them.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * The functions directory, where all function ddl files are stored.
 *
 */
public class FileSystemFunctions extends
    FileSystemEntities<com.aliyun.odps.compiler.meta.Function> implements Functions {

  // 项目名
  final String project;

  // 数据目录 project_dir/functions/function_name.ddl
  FileSystemFunctions(FileSystemOdps odps, File projectDir) {
    super(odps, new File(projectDir, "functions"), false);
    // The project name is the project directory's own name.
    this.project = projectDir.getName();
  }

  @Override
  FileSystemFunction load(FileSystemOdps odps, String name, File ddlFile) {
    return new FileSystemFunction(odps, project, name, ddlFile);
  }

  @Override
  String getEntityFileName(String name) {
    return name + ".ddl";
  }

  @Override
  String getEntityName(File entityFile) {
    String fileName = entityFile.getName();
    if (!fileName.endsWith(".ddl")) {
      return null;
    }
    // For example, "my_udf.ddl" gives "my_udf".
    return fileName.substring(0, fileName.length() - ".ddl".length());
  }

  @Override
  void store(FileSystemOdps odps, com.aliyun.odps.compiler.meta.Function function, File ddlFile)
      throws IOException {
    // The charset is set to UTF-8 explicitly rather than taken from the platform default.
    PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(ddlFile), "UTF-8"));
    try {
      generateFunctionDDL(function, w);
    } finally {
      if (w != null) {
        w.close();
      }
    }
  }

  @Override
  public Iterable<com.aliyun.odps.compiler.meta.Function> get(Iterable<String> names) {
    return null;
  }

  /**
   * Writes a SQL DDL representation of this Function to the given Writer.
   */
  void generateFunctionDDL(com.aliyun.odps.compiler.meta.Function function, Writer output) throws IOException {
    StringBuilder buf = new StringBuilder();
    // A function with a class path is written as a create statement, for example: create function
    // f as 'com.X' using 'p/resources/a.jar,p/resources/b.jar'; Otherwise the stored definition
    // text is reused. If both are blank, nothing is written and the file stays empty.
    if (StringUtils.isNotBlank(function.getClassPath())) {
      // Header
      buf.append("create function ");
      buf.append(function.getName());
      // Class path
      buf.append(" as '").append(function.getClassPath()).append("' using '");

      // Resource
      boolean first = true;
      for (Resource res : function.getResources()) {
        if (first) {
          first = false;
        } else {
          buf.append(',');
        }
        String resName = res.getName();
        String resProject = res.getProject();
        int lastSlash = resName.lastIndexOf('/');

        // For example, "a/b/x.jar" becomes "x.jar" and gives "p/resources/x.jar". With "/x.jar",
        // lastSlash is 0, so the name is kept unchanged.
        if (lastSlash > 0) {
          resName = resName.substring(lastSlash + 1);
        }
        buf.append(resProject).append("/resources/").append(resName);
      }
      buf.append("';\n");
    } else if (StringUtils.isNotBlank(function.getDefinitionText())) {
      // ddl function, use origin text
      buf.append(function.getDefinitionText());
      buf.append(";\n");
    }
    output.write(buf.toString());
  }

}
