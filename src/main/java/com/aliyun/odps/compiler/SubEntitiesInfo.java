/*
 * Plain holder of arrays of view, function, resource and table info plus project names. Every
 * field is public, and the accessors return or store the arrays by reference, with no copying or
 * null checks.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.Resource;

public class SubEntitiesInfo {
	public ViewInfo[] viewReferenced;
	public FunctionInfo[] functions;
	public Resource[] resources;
	public TableInfo[] inputTables;
	public TableInfo[] outputTables;
	public TableInfo[] descTables;
	public String[] listProjects;

	public ViewInfo[] getViewReferenced() {
		return viewReferenced;
	}

	public void setViewReferenced(ViewInfo[] viewReferenced) {
		this.viewReferenced = viewReferenced;
	}

	public TableInfo[] getInputTables() {
		return inputTables;
	}

	public void setInputTables(TableInfo[] inputTables) {
		this.inputTables = inputTables;
	}

	public TableInfo[] getOutputTables() {
		return outputTables;
	}

	public void setOutputTables(TableInfo[] outputTables) {
		this.outputTables = outputTables;
	}

	/**
	 * Functions, resources, described tables and project names have no setter here, so they are
	 * assigned through the public fields.
	 */
	public FunctionInfo[] getFunctions() {
		return functions;
	}

	public Resource[] getResources() {
		return resources;
	}
}
