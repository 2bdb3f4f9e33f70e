/*
 * Compiles a SQL script against a project's metadata with the ODPS SQL compiler, without running
 * it, and reduces the outcome to a CompilationResponse. compileSdk builds a metadata client and a
 * compile command from the caller's properties. An inline logger keeps only ERROR and FATAL log
 * items, and these are joined into the message. An IOException from the compiler becomes retCode
 * -1 carrying the exception message.
 */
package com.alibaba.dt.adex.secbi;

import com.aliyun.odps.compiler.OdpsQlCompiler;
import com.aliyun.odps.compiler.SimpleCompilerOutput;
import com.aliyun.odps.compiler.SimpleScratchDir;
import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.log.LogItem;
import com.aliyun.odps.compiler.log.LogItemGroup;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.provider.sdk.SdkOdps;
import com.aliyun.odps.compiler.meta.provider.sdk.SdkOdpsProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * 使用ODPS SDK做的简易工具类
 */
public class OdpsSdkHelper {
    /**
     * The caller's properties configure the metadata client and are expected to supply
     * scratch_dir; the compiler itself gets the separate prop object below.
     */
    public static CompilationResponse compileSdk(String sql, String project, Properties properties)  {
        SdkOdps odps = new SdkOdpsProvider().createOdps(properties);
        SimpleCompilerOutput output = new SimpleCompilerOutput();
        Properties prop = new Properties();
        // Fixes the SQL timezone for compilation no matter what the caller's properties contain.
        prop.put("odps.sql.timezone", "Asia/Shanghai");
        CompileCommand cmd = new CompileCommand()
                .setInput("流通中心语法校验", sql)
                .setOdps(odps)
                .setDefaultProject(project)
                .setProperties(prop)
                .setLocalRun(false)
                .setStepByStep(true)
                .setScratchDir(new SimpleScratchDir(properties.getProperty("scratch_dir")))
                .setOutput(output)
                .setMacros(null);
        cmd.addFormat("pot");

        // Filled by both logger callbacks while compile runs; afterwards each entry is trimmed and
        // the entries are joined with newlines into compileMsg.
        List<String> logs = new ArrayList<>();
        try {
            int retCode = new OdpsQlCompiler().compile(cmd, new Logger() {

                @Override
                public void log(LogItem logItem) {
                    if (logItem.getLevel().equals(LogLevel.ERROR) ||
                            logItem.getLevel().equals(LogLevel.FATAL)) {
                        logs.add(logItem.toString());
                    }
                }

                @Override
                public void log(LogItemGroup logItemGroup) {
                    // 忽略 max_pt 求值失败的日志组
                    if (logItemGroup.getMessage().contains("evaluating function max_pt, detailed message: null")) {
                        // Returning here skips the whole group before any item is checked, so even
                        // ERROR or FATAL items inside such a group are dropped.
                        return;
                    }
                    for (LogItem item : logItemGroup.getItems()) {
                        if (item.getLevel().equals(LogLevel.ERROR) ||
                                item.getLevel().equals(LogLevel.FATAL)) {
                            logs.add(item.toString());
                        }
                    }
                }
            });
            // retCode is passed through exactly as the compiler returned it; when nothing was
            // logged, compileMsg is an empty string.
            return CompilationResponse.builder()
                    .retCode(retCode)
                    .compileMsg(logs.stream().map(String::trim).collect(Collectors.joining("\n")))
                    .build();
        } catch (IOException e) {
            return CompilationResponse.builder()
                    .retCode(-1)
                    .compileMsg(e.getMessage())
                    .build();
        }

    }
}
