/*
 * Describes one page of a file listing: a list of FileList entries, each naming an object
 * location, its cluster description and a batch of file metadata, plus a token for the next page.
 * Both levels are filled through builders that add entries one at a time and then pass the
 * gathered fields into a new object.
 */
package com.aliyun.odps.metadata.client;

import alsario.odps.pot.Clusterdescription;

import java.util.LinkedList;
import java.util.List;

public class FileListDesc {

    public static class FileList {

        public static class Builder {
            private FileList fileList = new FileList();

            public Builder objectLocation(String location) {
                fileList.objectLocation = location;
                return this;
            }

            public Builder clusterDesc(Clusterdescription.ClusterDesc clusterDesc) {
                fileList.clusterDesc = clusterDesc;
                return this;
            }

            /**
             * The list is created on first add, so a FileList built without batch metadata returns
             * null rather than an empty list.
             */
            public Builder addBatchFileMeta(Clusterdescription.BatchFileMeta batchFileMeta) {
                if (fileList.batchFileMetas == null) {
                    fileList.batchFileMetas = new LinkedList<>();
                }
                fileList.batchFileMetas.add(batchFileMeta);
                return this;
            }

            public FileList build() {
                // The new FileList takes the same list reference, so adding through this builder
                // after build() also changes the built FileList.
                return new FileList(fileList);
            }
        }

        public static Builder builder() {
            return new Builder();
        }

        private String objectLocation;
        private Clusterdescription.ClusterDesc clusterDesc;
        private List<Clusterdescription.BatchFileMeta> batchFileMetas;

        public FileList() {
        }

        public FileList(
                String objectLocation,
                Clusterdescription.ClusterDesc clusterDesc,
                List<Clusterdescription.BatchFileMeta> batchFileMetas) {
            this.objectLocation = objectLocation;
            this.clusterDesc = clusterDesc;
            this.batchFileMetas = batchFileMetas;
        }

        public FileList(FileList fileList) {
            this(fileList.objectLocation, fileList.clusterDesc, fileList.batchFileMetas);
        }

        public String getObjectLocation() {
            return objectLocation;
        }

        public Clusterdescription.ClusterDesc getClusterDesc() {
            return clusterDesc;
        }

        public List<Clusterdescription.BatchFileMeta> getBatchFileMetas() {
            return batchFileMetas;
        }
    }


    public static class Builder {
        private FileListDesc desc = new FileListDesc();

        /**
         * Created on first add, so a descriptor with no file lists returns null from getFileList.
         */
        public Builder addFileList(FileList fileList) {
            if (desc.fileList == null) {
                desc.fileList = new LinkedList<>();
            }
            desc.fileList.add(fileList);
            return this;
        }

        public Builder nextToken(String nextToken) {
            desc.nextToken = nextToken;
            return this;
        }

        /**
         * hasMore is recomputed from the token by the constructor this calls.
         */
        public FileListDesc build() {
            return new FileListDesc(desc);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private List<FileList> fileList;
    private String nextToken;
    private boolean hasMore;

    /**
     * A blank descriptor reports more pages, matching hasMore() for its null token.
     */
    public FileListDesc() {
        this.hasMore = true;
    }

    public FileListDesc(List<FileList> fileList, String nextToken) {
        this.fileList = fileList;
        this.nextToken = nextToken;
        this.hasMore = hasMore();
    }

    public FileListDesc(FileListDesc desc) {
        this(desc.fileList, desc.nextToken);
    }

    public List<FileList> getFileList() {
        return fileList;
    }

    public String getNextToken() {
        return nextToken;
    }

    /**
     * Only an empty token ends the listing: null gives true, "" gives false and "t1" gives true.
     */
    public boolean hasMore() { return nextToken == null || !nextToken.isEmpty(); }

}
