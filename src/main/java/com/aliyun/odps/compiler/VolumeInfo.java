/*
 * A data model for a volume, mapped to JSON by Gson through the SerializedName keys. Output and
 * input subclasses each add a location field, and getTempDirName derives a directory name from the
 * output location.
 */
package com.aliyun.odps.compiler;

import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * Volume信息的Model
 *
 * */
public class VolumeInfo {

    /** Volume的别名 */
    @SerializedName("label")
    private String mLabel;

    /** Volume的工程名 */
    @SerializedName("projectName")
    private String mProjectName;

    /** Volume的名称 */
    @SerializedName("volumeName")
    private String mVolumeName;

    /** 分区 */
    @SerializedName("partitionSpec")
    private String mPartitionSpec;

    /**
     * Read from the partSpec key, separate from mPartitionSpec, which is read from partitionSpec.
     */
    @SerializedName("partSpec")
    private String partSpec;
    // Getters and setters

    /** Volume的别名 */
    public String getmLabel() {
        return mLabel;
    }

    public void setmLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    /** Volume的工程名 */
    public String getmProjectName() {
        return mProjectName;
    }

    public void setmProjectName(String mProjectName) {
        this.mProjectName = mProjectName;
    }

    /** Volume的名称 */

    public String getmVolumeName() {
        return mVolumeName;
    }

    public void setmVolumeName(String mVolumeName) {
        this.mVolumeName = mVolumeName;
    }

    /** 分区 */

    public String getmPartitionSpec() {
        return mPartitionSpec;
    }

    public void setmPartitionSpec(String mPartitionSpec) {
        this.mPartitionSpec = mPartitionSpec;
    }

    public String getPartSpec() {
        return this.partSpec;
    }

    public void setPartSpec(String partSpec) {
        this.partSpec = partSpec;
    }

    /**
     * Volume 输出的信息
     */
    public class VolumeOutputInfo extends VolumeInfo {
        @SerializedName("location")
        private String mTempLocation;

        public String getmTempLocation() {
            return this.mTempLocation;
        }

        public void setmTempLocation(String tempLocation) {
            this.mTempLocation = tempLocation;
        }

        /**
         * Returns the last path segment of the trimmed location, so /tmp/job/out gives out, and
         * returns null for a null or blank location. When the location holds no separator it
         * splits into one piece, and the untrimmed location is returned.
         */
        public String getTempDirName() {
            if (this.mTempLocation == null || this.mTempLocation.trim().isEmpty()) {
                return null;
            }
            // Splits on the platform path separator; String.split drops trailing empty pieces, so
            // a/b/ also yields b.
            String[] path = this.mTempLocation.trim().split(File.separator);
            if (path.length > 1) {
                return path[path.length - 1];
            }
            return this.mTempLocation;
        }
    }

    /**
     * Volume 输入的信息
     */
    public class VolumeInputInfo extends VolumeInfo {
        /**
         * Uses the same JSON key as the output class's field, but here it holds the input path.
         */
        @SerializedName("location")
        private String mLocation;

        public String getmLocation() {
            return mLocation;
        }

        public void setmLocation(String mLocation) {
            this.mLocation = mLocation;
        }
    }



}
