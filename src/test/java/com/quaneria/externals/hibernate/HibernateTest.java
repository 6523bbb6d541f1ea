/*
 * Tests Hibernate against an in-memory H2 database that is filled once for the whole class. The
 * three registered SQL functions must parse with their declared return types. A path ending in
 * "reference" on a many-to-one must stand for the foreign key column in HQL, in Criteria and in
 * the entity persister. configuration() and store() are shared with the example program, which
 * reuses them with another dialect and data source.
 */
package com.quaneria.externals.hibernate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quaneria.externals.hibernate.sqlfunctions.CustomBooleanSqlFunction;
import com.quaneria.externals.hibernate.sqlfunctions.CustomSqlFunction;
import com.quaneria.externals.hibernate.sqlfunctions.CustomTimestampSqlFunction;

import java.util.Collections;
import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HibernateTest {

    /**
     * With the stored data, id 10 selects child 11 and so parent 2, and id 11 selects child 12 and
     * so parent 1.
     */
    static final String REFERENCE_QUERY = "select c.parent.reference from Child c where c.other.reference = :id";
    static final String FUNCTION_QUERY = "select custombool(c.name), customstr(c.name), customts(c.name) from Child c";

    private static SessionFactory sessionFactory;

    /** The test entities and the custom functions, registered as a caller does. */
    static Configuration configuration() {
        Configuration configuration = new Configuration().addAnnotatedClass(Parent.class).addAnnotatedClass(Child.class);
        configuration.addSqlFunction("custombool", new CustomBooleanSqlFunction());
        configuration.addSqlFunction("customstr", new CustomSqlFunction());
        configuration.addSqlFunction("customts", new CustomTimestampSqlFunction());
        return configuration.setProperty(AvailableSettings.HBM2DDL_AUTO, "create-drop");
    }

    /** Stores parents 1 and 2 and children 10 (of 1), 11 (of 2, other 10) and 12 (of 1, other 11). */
    static void store(Session session) {
        session.beginTransaction();
        Parent one = new Parent(1L, "one");
        Parent two = new Parent(2L, "two");
        Child first = new Child(10L, "first", one, null);
        Child second = new Child(11L, "second", two, first);
        for (Object entity : new Object[] { one, two, first, second, new Child(12L, "third", one, second) }) {
            session.persist(entity);
        }
        session.getTransaction().commit();
    }

    @BeforeClass
    public static void open() {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the session that stored
        // the data closes, so later sessions still see the rows.
        sessionFactory = configuration().setProperty(AvailableSettings.URL, "jdbc:h2:mem:hibernate;DB_CLOSE_DELAY=-1")
                .setProperty(AvailableSettings.DIALECT, "org.hibernate.dialect.H2Dialect").buildSessionFactory();
        try (Session session = sessionFactory.openSession()) {
            store(session);
        }
    }

    @AfterClass
    public static void close() {
        sessionFactory.close();
    }

    @Test
    public void customFunctionsParseWithTheirReturnTypes() {
        try (Session session = sessionFactory.openSession()) {
            Type[] types = session.createQuery(FUNCTION_QUERY).getReturnTypes();
            // The expected order follows the select list: custombool, then customstr, then
            // customts.
            assertArrayEquals(new Type[] { StandardBasicTypes.BOOLEAN, StandardBasicTypes.STRING, StandardBasicTypes.TIMESTAMP }, types);
        }
    }

    @Test
    public void referenceResolvesToForeignKeyInHqlWithNoJoin() {
        // The SQL is taken from the query plan cache without running the query, so its text can be
        // inspected.
        String sql = ((SessionFactoryImplementor) sessionFactory).getQueryPlanCache()
                .getHQLQueryPlan(REFERENCE_QUERY, false, Collections.emptyMap()).getSqlStrings()[0];
        // No join and no Parent table in the SQL means the path is answered from Child's own
        // foreign key column.
        assertFalse(sql, sql.contains("join") || sql.contains("Parent "));
        try (Session session = sessionFactory.openSession()) {
            assertEquals(List.of(2L), session.createQuery(REFERENCE_QUERY).setParameter("id", 10L).list());
            assertEquals(List.of(1L), session.createQuery(REFERENCE_QUERY).setParameter("id", 11L).list());
        }
    }

    @Test
    public void referenceResolvesInCriteria() {
        try (Session session = sessionFactory.openSession()) {
            List<?> children = session.createCriteria(Child.class).add(Restrictions.eq("parent.reference", 2L)).list();
            assertEquals(1, children.size());
            // Only child 11 belongs to parent 2.
            assertEquals(11L, ((Child) children.get(0)).id.longValue());
        }
    }

    @Test
    public void referenceResolvesInPersisterAndUnknownOnesFail() {
        AbstractEntityPersister persister = (AbstractEntityPersister) ((SessionFactoryImplementor) sessionFactory)
                .getMetamodel().entityPersister(Child.class);
        // The column name combines the property with the parent's identifier, parentNo, so the
        // path does not assume an identifier named id; the self-reference through other maps to
        // other_id.
        assertArrayEquals(new String[] { "c.parent_parentNo" }, persister.toColumns("c", "parent.reference"));
        assertArrayEquals(new String[] { "c.other_id" }, persister.toColumns("c", "other.reference"));
        assertArrayEquals(new String[] { "other_id" }, persister.getPropertyColumnNames("other.reference"));
        assertSame(StandardBasicTypes.LONG, persister.getPropertyType("parent.reference"));
        assertSame(StandardBasicTypes.LONG, persister.getPropertyType("other.reference"));
        try {
            // name is a plain string, not an association, so the persister must reject the path
            // and name it in the message.
            persister.toColumns("c", "name.reference");
            fail();
        } catch (QueryException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("name.reference"));
        }
    }
}
