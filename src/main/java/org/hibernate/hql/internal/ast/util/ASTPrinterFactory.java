package org.hibernate.hql.internal.ast.util;

/**
 * Creates instances of ASTPrinter.
 *
 */
public class ASTPrinterFactory {

	/**
	 * Each call builds a new printer; no instance is cached or shared.
	 */
	public static ASTPrinter create(Class clazz) {
		return new ASTPrinter(clazz);
	}

}
