/*
 * Holds integer identifiers for seven text size dimension resources. Each field is named by its
 * size number, from 10 up to 20.
 */
package com.cyranor.utilslibrary;

public final class R$dimen {
  public static int txt_size_10 = 2131165362;
  public static int txt_size_12 = 2131165364;
  public static int txt_size_14 = 2131165375;
  public static int txt_size_15 = 2131165379;
  public static int txt_size_16 = 2131165382;
  public static int txt_size_18 = 2131165391;
  public static int txt_size_20 = 2131165392;
}
