package com.aliyun.odps.compiler.suggestion;

/**
 * A hint for rewriting a query: which detector made it and what it says.
 */
public class Suggestion {
  private final String type;
  private final String message;

  public Suggestion(String type, String message) {
    this.type = type;
    this.message = message;
  }

  public String getType() {
    return type;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    // Prints as "type: message"; a null part prints as "null".
    return type + ": " + message;
  }
}
