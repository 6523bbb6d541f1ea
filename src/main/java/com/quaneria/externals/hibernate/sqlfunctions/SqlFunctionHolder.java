/*
 * Declares a public class with no fields, methods or explicit constructor.
 */
package com.quaneria.externals.hibernate.sqlfunctions;

public class SqlFunctionHolder {

}
