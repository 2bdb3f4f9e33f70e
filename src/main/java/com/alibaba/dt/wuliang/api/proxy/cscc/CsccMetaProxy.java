/*
 * Declares upload, delete and share of metadata, with every result wrapped in RCode and no checked
 * exceptions.
 */
package com.alibaba.dt.wuliang.api.proxy.cscc;

import com.alibaba.dt.wuliang.api.dto.meta.DeleteMetaRequest;
import com.alibaba.dt.wuliang.api.dto.meta.ShareMetaDto;
import com.alibaba.dt.wuliang.api.dto.meta.ShareMetaResponseDto;
import com.alibaba.dt.wuliang.api.dto.meta.UploadMetaRequest;
import com.alibaba.dt.wuliang.common.RCode;

import java.util.List;

/**
 * 元数据代理
 */
public interface CsccMetaProxy {

    /**
     * 上传元数据请求
     */
    RCode<Long> uploadMeta(UploadMetaRequest request);

    RCode<Boolean> deleteMeta(DeleteMetaRequest request);

    /**
     * Takes raw ids and a receiver string rather than a request object; the RCode carries a Long.
     */
    RCode<Long> shareMeta(Long projectId, Long metaDataId, String receiver);

    /**
     * The batch form takes one project id for every entry in the list.
     */
    RCode<List<ShareMetaResponseDto>> shareBatchMeta(Long projectId, List<ShareMetaDto> shareMetaDtoList);
}
