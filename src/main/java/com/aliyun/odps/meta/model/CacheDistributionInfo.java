/*
 * Flattens a per-machine page layout into (machine name, "group#page") pairs, leaving out pages
 * named "meta".
 */
package com.aliyun.odps.meta.model;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CacheDistributionInfo {
    private Map<Integer, String> MachineId2Name;
    private Map<Integer, Map<String, List<String>>> PageLocation;

    /**
     * Walks PageLocation (machine id, then group, then pages) and looks each id up in
     * MachineId2Name; for example, id 3 mapped to "m3" with group "g" holding ["p1", "meta"] gives
     * the single entry ("m3", "g#p1"). An id missing from MachineId2Name gives a null machine
     * name.
     */
    public List<Map.Entry<String, String>> getMachinePageEntry() {
        List<Map.Entry<String, String>> res = new ArrayList<>();
        PageLocation.entrySet().forEach(entry -> {
            String machineName = MachineId2Name.get(entry.getKey());
            entry.getValue().entrySet().forEach(entry2 -> {
                List<String> pageList = entry2.getValue();
                pageList.stream().filter(page -> !page.equals("meta")).forEach(
                        page -> {
                            res.add(new AbstractMap.SimpleEntry<>(machineName, formatPageInfoForSplit(entry2.getKey(), page)));
                        }
                );
            });
        });
        return res;
    }

    private String formatPageInfoForSplit(String group, String page) {
        return group + "#" + page;
    }
}
