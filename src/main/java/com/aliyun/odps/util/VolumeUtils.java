/*
 * Builds access descriptors for job volumes from JSON files at fixed paths relative to the working
 * directory. Each JSON element yields a VolumeInfo, a PanguFileSystem at the element's location
 * using a fixed configuration, and a VolumeFileSystemImpl wrapping both, all packed into a
 * VolumeDesc. Input and output descriptors differ only in the file read and the
 * VolumeFileSystemImpl constructor used.
 */
package com.aliyun.odps.util;

import com.alibaba.alsario.pangu.PanguFileSystem;
import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.data.VolumeInfo;
import com.aliyun.odps.volume.VolumeFileSystemImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class VolumeUtils {
    /**
     * Returns null when the descriptor file does not exist.
     */
    public static List<VolumeDesc> getInputVolumeDesc() throws IOException {
        File volumeInputDesc = new File("JobData/job.volume.input.desc");
        if (volumeInputDesc.exists()) {
            return getVolumeDesc(new FileInputStream(volumeInputDesc), true);
        }

        return null;
    }

    public static List<VolumeDesc> getOutputVolumeDesc() throws IOException {
        File volumeOutputDesc = new File("JobData/job.volume.output.desc");
        if (volumeOutputDesc.exists()) {
            return getVolumeDesc(new FileInputStream(volumeOutputDesc), false);
        }

        return null;
    }

    /**
     * Returns null instead of an empty list when the JSON yields no array or an empty one.
     */
    public static List<VolumeDesc> getVolumeDesc(InputStream is, boolean isInput) throws IOException{
        StringWriter writer  = new StringWriter();
        IOUtils.copy(is, writer);
        String json = writer.toString();
        Gson gson = new GsonBuilder().create();
        // Gson fills the record fields by name, so the JSON keys must be label, projectName,
        // volumeName, partitionSpec and location.
        VolumeInfoFromJson[] containers = gson.fromJson(json,VolumeInfoFromJson[].class);
        if(containers != null && containers.length >0){
            List<VolumeDesc> volumes = new ArrayList<VolumeDesc>();
            for (VolumeInfoFromJson container :containers) {
                VolumeInfo volumeInfo = new VolumeInfo(container.getProjectName(), container.getVolumeName(),
                        container.getPartitionSpec(), container.getLabel());
                // Each volume gets its own Configuration and PanguFileSystem instance.
                PanguFileSystem fs = new PanguFileSystem(getVolumeConf(), container.getLocation());
                VolumeFileSystemImpl vfs;
                // Input volumes use the constructor variant with the extra true argument; output
                // volumes use the three-argument one.
                if (isInput) {
                    vfs = new VolumeFileSystemImpl(volumeInfo, container.getLocation(), fs, true);
                } else {
                    vfs = new VolumeFileSystemImpl(volumeInfo, container.getLocation(), fs);
                }
                VolumeDesc info = new VolumeDesc(container.getLabel(), volumeInfo, container.getLocation(), vfs);
                volumes.add(info);
            }
            return volumes;
        }
        return null;
    }

    /**
     * Builds a configuration that does not load defaults and holds only these settings:
     * replication 3, a block size of 64 MiB, a merge buffer of 512 MiB, and the pangu app and part
     * names.
     */
    private static Configuration getVolumeConf() {
        Configuration volumeConf = new Configuration(false);
        volumeConf.set("fs.default.name", "pangu://localcluster");
        volumeConf.set("fs.pangu.prefix", "pangu://localcluster");
        volumeConf.set("dfs.replication", "3");
        volumeConf.set("dfs.block.size", "67108864");
        volumeConf.set("odps.mapred.pangu.min.replication", "0");
        volumeConf.set("odps.mapred.pangu.default.appname", "BIGFILE_APPNAME");
        volumeConf.set("odps.mapred.pangu.default.partname", "BIGFILE_PARTNAME");
        volumeConf.set("odps.mapred.shuffle.appname", "BIGFILE_APPNAME");
        volumeConf.set("odps.mapred.shuffle.partname", "BIGFILE_PARTNAME");
        volumeConf.set("odps.mapred.io.merge.max.buffer.size", "536870912");

        // io buffer size: 1M
        volumeConf.set("io.file.buffer.size", "1048576");

        return volumeConf;
    }

    /**
     * Target type for Gson parsing; it carries only raw strings and applies no validation.
     */
    class VolumeInfoFromJson {
        String label;
        String projectName;
        String volumeName;
        String partitionSpec;
        String location;

        String getLabel() {
            return this.label;
        }
        String getProjectName() {
            return this.projectName;
        }
        String getVolumeName() {
            return this.volumeName;
        }
        String getPartitionSpec() {
            return this.partitionSpec;
        }
        String getLocation() {
            return this.location;
        }
    }

    /**
     * Prints the default file system name from the volume configuration.
     */
    public static void main(String[] args) {
        Configuration conf = getVolumeConf();
        System.out.println(conf.get("fs.default.name"));
    }
}
