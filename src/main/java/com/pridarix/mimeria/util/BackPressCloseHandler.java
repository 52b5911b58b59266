package com.pridarix.mimeria.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * 뒤로가기 두 번으로 앱 종료: the first press toasts, a second within 2 s finishes the activity.
 */
public class BackPressCloseHandler {

    private static final long CLOSE_INTERVAL = 2000;

    private final Activity activity;
    private long backKeyPressedTime = 0;
    private Toast toast;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() > backKeyPressedTime + CLOSE_INTERVAL) {
            backKeyPressedTime = System.currentTimeMillis();
            toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        toast.cancel();
        activity.finish();
    }
}
