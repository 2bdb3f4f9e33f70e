/*
 * Reads and writes whole files and streams as text or raw bytes; the file-based text helpers
 * encode and decode with UTF-8.
 */
package com.aliyun.odps.compiler.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.file.Files;

public class IOUtil {

  /**
   * Joins lines with the system line separator and adds none at the end, so "a\r\nb\n" becomes a,
   * separator, b; empty input gives an empty string, and the reader is left open.
   */
  public static String readFullText(Reader r) throws IOException {
    BufferedReader br = new BufferedReader(r);
    StringBuilder ret = new StringBuilder();
    String line = null;
    while ((line = br.readLine()) != null) {
      if (ret.length() > 0) {
        ret.append(System.lineSeparator());
      }
      ret.append(line);
    }
    return ret.toString();
  }

  public static String readFullText(String fileName) throws IOException {
    // Decodes as UTF-8, matching writeFullText, which always writes UTF-8.
    return new String(Files.readAllBytes(new File(fileName).toPath()), "UTF8");
  }

  public static void writeFullText(File file, String content) throws IOException {
    // Existing content is replaced; closing in finally flushes buffered characters even when write
    // throws.
    OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF8");
    try {
      writer.write(content);
    } finally {
      writer.close();
    }
  }

  public static byte[] readAllBytes(String fileName) throws IOException {
    return Files.readAllBytes(new File(fileName).toPath());
  }

  // Stream are not closed!
  public static void writeInputStream(String fileName, InputStream content) throws IOException {
    FileOutputStream s = null;
    int bufferSize = 4096;
    try {
      s = new FileOutputStream(fileName);
      BufferedInputStream bi = new BufferedInputStream(content, bufferSize);
      byte[] buf = new byte[bufferSize];
      int read;
      // Copies in 4096-byte chunks until end of stream, writing only as many bytes as each read
      // returned.
      while ((read = bi.read(buf)) != -1) {
        s.write(buf, 0, read);
      }
    } finally {
      if (s != null)
        s.close();
    }
  }

  public static void writeAllBytes(String fileName, byte[] content) throws IOException {
    FileOutputStream s = null;
    try {
      // Any existing file is truncated and replaced by content.
      s = new FileOutputStream(fileName);
      s.write(content);
    } finally {
      if (s != null)
        s.close();
    }
  }
}
