/*
 * Holds integer identifiers for two style resources, applied as themes or dialog styles.
 */
package com.cyranor.utilslibrary;

public final class R$style {
  public static int PriceAppTheme = 2131820782;
  public static int classicDialog = 2131820827;
}
