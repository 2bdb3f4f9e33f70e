package com.aliyun.odps.compiler.meta;

/**
 * Function container that can also fetch several functions by their names.
 */
public interface Functions extends OdpsEntityContainer<Function> {

    Iterable<Function> get(Iterable<String> names);

}
