/*
 * Stand-in for one of Android-skin-support's view inflaters (SkinFontInterceptor in this app), added to
 * skin.SkinManager; it inflates nothing itself.
 */
package skinfont;

public class SkinFontInterceptor {
}
