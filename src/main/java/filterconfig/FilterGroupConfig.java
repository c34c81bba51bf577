package filterconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter group: its asset folder (assets/filter/<folder>/) and its filters (FilterConfig) in
 * drawing order.
 */
public class FilterGroupConfig {
    public String folder;
    public List filters = new ArrayList();
}
