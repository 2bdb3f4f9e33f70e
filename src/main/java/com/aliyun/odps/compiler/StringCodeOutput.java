package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CodeOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Code output held as an in-memory string under a name.
 */
public class StringCodeOutput implements CodeOutput {
  String name;
  String code;

  /**
   * @param name output name
   * @param code code string to export
   */
  StringCodeOutput(String name, String code) {
    this.name = name;
    this.code = code;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getCode() {
    return code;
  }

  /**
   * write the generated code to a {@link OutputStream}
   *
   * @param out target stream
   * @throws IOException
   */
  @Override
  public void writeTo(OutputStream out) throws IOException {
    // Always writes UTF-8; closing the writer also closes the caller's stream.
    try (OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8")) {
      writer.write(this.code);
    }
  }
}
