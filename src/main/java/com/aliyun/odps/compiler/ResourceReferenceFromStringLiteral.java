/*
 * Pairs a resource reference, made of a project name and a resource name, with the parse position
 * of the string literal that named it; pt() returns that position.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.provider.ddl.DdlResourceReference;

/**
 * refer an resource from string literal
 */
public class ResourceReferenceFromStringLiteral extends DdlResourceReference {
  private final ParseTreeInfo pt;

  public ResourceReferenceFromStringLiteral(ParseTreeInfo pt, String projectName, String resourceName) {
    super(projectName, resourceName);
    this.pt = pt;
  }

  public ParseTreeInfo pt() {
    return this.pt;
  }
}
