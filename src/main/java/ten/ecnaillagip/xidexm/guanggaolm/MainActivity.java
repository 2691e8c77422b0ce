/*
 * Hosts the four tab pages: each tab button puts a newly created fragment into nav_host_fragment
 * through show, and the home page is shown on first start.
 */
package ten.ecnaillagip.xidexm.guanggaolm;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ten.ecnaillagip.xidexm.guanggaolm.ui.dashboard.DashxxFragment;
import ten.ecnaillagip.xidexm.guanggaolm.ui.home.HomeFragment;
import ten.ecnaillagip.xidexm.guanggaolm.ui.team.TeamFragment;
import ten.ecnaillagip.xidexm.guanggaolm.ui.youxi.YouxiFragment;

//主界面：四个标签页切换nav_host_fragment中的页面
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.nav_home).setOnClickListener(v -> show(new HomeFragment()));
        findViewById(R.id.nav_dashboard).setOnClickListener(v -> show(new DashxxFragment()));
        findViewById(R.id.nav_youxi).setOnClickListener(v -> show(new YouxiFragment()));
        findViewById(R.id.nav_team).setOnClickListener(v -> show(new TeamFragment()));
        // After recreation the fragment manager restores the page that was shown, so adding
        // HomeFragment again would replace the user's current tab.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    private void show(Fragment fragment) {
        // commit is asynchronous: the swap happens only when the main looper runs it, which is why
        // tests idle the looper or execute pending transactions.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
    }
}
