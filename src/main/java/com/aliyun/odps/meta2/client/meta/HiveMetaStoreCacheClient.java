/*
 * Wraps the Hive metastore client with a process-wide off-heap cache for table metadata, partition
 * metadata and partition name lists, and falls back to the remote service on a miss. Every cache
 * key ends with a version string of table ID, object LSN and last DDL time, and that string is
 * looked up once per project and table and then kept in a per-instance map. Tables and partitions
 * are stored as Thrift binary bytes, and name lists are stored as gzipped Java serialization. The
 * version-check overrides skip the server call when the cache already holds the matching key.
 */
package com.aliyun.odps.meta2.client.meta;

import com.aliyun.odps.metadata.client.HiveMetastoreClient;
import com.aliyun.odps.metadata.common.MetastoreServerException;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.hadoop.hive.metastore.api.MetaException;
import org.apache.hadoop.hive.metastore.api.Partition;
import org.apache.hadoop.hive.metastore.api.SearchMode;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.caffinitas.ohc.CacheSerializer;
import org.caffinitas.ohc.Eviction;
import org.caffinitas.ohc.OHCache;
import org.caffinitas.ohc.OHCacheBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 基于Hive Metastore Client实现的带缓存客户端
// 缓存表元数据、分区元数据、表的分区名称
// 缓存通过OHCache来实现
// 缓存的key包含: 表ID, 表位点ID, 最后DDL时间, 共同确定了元数据的一个版本
public class HiveMetaStoreCacheClient extends HiveMetastoreClient {

    private final static Logger LOG = LoggerFactory.getLogger(MetaDataClientWrapper.class);

    // key序列化器
    static class MetaKeySerializer implements CacheSerializer<String> {

        /**
         * Writes the key's bytes in the platform default charset; serializedSize must use the same
         * encoding so the off-heap slot is sized to exactly what put writes.
         */
        @Override
        public void serialize(String value, ByteBuffer buf) {
            buf.put(value.getBytes());
        }

        @Override
        public String deserialize(ByteBuffer buf) {
            return new String(buf.array());
        }

        @Override
        public int serializedSize(String value) {
            return value.getBytes().length;
        }

    }

    // value序列化器
    static class MetaObjectSerializer implements CacheSerializer<ByteBuffer> {

        /**
         * Copies the remaining bytes of the value into the cache slot, which advances the caller's
         * buffer position to its limit.
         */
        @Override
        public void serialize(ByteBuffer value, ByteBuffer buf) {
            buf.put(value);
        }

        @Override
        public ByteBuffer deserialize(ByteBuffer buf) {
            // Copies the stored bytes into a new heap buffer and flips it (position 0, limit =
            // length), so callers get a buffer ready to read that does not alias cache memory.
            ByteBuffer copy = ByteBuffer.allocate(buf.remaining());
            copy.put(buf);
            copy.flip();
            return copy;
        }

        @Override
        public int serializedSize(ByteBuffer value) {
            return value.remaining();
        }

    }

    // Cache全局共用, 设置内存为256M
    private static OHCache<String, ByteBuffer> ohCache = null;

    // 使用内部缓存获取表的ID和LSN信息, 用于计算缓存key
    private HashMap<String, String> table2IdCache =  new HashMap<String, String>();

    /**
     * Builds the version suffix "tableId.lsn.lastDdlTime" from a full table fetch and keeps it in
     * table2IdCache under the lower-cased "project.table", so each instance fetches it once per
     * table and reuses it for the life of the instance. Example: table ID 7, LSN 3 and
     * transient_lastDdlTime 100 give "7.3.100". A missing DDL time gives an empty last part, as in
     * "7.3.".
     */
    private String getTableIdAndLsn(String projectName, String tableName) throws MetastoreServerException {

        String key = projectName.toLowerCase() + "." + tableName.toLowerCase();
        if (table2IdCache.containsKey(key)) {
            return table2IdCache.get(key);
        }
        // Calls the parent's three-argument overload directly, so the version lookup never goes
        // through this class's cached getTableWithStat.
        Table table = super.getTableWithStat(projectName, tableName, true);
        String lastDdlTime = ObjectUtils.defaultIfNull(table.getParameters().get("transient_lastDdlTime"), "");
        String tid = table.getTableId() + "." + super.getObjectLsn(table) + "." + lastDdlTime;
        table2IdCache.put(key, tid);
        return tid;

    }

