// Stand-in for the middleware logger's Level (com.taobao.middleware.logger), written from the
// service-discovery client's calls: the levels by name, and codeOf.
package com.taobao.middleware.logger;

public enum Level {
    DEBUG, INFO, WARN, ERROR, OFF;

    /**
     * The level of that name, case-insensitive; an unknown or empty name gives INFO.
     */
    public static Level codeOf(String name) {
        if (name != null) {
            for (Level level : values()) {
                if (level.name().equalsIgnoreCase(name.trim())) {
                    return level;
                }
            }
        }
        return INFO;
    }
}
