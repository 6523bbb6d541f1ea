/*
 * Declares a class implementing ObjectKey that adds no members of its own.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.base.interfaces.ObjectKey;

public class ObjectKeyBean
        implements ObjectKey {
}