    /**
     * The first constructed instance builds the shared static cache: 15 minute TTL, 256 MB
     * capacity and W-TinyLFU eviction. Later instances reuse that cache.
     */
    public HiveMetaStoreCacheClient(HiveMetastoreClient.Builder builder) {
        super(builder);

        synchronized (this) {
            if (ohCache == null) {
                OHCacheBuilder<String, ByteBuffer> cacheBuilder = OHCacheBuilder.newBuilder();
                ohCache = cacheBuilder
                        .defaultTTLmillis(15 * 60 * 1000)   // 15 min
                        .capacity(256 * 1024 * 1024)     // 256 Mb
                        .keySerializer(new MetaKeySerializer())
                        .valueSerializer(new MetaObjectSerializer())    // ByteBuffer
                        .timeoutsSlots(64)
                        .timeoutsPrecision(128)
                        .eviction(Eviction.W_TINY_LFU)
                        .build();
            }
        }
    }

    /**
     * Writes read-routing settings into the caller's map, so the map passed in is changed, and
     * then passes it to the parent.
     */
    @Override
    public void setContext(Map<String, String> env) throws MetaException {
        // 设置任务上下文
        env.put("odps.direct.read.route", "true");
        env.put("odps.read.route.default.algorithm", "LastModifiedTimeRoute");
        env.put("odps.finish.replication.time.threshold", "-1");
        env.put("odps.read.route.parameter", "");
        LOG.info("cache client settings : " + new Gson().toJson(env));

        super.setContext(env);
    }

    // 将table或partition对象序列化成ByteBuffer
    static ByteBuffer SerializeTBaseToByteBuffer(TBase base) throws MetastoreServerException {
        byte[] obytes = null;
        try {
            // Serializes with the Thrift binary protocol; DeserializeTBaseFromByteBuffer must use
            // the same protocol to read these bytes back.
            TSerializer serializer = new TSerializer(new TBinaryProtocol.Factory());
            obytes = serializer.serialize(base);
        } catch (TException e) {
            throw new MetastoreServerException(e.getMessage());
        }
        return ByteBuffer.wrap(obytes);
    }

    // 将序列化后的ByteBuffer转变为table或partition对象
    static void DeserializeTBaseFromByteBuffer(ByteBuffer buf, TBase base) throws MetastoreServerException {
        byte [] bytes = new byte[buf.remaining()];
        buf.get(bytes, buf.position(), buf.remaining());
        try {
            TDeserializer deserializer = new TDeserializer(new TBinaryProtocol.Factory());
            deserializer.deserialize(base, bytes);
        } catch (TException e) {
            throw new MetastoreServerException(e.getMessage());
        }
    }


    /**
     * On a miss, only tables whose type is MANAGED_TABLE are stored, so every other table type
     * goes to the service on each call. On a hit, the table is rebuilt from the Thrift bytes into
     * a new Table.
     */
    @Override
    public Table getTableWithStat(String projectName, String tableName) throws MetastoreServerException {
        String cacheKey = getTableCacheKey(projectName, tableName);
        ByteBuffer buf =  ohCache.get(cacheKey);
        Table table = null;
        if (buf == null) {
            //缓存未命中, 调用服务
            table = super.getTableWithStat(projectName, tableName);
            if ("MANAGED_TABLE".equals(table.getTableType())) {
                // 只缓存内表
                buf = SerializeTBaseToByteBuffer(table);
                ohCache.put(cacheKey, buf);
                LOG.info("get table meta direct " + cacheKey);
            }
        } else {
            // 从缓存读取成功
            table = new Table();
            DeserializeTBaseFromByteBuffer(buf, table);
            LOG.info("get table meta from cache " + cacheKey);
        }
        return table;
    }

    /**
     * Example: project "P", table "T" and version "7.3.100" give "$$table$$.p.t.7.3.100". Because
     * the version is part of the key, a new table ID, LSN or DDL time selects a different entry.
     */
    private String getTableCacheKey(String projectName, String tableName) throws MetastoreServerException {
        return "$$table$$." + projectName.toLowerCase() + "." + tableName.toLowerCase() + "." + getTableIdAndLsn(projectName, tableName);
    }

