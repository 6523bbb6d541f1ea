/*
 * Tests two helpers: printing a parsed HQL tree by token names, and joining array elements with a
 * separator.
 */
package org.hibernate.hql.internal.ast.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.hibernate.hql.internal.antlr.HqlTokenTypes;
import org.hibernate.hql.internal.ast.HqlParser;
import org.junit.Test;

public class UtilTest {

    @Test
    public void printsParsedHqlTreeWithTokenNames() throws Exception {
        HqlParser parser = HqlParser.getInstance("select c.name from Child c where c.id = 1");
        parser.statement();
        // Token numbers in the tree are printed by their names from HqlTokenTypes, so the output
        // can be matched by name.
        String printed = ASTPrinterFactory.create(HqlTokenTypes.class).showAsString(parser.getAST(), "tree");
        for (String token : new String[] { "QUERY", "SELECT_FROM", "SELECT", "FROM", "RANGE", "WHERE", "EQ", "DOT", "IDENT" }) {
            assertTrue(printed, printed.contains(token));
        }
    }

    @Test
    public void joinsArrayWithSeparator() {
        assertEquals("a, 1, b", StringHelper2.join(", ", new Object[] { "a", 1, "b" }));
        // An empty array gives an empty string.
        assertEquals("", StringHelper2.join(", ", new String[0]));
    }
}
