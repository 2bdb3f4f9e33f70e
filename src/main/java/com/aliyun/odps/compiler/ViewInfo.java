/*
 * Holds what is known about a view: its column names and an optional record of the entities it
 * depends on. Every getter except getColumns reads one field of subEntitiesInfo and returns null
 * when that record is absent. Callers therefore get null both when no record is set and when the
 * record lacks that field.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.Resource;

public class ViewInfo extends EntityInfo {

    public String[] columns;

    public SubEntitiesInfo subEntitiesInfo;

    public ViewInfo[] getViewReferenced() {
        return this.subEntitiesInfo == null ? null : this.subEntitiesInfo.viewReferenced;
    }

    public TableInfo[] getInputTables() {
        return this.subEntitiesInfo == null ? null : this.subEntitiesInfo.inputTables;
    }

    public TableInfo[] getOutputTables() {
        return this.subEntitiesInfo == null ? null : this.subEntitiesInfo.outputTables;
    }

    public String[] getColumns() {
        return columns;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public FunctionInfo[] getFunctions() {
        return this.subEntitiesInfo == null ? null : this.subEntitiesInfo.functions;
    }

    public Resource[] getResources() {
        return this.subEntitiesInfo == null ? null : this.subEntitiesInfo.resources;
    }

    public TableInfo[] getDescTables() {
        return this.subEntitiesInfo == null ? null : this.subEntitiesInfo.descTables;
    }

    public String[] getListProjects() {
        return this.subEntitiesInfo == null ? null : this.subEntitiesInfo.listProjects;
    }

}
