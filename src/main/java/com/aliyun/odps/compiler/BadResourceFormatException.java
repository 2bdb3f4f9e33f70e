/*
 * Collects invalid resource-spec errors and warnings one at a time, then bundles them into a
 * single compiler exception.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.LogItem;

import java.util.ArrayList;
import java.util.List;

class BadResourceFormatException extends CompilerException {
    static class BadResourceFormatExceptionBuilder {
        private List<LogItem> items = new ArrayList<LogItem>();

        void error(ParseTreeInfo pt, String resourceSpec) {
            // A TypeError is built only to take its first log item. The warn method does the same
            // with a TypeWarning.
            items.add(new TypeError(pt, "invalid.resource.spec", resourceSpec).items[0]);
        }

        void warn(ParseTreeInfo pt, String resourceSpec) {
            items.add(new TypeWarning(pt, "invalid.resource.spec", resourceSpec).items[0]);
        }

        BadResourceFormatException build() {
            // Copies the items collected so far into an array. Later calls to error or warn do not
            // change an exception that has already been built.
            return new BadResourceFormatException(items.toArray(new LogItem[items.size()]));
        }

        boolean any() {
            return !items.isEmpty();
        }
    }

    static BadResourceFormatExceptionBuilder builder() {
        return new BadResourceFormatException.BadResourceFormatExceptionBuilder();
    }

    private BadResourceFormatException(LogItem[] items) {
        super(items);
    }
}
