/*
 * Reports whether a script contains a join whose right side names the first table referenced on
 * its left side. A TreeScanner collects TableNameRef strings. Each Join scans its two sides into
 * separate lists, tests for a match, then adds both lists to the caller's list, so an enclosing
 * join also sees the names from nested joins.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class SelfJoinRule implements QueryPatternRule {
    @Override
    public boolean apply(Script script) {
        // A one-element array lets the anonymous visitor set the result from inside its methods.
        boolean[] result = new boolean[1];
        script.accept(new TreeScanner<Void, List<String>>() {
            @Override
            public Void visit(Join t, List<String> p) {
                List<String> pl = new ArrayList<>();
                scan(t.getLHS(), pl);
                System.out.println(pl.size() + "from left");
                List<String> pr = new ArrayList<>();
                scan(t.getRHS(), pr);
                System.out.println(pr.size() + "from right");
                p.addAll(pl);
                p.addAll(pr);
                if (pl.size() > 0 && pr.size() > 0) {
                    // Only the first left-side name is tested, with case-sensitive string
                    // equality, so left [a, b] and right [b] is not a match.
                    if (pr.contains(pl.get(0))) {
                        result[0] = true;
                    }
                }
                return null;
            }

            @Override
            public Void visit(TableNameRef t, List<String> p) {
                p.add(t.toString());
                return null;
            }
        }, new ArrayList<>());
        return result[0];
    }
}
