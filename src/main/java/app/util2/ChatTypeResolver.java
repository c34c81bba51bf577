package app.util2;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.synchfun.R;

/**
 * Names of the paid chat types (charge rules and chat orders): types 1 to 6 have a label each;
 * any other type has none (0, or "" as text).
 */
public final class ChatTypeResolver {
    private static final int[] LABELS = {R.string.En, R.string.zm, R.string.Am, R.string.Bm, R.string.Cm, R.string.Dm};

    private ChatTypeResolver() {
    }

    public static int getTypeLabelRes(int type) {
        return type >= 1 && type <= LABELS.length ? LABELS[type - 1] : 0;
    }

    public static int getTypeStringRes(int type) {
        return getTypeLabelRes(type);
    }

    public static String getTypeName(int type) {
        int res = getTypeLabelRes(type);
        return res == 0 ? "" : VideoHomeApplication.getInstance().getString(res);
    }
}
