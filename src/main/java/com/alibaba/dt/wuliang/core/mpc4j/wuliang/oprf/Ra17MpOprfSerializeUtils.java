/*
 * Writes OPRF queries, outputs and output maps to files through an FsTool and reads them back.
 * Each serialize method pairs with a deserialize method that expects the same layout. ByteBuffers
 * are turned into byte arrays before writing and restored after reading, because ByteBuffer is not
 * Serializable. Checked I/O, class and Wuliang exceptions are rethrown as RuntimeException, so
 * each Boolean result is true whenever the method returns.
 */
package com.alibaba.dt.wuliang.core.mpc4j.wuliang.oprf;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.tool.SerializeUtils;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ra17MpOprfSerializeUtils {
    private final static Logger log = LoggerFactory.getLogger(Ra17MpOprfSerializeUtils.class);

    public static Boolean oprfQuerySerialize(FsTool fsTool, List<byte[]> content, String fileName) {
        try {
            SerializeUtils.obj2File(fsTool, fileName, content);
        } catch (IOException | WuliangException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    public static List<byte[]> oprfQueryDeserialize(FsTool fsTool, String fileName) {
        // The existence check only decides the log line; the read is attempted either way.
        if (fsTool.fileExist(fileName)) {
            log.info("oprfQueryDeserialize: '{}' exists.", fileName);
        }
        try {
            // Erasure means only the List type is checked here; element types are not checked
            // until the elements are used.
            List<byte[]> content = (List<byte[]>) SerializeUtils.file2Obj(fsTool, fileName);
            return content;
        } catch (IOException | ClassNotFoundException | WuliangException e) {
            throw new RuntimeException(e);
        }
    }

    public static Boolean oprfResultSerialize(FsTool fsTool, ArrayList<ByteBuffer> oprfOutputs, String fileName) {
        try {
            ArrayList<byte[]> byteList = SerializeUtils.bbListToByteList(oprfOutputs);
            SerializeUtils.obj2File(fsTool, fileName, byteList);
        } catch (IOException | WuliangException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    public static List<ByteBuffer> oprfResultDeserialize(FsTool fsTool, String fileName) {
        if (fsTool.fileExist(fileName)) {
            log.info("oprfResultDeserialize: fileName '{}' exists.", fileName);
        }
        try {
            List<byte[]> byteListFromFile = (List<byte[]>) SerializeUtils.file2Obj(fsTool, fileName);
            List<ByteBuffer> oprfOutput = SerializeUtils.byteListToBbList(byteListFromFile);
            return oprfOutput;
        } catch (IOException | ClassNotFoundException | WuliangException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * byte[] keys hash by identity, so this map only serves as a write format; oprfMapDeserialize
     * rebuilds ByteBuffer keys, which compare by content.
     */
    public static Boolean oprfMapSerialize(FsTool fsTool, Map<ByteBuffer, ByteBuffer> oprfMap, String fileName) {
        Map<byte[], byte[]> oprfByteMap = SerializeUtils.bbMapListToByteMapList(oprfMap);
        try {
            SerializeUtils.obj2File(fsTool, fileName, oprfByteMap);
        } catch (IOException | WuliangException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    public static Map<ByteBuffer, ByteBuffer> oprfMapDeserialize(FsTool fsTool, String fileName) {
        if (fsTool.fileExist(fileName)) {
            log.info("oprfMapDeserialize: fileName '{}' exists.", fileName);
        }
        Map<byte[], byte[]> oprfByteMapFromFile;
        try {
            oprfByteMapFromFile = (Map<byte[], byte[]>) SerializeUtils.file2Obj(fsTool, fileName);
        } catch (IOException | ClassNotFoundException | WuliangException e) {
            throw new RuntimeException(e);
        }
        return SerializeUtils.byteMapListToBbMapList(oprfByteMapFromFile);
    }
}
