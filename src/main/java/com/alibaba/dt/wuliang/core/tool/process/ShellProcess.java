/*
 * Runs an external command as a child process and returns its exit code as a string, or null if
 * starting, reading or waiting throws. The output is read to end of stream before waiting for
 * exit. A non-zero exit is logged together with the collected output.
 */
package com.alibaba.dt.wuliang.core.tool.process;

import com.alibaba.dt.wuliang.common.WuliangException;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShellProcess extends BaseProcess {
    private static final Logger LOG = LoggerFactory.getLogger(ShellProcess.class);

    private String cmd;

    private final Integer DEFAULT_SUCCESS_CODE = 0;

    /**
     * The command string is split on whitespace, not run through a shell.
     */
    public ShellProcess(String cmd) {
        this.cmd = cmd;
    }

    @Override
    public String run() throws WuliangException {
        try {
            // Stderr is merged into stdout, so a chatty error stream cannot fill its pipe and block.
            Process process = new ProcessBuilder(cmd.trim().split("\\s+")).redirectErrorStream(true).start();
            InputStreamReader isr = new InputStreamReader(process.getInputStream());
            BufferedReader br = new BufferedReader(isr);
            StringBuilder output = new StringBuilder();
            String line = null;
            // The loop ends only when the child closes its output, usually at exit; lines are
            // joined with no separator and only appear in the warning log.
            while ((line = br.readLine()) != null) {
                output.append(line);
            }
            process.waitFor();
            int exitCode = process.exitValue();
            if (!DEFAULT_SUCCESS_CODE.equals(exitCode)) {
                LOG.warn("Run cmd {} result {} exit value {}", cmd, output.toString(), process.exitValue());
            }
            return String.valueOf(exitCode);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error kill process {}", e);
        }
        return null;
    }
}
