/*
 * Maps each format string to one CodeOutput in a HashMap; adding the same format again replaces
 * the earlier output, and looking up an unknown format returns null.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CodeOutput;
import com.aliyun.odps.compiler.compiler.CompilerOutput;

import java.util.HashMap;

public class SimpleCompilerOutput implements CompilerOutput {
    final HashMap<String, CodeOutput> outputs = new HashMap<>();

    @Override
    public void addOutput(String format, CodeOutput output) {
        outputs.put(format, output);
    }

    @Override
    public CodeOutput getCodeOutput(String format) {
        return outputs.get(format);
    }
}
