/*
 * Runs the pieces together end to end: static settings, a one-connection c3p0 pool, a Hibernate
 * session factory over that pool, a query on the shared test data, and a round trip of a list
 * through an MVStore file. The settings are assigned before the pool exists, so the customizer
 * sees them when connections are checked out.
 */
package com.quaneria.externals.hibernate;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.quaneria.base.acl.ApplicationServerConfiguration;
import com.quaneria.externals.hibernate.dialect.ConnectionCustomizerForMsSqlServerTest;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.h2.mvstore.type.ATest;
import org.h2.mvstore.type.a;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;

/**
 * Uses the parts as a back end does: a c3p0 pool customized for SQL Server (on the stand-in in stubs/), handed to
 * Hibernate with the custom functions, and an MVStore whose values are read through {@link a}.
 */
public class BackendExample {

    public static void main(String[] args) throws Exception {
        ApplicationServerConfiguration.lockTimeoutSeconds = 10;
        ApplicationServerConfiguration.transactionIsolation = Connection.TRANSACTION_REPEATABLE_READ;
        ComboPooledDataSource pool = ConnectionCustomizerForMsSqlServerTest.pool("example");
        Configuration configuration = HibernateTest.configuration().setProperty(AvailableSettings.HBM2DDL_AUTO, "create-only")
                .setProperty(AvailableSettings.DIALECT, "org.hibernate.dialect.SQLServer2012Dialect");
        // Configuration.setProperty accepts only strings, so the pool object goes straight into
        // the property map.
        configuration.getProperties().put(AvailableSettings.DATASOURCE, pool);
        SessionFactory sessionFactory = configuration.buildSessionFactory();
        try (Session session = sessionFactory.openSession()) {
            HibernateTest.store(session);
            // With the stored data, parent 2 has only child 11, so this prints [second].
            List<?> children = session.createQuery("select c.name from Child c where c.parent.reference = :ref")
                    .setParameter("ref", 2L).list();
            System.out.println("child of parent 2: " + children);
            System.out.println("customts(...) returns: " + session.createQuery("select customts(c.name) from Child c").getReturnTypes()[0].getName());
        }
        // The session factory is closed before the pool it draws its connections from.
        sessionFactory.close();
        pool.close();
        File file = File.createTempFile("example", ".mv");
        file.deleteOnExit();
        Object stored = new ArrayList<>(List.of("stored", "through", "a"));
        System.out.println("MVStore value read back: " + ATest.roundTrip(file, new a(BackendExample.class), stored)[0]);
    }
}
