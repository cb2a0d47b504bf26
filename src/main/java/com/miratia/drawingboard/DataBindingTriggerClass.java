/*
 * Declares an empty public class with no fields or methods.
 */
package com.miratia.drawingboard;

public class DataBindingTriggerClass {
}
