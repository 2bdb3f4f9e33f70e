/*
 * Collects helpers for splitting Hive bridge tables: fixed tables of Delta and Hudi input/output
 * format class names and the Delta storage handler, plus the property keys for skipped header and
 * footer lines. getUserSerdeResourcesJarPaths turns the jar entries of a table's "resources"
 * property into paths under the compiler scratch directory. loadClassFromJar can then load a class
 * from such a list of jars. shouldSkipHeaderFooter reads the header and footer counts.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HiveBridgeSplitUtils {
    /**
     * Keys are input format class names and values the output format class names paired with them.
     */
    public static final Map<String, String> HIVE_BRIDGE_INPUT_OUTPUT_FORMAT_PAIR = ImmutableMap.of(
        "io.delta.hive.DeltaInputFormat",
        "io.delta.hive.DeltaOutputFormat",
        "org.apache.hudi.hadoop.HoodieParquetInputFormat",
        "org.apache.hadoop.hive.ql.io.parquet.MapredParquetOutputFormat"
    );

    public static final List<String> HIVE_BRIDGE_STORAGE_HANDLER = Arrays.asList(
        "io.delta.hive.DeltaStorageHandler"
    );

    public static final String HIVE_STORAGE_HANDLER_BASE_CLASS = "org.apache.hadoop.hive.ql.metadata.HiveStorageHandler";
    public static final String HIVE_HEADER_COUNT = "skip.header.line.count";
    public static final String HIVE_FOOTER_COUNT = "skip.footer.line.count";

    public static List<String> getUserSerdeResourcesJarPaths(Map<String, String> planSettings,
                                                             Map<String, String> tableProperties) {
        List<String> res = new ArrayList<>();
        // Without a scratch directory there is nowhere to resolve resources, so an empty list is
        // returned.
        if (!planSettings.containsKey("odps.compiler.scratch.dir")) {
            return res;
        }
        String scratchdir = planSettings.get("odps.compiler.scratch.dir");
        // get the resource file list.
        if (tableProperties.containsKey("resources") && !tableProperties.get("resources").isEmpty()) {
            String resources = tableProperties.get("resources");
            String[] tmp = resources.split(",");
            for (String resource: tmp) {
                // Only text after "/resources/" is kept, and only when the marker is not at index
                // 0, e.g. "proj/resources/udf.jar" becomes "udf.jar" and ends up as
                // scratch/RESOURCES/udf.jar.
                int ind = resource.indexOf("/resources/");
                resource = ind > 0 ? resource.substring(ind + "/resources/".length()) : resource;
                // The suffix test is case-sensitive, and entries that are not jars are dropped.
                if (resource.endsWith(".jar")) {
                    res.add(Paths.get(scratchdir, "RESOURCES", resource).toString());
                }
            }
        }
        return res;
    }

    private static URL constructJarPath(String pathToJar) throws IOException {
        // A path "/tmp/a.jar" becomes "jar:file:/tmp/a.jar!/", the root of that jar.
        URL fileUrl = new URL("jar:file:" + pathToJar+"!/");
        return fileUrl;
    }

    public static Class loadClassFromJar(String className,
                                         List<String> jarPaths)
            throws IOException, ClassNotFoundException {
        URL[] urls = new URL[jarPaths.size()];
        for(int i = 0; i < urls.length; i++){
            urls[i] = constructJarPath(jarPaths.get(i));
        }
        // Each call creates a new loader whose parent is the system class loader, so classes found
        // there win over those in the jars.
        URLClassLoader cl = URLClassLoader.newInstance(urls);
        return cl.loadClass(className);
    }

    public static boolean shouldSkipHeaderFooter(Map<String, String> tblProps) {
        // A missing key counts as 0, and a non-numeric value throws NumberFormatException.
        int header = Integer.parseInt(tblProps.getOrDefault(HIVE_HEADER_COUNT, "0"));
        int footer = Integer.parseInt(tblProps.getOrDefault(HIVE_FOOTER_COUNT, "0"));
        return header > 0 || footer > 0;
    }
}
