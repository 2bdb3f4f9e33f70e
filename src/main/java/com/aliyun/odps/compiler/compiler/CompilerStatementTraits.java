package com.aliyun.odps.compiler.compiler;

/**
 * Mutable flags gathered while walking the syntax tree; fields are public and all start false.
 */
public class CompilerStatementTraits {
  public boolean isAnalyzeStatment = false;
  public boolean isReadStatement = false;
  public boolean hasInSubQuery = false;
  /**
   * Once set for any statement this stays true for the whole script.
   */
  public boolean is2dot0OnlyFeatures = false; // mark if any part of a script contains 2.0 only
                                              // features
  public boolean hasUpdateDelete = false;
  public boolean noMeteringStatement = false;
}
