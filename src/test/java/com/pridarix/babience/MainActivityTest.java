package com.pridarix.babience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soldelor.lgDataManager.BitFlag;
import com.soldelor.lgDataManager.LGDataManager;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    static String hashKey() throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(CERTIFICATE));
    }

    /** Job 1: the Application sets up the data SDK, the intro hides after 3 s, the intro page loads. */
    @Test
    public void launchLoadsIntroPage() throws Exception {
        LGDataManager manager = LGDataManager.shared();
        assertTrue(manager.settings.gaEnabled);
        assertFalse(manager.getPermission(BitFlag.TD));
        assertFalse(manager.getPermission(BitFlag.DMP));

        MainActivity activity = launch();
        assertEquals(DOMAIN + "/app/intro.jsp?uuid=&udid=" + ANDROID_ID + "&os=android&push_yn=&os_ver=15&app_ver=1.0"
                + "&auto=&first=Y&hashKey=" + hashKey(), lastUrl(activity));
        idle(2900);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.intro).getVisibility());
        idle(200);
        assertEquals(View.GONE, activity.findViewById(R.id.intro).getVisibility());
    }
}
