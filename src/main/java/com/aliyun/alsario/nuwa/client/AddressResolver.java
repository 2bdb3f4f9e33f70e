/*
 * Declares a name service on top of Nuwa: register binds a name to a network address, getEndPoint
 * looks that address up, unregister drops the binding, and close ends the resolver. Every
 * operation takes the bare name, and each failure, such as an existing or missing name, a bad
 * parameter or a timeout, is declared as its own checked exception under BaseException.
 */
package com.aliyun.alsario.nuwa.client;

import com.aliyun.alsario.nuwa.common.exception.AddressResolverClosedException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.FileExistException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.exception.TimeoutErrorException;

/**
 * 提供基于Nuwa的地址解析逻辑
 * 
 */
public interface AddressResolver {

    /**
     * 在NUWA系统中注册名字和对应的网络地址,名字格式:{name}
     * 
     * @param name
     * @param address
     */
    public void register(String name, String address) throws FileExistException, ParameterInvalidException,
                                                     TimeoutErrorException, AddressResolverClosedException,
                                                     BaseException;

    /**
     * 在NUWA系统中注销名字和对应的网络地址,名字格式:{name}
     * 
     * @param name
     */
    public void unregister(String name) throws FileNotExistException, ParameterInvalidException, TimeoutErrorException,
                                       AddressResolverClosedException, BaseException;

    /**
     * 获取NUWA系统中{name}对应的网络地址, 名字格式:{name}
     * 
     * @param name
     */
    public String getEndPoint(String name) throws FileNotExistException, ParameterInvalidException,
                                          TimeoutErrorException, AddressResolverClosedException, BaseException;

    /**
     * Unlike the other three methods, close declares only InterruptedException and none of the
     * BaseException family, so shutdown code handles interruption instead.
     */
    public void close() throws InterruptedException;
}
