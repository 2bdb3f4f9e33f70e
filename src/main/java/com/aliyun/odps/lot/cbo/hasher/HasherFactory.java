package com.aliyun.odps.lot.cbo.hasher;

/**
 * Hasher Factory used to provide hashers for calculating hash values.
 *
 */
public interface HasherFactory {

    /**
     * get Hasher Function for given name
     * @param name the hasher name
     * @return OdpsHasher
     */
    public OdpsHasher getHasher(String name);
}
