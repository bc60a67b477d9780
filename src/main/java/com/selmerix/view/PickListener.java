/*
 * Callback that receives a start position and the matched string.
 */
package com.selmerix.view;

public abstract interface PickListener {
  public abstract void onPicked(int start, String match);
}
