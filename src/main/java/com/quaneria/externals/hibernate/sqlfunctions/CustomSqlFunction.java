/*
 * Declares a Hibernate SQL function that takes arguments, keeps its parentheses even when called
 * with none, and reports its result as STRING.
 */
package com.quaneria.externals.hibernate.sqlfunctions;

import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class CustomSqlFunction implements SQLFunction {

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
        // True means a call with no arguments is still written with empty parentheses.
        return true;
    }

    @Override
    public String render(Type argumentType, List arguments, SessionFactoryImplementor factory) {
        return null;
    }

    @Override
    public Type getReturnType(Type type, Mapping mapping) throws QueryException {
        // The argument type is ignored; every call is typed as a string.
        return StandardBasicTypes.STRING;
    }
}
