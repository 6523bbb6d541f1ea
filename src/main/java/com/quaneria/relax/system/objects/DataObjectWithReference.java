/*
 * Declares an abstract class implementing ReferenceHolder and Referenceable, adding no members and
 * leaving their methods to subclasses.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.base.interfaces.ReferenceHolder;
import com.quaneria.base.interfaces.Referenceable;

public abstract class DataObjectWithReference
        implements ReferenceHolder, Referenceable {

}
