package com.quaneria.base.interfaces;

/**
 * Marker type; it declares no members.
 */
public interface ObjectKey {
}
