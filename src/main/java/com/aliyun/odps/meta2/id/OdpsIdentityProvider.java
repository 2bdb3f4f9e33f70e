/*
 * Gives each metadata entry a string identity chosen by its category. The category string picks
 * the entry's concrete type, the entry is cast to it, and one accessor supplies the key. For most
 * categories the key is a name, but HBO plans use their key, partitions their spec string and
 * aligned boundaries the boundary list's id.
 */
package com.aliyun.odps.meta2.id;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta2.model.PartitionModel;

/**
 * Implements the raw interface, so entries arrive as Object, and a category paired with an entry
 * of the wrong type fails with ClassCastException at the cast.
 */
public class OdpsIdentityProvider implements IdentityProvider {

    @Override
    public String identity(String category, Object entry) {
        // Matching is exact and case-sensitive, and a null category throws NullPointerException
        // from the string switch.
        switch (category) {
            case "project":
                Project p = (Project) entry;
                return p.getName();
            case "table":
                Table t = (Table) entry;
                return t.getName();
            case "function":
                Function f = (Function) entry;
                return f.getName();
            case "resource":
                Resource r = (Resource) entry;
                return r.getName();
            case "hboplan":
                HboPlan h = (HboPlan) entry;
                return h.getKey();
            case "partition":
                PartitionModel part = (PartitionModel) entry;
                return part.getPartSpecStr();
            case "metadata.column":
                ColumnMetaData col = (ColumnMetaData) entry;
                return col.getColumnName();
            case "aligned.boundary":
                Cluster.BucketBoundaryList bl = (Cluster.BucketBoundaryList) entry;
                return bl.id;
            default:
                throw new UnsupportedOperationException("Type: " + category + " have no implementation");
        }
    }

}
