/*
 * Reads a binary MidLotTask from the file named by the first argument and prints its text form
 * followed by a blank line.
 */
package com.aliyun.odps.lot.cbo;

import alsario.odps.midlot.Midlottask;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class MidLot2Txt {

  public static void main(String[] args) throws IOException {

    PrintStream out = System.out;
    Midlottask.MidLotTask origin;
    try {
      InputStream in = new FileInputStream(args[0]);
      origin = Midlottask.MidLotTask.newBuilder().mergeFrom(in).build();
    } catch (IOException e) {
      throw e;
    }

    out.println(origin.toString());
    out.println();
  }

}
