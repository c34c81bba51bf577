/*
 * Holds integer identifiers for five string resources. Code resolves these to text at runtime.
 */
package com.cyranor.utilslibrary;

public final class R$string {
  public static int city = 2131755170;
  public static int common_cancel = 2131755229;
  public static int tv_loading_data = 2131756931;
  public static int txt_input_pswd = 2131756935;
  public static int txt_tip = 2131756936;
}
