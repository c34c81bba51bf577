/*
 * Holds integer identifiers for three animation resources, which code looks up by name.
 */
package com.cyranor.utilslibrary;

public final class R$anim {
  public static int bottom_in = 2130771980;
  public static int bottom_out = 2130771982;
  public static int top_in = 2130771983;
}
