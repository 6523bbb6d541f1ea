/*
 * Declares a Hibernate SQL function that takes arguments, keeps its parentheses with no arguments,
 * and reports its result as TIMESTAMP whatever the column type.
 */
package com.quaneria.externals.hibernate.sqlfunctions;

import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class CustomTimestampSqlFunction implements SQLFunction {

    /**
     * @see org.hibernate.dialect.function.SQLFunction#hasArguments()
     * */
    @Override
    public boolean hasArguments() {
        return true;
    }

    /**
     * @see org.hibernate.dialect.function.SQLFunction#hasParenthesesIfNoArguments()
     * */
    @Override
    public boolean hasParenthesesIfNoArguments() {
        // Calls without arguments still get empty parentheses, as in the string variant.
        return true;
    }

    @Override
    public Type getReturnType(Type columnType, Mapping mapping) throws QueryException {
        // The columnType parameter is not consulted; the result is always a timestamp.
        return StandardBasicTypes.TIMESTAMP;
    }

    @Override
    public String render(Type type, List list, SessionFactoryImplementor sessionFactoryImplementor) {
        return null;
    }
}
