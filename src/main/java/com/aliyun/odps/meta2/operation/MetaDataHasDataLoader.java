/*
 * Reports whether the storage location of a table or partition holds any data, by listing it
 * through the Pangu client. A subdirectory whose reported size is positive counts as data, and so
 * does any file whose name does not start with a dot. The first such entry ends the scan with
 * true, and false is returned when none qualifies. If the metadata has a stat router, null is
 * returned without listing anything.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.PanguClient;
import com.aliyun.odps.meta2.model.MetaDataModel;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaDataHasDataLoader implements Loader<Boolean, MetaData> {
    private static final Log LOG = LogFactory.getLog(MetaDataHasDataLoader.class);
    private PanguClient panguClient;

    @Inject
    public MetaDataHasDataLoader(PanguClient panguClient) {
        this.panguClient = panguClient;
    }

    @Override
    public Boolean load(MetaData parent, String id) throws MetaException {
        MetaDataModel metadata = (MetaDataModel) parent;
        if (metadata.getStatRouter() != null) {
            return null;
        }

        Table table = metadata.getTable();
        Partition partition = metadata.getPartition();
        // A model without a table must hold a PartitionModel, whose table is used instead.
        if (table == null) {
            table = ((PartitionModel) partition).getTable();
        }

        String location;
        if (partition == null) {
            location = table.getLocation4Read();
        } else {
            location = partition.getLocation4Read();
        }
        try (MetaProfiling ignored = MetaProfiling.pangu(MetaMetrics.PANGU_LIST_FILES, LOG)){
            for(FileStatus fileStatus : panguClient.listFiles(location)){
                if(fileStatus.isDir()) {
                    // An empty subdirectory is skipped. Only a positive size from getSize on the
                    // directory path counts.
                    if(panguClient.getSize(fileStatus.getPath().toString()) > 0) {
                        return true;
                    }
                } else if(!fileStatus.getPath().getName().startsWith(".")) {
                    // exclude hidden file
                    return true;
                }
            }
        } catch (Throwable e) {
            // Any Throwable from listing or sizing, Errors included, is logged and rethrown as an
            // unchecked RuntimeException rather than a MetaException.
            LOG.warn("PanguClient fetch size on the location("+ location + ") failure: " + e.getMessage());
            throw new RuntimeException("PanguClient fetch size on the location(" + location + ") failure", e);
        }

        return false;
    }

}
