package com.quaneria.base.acl;

import java.sql.Connection;

/**
 * Application server settings that the caller sets before its connection pool starts.
 */
public class ApplicationServerConfiguration {

    /**
     * Lock timeout in seconds; zero or less leaves the connection customizer's default in force.
     */
    public static long lockTimeoutSeconds = 0;

    /**
     * Transaction isolation level of pooled connections, one of the {@link Connection} levels.
     */
    public static int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
}
