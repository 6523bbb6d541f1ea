/*
 * Declares a class whose only member is an empty public no-argument constructor.
 */
package com.quaneria.quartz;

public class QuartzSupport {

    public QuartzSupport() {

    }
}
