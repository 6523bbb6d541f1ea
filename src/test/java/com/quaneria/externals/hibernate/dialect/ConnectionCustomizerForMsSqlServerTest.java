/*
 * Tests the SQL Server connection customizer, both through a c3p0 pool and directly. Its settings
 * come from static fields of ApplicationServerConfiguration, which each test assigns first because
 * they are shared by every caller in the JVM.
 */
package com.quaneria.externals.hibernate.dialect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.quaneria.base.acl.ApplicationServerConfiguration;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

public class ConnectionCustomizerForMsSqlServerTest {

    /** A pool of one connection to the SQL Server stand-in, customized by ConnectionCustomizerForMsSqlServer. */
    public static ComboPooledDataSource pool(String database) throws Exception {
        ComboPooledDataSource pool = new ComboPooledDataSource();
        pool.setDriverClass("SqlServerStandIn");
        pool.setJdbcUrl("jdbc:standin:sqlserver:" + database);
        pool.setConnectionCustomizerClassName(ConnectionCustomizerForMsSqlServer.class.getName());
        // With this set, c3p0 neither commits nor rolls back an open transaction when a connection
        // is returned, so any rollback seen later comes from the customizer.
        pool.setForceIgnoreUnresolvedTransactions(true);
        pool.setInitialPoolSize(1);
        pool.setMinPoolSize(1);
        // With one connection only, the second checkout in a test gets the same physical
        // connection as the first.
        pool.setMaxPoolSize(1);
        return pool;
    }

    private static long query(Connection connection, String sql) throws SQLException {
        try (ResultSet result = connection.createStatement().executeQuery(sql)) {
            // Reads the first column of the first row; each query used here returns one row.
            result.next();
            return result.getLong(1);
        }
    }

    @Test
    public void checkOutCustomizesTheConnectionAndCheckInRollsBack() throws Exception {
        ApplicationServerConfiguration.lockTimeoutSeconds = 5;
        ApplicationServerConfiguration.transactionIsolation = Connection.TRANSACTION_SERIALIZABLE;
        ComboPooledDataSource pool = pool("customizer");
        try (Connection connection = pool.getConnection()) {
            assertFalse(connection.getAutoCommit());
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, connection.getTransactionIsolation());
            // A five-second timeout comes back as 5000 milliseconds.
            assertEquals(5000, query(connection, "select LOCK_TIMEOUT()"));
            connection.createStatement().executeUpdate("create table item (id int)");
            connection.createStatement().executeUpdate("insert into item values (1)");
            assertEquals(1, query(connection, "select count(*) from item"));
        }
        try (Connection connection = pool.getConnection()) {
            // The table survives the check-in but the inserted row does not, which shows that
            // check-in rolled back the open transaction.
            assertEquals(0, query(connection, "select count(*) from item"));
        } finally {
            pool.close();
        }
    }

    @Test
    public void lockTimeoutFallsBackToThirtySeconds() throws Exception {
        ApplicationServerConfiguration.lockTimeoutSeconds = 0;
        // Loading the class runs its static block, which registers the driver with DriverManager.
        Class.forName("SqlServerStandIn");
        try (Connection connection = DriverManager.getConnection("jdbc:standin:sqlserver:fallback")) {
            new ConnectionCustomizerForMsSqlServer().onCheckOut(connection, "fallback");
            assertEquals(30000, query(connection, "select LOCK_TIMEOUT()"));
        }
    }
}
