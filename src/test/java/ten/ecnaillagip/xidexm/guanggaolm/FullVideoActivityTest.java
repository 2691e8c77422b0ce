/*
 * Runs FullVideoActivity against the backend and waits until the ad has closed the activity and
 * its show is recorded as type 3, act 1.
 */
package ten.ecnaillagip.xidexm.guanggaolm;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FullVideoActivityTest extends Fixture {
    @Test
    public void showsTheAdReportsItAndFinishesWhenItCloses() throws Exception {
        login();
        FullVideoActivity activity = Robolectric.buildActivity(FullVideoActivity.class).setup().get();
        waitUntil(() -> activity.isFinishing() && earned("3", "1"));
    }
}
