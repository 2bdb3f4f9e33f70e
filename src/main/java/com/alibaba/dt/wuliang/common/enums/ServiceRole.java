/*
 * Assigns PROVIDER id 0 and CONSUMER id 1 and resolves a role by its exact constant name or by its
 * id.
 */
package com.alibaba.dt.wuliang.common.enums;

/**
 * 服务角色(Provider, Consumer), client, server, Sender, Receiver.....
 *
 */
public enum ServiceRole {

    PROVIDER(0), CONSUMER(1);

    private int id;

    public int getId() {
        return this.id;
    }

    ServiceRole(int id) {
        this.id = id;
    }

    public static ServiceRole getByName(String name) {
        for (ServiceRole serviceRole : ServiceRole.values()) {
            // Case-sensitive, so "provider" gives null.
            if (serviceRole.name().equals(name)) {
                return serviceRole;
            }
        }
        return null;
    }

    public static ServiceRole getById(Integer id) {
        for (ServiceRole serviceRole : ServiceRole.values()) {
            // The Integer argument is unboxed for the comparison; 1 gives CONSUMER and 2 gives
            // null.
            if (serviceRole.getId() == id) {
                return serviceRole;
            }
        }
        return null;
    }
}
