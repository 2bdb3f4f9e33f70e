/*
 * Holds, unchanged after construction, a volume's label, its VolumeInfo, its location string and
 * the file system used to access it.
 */
package com.aliyun.odps.util;

import com.aliyun.odps.data.VolumeInfo;
import com.aliyun.odps.volume.FileSystem;

public class VolumeDesc {
    private String label;
    private VolumeInfo volumeInfo;
    private String location;

    private FileSystem fs;

    public VolumeDesc(String label, VolumeInfo volumeInfo, String location, FileSystem fs) {
        this.label = label;
        this.volumeInfo = volumeInfo;
        this.location = location;
        this.fs = fs;
    }

    public String getLabel() {
        return label;
    }

    public String getLocation() {
        return location;
    }

    public VolumeInfo getVolumeInfo() {
        return volumeInfo;
    }

    public FileSystem getFileSystem() {
        return fs;
    }

    @Override
    public String toString() {
        // The file system is left out of the text.
        return "VolumeDesc [label=" + label + ", volumeInfo=" + volumeInfo + ", location=" + location + "]";
    }
}
