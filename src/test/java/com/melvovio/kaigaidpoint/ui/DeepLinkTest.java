package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import com.melvovio.kaigaidpoint.AppHost;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.TestRuns;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.ui.dialog.MemberRegisterFacilitationDialog;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Deep links as the system hands them to the app: the link opens the splash screen, which hands it
 * on to the top screen. dcm-kaigaidpoint://open/dpointcard shows the point card's register appeal,
 * whose register button opens the member-register page with the app's UTM parameters (Adjust);
 * https://hpcd.adj.st/open/dwificontract opens the Wi-Fi tab, which goes on to make a profile (the
 * member check first, with nobody signed in).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void returningUser() {
        TestRuns.returningUser(app);
    }

    @After
    public void end() {
        TestRuns.end();
    }

    @Test
    public void pointCardLinkLeadsToTheRegisterPageWithUtm() throws Exception {
        FragmentActivity top = (FragmentActivity) throughSplash("dcm-kaigaidpoint://open/dpointcard");
        AppHost.run(500);
        Dialog appeal = null;
        for (Fragment fragment : top.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MemberRegisterFacilitationDialog) {
                appeal = ((DialogFragment) fragment).getDialog();
            }
        }
        appeal.findViewById(R.id.register_btn).performClick();

        Activity register = AppHost.next(1000);
        assertEquals(WebViewActivity.class, register.getClass());
        String url = register.getIntent().getStringExtra("requestUrl");
        assertTrue(url, url.startsWith(Constants.getMemberRegisterUrl(PreferencesUtil.getLanguage(app))));
        Uri uri = Uri.parse(url);
        assertEquals("dpapp_android", uri.getQueryParameter("utm_source"));
        assertEquals("dpapp_campaign", uri.getQueryParameter("utm_campaign"));
        assertEquals("app", uri.getQueryParameter("utm_medium"));
        assertEquals("app", uri.getQueryParameter("sid"));
    }

    @Test
    public void wifiContractLinkOpensTheWifiTabAndTheMemberCheck() throws Exception {
        throughSplash("https://hpcd.adj.st/open/dwificontract");
        assertEquals(CheckMemberActivity.class, AppHost.next(5000).getClass());
    }

    private static Activity throughSplash(String link) throws Exception {
        Activity splash = AppHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(SplashActivity.class, splash.getClass());
        Activity top = AppHost.next(15000);
        assertEquals(TopActivity.class, top.getClass());
        return top;
    }
}
