/*
 * Resource-bundle log item for optimizer messages whose getFormat returns "%s". Its string form,
 * the message key followed by the simple message, is built on first use and cached. Equality
 * depends on that text, which lets OptimizerLogger drop repeated messages.
 */
package com.aliyun.odps.lot.cbo.log;

import com.aliyun.odps.compiler.log.LogItemMessage;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.ResourceBundleLogItem;
import com.aliyun.odps.compiler.log.TokenPosition;

import java.util.ResourceBundle;

public class OptimizerLogItem extends ResourceBundleLogItem {
    private static final String CATEGORY = "Optimizer";
    private String description;

    @Override
    public String getFormat() {
        return "%s";
    }

    public OptimizerLogItem(LogLevel level, String key, String value) {
        // Passes key in the format position and value as the only parameter, with no help
        // resource.
        this(null, level, CATEGORY, key, value);
    }

    public OptimizerLogItem(LogLevel level, String key, String value, TokenPosition filePos, TokenPosition endPos) {
        super(null, level, filePos, endPos, CATEGORY, key, value);
    }

    protected OptimizerLogItem(ResourceBundle helpResource, LogLevel level, String category, String format, Object... params) {
        super(helpResource, level, category, format, params);
    }

    @Override
    public String toString() {
        // Built once and never reset, so any later change to the item would not show in the cached
        // text.
        if (description == null) {
            description = super.getMessageKey() + " - " + LogItemMessage.getSimpleMessage(this);
        }
        return description;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            OptimizerLogItem otherLogItem = (OptimizerLogItem) other;
            return this.toString().equals(otherLogItem.toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = super.getMessageKey().hashCode();
        for (Object param : super.getParams()) {
            // With key hash h and one parameter hash p, result is h + 31h + p = 32h + p; each
            // further parameter repeats the step on the running result.
            result += 31 * result + param.hashCode();
        }
        return result;
    }

}
