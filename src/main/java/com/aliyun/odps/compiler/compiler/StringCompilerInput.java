package com.aliyun.odps.compiler.compiler;

import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

/**
 * A named script held in memory, e.g. a view's text or a statement built by the compiler.
 */
public final class StringCompilerInput implements CompilerInput {
  private final String name;
  private final String content;

  public StringCompilerInput(String name, String content) {
    assert content != null;
    this.name = name;
    this.content = content;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Reader getContent() {
    // A new reader on each call lets the content be read more than once.
    return new StringReader(content);
  }

  /**
   * The size in bytes of the UTF-8 text, as a file holding it would have.
   */
  @Override
  public long getSize() {
    // Counts encoded bytes, not chars: "é" is one char but two bytes.
    return content.getBytes(StandardCharsets.UTF_8).length;
  }
}
