/*
 * Records whether a materialized view may be used for rewriting, and the snapshot versions of the
 * tables it reads. copy copies each version entry as well.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.MaterializedViewInfo;
import com.aliyun.odps.compiler.meta.TableSnapshotVersion;

import java.util.List;
import java.util.stream.Collectors;

public class MaterializedViewInfoModel implements MaterializedViewInfo, Model<MaterializedViewInfoModel> {

    boolean rewriteEnabled;
    List<TableSnapshotVersion> tablesUsed;

    @Override
    public boolean isRewriteEnabled() {
        return rewriteEnabled;
    }

    @Override
    public List<TableSnapshotVersion> getUsedTables() {
        return tablesUsed;
    }

    public void setRewriteEnabled(boolean rewriteEnabled) {
        this.rewriteEnabled = rewriteEnabled;
    }

    public void setTablesUsed(List<TableSnapshotVersion> tablesUsed) {
        this.tablesUsed = tablesUsed;
    }

    @Override
    public MaterializedViewInfoModel copy() {
        MaterializedViewInfoModel i = new MaterializedViewInfoModel();
        // Builds a new list of copied entries, or leaves the field null when the source is null.
        // Each entry is cast to TableSnapshotVersionModel, so any other TableSnapshotVersion
        // implementation in the list throws a ClassCastException here.
        i.tablesUsed = tablesUsed == null ? null
                : tablesUsed.stream().map(t -> ((TableSnapshotVersionModel) t).copy()).collect(Collectors.toList());
        i.rewriteEnabled = this.rewriteEnabled;
        return i;
    }
}
