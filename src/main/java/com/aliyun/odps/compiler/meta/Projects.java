/*
 * A container of projects that adds creation by project name next to the inherited create of an
 * entity.
 */
package com.aliyun.odps.compiler.meta;

public interface Projects extends OdpsEntityContainer<Project> {

  Project create(String projectName);

}
