/*
 * Customizes pooled JDBC connections for SQL Server through c3p0's check-out and check-in hooks.
 * On check-out it turns off auto-commit, applies the configured isolation level and runs each
 * statement from getInitSqls, which here is only the lock timeout. On check-in it rolls back any
 * transaction the borrower left open, so the next borrower does not inherit uncommitted work.
 */
package com.quaneria.externals.hibernate.dialect;

import com.quaneria.base.acl.ApplicationServerConfiguration;
import com.mchange.v2.c3p0.AbstractConnectionCustomizer;

import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.Keep;

/**
 * Sets the configured lock timeout and transaction isolation level on every
 * checked-out Connection, and rolls back any open transaction on check-in.
 */
@Keep
public class ConnectionCustomizerForMsSqlServer extends AbstractConnectionCustomizer {

    static final Logger logger = LoggerFactory.getLogger(ConnectionCustomizerForMsSqlServer.class);

    /**
     * Built once per instance from the configured seconds, using 30 when the setting is zero or
     * negative, then converted to milliseconds: a setting of 5 gives "set LOCK_TIMEOUT 5000" and a
     * setting of 0 gives "set LOCK_TIMEOUT 30000".
     */
    private String lockTimeoutStatement = NLS.bind("set LOCK_TIMEOUT {0}", Long.toString((ApplicationServerConfiguration.lockTimeoutSeconds > 0 ? ApplicationServerConfiguration.lockTimeoutSeconds : 30) * 1000));

    /**
     * Overridable source of the statements run on every check-out; a null or empty array skips
     * creating a Statement at all.
     */
    protected String[] getInitSqls(String parentDataSourceIdentityToken) {
        return new String[] { lockTimeoutStatement };
    }

    @Override
    public void onCheckOut(Connection c, String parentDataSourceIdentityToken) throws Exception {
        c.setAutoCommit(false);
        c.setTransactionIsolation(ApplicationServerConfiguration.transactionIsolation);
        String[] initSqls = getInitSqls(parentDataSourceIdentityToken);
        if (initSqls != null && initSqls.length > 0) {
            Statement s = null;
            try {
                s = c.createStatement();
                for (int i = 0; i < initSqls.length; ++i) {
                    int update_count = s.executeUpdate(initSqls[i]);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Initialized checked-out Connection '{}' with initSql '{}'. Return value: {}", c, initSqls, update_count);
                    }
                }
            } finally {
                if (s != null) {
                    s.close();
                }
            }
        }
    }

    @Override
    public void onCheckIn(Connection c, String parentDataSourceIdentityToken) throws Exception {
        Statement s = null;
        try {
            s = c.createStatement();
            // The @@TRANCOUNT test makes the rollback run only when a transaction is open, so idle
            // connections get no rollback error.
            s.executeUpdate("if @@TRANCOUNT > 0 ROLLBACK;");
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }
}
