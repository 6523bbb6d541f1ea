/*
 * Joins an array's elements with a separator by passing the iterator of a list view to
 * StringHelper.join.
 */
package org.hibernate.hql.internal.ast.util;

import java.util.Arrays;

import org.hibernate.internal.util.StringHelper;

/**
 * String and string array helper methods.
 *
 */
public class StringHelper2 {

	public static <T> String join(String separator, T[] objects) {
		return StringHelper.join( separator, Arrays.asList( objects ).iterator() );
	}

}
