/*
 * Holds integer identifiers for three layout resources, passed to code that inflates these
 * layouts.
 */
package com.cyranor.utilslibrary;

public final class R$layout {
  public static int activity_access_denied_layout = 2131493144;
  public static int activity_qrcode_show = 2131493196;
  public static int layout_loading_layout = 2131493285;
}
