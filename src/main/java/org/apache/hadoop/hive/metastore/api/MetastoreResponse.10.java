package org.apache.hadoop.hive.metastore.api;
import java.io.Serializable;

import org.apache.thrift.TBase;

/**
 * Fields and accessor methods (get, set, unset, isSet and setIsSet) for a group of
 * MetastoreResponse members.
 */

@SuppressWarnings("all") public class MetastoreResponse implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable {
  /**
   * Each member counts as set exactly when it is non-null, with no separate flag. So assigning
   * these public fields directly keeps the isSet methods accurate.
   */
  public GetDroppedTableHistoriesResponse getDroppedTableHistories;
  public DeleteFunctionsResponse deleteFunctions;
  public DeleteResourcesResponse deleteResources;
  public GeneralObjectResponse generalObject;
  public GetTenantByProjectResponse getTenantByProject;
  public ExternalDelegationTokenResponse delegationToken;

  public GetDroppedTableHistoriesResponse getGetDroppedTableHistories() {
    return getDroppedTableHistories;
  }

  /**
   * Returns this so that several setters can be chained. Passing null has the same effect as
   * calling unsetGetDroppedTableHistories.
   */
  public MetastoreResponse setGetDroppedTableHistories(GetDroppedTableHistoriesResponse getDroppedTableHistories) {
    this.getDroppedTableHistories = getDroppedTableHistories;
    return this;
  }

  public void unsetGetDroppedTableHistories() {
    getDroppedTableHistories = null;
  }

  /**
   * This is the single source of truth for whether the member is present. The other isSet methods
   * of this class follow the same null test.
   */
  public boolean isSetGetDroppedTableHistories() {
    return getDroppedTableHistories != null;
  }

  /**
   * Passing true changes nothing, because presence is only ever a non-null value. To mark this
   * member as set, assign a response object through the setter. Only false has an effect, which is
   * to clear the field.
   */
  public void setGetDroppedTableHistoriesIsSet(boolean value) {
    if (!value) {
      getDroppedTableHistories = null;
    }
  }

  public DeleteFunctionsResponse getDeleteFunctions() {
    return deleteFunctions;
  }

  /**
   * As with the other setters, a null argument leaves the member unset, and the return value
   * allows chaining.
   */
  public MetastoreResponse setDeleteFunctions(DeleteFunctionsResponse deleteFunctions) {
    this.deleteFunctions = deleteFunctions;
    return this;
  }

  public void unsetDeleteFunctions() {
    deleteFunctions = null;
  }

  public boolean isSetDeleteFunctions() {
    return deleteFunctions != null;
  }

  public void setDeleteFunctionsIsSet(boolean value) {
    if (!value) {
      deleteFunctions = null;
    }
  }

  public DeleteResourcesResponse getDeleteResources() {
    return deleteResources;
  }

  public MetastoreResponse setDeleteResources(DeleteResourcesResponse deleteResources) {
    this.deleteResources = deleteResources;
    return this;
  }

  public void unsetDeleteResources() {
    deleteResources = null;
  }

  public boolean isSetDeleteResources() {
    return deleteResources != null;
  }

  public void setDeleteResourcesIsSet(boolean value) {
    if (!value) {
      deleteResources = null;
    }
  }

  public GeneralObjectResponse getGeneralObject() {
    return generalObject;
  }

  public MetastoreResponse setGeneralObject(GeneralObjectResponse generalObject) {
    this.generalObject = generalObject;
    return this;
  }

  public void unsetGeneralObject() {
    generalObject = null;
  }

  public boolean isSetGeneralObject() {
    return generalObject != null;
  }

  public void setGeneralObjectIsSet(boolean value) {
    if (!value) {
      generalObject = null;
    }
  }

  public GetTenantByProjectResponse getGetTenantByProject() {
    return getTenantByProject;
  }

  public MetastoreResponse setGetTenantByProject(GetTenantByProjectResponse getTenantByProject) {
    this.getTenantByProject = getTenantByProject;
    return this;
  }

  public void unsetGetTenantByProject() {
    getTenantByProject = null;
  }

  public boolean isSetGetTenantByProject() {
    return getTenantByProject != null;
  }

  public void setGetTenantByProjectIsSet(boolean value) {
    if (!value) {
      getTenantByProject = null;
    }
  }

  public ExternalDelegationTokenResponse getDelegationToken() {
    return delegationToken;
  }

  /**
   * Stores the given reference as it is, so later changes to that object are visible through this
   * response.
   */
  public MetastoreResponse setDelegationToken(ExternalDelegationTokenResponse delegationToken) {
    this.delegationToken = delegationToken;
    return this;
  }

  public void unsetDelegationToken() {
    delegationToken = null;
  }

  public boolean isSetDelegationToken() {
    return delegationToken != null;
  }

  public void setDelegationTokenIsSet(boolean value) {
    if (!value) {
      delegationToken = null;
    }
  }

}
