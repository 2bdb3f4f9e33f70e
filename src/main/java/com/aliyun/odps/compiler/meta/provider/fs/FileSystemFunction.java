/*
 * A function whose definition is a DDL file that is parsed lazily. Each accessor except name and
 * project calls ddl(). On first use, ddl() parses the file with the script parser and scans the
 * tree for a user-defined or SQL create-function statement. It builds a DdlFunction from that
 * statement and caches it. If the file holds no such statement, the accessors return null, or an
 * empty resource list.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.compiler.AntlrScriptParser;
import com.aliyun.odps.compiler.CreateSqlFunctionStatement;
import com.aliyun.odps.compiler.CreateUserDefinedFunctionStatement;
import com.aliyun.odps.compiler.Script;
import com.aliyun.odps.compiler.TreeScanner;
import com.aliyun.odps.compiler.compiler.CompilerInput;
import com.aliyun.odps.compiler.compiler.FileCompilerInput;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * {@code create function} 定义的 Function
 */
public class FileSystemFunction extends FileSystemEntity implements Function {

  /**
   * Stays null until ddl() finds a statement; while it is null, every call to ddl() parses the
   * file again.
   */
  DdlFunction ddlFunction;

  public FileSystemFunction(FileSystemOdps odps, String project, String name,
      File ddlFile) {
    super(odps, project, name, ddlFile, false);
  }

  @Override
  public String getClassPath() {
    DdlFunction ddlFunction = ddl();
    if (ddlFunction != null) {
      return ddlFunction.getClassPath();
    }
    return null;
  }

  @Override
  public List<Resource> getResources() {
    DdlFunction ddlFunction = ddl();
    if (ddlFunction != null) {
      return ddlFunction.getResources();
    }
    // An empty list lets callers iterate without a null check.
    return new ArrayList<Resource>();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getProject() {
    return project;
  }

  @Override
  public String getOwner() {
    DdlFunction ddlFunction = ddl();
    if (ddlFunction != null) {
      return ddlFunction.getOwner();
    }
    return null;
  }

  @Override
  public Date getCreationTime() {
    // Unlike the base class, this takes creation time from the DDL rather than from the file
    // timestamp.
    DdlFunction ddlFunction = ddl();
    if (ddlFunction != null) {
      return ddlFunction.getCreationTime();
    }
    return null;
  }

  @Override
  public String getDefinitionText() {
    DdlFunction ddlFunction = ddl();
    if (ddlFunction != null) {
      return ddlFunction.getDefinitionText();
    }
    return null;
  }

  @Override
  public String getDefinitionExpandedText() {
    DdlFunction ddlFunction = ddl();
    if (ddlFunction != null) {
      return ddlFunction.getDefinitionExpandedText();
    }
    return null;
  }

  DdlFunction ddl() {
    if (ddlFunction == null) {
      AntlrScriptParser ddlParser = new AntlrScriptParser(
          new Item2ExceptionLogger());
      CompilerInput input = new FileCompilerInput(entityFile.getAbsolutePath());
      Script ddlScript = ddlParser.parse(Arrays.asList(input));
      // 解析函数定义文件，创建 DdlFunction 对象
      ddlScript.accept(new TreeScanner<Void, Void>() {
        @Override
        public Void visit(CreateUserDefinedFunctionStatement t, Void v) {
          // Each visited statement overwrites the field, so with several statements the last one
          // visited wins.
          ddlFunction = DdlFunction.create(odps, project, t);
          return null;
        }

        @Override
        public Void visit(CreateSqlFunctionStatement t, Void v) {
          ddlFunction = DdlFunction.create(odps, project, t);
          return null;
        }

      }, null);
    }
    return ddlFunction;
  }
}
