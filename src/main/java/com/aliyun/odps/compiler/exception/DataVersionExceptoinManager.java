/*
 * Accumulates data version errors into the first DataVersionException seen, so several failures
 * can be reported together. Callers feed in exceptions or arbitrary throwables and call doThrow at
 * the end to raise whatever was gathered. Merging throws early once the key count reaches the cap.
 */
package com.aliyun.odps.compiler.exception;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataVersionExceptoinManager {
    public static final  short MAX_DATA_VERSION_EXCEPTION_COUNT = 20;
    private DataVersionException ex;

    public void doThrow() {
        if(ex!=null) {
            throw ex;
        }
    }

    /**
     * Later exceptions only add their keys to the first one, so the object eventually thrown is
     * that first instance. With the cap of 20, if the first holds 19 keys, the next new key brings
     * it to 20 and it is thrown at once, leaving the rest of the incoming keys unmerged.
     */
    public void mergeOrThrow(DataVersionException e ) {
        if(ex==null) {
            ex = e;
        }
        else {
            List<DataVersionException.DataVersionKey> dataVersionKeys = e.getDataVersionKeys();
            if( dataVersionKeys!= null) {
                for(DataVersionException.DataVersionKey dataVersionKey : dataVersionKeys) {
                    ex.add(dataVersionKey);
                    if(ex.getDataVersionKeys().size()>=MAX_DATA_VERSION_EXCEPTION_COUNT) {
                        throw ex;
                    }
                }
            }
        }
    }

    /**
     * Walks the cause chain and stops at null or at a throwable already seen, so cyclic chains
     * end. The first DataVersionException found is merged and true is returned, although merging
     * may itself throw.
     */
    public boolean tryFindDataVersionCauseAndMerge(Throwable t) {
        Set<Throwable> visited = new HashSet<>();
        Throwable p = t;
        while(true) {
            if(p== null) {
                return false;
            }

            if(visited.contains(p)) {
                return false;
            }
            else {
                visited.add(p);
            }

            if(p instanceof DataVersionException) {
                mergeOrThrow((DataVersionException) p);
                return true;
            }
            p=p.getCause();
        }
    }
}
