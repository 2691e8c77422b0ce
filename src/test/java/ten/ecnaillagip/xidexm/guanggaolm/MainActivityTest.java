/*
 * Checks under Robolectric that a logged-in MainActivity opens on HomeFragment and that clicking
 * each nav_ id then shows its fragment class.
 */
package ten.ecnaillagip.xidexm.guanggaolm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import ten.ecnaillagip.xidexm.guanggaolm.ui.dashboard.DashxxFragment;
import ten.ecnaillagip.xidexm.guanggaolm.ui.home.HomeFragment;
import ten.ecnaillagip.xidexm.guanggaolm.ui.team.TeamFragment;
import ten.ecnaillagip.xidexm.guanggaolm.ui.youxi.YouxiFragment;

public class MainActivityTest extends Fixture {
    @Test
    public void opensOnHomeAndEachTabShowsItsFragment() throws Exception {
        login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof HomeFragment);
        // tabs and fragments are parallel arrays: index i pairs a click target with the fragment
        // class expected after it. nav_home comes last, so the loop also checks the return to the
        // first screen.
        int[] tabs = {R.id.nav_dashboard, R.id.nav_youxi, R.id.nav_team, R.id.nav_home};
        Class<?>[] fragments = {DashxxFragment.class, YouxiFragment.class, TeamFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            // The lambda below can only capture an effectively final local, so fragments[i] is
            // copied here rather than read with the changing i.
            Class<?> fragment = fragments[i];
            activity.findViewById(tabs[i]).performClick();
            waitUntil(() -> fragment.isInstance(shown(activity)));
        }
    }
}
