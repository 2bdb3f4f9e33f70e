/*
 * Reads a binary cluster distribution description from the file named by the first argument and
 * prints its text form. If a second argument is given, it also writes that text to the named file.
 */
package com.aliyun.odps.lot.cbo;

import alsario.odps.pot.Distribution;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Convert cluster meta file to text
 */
public class ClusterMetaToText {

  public static void main(String[] args) throws IOException {

    PrintStream out = System.out;
    Distribution.DistributionDesc origin;
    try {
      InputStream in = new FileInputStream(args[0]);
      origin = Distribution.DistributionDesc.newBuilder().mergeFrom(in).build();
    } catch (IOException e) {
      out.println("Invalid cluster meta file!");
      throw e;
    }

    out.println(origin.toString());

    if (args.length >= 2) {
      FileOutputStream output = new FileOutputStream(args[1]);
      output.write(origin.toString().getBytes());

      output.close();
    }
  }

}
