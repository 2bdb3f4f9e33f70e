/*
 * Maps each search index to a numeric code and its index name, with lookups in both directions.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum EsIndex {
    INDEX_FEATURE_IMPORTANCE(1, "feature_importance"),
    INDEX_FORWARD_LOG(2, "datatrust_forward_logs"),
    INDEX_MODEL_EVALUATION(3, "model_evaluation"),
    INDEX_FEATURE_ANALYSIS(4, "feature_analysis"),
    INDEX_PSI(5, "index_psi"),
    INDEX_VIF(6, "index_vif");
    private Integer index;

    private String indexName;

    EsIndex(Integer index,String name){
        this.index=index;
        this.indexName=name;
    }

    public String getIndexName(){
        return this.indexName;
    }

    public Integer getIndex() {
        return index;
    }

    /**
     * Returns the constant whose index name equals the argument exactly, or null, e.g. "index_psi"
     * gives INDEX_PSI.
     */
    public static EsIndex getByName(String name){
        for (EsIndex esIndex : EsIndex.values()){
            if(esIndex.getIndexName().equals(name)){
                return esIndex;
            }
        }
        return null;
    }

    /**
     * Uses Integer.equals rather than ==, so boxed codes match by value; a code outside 1 to 6, or
     * null, returns null.
     */
    public static EsIndex getByIndex(Integer index){
        for (EsIndex esIndex : EsIndex.values()){
            if(esIndex.getIndex().equals(index)){
                return esIndex;
            }
        }
        return null;
    }
}
