/*
 * Lists the classification update operations, each tied to the integer code that getValue and
 * findByValue convert to and from.
 */
package org.apache.hadoop.hive.metastore.api;

import org.apache.thrift.TEnum;

public enum UpdateClassificationOpType implements TEnum {
   ADD_ATTRIBUTES(1),
   CHANGE_OWNER(2);

   private final int value;

   private UpdateClassificationOpType(int value) {
      this.value = value;
   }

   public int getValue() {
      return this.value;
   }

   /**
    * Returns null for any code other than 1 or 2.
    */
   public static UpdateClassificationOpType findByValue(int value) {
      switch(value) {
         case 1:
            return ADD_ATTRIBUTES;
         case 2:
            return CHANGE_OWNER;
         default:
            return null;
      }
   }
}
