/*
 * Expands a cached array or map into output rows, one row per element or entry. The constructor
 * parses desc.classBody as a name and a comma-separated signature: the name selects POSEXPLODE
 * (with a position column), and the signature says whether the input is an ARRAY and which output
 * columns are UDT. Columns flagged as UDT are stored in the cache, and their new handles are
 * emitted instead of the objects.
 */
package com.aliyun.odps.udt;

import com.aliyun.odps.udf.DataCollector;
import com.aliyun.odps.udf.impl.batch.UserCodeDescriptorForEE;

import java.util.List;
import java.util.Map;

public class UdtExplode extends BaseUdtEvaluator {

    /**
     * UDT flags for the first and second signature types after the container kind.
     */
    private boolean []udt = new boolean[]{false, false};
    private boolean index = false;
    private boolean intIndex = false;

    private boolean array = false;

    private Object []ret;

    UdtExplode(UserCodeDescriptorForEE desc) {
        config(desc);

        // For POSEXPLODE, the position is emitted as an Integer unless the first return type is
        // bigint, in which case it is a Long.
        String []split = desc.classBody.split(":");
        String name = split[0];
        index = name.equals("POSEXPLODE");

        if (index) {
            intIndex = !desc.rtypes.get(0).equals("bigint");
        }

        String sig = split[1];
        split = sig.split(",");
        array = split[0].equals("ARRAY");
        udt[0] = split[1].equals("UDT");
        if (split.length > 2) {
            udt[1] = split[2].equals("UDT");
        }

        // A plain array explode yields one column; POSEXPLODE and maps yield two. The same array
        // is refilled and passed to the collector for every row.
        ret = (array && !index) ? new Object[1] : new Object[2];
    }

    @Override
    protected void process(DataCollector collector, Object[] args) {
        // A null handle or an empty cache slot produces no rows.
        Object obj = cache.get((Integer)args[0]);
        if (obj == null) {
            return;
        }

        if (array)  {
            List list = (List)obj;
            for (int i = 0; i < list.size(); i++) {
                if (index) {
                    ret[0] = intIndex ? (Object) Integer.valueOf(i) : Long.valueOf(i);
                    ret[1] = udt[1] ? cache.put(list.get(i)) : list.get(i);
                    collector.collect(ret);
                } else {
                    ret[0] = udt[0] ? cache.put(list.get(i)) : list.get(i);
                    collector.collect(ret);
                }
            }
        } else {
            Map map = (Map)obj;
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                ret[0] = udt[0] ? cache.put(entry.getKey()) : entry.getKey();
                ret[1] = udt[1] ? cache.put(entry.getValue()) : entry.getValue();
                collector.collect(ret);
            }
        }
    }
}
