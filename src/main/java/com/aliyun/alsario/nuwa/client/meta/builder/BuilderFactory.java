/*
 * Static factories, each returning a fresh builder bound to the given adapter. Because builders
 * keep options such as version or mode in fields, a new builder per operation keeps one call's
 * options out of the next.
 */
package com.aliyun.alsario.nuwa.client.meta.builder;

import com.aliyun.alsario.nuwa.client.meta.adapter.ZooKeeperAdapter;

public class BuilderFactory {
    public static CreateBuilder newCreateBuilder(ZooKeeperAdapter adapter) {
        return new CreateBuilder(adapter);
    }

    public static DeleteBuilder newDeleteBuilder(ZooKeeperAdapter adapter) {
        return new DeleteBuilder(adapter);
    }

    public static GetDataBuilder newGetDataBuilder(ZooKeeperAdapter adapter) {
        return new GetDataBuilder(adapter);
    }

    public static SetDataBuilder newSetDataBuilder(ZooKeeperAdapter adapter) {
        return new SetDataBuilder(adapter);
    }

    public static GetChildrenBuilder newGetChildrenBuilder(ZooKeeperAdapter adapter) {
    	return new GetChildrenBuilder(adapter);
    }
}
