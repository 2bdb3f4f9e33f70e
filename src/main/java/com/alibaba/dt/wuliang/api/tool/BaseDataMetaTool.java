/*
 * Declares the metadata upload, share, batch-share and delete calls as plain return values, each
 * throwing WuliangException on failure. It reuses the request and response types that
 * CsccMetaProxy wraps in RCode, except that sharing takes a SharePrivateDataRequest here.
 */
package com.alibaba.dt.wuliang.api.tool;

import com.alibaba.dt.wuliang.api.dto.datacenter.ShareBatchPrivateDataRequest;
import com.alibaba.dt.wuliang.api.dto.datacenter.SharePrivateDataRequest;
import com.alibaba.dt.wuliang.api.dto.meta.DeleteMetaRequest;
import com.alibaba.dt.wuliang.api.dto.meta.ShareMetaResponseDto;
import com.alibaba.dt.wuliang.api.dto.meta.UploadMetaRequest;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.util.List;

/**
 * 元数据分享接口
 * 提供给接口或者SDK调用
 */
public interface BaseDataMetaTool {

    /**
     * 上传元数据请求
     */
    Long uploadMeta(UploadMetaRequest request) throws WuliangException;

    /**
     * The share request object here replaces the separate project, metadata and receiver arguments
     * of CsccMetaProxy.shareMeta.
     */
    Long shareMeta(SharePrivateDataRequest request) throws WuliangException;

    List<ShareMetaResponseDto> shareBatchMeta(ShareBatchPrivateDataRequest request) throws WuliangException;

    /**
     * Returns a bare boolean, so a caller must check it as well as catch the exception.
     */
    boolean deleteMeta(DeleteMetaRequest request) throws WuliangException;
}
