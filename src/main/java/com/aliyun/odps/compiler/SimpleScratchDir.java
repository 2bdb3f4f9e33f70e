/*
 * Supplies scratch paths from one fixed base: the main and split directories both return the base
 * unchanged, the resource directory is RESOURCES under the base as an absolute path, setPlanId is
 * ignored and getPlanId always returns "0".
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.ScratchDir;

import java.nio.file.Paths;

/**
 * A simple implementation of {@link com.aliyun.odps.compiler.meta.ScratchDir}
 */
public class SimpleScratchDir implements ScratchDir {
    private final String scratchDirBase;

    public SimpleScratchDir(String scratchDirBase) {

        this.scratchDirBase = scratchDirBase;
    }

    @Override
    public String getScratchDir() {
        return scratchDirBase;
    }

    @Override
    public String getScratchSplitDir() {
        return scratchDirBase;
    }

    @Override
    public String getScratchResourceDir() {
        // A relative base is made absolute against the working directory, so a base of tmp
        // resolves to that directory's tmp/RESOURCES.
        return Paths.get(scratchDirBase, "RESOURCES").toFile().getAbsolutePath();
    }

    @Override
    public void setPlanId(int planId) { }

    @Override
    public String getPlanId() {
        return "0";
    }
}
