/*
 * Concrete filter built entirely from a FilterConfig and its asset group.
 */
package gl.filter;

import android.content.Context;

import filterconfig.FilterConfig;

public class ConfiguredFilter extends BaseGlFilter {
    public ConfiguredFilter(Context context, FilterConfig filter, String group) {
        super(context, filter, group);
    }
}
