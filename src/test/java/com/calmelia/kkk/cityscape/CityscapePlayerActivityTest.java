/*
 * Runs CityscapePlayerActivity through its whole lifecycle, plus an activity result, a permission
 * result and a new intent. It then checks the Robolectric log under the CommonSDKManager tag for
 * each event followed by the activity's simple name. It also checks that the activity reports
 * itself as current and reports no notch.
 */
package com.calmelia.kkk.cityscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CityscapePlayerActivityTest {

    @Test
    public void everyEventReachesTheCommonSdkAndNoNotchIsReported() {
        ActivityController<CityscapePlayerActivity> controller =
                Robolectric.buildActivity(CityscapePlayerActivity.class).setup();
        CityscapePlayerActivity activity = controller.get();
        assertSame(activity, CityscapePlayerActivity.getCurrentActivity());
        assertFalse(activity.isNotchReady());
        assertEquals(0, activity.getNotchHeight());
        Intent pick = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(pick, 7);
        // Delivers RESULT_OK, which is -1, for request code 7; that is why the expected line reads
        // onActivityResult 7 -1.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // Called directly with one permission and grant result 0, which appear in the log as the
        // printed arrays.
        activity.onRequestPermissionsResult(3, new String[] {"android.permission.CAMERA"}, new int[] {0});
        controller.newIntent(new Intent("cityscape.OPEN"));
        // The activity must be torn down before the log is read so that onPause, onStop and
        // onDestroy are already logged.
        controller.pause().stop().destroy();
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonSDKManager")) {
            events.append(item.msg).append('\n');
        }
        for (String event : new String[] {"onCreate", "onStart", "onResume", "onActivityResult 7 -1",
                "onRequestPermissionsResult 3 [android.permission.CAMERA] [0]", "onNewIntent cityscape.OPEN",
                "onPause", "onStop", "onDestroy"}) {
            // On failure the message shows the missing event followed by every collected log line.
            assertTrue(event + " in\n" + events, events.toString().contains(event + " CityscapePlayerActivity"));
        }
    }
}
