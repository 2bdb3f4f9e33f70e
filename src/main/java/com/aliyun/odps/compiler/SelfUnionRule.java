/*
 * Reports whether a script contains a set operation whose two sides reference the same table.
 * Table names are collected separately under each side and then passed up to any enclosing
 * operation.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class SelfUnionRule implements QueryPatternRule {

  @Override
  public boolean apply(Script script) {
    final boolean[] result = new boolean[1];
    script.accept(new TreeScanner<Void, List<String>>() {
      @Override
      public Void visit(SetOperation t, List<String> p) {
        List<String> pl = new ArrayList<>();
        scan(t.getLHS(), pl);
        System.out.println(pl.size() + "from left");
        List<String> pr = new ArrayList<>();
        scan(t.getRHS(), pr);
        System.out.println(pr.size() + "from right");
        p.addAll(pl);
        p.addAll(pr);
        // Only the first table name found on the left is looked up among the right side's names,
        // and once the flag is set it stays set.
        if(pl.size() > 0 && pr.size() > 0 && pr.contains(pl.get(0))) result[0] = true;
        return null;
      }

      @Override
      public Void visit(TableNameRef t, List<String> p) {
        p.add(t.toString());
        return null;
      }
    }, new ArrayList<String>());
    return result[0];
  }
}
