/*
 * A tree scanner that walks a script and logs advisory warnings. It runs grouping-set detection on
 * each set operation and repeated-function detection on each SELECT. initialize must run before
 * detect, because warnings go through the logger that it sets. Each visit scans its children
 * first, so inner queries are reported before the ones that enclose them.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.suggestion.GroupingSetsSuggestion;
import com.aliyun.odps.compiler.suggestion.SqlFunctionSuggestion;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class QuerySuggestion extends TreeScanner<Void, Void> {
    protected Logger logger;
    Properties settings;
    /**
     * Holds the grouping-set findings already reported during this scanner's lifetime, so each
     * distinct finding is logged only once.
     */
    Set<String> visited = new HashSet<>();
    void warning(SyntaxTreeNode t, String key, Object... params) {
        warning(logger, t.pt, key, params);
    }

    /**
     * Wraps the key and its parameters in a TypeWarning at the given position and sends it to the
     * logger.
     */
    static void warning(Logger logger, ParseTreeInfo pt, String key, Object... params) {
        logger.log(new TypeWarning(pt, key, params));
    }

    public void initialize(CompilerContext component) {
        logger = component.getLogger();
        this.settings = component.getCompileCommand().getProperties();
    }

    public void detect(Script script) {
        super.visit(script, null);
    }

    @Override
    public Void visit(SetOperation t, Void aVoid) {
        // Scans nested nodes first, then runs a fresh GroupingSetsSuggestion on this set
        // operation.
        super.visit(t, aVoid);
        GroupingSetsSuggestion groupingSetsDetect = new GroupingSetsSuggestion();
        Map<String, SyntaxTreeNode> result = groupingSetsDetect.getResult(t);
        for (Map.Entry<String, SyntaxTreeNode> entry : result.entrySet()) {
            String information = entry.getKey();
            if (!visited.contains(information)) {
                SyntaxTreeNode node = entry.getValue();
                warning(node, "detect.grouping.set",  node.toString(), information);
                visited.add(information);
            }
        }
        return null;
    }

    @Override
    public Void visit(Select t, Void aVoid) {
        super.visit(t, aVoid);
        SqlFunctionSuggestion sqlFunctionDetect = new SqlFunctionSuggestion();
        Set<Set<SqlFunctionSuggestion.FunctionNode>> whiteList = sqlFunctionDetect.getResult(t);
        for(Set<SqlFunctionSuggestion.FunctionNode> nodes: whiteList){
            Iterator<SqlFunctionSuggestion.FunctionNode> it = nodes.iterator();
            // Reads the first element without checking, so each group from getResult must be
            // non-empty; the first node supplies the key, the suggested rewrite and the position
            // of the warning.
            SqlFunctionSuggestion.FunctionNode firstNode = it.next();
            StringBuilder mayChange = new StringBuilder();
            mayChange.append(firstNode.toString());
            while (it.hasNext()){
                mayChange.append("\n" + it.next().toString());
            }
            String changeTo = firstNode.toDetectResult();
            String times;
            // A group of 3 nodes is reported as "twice"; for any other size, the size minus one is
            // put in front of "times", so a group of 5 gives 4.
            if (nodes.size() == 3){
                times = "twice";
            } else {
                times = nodes.size() - 1 + "times";
            }
            warning(firstNode.head, "detect.sql.function", firstNode.toKey(), times, "sql function", mayChange, changeTo);
        }
        return null;
    }
}
