/*
 * Represents a column id together with its type and a list of nested column ids, which is built up
 * through addSubCid.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Cids;
import com.aliyun.odps.compiler.type.Type;

import java.util.ArrayList;
import java.util.List;

public class CidsModel implements Cids, Model<CidsModel> {

    private TypeModel type;
    private long cid;
    private List<Cids> nestedCids;

    public CidsModel(long cid, TypeModel type) {
        this.type = type;
        this.cid = cid;
        nestedCids = new ArrayList<>();
    }

    /**
     * Leaves nestedCids null, so getSubCids returns null and addSubCid throws NullPointerException
     * until the list exists.
     */
    public CidsModel() {

    }

    @Override
    public CidsModel copy() {
        // The nested list is a new ArrayList, but its elements and the TypeModel are shared with
        // this instance.
        CidsModel n = new CidsModel(cid, type);
        if (nestedCids != null) {
            n.nestedCids = new ArrayList<>(nestedCids);
        }
        return n;
    }

    @Override
    public Type getType() {
        return type == null ? null : type.getType();
    }

    @Override
    public long getCid() {
        return cid;
    }

    @Override
    public List<Cids> getSubCids() {
        return nestedCids;
    }

    public void addSubCid(Cids cids) {
        nestedCids.add(cids);
    }
}
