/*
 * Holds the settings for a DDL generation run and hands itself to DDLGenerator, which reads them
 * back through the getters. Each constructor fills a different subset of fields and leaves the
 * rest null or false. The inputs it can take are a property file with filter query file patterns
 * and a filter file, a property file with only a filter file, a property file with table and
 * function patterns, or a ready Properties object. The tables and functions maps are filled only
 * through their setters. run reports 0 when generation completes and -1 when it throws.
 */
package com.aliyun.odps.compiler.compiler;

import com.aliyun.odps.compiler.DDLGenerator;
import com.aliyun.odps.compiler.log.Logger;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DDLGenCommand extends Command {
  /**
   * Set only by the constructor that takes a Properties object; every other constructor leaves it
   * null, and getProps returns it as is.
   */
  Properties odpsAccessProperities;

  String propFile;
  String[] tablePatterns;
  String[] functionPatterns;
  String[] filterQueryFilePatterns;
  String filterFile;

  /**
   * No constructor assigns these maps, so they stay null until setTables or setFunctions is
   * called.
   */
  Map<String, Set<String>> tables;
  Map<String, Set<String>> functions;
  String outputDir;
  boolean noDownloadResourceContent;

  /**
   * Leaves tablePatterns and functionPatterns null; here the input comes from the filter query
   * file patterns and the filter file.
   */
  public DDLGenCommand(String propFile, String[] filterQueryFilePatterns, String filterFile, String outputDir, boolean noDownloadResourceContent) {
    super(RunMode.DDLGen);

    this.propFile = propFile;
    this.filterQueryFilePatterns = filterQueryFilePatterns;
    this.filterFile = filterFile;
    this.outputDir = outputDir;
    this.noDownloadResourceContent = noDownloadResourceContent;
  }

  public DDLGenCommand(String propFile, String filterFile, String outputDir, boolean noDownloadResourceContent) {
    super(RunMode.DDLGen);

    this.propFile = propFile;
    this.filterFile = filterFile;
    this.outputDir = outputDir;
    this.noDownloadResourceContent = noDownloadResourceContent;
  }

  /**
   * Delegates with noDownloadResourceContent set to false.
   */
  public DDLGenCommand(String property_file, String[] tablePatterns, String[] functionPatterns, String outputDir) {
    this(property_file,tablePatterns,functionPatterns,outputDir,false);
  }

  public DDLGenCommand(String property_file, String[] tablePatterns, String[] functionPatterns, String outputDir,
                           boolean noDownloadResourceContent) {
    super(RunMode.DDLGen);

    this.propFile = property_file;
    this.tablePatterns = tablePatterns;
    this.functionPatterns = functionPatterns;
    this.outputDir = outputDir;
    this.noDownloadResourceContent = noDownloadResourceContent;
  }

  /**
   * Leaves propFile, outputDir, filterFile and all pattern arrays null.
   */
  public DDLGenCommand(Properties properties, boolean noDownloadResourceContent) {
    super(RunMode.DDLGen);

    this.odpsAccessProperities = properties;
    this.noDownloadResourceContent = noDownloadResourceContent;
  }

  public Properties getProps() {
    return odpsAccessProperities;
  }

  public String getPropFile() {
    return propFile;
  }

  public void setPropFile(String propFile) {
    this.propFile = propFile;
  }

  public String[] getTablePatterns() {
    return tablePatterns;
  }

  public void setTablePatterns(String[] tablePatterns) {
    this.tablePatterns = tablePatterns;
  }

  public String[] getFunctionPatterns() {
    return functionPatterns;
  }

  public void setFunctionPatterns(String[] functionPatterns) { this.functionPatterns = functionPatterns; }

  public String[] getFilterQueryFilePatterns() {
    return filterQueryFilePatterns;
  }

  public void setFilterQueryFilePatterns(String[] filterQueryFilePatterns) {
    this.filterQueryFilePatterns = filterQueryFilePatterns;
  }

  public String getFilterFile() {
    return filterFile;
  }

  public Map<String, Set<String>> getTables() {
    return tables;
  }

  public void setTables(Map<String, Set<String>> tables) {
    this.tables = tables;
  }

  public Map<String, Set<String>> getFunctions() { return functions;  }

  public void setFunctions(Map<String, Set<String>> functions) { this.functions = functions; }

  public String getOutputDir() {
    return outputDir;
  }

  public void setOutputDir(String outputDir) {
    this.outputDir = outputDir;
  }

  public boolean isNoDownloadResourceContent() {
    return noDownloadResourceContent;
  }

  public void setNoDownloadResourceContent(boolean noDownloadResourceContent) {
    this.noDownloadResourceContent = noDownloadResourceContent;
  }

  @Override
  public int run(Logger logger) {
    DDLGenerator ddlGen = new DDLGenerator();
    try {
      ddlGen.generate(this, logger);
      return 0;
    }catch(Exception e){
      e.printStackTrace();
    }
    return -1;
  }
}
