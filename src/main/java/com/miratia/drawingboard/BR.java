/*
 * Holds one static int constant, _all, set to zero.
 */
package com.miratia.drawingboard;

public class BR {
  public static final int _all = 0;
}
