/*
 * Stand-in for one of Android-skin-support's view inflaters (SkinViewInterceptor in this app), added to
 * skin.SkinManager; it inflates nothing itself.
 */
package skinview;

public class SkinViewInterceptor {
}
