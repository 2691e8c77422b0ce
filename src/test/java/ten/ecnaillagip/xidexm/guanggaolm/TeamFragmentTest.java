/*
 * Drives TeamFragment inside MainActivity under Robolectric through the team summary, its three
 * lists, a member's own team, the banner ad, withdrawal checks with the account-binding panel,
 * logout and joining by invitation code. Extra accounts come from otherAccount, which logs in a
 * new user name through /wxlogin and keeps the path of its /teams entry. joinedMember puts such an
 * account into the logged-in user's team before the screen opens, so the team has something to
 * show. Assertions compare screen text and toasts with the JSON that get and teams return, and
 * asynchronous changes are awaited through waitUntil conditions.
 */
package ten.ecnaillagip.xidexm.guanggaolm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import ten.ecnaillagip.xidexm.guanggaolm.ui.team.TeamFragment;
import ten.ecnaillagip.xidexm.guanggaolm.utils.AppData;
import ten.ecnaillagip.xidexm.guanggaolm.utils.RandStr;

public class TeamFragmentTest extends Fixture {
    //A new account that is not logged in on the device.
    private static JSONObject otherAccount() throws Exception {
        // The nanoTime suffix gives each call its own account name, so two calls in one test get
        // two different users.
        JSONObject other = new JSONObject(get("/wxlogin/other-" + System.nanoTime()));
        String path = "/teams/" + other.getString("token") + "/" + other.getString("user");
        // The team's id and the path that fetched it are added to the login JSON, so callers can
        // re-read this account's team later through getString("teams").
        other.put("id", new JSONObject(get(path)).getString("id"));
        other.put("teams", path);
        return other;
    }

    private MainActivity openTeam() throws Exception {
        MainActivity activity = openTab(R.id.nav_team, TeamFragment.class);
        // The tab can already be shown while its list has no adapter yet; callers read
        // getAdapter() straight away, so this waits for it.
        waitUntil(() -> ((ListView) shown(activity).getView().findViewById(R.id.listview)).getAdapter() != null);
        return activity;
    }

    private JSONObject joinedMember() throws Exception {
        // Sends the new account's token, user and id with the logged-in account's yqm to
        // /yaoqingma; the team test then expects exactly this one member in the logged-in user's
        // list.
        JSONObject member = otherAccount();
        get("/yaoqingma/" + member.getString("token") + "/" + member.getString("user") + "/" + member.getString("id") + "/" + account.getString("yqm"));
        return member;
    }

