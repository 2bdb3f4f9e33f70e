/*
 * Saves and loads CMG21 UPSI data (BFV encryption parameters, cuckoo hash keys and query payloads)
 * as Java-serialized objects through a FsTool. Each load must use the file name and type of the
 * matching save. Checked I/O, deserialization and WuliangException failures are all rethrown as
 * RuntimeException.
 */
package com.alibaba.dt.wuliang.core.mpc4j.wuliang.upsi;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.tool.SerializeUtils;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Cmg21UpsiSerializeUtils {
    public static Boolean bfvParamsSerialize(FsTool fsTool, List<byte[]> encryptionParams, String fileName) {
        // Copies the element references into a new ArrayList, so a Serializable list type is
        // written whatever List implementation the caller passed. The byte arrays themselves are
        // shared, not cloned.
        ArrayList<byte[]> tmpByteArrayList = new ArrayList<>(encryptionParams.subList(0, encryptionParams.size()));
        try {
            SerializeUtils.obj2File(fsTool, fileName, tmpByteArrayList);
        } catch (IOException | WuliangException e) {
            throw new RuntimeException(e);
        }
        // Returns true on every path that completes, because failures throw instead of returning
        // false.
        return true;
    }

    public static List<byte[]> bfvParamsDeserialize(FsTool fsTool, String fileName) {
        // The existence check only logs, and the read below runs whether or not the file exists.
        if (fsTool.fileExist(fileName)) {
            log.info("bfvParamsDeserialize: fileName '{}' exists.", fileName);
        }

        try {
            // Because of erasure, the cast only checks that the object is a List. Element types
            // are not verified until the byte arrays are used.
            List<byte[]> encryptionParams =
                (List<byte[]>)SerializeUtils.file2Obj(fsTool, fileName);
            return encryptionParams;
        } catch (IOException | ClassNotFoundException | WuliangException e) {
            throw new RuntimeException(e);
        }
    }

    public static Boolean cuckooHashKeySerialize(FsTool fsTool, byte[][] hashKeys, String fileName) {
        try {
            SerializeUtils.obj2File(fsTool, fileName, hashKeys);
        } catch (IOException | WuliangException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    public static byte[][] cuckooHashKeyDeserialize(FsTool fsTool, String fileName) {
        if (fsTool.fileExist(fileName)) {
            log.info("cuckooHashKeySerialize: fileName '{}' exists.", fileName);
        }

        try {
            // This cast is checked at run time, so a file holding another type throws
            // ClassCastException, which is not wrapped.
            byte[][] hashKey = (byte[][])SerializeUtils.file2Obj(fsTool, fileName);
            return hashKey;
        } catch (IOException | ClassNotFoundException | WuliangException e) {
            throw new RuntimeException(e);
        }
    }

    public static Boolean upsiQuerySerialize(FsTool fsTool, List<byte[]> payload, String fileName) {
        try {
            SerializeUtils.obj2File(fsTool, fileName, payload);
        } catch (IOException | WuliangException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    public static List<byte[]> upsiQueryDeserialize(FsTool fsTool, String fileName) {
        if (fsTool.fileExist(fileName)) {
            log.info("upsiQueryDeserialize: fileName '{}' exists.", fileName);
        }

        try {
            List<byte[]> payload =
                (List<byte[]>)SerializeUtils.file2Obj(fsTool, fileName);
            return payload;
        } catch (IOException | ClassNotFoundException | WuliangException e) {
            throw new RuntimeException(e);
        }
    }

}