    /**
     * Same shape as the table key with the lower-cased partition name added, as in
     * "$$partition$$.p.t.ds=a.7.3.100".
     */
    private String getPartitionCacheKey(String projectName, String tableName, String partName) throws MetastoreServerException {
        return "$$partition$$." + projectName.toLowerCase() + "." + tableName.toLowerCase() + "." +partName.toLowerCase() + "." + getTableIdAndLsn(projectName, tableName);
    }

    /**
     * Unlike tables, partitions are cached whatever the table type.
     */
    @Override
    public Partition getPartitionWithStat(String projectName, String tableName, String partName) throws MetastoreServerException {
        String cacheKey = getPartitionCacheKey(projectName, tableName, partName);
        Partition part = getPartitionWithStatFromCache(cacheKey);
        if (part == null) {
            part = super.getPartitionWithStat(projectName, tableName,partName);
            ByteBuffer buf = SerializeTBaseToByteBuffer(part);
            ohCache.put(cacheKey, buf);
        }
        return part;
    }

    /**
     * Returns null on a miss, and callers use that null to decide whether to call the service.
     */
    private Partition getPartitionWithStatFromCache(String cacheKey) throws MetastoreServerException {
        ByteBuffer buf = ohCache.get(cacheKey);
        if (buf != null) {
            Partition part = new Partition();
            DeserializeTBaseFromByteBuffer(buf, part);
            return part;
        } else {
            return null;
        }
    }