    @Test
    public void showsTheTeamItsListsAndAMembersTeam() throws Exception {
        login();
        JSONObject member = joinedMember();
        // Read after joinedMember, so the nickname compared below is that of the team the member
        // has joined.
        JSONObject team = teams();
        MainActivity activity = openTeam();
        assertEquals(team.getString("nickname"), ((TextView) activity.findViewById(R.id.yaoqingma)).getText().toString());
        // Only the prefix is compared, and the count of 1 is the member added by joinedMember.
        assertTrue(((TextView) activity.findViewById(R.id.textViewxx1)).getText().toString().startsWith("共 1 人 / 算力：10"));
        ListView members = activity.findViewById(R.id.listview);
        assertEquals(1, members.getAdapter().getCount());
        // Parallel arrays: clicking tabs[i] must leave lists[i] VISIBLE and the other two lists
        // GONE.
        int[] tabs = {R.id.shouyianniu, R.id.tixian, R.id.teamsanniu};
        int[] lists = {R.id.shouyis, R.id.tixians, R.id.teams};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            for (int list : lists) {
                assertEquals(list == lists[i] ? View.VISIBLE : View.GONE, activity.findViewById(list).getVisibility());
            }
        }
        // performItemClick needs a row view; getView with a null convertView builds one from the
        // adapter for position 0.
        View row = members.getAdapter().getView(0, null, members);
        members.performItemClick(row, 0, 0);
        // The member's team fragment and its text arrive asynchronously, so each part of the chain
        // is checked for null before the nickname text must be non-empty.
        waitUntil(() -> shown(activity) != null && shown(activity).getArguments() != null && shown(activity).getView() != null
                && ((TextView) shown(activity).getView().findViewById(R.id.yaoqingma)).getText().length() > 0);
        // The new fragment's id argument must be the clicked member's id, not the logged-in
        // account's.
        assertEquals(member.getString("id"), shown(activity).getArguments().getString("id"));
        assertEquals(new JSONObject(get(member.getString("teams"))).getString("nickname"),
                ((TextView) shown(activity).getView().findViewById(R.id.yaoqingma)).getText().toString());
        //back on the own team, one WeChat refresh receiver is left of the screens shown
        activity.getSupportFragmentManager().popBackStackImmediate();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // After the pop exactly one receiver is registered for this action; a count above one
        // would mean a screen left behind still had its receiver registered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());
    }

    @Test
    public void slowPicturesDoNotHoldTheTeamScreen() throws Exception {
        login();
        joinedMember();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With imageDelay at 3000, the bound in the assert below only holds if the list appears
        // without waiting on that delay.
        Backend.imageDelay = 3000;
        // Timed from just before the click, so setting up the activity is not counted.
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.nav_team).performClick();
        waitUntil(() -> shown(activity) instanceof TeamFragment
                && ((ListView) shown(activity).getView().findViewById(R.id.listview)).getAdapter() != null);
        assertTrue(System.currentTimeMillis() - start < 3000);
    }

    @Test
    public void aBadAmountAFailedRequestOrLeavingEndsAWithdrawalQuietly() throws Exception {
        login();
        MainActivity activity = openTeam();
        EditText amount = activity.findViewById(R.id.editTexttx);
        // A lone "." must give the same minimum-amount toast as "0.5" in the test below, and the
        // click must not throw.
        amount.setText(".");
        activity.findViewById(R.id.buttontx).performClick();
        assertEquals("提现最小金额1元", ShadowToast.getTextOfLatestToast());
        //the answer comes after the screen is left
        amount.setText("1");
        activity.findViewById(R.id.buttontx).performClick();
        // The screen is left while the withdrawal request is still out; executePendingTransactions
        // makes the switch happen now, so the answer is settled against a fragment that is no
        // longer shown.
        activity.findViewById(R.id.nav_home).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        settle();
        activity = openTeam();
        // Stopping the server makes this third request fail: the progress dialog must show on the
        // click, then close, with the failure toast expected below.
        Backend.stop();
        ((EditText) activity.findViewById(R.id.editTexttx)).setText("1");
        activity.findViewById(R.id.buttontx).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerShowAndClickAreReportedAndDislikeRemovesIt() throws Exception {
        login();
        MainActivity activity = openTeam();
        ViewGroup container = activity.findViewById(R.id.express_container);
        // The banner is added to express_container once loaded, so exactly one child is expected.
        waitUntil(() -> container.getChildCount() == 1);
        ViewGroup banner = (ViewGroup) container.getChildAt(0);
        banner.performClick();
        // The click must lead to both earned reports being recorded.
        waitUntil(() -> earned("1", "1") && earned("1", "2"));
        // The last child is the dislike label that the ad stub's setDislikeCallback appends after
        // the centred label; clicking it must remove the whole banner from the container.
        banner.getChildAt(banner.getChildCount() - 1).performClick();
        waitUntil(() -> container.getChildCount() == 0);
    }

    @Test
    public void withdrawsAfterBindingAlipay() throws Exception {
        login();
        MainActivity activity = openTeam();
        EditText amount = activity.findViewById(R.id.editTexttx);
        View withdraw = activity.findViewById(R.id.buttontx);
        View panel = activity.findViewById(R.id.addzfb);
        // Order of checks: an empty amount gets the first toast, 0.5 gets the minimum toast, and 1
        // passes both and, with no account bound yet, opens the addzfb panel.
        withdraw.performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        amount.setText("0.5");
        withdraw.performClick();
        assertEquals("提现最小金额1元", ShadowToast.getTextOfLatestToast());
        amount.setText("1");
        withdraw.performClick();
        waitUntil(() -> panel.getVisibility() == View.VISIBLE);
        // Closing the panel takes effect on the click itself, so it is asserted with no wait.
        activity.findViewById(R.id.addzfbgb).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        amount.setText("1");
        withdraw.performClick();
        waitUntil(() -> panel.getVisibility() == View.VISIBLE);
        View bind = activity.findViewById(R.id.buttonzfb);
        // Binding checks the account field first and the name field second, each empty one giving
        // its own toast; with both filled the panel must close.
        bind.performClick();
        assertEquals("请输入要提现的支付宝帐号", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editTextzfb)).setText("13800000000");
        bind.performClick();
        assertEquals("请输入支付宝的真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editTextxm)).setText("张三");
        bind.performClick();
        waitUntil(() -> panel.getVisibility() == View.GONE);
        // Twenty signed /advertisement reports are sent before the last withdrawal, which is then
        // expected to be recorded as a 1.0 withdrawal.
        for (int i = 0; i < 20; i++) {
            // sjc is the user name followed by 32 random letters and digits; the signature is the
            // md5 of user, token, sjc and the salt joined in that order.
            String sjc = account.getString("user") + RandStr.getRandomString(32);
            get("/advertisement/" + account.getString("token") + "/" + account.getString("user") + "/" + sjc + "/"
                    + RandStr.md5Decode32(account.getString("user") + account.getString("token") + sjc + "YOUR_SIGN_SALT"));
        }
        amount.setText("1");
        withdraw.performClick();
        // Done only once the progress dialog has closed and the team's tixian list holds exactly
        // one entry whose money starts with "1.0" (so "1.0" and "1.00" both pass); any exception
        // while reading fails the test as an AssertionError.
        waitUntil(() -> {
            try {
                if (ShadowDialog.getLatestDialog().isShowing()) {
                    return false;
                }
                JSONArray withdrawals = teams().getJSONArray("tixian");
                return withdrawals.length() == 1 && withdrawals.getJSONObject(0).getString("money").startsWith("1.0");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void logOutEmptiesTheLoginFilesAndOpensLoginwx() throws Exception {
        login();
        MainActivity activity = openTeam();
        activity.findViewById(R.id.buttontc).performClick();
        // After logout each of the three login files must read as an empty string.
        for (String name : new String[]{"token.txt", "user.txt", "yqm.txt"}) {
            assertEquals("", AppData.read(context, name));
        }
        // Logout must start Loginwx and finish MainActivity as well.
        assertEquals(Loginwx.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invitationCodeJoinsTheInvitersTeam() throws Exception {
        login();
        MainActivity activity = openTeam();
        // fzyqr must start an activity whose "id" extra is the logged-in account's team id, and
        // that intent is reused to build Yaoqingma.
        activity.findViewById(R.id.fzyqr).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String id = teams().getString("id");
        assertEquals(id, intent.getStringExtra("id"));
        Yaoqingma yaoqingma = Robolectric.buildActivity(Yaoqingma.class, intent).setup().get();
        // Submitting with no code must only give a toast, not finish the activity.
        yaoqingma.findViewById(R.id.yqm_submit).performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        JSONObject inviter = otherAccount();
        ((EditText) yaoqingma.findViewById(R.id.yqm_code)).setText(inviter.getString("yqm"));
        yaoqingma.findViewById(R.id.yqm_submit).performClick();
        // With the inviter's yqm entered, the submit is awaited until Yaoqingma finishes.
        waitUntil(yaoqingma::isFinishing);
        // Joining by code puts the current account into the code owner's team, so its id must be
        // the first entry of the inviter's list.
        JSONArray list = new JSONObject(get(inviter.getString("teams"))).getJSONArray("list");
        assertEquals(id, list.getJSONObject(0).getString("id"));
    }
}
