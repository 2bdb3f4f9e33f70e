/*
 * Lists a node's children through the adapter, optionally pairing each name with its Stat.
 */
package com.aliyun.alsario.nuwa.client.meta.builder;

import com.aliyun.alsario.nuwa.client.meta.adapter.ZooKeeperAdapter;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.util.NuwaPathUtil;
import com.aliyun.nuwa.client.driver.data.Stat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetChildrenBuilder {
	private final ZooKeeperAdapter adapter;
	
    public GetChildrenBuilder(ZooKeeperAdapter adapter) {
    	this.adapter = adapter;
    }
    
    public List<String> getChildren(String path) throws BaseException {
    	return adapter.getChildren(path);
    }
    
    /**
     * Makes one exists request per child after the listing. A child deleted between the two steps
     * is left out, so the map can hold fewer entries than the list. Keys are bare names, not full
     * paths.
     */
    public Map<String, Stat> getChildrenWithStat(String path) throws BaseException {
    	List<String> childrens = adapter.getChildren(path);
    	Map<String, Stat> map = new HashMap<>();
    	for (String child : childrens) {
    		try {
    			Stat stat = adapter.exists(NuwaPathUtil.makeFilePath(path, child));
    			map.put(child, stat);
    		} catch (FileNotExistException e) {
    			/* ignore; */
    		}
    	}
    	
    	return map;
    }
}
