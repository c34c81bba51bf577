/*
 * Builds one ConfiguredFilter per config entry, in list order, using group.folder as the asset
 * subfolder. A null group, null filter list or empty folder adds no filters.
 */
package gl.filter;

import android.content.Context;
import android.text.TextUtils;

import filterbase.FilterGroupBase;
import filterconfig.FilterConfig;
import filterconfig.FilterGroupConfig;

public class FilterGroup extends FilterGroupBase {

    public FilterGroup(Context context, FilterGroupConfig group) {
        super(context);
        if (group != null && group.filters != null && !TextUtils.isEmpty(group.folder)) {
            for (int i = 0; i < group.filters.size(); i++) {
                filters.add(new ConfiguredFilter(context, (FilterConfig) group.filters.get(i), group.folder));
            }
        }
    }

}
