/*
 * Holds integer identifiers for four color resources, so code can refer to these colors by field
 * name.
 */
package com.cyranor.utilslibrary;

public final class R$color {
  public static int black = 2131099699;
  public static int translude = 2131099706;
  public static int white = 2131100224;
  public static int window_background = 2131100339;
}
