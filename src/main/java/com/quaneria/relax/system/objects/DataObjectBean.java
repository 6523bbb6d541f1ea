/*
 * Declares a serializable class implementing DataObject, adding no members of its own.
 */
package com.quaneria.relax.system.objects;

import com.quaneria.base.interfaces.DataObject;

import java.io.Serializable;

public class DataObjectBean
        implements DataObject, Serializable {

}
