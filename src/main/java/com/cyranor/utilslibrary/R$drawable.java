/*
 * Holds integer identifiers for two drawable resources, referenced by field name.
 */
package com.cyranor.utilslibrary;

public final class R$drawable {
  public static int common_transaction = 2131231489;
  public static int transaction = 2131231622;
}
