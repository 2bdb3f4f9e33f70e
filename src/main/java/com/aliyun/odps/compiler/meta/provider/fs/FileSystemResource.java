/*
 * A resource defined by an add-resource DDL file. The constructor parses the file right away and
 * sets the type from the ResourceManagementStatement, mapping each parser type to the
 * Resource.Type of the same name. The content lives in a separate file: getLocalPath resolves it
 * to the DDL's directory, then the type name, then the resource name, and caches that path.
 * getInputStream opens the resolved file.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.compiler.AntlrScriptParser;
import com.aliyun.odps.compiler.ResourceManagementStatement;
import com.aliyun.odps.compiler.Script;
import com.aliyun.odps.compiler.TreeScanner;
import com.aliyun.odps.compiler.compiler.CompilerInput;
import com.aliyun.odps.compiler.compiler.FileCompilerInput;
import com.aliyun.odps.compiler.meta.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * {@code add resource} 定义的资源
 *
 */
public class FileSystemResource extends FileSystemEntity implements Resource {

  /**
   * Null when the file holds no resource statement, and getLocalPath then throws
   * NullPointerException at getType().name().
   */
  Type type;

  String localPath;

  FileSystemResource(FileSystemOdps odps, String project, String name,
      File resourceDdl) {
    super(odps, project, name, resourceDdl, false);
    AntlrScriptParser parser = new AntlrScriptParser(new Item2ExceptionLogger());
    CompilerInput input = new FileCompilerInput(resourceDdl.getAbsolutePath());
    Script ddlScript = parser.parse(Arrays.asList(input));
    // 解析资源定义文件，确定资源类型
    ddlScript.accept(new TreeScanner<Void, Void>() {
      @Override
      public Void visit(ResourceManagementStatement t, Void v) {
        switch (t.getResourceType()) {
          case PY:
            type = Type.PY;
            break;
          case JAR:
            type = Type.JAR;
            break;
          case ARCHIVE:
            type = Type.ARCHIVE;
            break;
          case FILE:
            type = Type.FILE;
            break;
          case VOLUMEFILE:
            type = Type.VOLUMEFILE;
            break;
          case VOLUMEARCHIVE:
            type = Type.VOLUMEARCHIVE;
            break;
          case TABLE:
            type = Type.TABLE;
            break;
          default:
            // The assert fails only with -ea; otherwise type is left as it was.
            assert false;
            break;
        }
        return null;
      }
    }, null);
  }

  @Override
  public String getComment() {
    return null;
  }

  @Override
  public Resource.Type getType() {
    return type;
  }

  @Override
  public InputStream getInputStream() {
    try {
      return new FileInputStream(getLocalPath());
    } catch (FileNotFoundException e) {
      // A missing content file surfaces as a RuntimeException wrapping FileNotFoundException.
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getLocalPath() {
    if (localPath == null) {
      // For example, a JAR resource "udf.jar" whose DDL sits in directory D resolves to
      // D/JAR/udf.jar.
      File resourceTypeDir = new File(entityFile.getParentFile(), getType()
          .name());
      File resourceFile = new File(resourceTypeDir, name);
      localPath = resourceFile.getAbsolutePath();
    }
    return localPath;
  }
}
