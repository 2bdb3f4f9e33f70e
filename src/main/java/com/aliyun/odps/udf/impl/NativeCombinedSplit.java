package com.aliyun.odps.udf.impl;

import com.aliyun.odps.exec.InputSplit;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The form in which the splits of a Hive input format go back to the engine (as JSON): the file
 * pieces of a combined split, the description of a federated split, or, for any other split, its
 * class and its fields as JSON.
 */
public class NativeCombinedSplit {

  /**
   * create sets only the fields that fit the split's kind; the rest stay null, and Gson leaves
   * null fields out of the JSON by default.
   */
  String splitClass;
  String[] paths;
  long[] startOffsets;
  long[] lengths;
  String[] rawSplitInfos;
  String rawSplit;

  public static List<NativeCombinedSplit> create(InputSplit[] splits) {
    Gson gson = new Gson();
    List<NativeCombinedSplit> result = new ArrayList<NativeCombinedSplit>(splits.length);
    for (InputSplit split : splits) {
      NativeCombinedSplit s = new NativeCombinedSplit();
      s.splitClass = split.getClass().getName();
      if (split instanceof CombineFileSplit) {
        CombineFileSplit c = (CombineFileSplit) split;
        // paths, startOffsets and lengths are parallel arrays, where entry i describes one file
        // piece.
        s.paths = new String[c.getNumPaths()];
        for (int i = 0; i < s.paths.length; i++) {
          s.paths[i] = c.getPath(i).toString();
        }
        s.startOffsets = c.getStartOffsets();
        s.lengths = c.getLengths();
        s.rawSplitInfos = c.getRawSplitInfos();
      } else if (split instanceof McfedFileSplit) {
        // rawSplit holds the string form, which keeps the "mcfed:" prefix.
        s.rawSplit = split.toString();
      } else {
        // Gson writes the split's fields by reflection and gives no type, so splitClass is the
        // only record of which class it was.
        s.rawSplit = gson.toJson(split);
      }
      result.add(s);
    }
    return result;
  }
}
