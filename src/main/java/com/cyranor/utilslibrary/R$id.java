/*
 * Holds integer identifiers for eight view ids. Code passes these to view lookups to find the
 * matching views inside inflated layouts.
 */
package com.cyranor.utilslibrary;

public final class R$id {
  public static int cicle_container = 2131296643;
  public static int circleImageView = 2131296644;
  public static int circleView = 2131297743;
  public static int img_qrcode = 2131297768;
  public static int loading_progressbar = 2131297783;
  public static int loading_view = 2131298171;
  public static int propress_bar = 2131299573;
  public static int ring_view = 2131299590;
}
