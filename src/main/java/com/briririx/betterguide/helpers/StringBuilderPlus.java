/*
 * Collects text one line at a time: each append adds the system line separator, and a null becomes
 * an empty line.
 */
package com.briririx.betterguide.helpers;

public class StringBuilderPlus {


  public void append(String stringToAppend) {
    builder.append(stringToAppend == null ? "" : stringToAppend).append(System.getProperty("line.separator"));
  }

  @Override
  public String toString() {
    return builder.toString();
  }

  private StringBuilder builder = new StringBuilder();
}
