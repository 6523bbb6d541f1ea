package com.quaneria.relax.system.objects;

import com.quaneria.base.interfaces.ObjectKey;

/**
 * ObjectKey implementation with no members; the explicit Object superclass changes nothing.
 */
public class ObjectKeyBean
        extends java.lang.Object
        implements ObjectKey {
}
