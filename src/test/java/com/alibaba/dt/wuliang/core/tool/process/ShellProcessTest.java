package com.alibaba.dt.wuliang.core.tool.process;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ShellProcess runs a command and returns its exit code.
 */
public class ShellProcessTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 20000)
    public void aCommandWritingMuchToStderrFinishes() throws Exception {
        // far more than a pipe holds goes to stderr before the command ends
        File script = tmp.newFile("noisy.sh");
        Files.write(script.toPath(), "head -c 1000000 /dev/zero >&2\necho done\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("0", new ShellProcess("sh " + script.getPath()).run());
    }
}
