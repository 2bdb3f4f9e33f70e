package com.aliyun.odps.compiler;

/**
 * What a script refers to about a metadata entity (a function or a view): where it lives, who owns
 * it, and whether the script itself creates it.
 */
public class EntityInfo {
  /**
   * The fields are public and set directly; the getters only read them.
   */
  public String project;
  public String name;
  public String owner;
  public boolean isCreatedInCurrentScript;

  public String getProject() {
    return project;
  }

  public String getName() {
    return name;
  }

  public String getOwner() {
    return owner;
  }

  public boolean isCreatedInCurrentScript() {
    return isCreatedInCurrentScript;
  }
}
