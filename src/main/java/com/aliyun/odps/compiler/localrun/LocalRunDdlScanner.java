/*
 * Collects the absolute paths of non-empty DDL files under <root>/meta/<project>: schema.ddl and
 * view.ddl inside each entry of tables, plus *.ddl directly inside resources and functions. scan
 * first checks that the root and meta directories exist. For every project directory it then
 * appends paths in that fixed order of kinds to a shared list, which getDdls and getDdlList read,
 * so scan must run before them. The list is never cleared, so a second scan adds the same paths
 * again.
 */
package com.aliyun.odps.compiler.localrun;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class LocalRunDdlScanner {
  private String rootPath;
  /**
   * Holds paths across all scan calls, in the order they were found.
   */
  List<String> ddls = new ArrayList<String>();

  /**
   * Construct the scanner via a directory which is organized as
   *
   * - root path
   *   - meta
   *     - project 1
   *       - tables/table 1/schema.ddl
   *       - tables/view 1/view.ddl
   *       - resources/*.ddl
   *       - functions/*.ddl
   *
   *     - project 2
   *       - ...
   *
   * @param rootPath
   *  root directory containing the "meta" directory
   * @throws IOException
   */
  public LocalRunDdlScanner(String rootPath) throws IOException {
    // Only stores the path; no file is checked until scan.
    this.rootPath = rootPath;
  }

  public void scan() throws IOException {
    File rootFile = new File(rootPath);
    if (!rootFile.exists() || !rootFile.isDirectory()) {
      throw new IOException(String.format(
          "root path %s does not exist or is not a directory", rootPath));
    }
    File metaRoot = new File(rootFile, "meta");
    if (!metaRoot.exists() || !metaRoot.isDirectory()) {
      throw new IOException(String.format(
          "root path for meta data %s does not exist or is not a directory",
          metaRoot.getAbsoluteFile()));
    }

    // listFiles gives no order guarantee, so project order, and entry order within each folder,
    // may vary. Non-directory entries under meta are ignored.
    for (File projectDir : metaRoot.listFiles()) {
      if (projectDir.isDirectory()) {
        scanTableSchemaFiles(projectDir);
        scanViewSchemaFiles(projectDir);
        scanResourceSchemaFiles(projectDir);
        scanFunctionSchemaFiles(projectDir);
      }
    }
  }

  private void scanTableSchemaFiles(File projectDir) throws IOException {
    File tableRoot = new File(projectDir, "tables");
    // A missing tables folder contributes nothing; entries that are plain files have no schema.ddl
    // child and are skipped below.
    if (!tableRoot.exists() || tableRoot.isFile()) {
      return;
    }

    for (File tableDir: tableRoot.listFiles()) {
      File schemaFile = new File(tableDir, "schema.ddl");
      if (!schemaFile.exists()) {
        continue;
      }
      // The content is read only to skip zero-length files; the path, not the text, is what gets
      // stored.
      String schemaContent =
          new String(Files.readAllBytes(Paths.get(schemaFile.getAbsolutePath())));
      if (schemaContent == null || schemaContent.isEmpty()) {
        continue;
      }
      ddls.add(schemaFile.getAbsolutePath());
    }
  }

  private void scanViewSchemaFiles(File projectDir) throws IOException {
    // Views live in the same tables folder as tables and are told apart only by the view.ddl file
    // name.
    File viewRoot = new File(projectDir, "tables");
    if (!viewRoot.exists() || viewRoot.isFile()) {
      return;
    }

    for (File viewDir : viewRoot.listFiles()) {
      File schemaFile = new File(viewDir, "view.ddl");
      if (!schemaFile.exists()) {
        continue;
      }
      String schemaContent = new String(
          Files.readAllBytes(Paths.get(schemaFile.getAbsolutePath())));
      if (schemaContent == null || schemaContent.isEmpty()) {
        continue;
      }
      ddls.add(schemaFile.getAbsolutePath());
    }
  }

  private void scanResourceSchemaFiles(File projectDir) throws IOException {
    File resourceRoot = new File(projectDir, "resources");
    if (!resourceRoot.exists() || resourceRoot.isFile()) {
      return;
    }

    for (File resource : resourceRoot.listFiles()) {
      // Subdirectories and files without the .ddl suffix are skipped, and nested folders are not
      // searched.
      if(resource.isDirectory() || !resource.getName().endsWith(".ddl")) {
        continue;
      }

      String schemaContent = new String(
          Files.readAllBytes(Paths.get(resource.getAbsolutePath())));
      if (schemaContent == null || schemaContent.isEmpty()) {
        continue;
      }
      ddls.add(resource.getAbsolutePath());
    }
  }

  private void scanFunctionSchemaFiles(File projectDir) throws IOException {
    File functionRoot = new File(projectDir, "functions");
    if (!functionRoot.exists() || functionRoot.isFile()) {
      return;
    }

    for (File function : functionRoot.listFiles()) {
      if(function.isDirectory() || !function.getName().endsWith(".ddl")) {
        continue;
      }

      String schemaContent = new String(
          Files.readAllBytes(Paths.get(function.getAbsolutePath())));
      if (schemaContent == null || schemaContent.isEmpty()) {
        continue;
      }
      ddls.add(function.getAbsolutePath());
    }
  }

  public String getDdls() {
    String[] ret = new String[ddls.size()];
    ddls.toArray(ret);
    String pathSeparator = System.getProperty("path.separator");
    // Joins with the platform path separator, e.g. ":" on Unix gives
    // "/r/meta/p/tables/t/schema.ddl:/r/meta/p/functions/f.ddl"; an empty list gives an empty
    // string.
    return String.join(pathSeparator, ddls);
  }

  public String[] getDdlList() {
    String[] ret = new String[ddls.size()];
    // Returns a new array, so changing it leaves the scanner's list untouched.
    return ddls.toArray(ret);
  }
}
