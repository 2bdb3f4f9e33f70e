package com.aliyun.odps.compiler;

/**
 * DuplicateTempEntryException is thrown when a duplicate temporary object name is encountered.
 */
public class DuplicateTempEntryException extends RuntimeException {
  /**
   * Full name of the temporary object whose name clashed, returned by getName.
   */
  private final String fullName;

  /**
   * Create a DuplicateTempEntryException with given object name.
   */
  public DuplicateTempEntryException(String fullName) {
    super("duplicate temporary object name: " + fullName);
    this.fullName = fullName;
  }

  /**
   * Get the duplicate object name.
   */
  public String getName() {
    return this.fullName;
  }
}
