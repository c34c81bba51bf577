package com.fenvirel.synchfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource package that aapt2 builds keeps the ids of the given R classes and loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void givenIdsKeepTheirValuesAndResolve() {
        assertEquals(2131492996, R.layout.A0);
        assertEquals(0x7f0804d3, R.drawable.B2);
        assertEquals(0x7f0601cd, R.color.colorIdy);
        Context context = RuntimeEnvironment.getApplication();
        // uppercase names are aliases of lowercase files
        assertNotNull(context.getResources().getLayout(R.layout.A0));
        assertNotNull(BitmapFactory.decodeResource(context.getResources(), R.drawable.B2));
    }
}
