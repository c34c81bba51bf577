package p8probe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    static void dump(View v, String indent, StringBuilder sb) {
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) { sb.append(" #?"); }
        }
        sb.append(" vis=").append(v.getVisibility()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ", sb);
        }
    }

    @Test
    public void probe() throws Exception {
        String[] names = System.getProperty("probe", "").split(",");
        for (String name : names) {
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
                Activity a = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
                ShadowLooper.idleMainLooper();
                StringBuilder sb = new StringBuilder();
                dump(a.getWindow().getDecorView(), "", sb);
                System.out.println("PROBE OK " + name + " finishing=" + a.isFinishing() + "\n" + sb);
            } catch (Throwable t) {
                System.out.println("PROBE FAIL " + name + " " + t);
                StackTraceElement[] st = t.getStackTrace();
                for (int i = 0; i < Math.min(8, st.length); i++) System.out.println("    " + st[i]);
                if (t.getCause() != null) System.out.println("  cause " + t.getCause());
            }
        }
    }
}
