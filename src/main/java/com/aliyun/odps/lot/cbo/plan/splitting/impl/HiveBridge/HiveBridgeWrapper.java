/*
 * Runs the Hive bridge split computation inside an isolated class loader by reflection and turns
 * its results into HiveBridgeSplit objects. The constructor loads the bridge and execution engine
 * jars and resolves every class and method once. getInputSplits then builds a Configuration from
 * plan settings, table properties and the input path, and calls getSplits. It converts each
 * returned split through ConvertSplit. The thread's context class loader points at the bridge
 * loader during the call and is restored afterwards, even on failure.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge;

import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// this class is used to access the hive bridge package through its own class loader.
class HiveBridgeWrapper {
    private final URLClassLoader loader;

    private final Class<?> hiveInputFormatWrapperClass;
    private final Method getSplitMethod;

    private final Class<?> jobConfClass;
    private final Method jobConfSetKvMethod;

    private final Class<?> fileSplitClass;
    private final Method fileSplitGetPathMethod;
    private final Method fileSplitGetStartMethod;
    private final Method fileSplitGetLengthMethod;

    private final Class<?> pathClass;
    private final Method pathToStringMethod;

    public HiveBridgeWrapper() throws MalformedURLException, ClassNotFoundException, NoSuchMethodException {
        URL[] urlArrays = new URL[2];
        urlArrays[0] = new URL("file:./ctasker.odps/lib/odps-hive-bridge.jar");
        urlArrays[1] = new URL("file:./ctasker.odps/lib/odps-execution-engine-dist.jar");
        // A null parent means only bootstrap classes and the two jars are visible, so the caller's
        // classpath cannot leak in; the relative file URLs resolve against the working directory.
        loader = new URLClassLoader(urlArrays, null);

        hiveInputFormatWrapperClass = loader.loadClass("com.aliyun.odps.hive.wrapper.HiveInputFormatWrapper");

        jobConfClass = loader.loadClass("com.aliyun.odps.conf.Configuration");
        jobConfSetKvMethod = jobConfClass.getMethod("set", String.class, String.class);

        // The parameter type must be the Configuration class from this same loader, otherwise
        // getMethod would not match the bridge's signature.
        getSplitMethod = hiveInputFormatWrapperClass.getMethod("getSplits", loader.loadClass("com.aliyun.odps.conf.Configuration"), int.class);

        fileSplitClass = loader.loadClass("com.aliyun.odps.udf.impl.FileSplit");
        fileSplitGetPathMethod = fileSplitClass.getMethod("getPath");
        fileSplitGetStartMethod = fileSplitClass.getMethod("getStart");
        fileSplitGetLengthMethod = fileSplitClass.getMethod("getLength");

        pathClass = loader.loadClass("com.aliyun.odps.fs.Path");
        pathToStringMethod = pathClass.getMethod("toString");
    }

    public List<HiveBridgeSplit> getInputSplits(
            ImmutableMap<String, String> planSettings,
            ImmutableMap<String, String> tableProperties,
            String path
    ) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        ClassLoader oriClassLoader = Thread.currentThread().getContextClassLoader();
        List<HiveBridgeSplit> splits = new ArrayList();

        try {
            // use the bridge loader as context class loader while computing the splits.
            Thread.currentThread().setContextClassLoader(loader);
            Constructor<?> constructor = hiveInputFormatWrapperClass.getDeclaredConstructor(String.class);
            // If the table has no "storage_handler" property, null is passed to the constructor.
            Object obj = constructor.newInstance(tableProperties.get("storage_handler"));

            Object jobConf = jobConfClass.newInstance();

            for (Map.Entry<String, String> kv : planSettings.entrySet()) {
                jobConfSetKvMethod.invoke(jobConf, kv.getKey(), kv.getValue());
            }

            // Table properties are applied after plan settings, so a key present in both takes the
            // table's value.
            for (Map.Entry<String, String> kv : tableProperties.entrySet()) {
                jobConfSetKvMethod.invoke(jobConf, kv.getKey(), kv.getValue());
            }

            // Set last, so the given path overrides any input directory key from either map.
            jobConfSetKvMethod.invoke(jobConf, "mapreduce.input.fileinputformat.inputdir", path);
            Object[] bridgeSplits = (Object[]) getSplitMethod.invoke(obj, jobConf, getSplitsNum(planSettings, path));
            for (Object bridgeSplit : bridgeSplits) {
                splits.add(ConvertSplit(bridgeSplit));
            }
        } finally {
            Thread.currentThread().setContextClassLoader(oriClassLoader);
        }

        return splits;
    }

    private HiveBridgeSplit ConvertSplit(Object bridgeSplit) throws InvocationTargetException, IllegalAccessException {
        // The class must match exactly, so any other split class, including a subclass of
        // FileSplit, throws.
        if (bridgeSplit.getClass() == fileSplitClass) {
            Object path = fileSplitGetPathMethod.invoke(bridgeSplit);
            String pathStr = (String) pathToStringMethod.invoke(path);
            long start = (long) fileSplitGetStartMethod.invoke(bridgeSplit);
            long length = (long) fileSplitGetLengthMethod.invoke(bridgeSplit);

            return new HiveBridgeFileSplit(pathStr, start, length);
        } else  {
        throw new RuntimeException("not support the hive bridge split type.");
    }
    }

    private int getSplitsNum(ImmutableMap planSettings, String path) {
        // Paths starting with "jdbc" in any case take their split count from
        // "odps.sql.jdbc.splits.num", default 1. A setting of "4" gives 4, and a non-numeric value
        // throws NumberFormatException. Every other path passes 0.
        if (path.toLowerCase().startsWith("jdbc")) {
            return Integer.valueOf((String) planSettings.getOrDefault("odps.sql.jdbc.splits.num", "1"));
        }
        return 0;
    }
}
