/*
 * Stand-in for one of Android-skin-support's view inflaters (SkinDefaultInterceptor in this app), added to
 * skin.SkinManager; it inflates nothing itself.
 */
package skinbase;

public class SkinDefaultInterceptor {
}
