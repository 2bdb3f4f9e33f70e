/*
 * Builds file-system paths for a child process run per job and task: a work directory from the job
 * id and task name, with conf, lib, logs and marker files beneath it. It also builds output
 * subfolders under any given base directory. Other helpers read this process's JVM system
 * properties for its lib, classes, Java home and extension dirs. Every method is static and only
 * formats strings, so none of them touches the file system.
 */
package com.alibaba.dt.wuliang.core.common;

public class SrChildConfig {

    public static final String LOCAL_BASE_DAR = "/home/admin/wuliang-server-backend/logs/datatrust";
    public static final String WORK_DIR_FORMAT = "/home/admin/datatrust/sr-child/%s/%s";
    public static final String PROJECT_HOME_FORMAT = "datatrust/sr-child/%s/%s";

    public static final String CLASS_PATH = "lib";
    public static final String CONFIG_PATH = "conf";
    public static final String LOG_PATH = "logs";
    public static final String CHILD_MAIN_LOADER = "com.alibaba.dt.wuliang.region.service.impl.execute.SrChild";
    public static final String CONFIG_FILE = "wuliang.config";
    private static final String USER_DIR = "user.dir";
    private static final String EXT_DIRS = "java.ext.dirs";
    private static final String JAVA_HOME = "java.home";
    public static final String LOG_CONFIG = "log4j.properties";
    private static final String DEFAULT_USER_DIR = "/home/admin/wuliang-server-backend";
    public static final String OUTPUT_FILE_NAME = "wuliang-service.out";
    private static final String PID_FILE_NAME = "pid";
    private static final String ERROR_FILE = "jobError";
    private static final String STEP_FILE = "lastStep";

   public static final String PATH_SPLITTER = "/";

    /**
     * Yields base, slash, subfolder, slash, so "/data" with "model" becomes "/data/model/"; a base
     * that already ends in a slash gets a double slash.
     */
    private static final String OUTPUT_PATH_FORMAT = "%s"+PATH_SPLITTER+"%s"+PATH_SPLITTER;
    private static final String MODEL_PATH = "model";
    private static final String SEND_PATH = "send";
    private static final String SAVE_PATH = "save";

    public static String getModelOutputPath(String baseDir) {
        return String.format(OUTPUT_PATH_FORMAT, baseDir, MODEL_PATH);
    }

    public static String getSaveInputPath(String baseDir) {
        return String.format(OUTPUT_PATH_FORMAT, baseDir, SAVE_PATH);
    }

    /**
     * Returns the same folder as getSaveInputPath and getSavePath, since all three format
     * SAVE_PATH.
     */
    public static String getSaveBackupPath(String baseDir) {
        return String.format(OUTPUT_PATH_FORMAT, baseDir, SAVE_PATH);
    }

    public static String getSendOutputPath(String baseDir) {
        return String.format(OUTPUT_PATH_FORMAT, baseDir, SEND_PATH);
    }

    public static String getSavePath(String baseDir) {
        return String.format(OUTPUT_PATH_FORMAT, baseDir, SAVE_PATH);
    }

    /**
     * Example: jobId "j1" and taskName "t1" give /home/admin/datatrust/sr-child/j1/t1, and null
     * arguments are formatted as the text null.
     */
    public static String workDir(String jobId, String taskName){
        String childWorkDir = String.format(WORK_DIR_FORMAT, jobId, taskName);
        return childWorkDir;
    }

    /**
     * Uses the same two segments as workDir but is relative, with no leading slash.
     */
    public static String projectHome(String jobId, String taskName){
        String childWorkDir = String.format(PROJECT_HOME_FORMAT, jobId, taskName);
        return childWorkDir;
    }

    public static String configDir(String jobId, String taskName){
        String configDir = workDir(jobId, taskName) + PATH_SPLITTER +  CONFIG_PATH;
        return configDir;
    }

    public static String libDir(String jobId, String taskName){
        String libDir = workDir(jobId, taskName) + PATH_SPLITTER + CLASS_PATH;
        return libDir;
    }

    /**
     * Nests under configDir, so the example job gives
     * /home/admin/datatrust/sr-child/j1/t1/conf/wuliang.config.
     */
    public static String configFile(String jobId, String taskName){
        String configFile = configDir(jobId, taskName)+ PATH_SPLITTER + CONFIG_FILE;
        return configFile;
    }

    /**
     * Sits directly in the work dir, beside the pid and error files.
     */
    public static String stepFile(String jobId, String taskName) {
        return workDir(jobId, taskName) + PATH_SPLITTER + STEP_FILE;
    }

    public static String logDir(String jobId, String taskName){
        String logPath = workDir(jobId, taskName)+ PATH_SPLITTER +  LOG_PATH;
        return logPath;
    }
    public static String logConfig(String jobId, String taskName){
        String logConfig= configDir(jobId, taskName)+ PATH_SPLITTER + LOG_CONFIG;
        return logConfig;
    }

    /**
     * For the example job this gives .../j1/t1/logs/wuliang-service.out.
     */
    public static String outFile(String jobId, String taskName){
        return logDir(jobId, taskName)+ PATH_SPLITTER + OUTPUT_FILE_NAME;
    }

    /**
     * Appends BOOT-INF/lib, part of the unpacked Spring Boot layout, to this process's user.dir,
     * and returns null when user.dir is unset; ssConfigDir does the same for BOOT-INF/classes.
     */
    public static String ssLibDir(){
        String baseDir = System.getProperty(USER_DIR);
        if(baseDir == null){
            return null;
        }
        return   baseDir+"/BOOT-INF/lib";
    }

    public static String ssConfigDir(){
        String baseDir = System.getProperty(USER_DIR);
        if(baseDir == null){
            return null;
        }
        return   baseDir+"/BOOT-INF/classes";
    }

    public static String ssJavaHome(){
        String javaHome = System.getProperty(JAVA_HOME);
        return javaHome;
    }

    /**
     * The value is passed straight back, so callers get null when java.ext.dirs is not set.
     */
    public static String ssExtHome(){
        String extDirs = System.getProperty(EXT_DIRS);
        return extDirs;
    }

    public static String pidFile(String jobId, String taskName){
        return workDir(jobId, taskName)+PATH_SPLITTER+ PID_FILE_NAME;
    }

    public static String errorFile(String jobId, String taskName) {
        return workDir(jobId, taskName)+PATH_SPLITTER+ERROR_FILE;
    }


}
