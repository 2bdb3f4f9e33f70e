package com.aliyun.odps.compiler.meta;

import java.util.List;

/**
 * Rewrite flag and the table snapshot versions the view uses.
 */
public interface MaterializedViewInfo {
    boolean isRewriteEnabled();

    List<TableSnapshotVersion> getUsedTables();
}