    /**
     * Stores the name list as gzipped Java serialization, so a large list takes less of the 256
     * MB. The read path reverses the same steps in the same order.
     */
    @Override
    public List<String> getPartitionNames(String projectName, String tableName) throws MetastoreServerException {
        String cacheKey = "$$partition.names$$." + projectName.toLowerCase() + "." + tableName.toLowerCase() + "." + getTableIdAndLsn(projectName, tableName);
        ByteBuffer buf = ohCache.get(cacheKey);
        List<String> names;
        if (buf == null) {
            //分区名称列表压缩后缓存
            names = super.getPartitionNames(projectName, tableName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = null;
            try {
                gzipOutputStream = new GZIPOutputStream(bos);
                ObjectOutputStream oos = new ObjectOutputStream(gzipOutputStream);
                oos.writeObject(names);
                oos.flush();
                // Closing the object stream also closes the gzip stream, which writes the gzip
                // trailer; bos must be read only after this or the stored bytes would be cut
                // short.
                oos.close();
            } catch (IOException e) {
                throw new MetastoreServerException(e.getMessage());
            }
            buf = ByteBuffer.wrap(bos.toByteArray());
            ohCache.put(cacheKey, buf);
            LOG.info("get partition names direct " + cacheKey);

        } else {
            // 从缓存读取
            byte[] byteBuf = new byte[buf.remaining()];
            buf.get(byteBuf);
            ByteArrayInputStream bis = new ByteArrayInputStream(byteBuf);
            GZIPInputStream gzipInputStream = null;
            try {
                gzipInputStream = new GZIPInputStream(bis);
                ObjectInputStream oos = new ObjectInputStream(gzipInputStream);
                // Reading requires the stored object to be an ArrayList of String, or the cast
                // throws.
                names = (ArrayList<String>)oos.readObject();
                oos.close();

            } catch (IOException | ClassNotFoundException e) {
                throw new MetastoreServerException(e.getMessage());
            }
            LOG.info("get partition names from cache" + cacheKey);
        }

        return names;
    }

    @Override
    public List<Partition> getPartitionsByNames(String projectName, String tableName, List<String> partNames) throws MetastoreServerException {
        return getPartitionsByNames(projectName, tableName, partNames, false, SearchMode.SEEK);
    }

    /**
     * Looks up each name in the cache first, then fetches only the missed names in one service
     * call and stores each fetched partition under its own key.
     */
    @Override
    public List<Partition> getPartitionsByNames(String projectName, String tableName, List<String> partNames, boolean is4Read, SearchMode mode) throws MetastoreServerException {

        // 结果的顺序和传入partNames相同
        int partNumbers = partNames.size();
        Partition[] parts = new Partition[partNumbers];
        boolean[] cacheHits = new boolean[partNumbers];
        Arrays.fill(cacheHits, false);

        // 从缓存加载
        List<String> cacheMissPartNames =  new ArrayList<String>();
        for (int i = 0; i < partNumbers; i++) {
            Partition p = getPartitionWithStatFromCache(getPartitionCacheKey(projectName, tableName, partNames.get(i)));
            if (p != null) {
                cacheHits[i] = true;
                parts[i] = p;
            } else {
                cacheMissPartNames.add(partNames.get(i));
            }
        }

        //调用服务拿到Miss的Partition
        if (!cacheMissPartNames.isEmpty()) {
            List<Partition> cacheMissParts = super.getPartitionsByNames(projectName, tableName, cacheMissPartNames, is4Read, mode);
            // 构造输出分区
            int j = 0;
            // Fills the gaps in input order, pairing the j-th returned partition with the j-th
            // miss; this needs the service to return exactly one partition per missed name, in the
            // order of cacheMissPartNames.
            for (int i = 0; i < cacheHits.length; i++) {
                if (cacheHits[i] == false) {
                    parts[i] = cacheMissParts.get(j);
                    j++;
                }
            }
            // 缓存Miss的Partition
            for (int i = 0; i < cacheMissPartNames.size(); i++) {
                ByteBuffer buf = SerializeTBaseToByteBuffer(cacheMissParts.get(i));
                ohCache.put(getPartitionCacheKey(projectName, tableName, cacheMissPartNames.get(i)), buf);
            }
        }

        // 构造输出
        LOG.info("get partitions by names " + projectName + "/" + tableName
                        + " total:" + partNames + " cache miss:" + cacheMissPartNames.size());
        // The returned list is fixed-size, backed by the parts array.
        return Arrays.asList(parts);
    }


    /**
     * Filters the cached name list by plain string order, with minVal included and maxVal
     * excluded. Example: with bounds "p=a" and "p=c", "p=b" is kept and "p=c" is not. If every
     * matching partition is cached, the result is built from the cache, and an empty match returns
     * an empty list without calling the service.
     */
    @Override
    public List<Partition> getPartitionsByRange(String projectName, String tableName, String minVal, String maxVal, short maxParts, boolean force) throws MetastoreServerException {

        List<String> partNames = getPartitionNames(projectName, tableName);
        List<String> filteredPartNames = new ArrayList<>();
        List<Partition> partitions = new ArrayList<>();
        for (String s : partNames) {
            if (s.compareTo(minVal) >= 0 && s.compareTo(maxVal) < 0) {
                filteredPartNames.add(s);
            }
        }
        boolean allInCache = true;
        for (String s : filteredPartNames) {
            Partition p = getPartitionWithStatFromCache(getPartitionCacheKey(projectName, tableName, s));
            if (p == null) {
                allInCache = false;
                break;
            } else {
                partitions.add(p);
            }
        }

        // One miss is enough to discard the partial result, refetch the whole range from the
        // service and re-cache every returned partition under its own partitionName.
        if (!allInCache) {
            partitions = super.getPartitionsByRange(projectName, tableName, minVal, maxVal, maxParts, force, false);
            LOG.info("get partition by range direct " + projectName + " " + tableName + " " + minVal + " " + maxVal);
            for (Partition p: partitions) {
                ByteBuffer buf = SerializeTBaseToByteBuffer(p);
                ohCache.put(getPartitionCacheKey(projectName, tableName, p.partitionName), buf);
            }
        }
        return partitions;
    }

    /**
     * A cached entry for the current version key counts as proof the table version is current, so
     * the server check runs only on a miss.
     */
    @Override
    public void checkTableVersion(Table table) throws MetastoreServerException {
        String cacheKey = getTableCacheKey(table.dbName, table.tableName);
        if (! ohCache.containsKey(cacheKey)) {
            super.checkTableVersion(table);
        }
    }

    @Override
    public void checkPartitionVersion(Partition part) throws MetastoreServerException {
        String cacheKey = getPartitionCacheKey(part.dbName, part.tableName, part.partitionName);
        if (! ohCache.containsKey(cacheKey)) {
            super.checkPartitionVersion(part);
        }
    }

    /**
     * Stops at the first uncached partition and then checks the whole list on the server; when all
     * are cached, no server call is made.
     */
    @Override
    public void checkPartitionsVersion(List<Partition> parts, short maxExceptionSize) throws MetastoreServerException {
        boolean allInCache = true;
        for (Partition part : parts) {
            if (!ohCache.containsKey(getPartitionCacheKey(part.dbName, part.tableName, part.partitionName))) {
                allInCache = false;
                break;
            }
        }
        if (!allInCache) {
            LOG.info("check partitions version not in cache, parts number " + parts.size());
            super.checkPartitionsVersion(parts, maxExceptionSize);
        }
    }

}
