package com.alibaba.dt.wuliang.common.entity.transport;

import com.alibaba.dt.wuliang.common.enums.TransportType;
import com.alibaba.dt.wuliang.common.util.GsonUtil;

/**
 * 按中转区类型解析配置
 */
public class TransportFactory {

    public static TransportConfig createConfig(TransportType transportType, String config) {
        Class<? extends TransportConfig> clazz;
        switch (transportType) {
            case OSS:
            case STANDALONE_OSS:
                clazz = OssTransportConfig.class;
                break;
            case MQ:
                clazz = MqTransportConfig.class;
                break;
            case COPY_TASK:
                clazz = CopyTaskTransportConfig.class;
                break;
            default:
                clazz = TransportConfig.class;
        }
        TransportConfig transportConfig = GsonUtil.getGson().fromJson(config, clazz);
        transportConfig.setType(transportType);
        return transportConfig;
    }
}
