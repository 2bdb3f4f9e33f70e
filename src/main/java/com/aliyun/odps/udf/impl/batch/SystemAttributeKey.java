/*
 * Enumerates the attribute keys the batch runtime uses and renders each as the shared prefix
 * followed by the constant's name, so FULL_SCHEMA prints as __Attribute_FULL_SCHEMA. Because
 * toString is overridden, Enum.valueOf must be given the bare constant name, not the rendered key.
 */
package com.aliyun.odps.udf.impl.batch;

/**
 * All system attribute keys, each rendered with the common prefix.
 */
public enum SystemAttributeKey {
    /**
     * Each constant overrides toString; a new constant without such an override renders as its
     * bare name, without the prefix.
     */
    FULL_SCHEMA {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "FULL_SCHEMA";
        }
    },
    OUTPUT_SCHEMA {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "OUTPUT_SCHEMA";
        }
    },
    RESOURCES {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "RESOURCES";
        }
    },
    NEEDED_INDEXES {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "NEEDED_INDEXES";
        }
    },
    USING_HIVE_SERDE {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "USING_HIVE_SERDE";
        }
    },
    INPUT_FORMAT {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "INPUT_FORMAT";
        }
    },
    OUTPUT_FORMAT {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "OUTPUT_FORMAT";
        }
    },
    SERIALIZATION_LIB {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "SERIALIZATION_LIB";
        }
    },
    HIVE_STORAGE_HANDLER {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "HIVE_STORAGE_HANDLER";
        }
    },
    ODPS_PROJECT {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "ODPS_PROJECT";
        }

    },
    ODPS_STS_SECURITY_TOKEN {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "ODPS_STS_SECURITY_TOKEN";
        }
    },
    CUSTOMIZED_EXTERNAL_LOCATION {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "CUSTOMIZED_EXTERNAL_LOCATION";
        }
    },
    DYNAMIC_PARTITION_TAG_DIR {
        @Override
        public String toString() {
            // Enum's own toString returns the constant name, so this key renders like the others:
            // __Attribute_DYNAMIC_PARTITION_TAG_DIR.
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + super.toString();
        }
    },
    OUTPUTER_IS_OVERWRITE {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "OUTPUTER_IS_OVERWRITE";
        }
    },
    OUTPUTER_DYNAMIC_PARTITION_COLUMN_INDICES {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "OUTPUTER_DYNAMIC_PARTITION_COLUMN_INDICES";
        }
    },
    OUTPUTER_STATIC_PARTITION_NAME {
        @Override
        public String toString() {
            return SYSTEM_ATTRIBUTE_KEY_PREFIX + "OUTPUTER_STATIC_PARTITION_NAME";
        }
    };

    /**
     * Used by every constant's toString, so changing it renames every rendered key at once.
     */
    public static final String SYSTEM_ATTRIBUTE_KEY_PREFIX = "__Attribute_";

}
