/*
 * Walks the Wi-Fi flow under Robolectric, starting from the top screen and following the chain of
 * activities with AppHost. AppHost.next hands over the activity the app shows next, or null when
 * none follows. WebHost loads pages, submits forms and clicks links in the WebViews involved. The
 * device CA store is installed before each test and removed after it, and one test removes it
 * early. The login helper returns right after posting the credentials, so each test tells what the
 * contract check decided by which activity comes next. Results are read from the WifiManager's
 * network suggestions and from the stored preferences.
 */
package com.melvovio.kaigaidpoint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvovio.kaigaidpoint.AppHost;
import com.melvovio.kaigaidpoint.DeviceCaStore;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.TestRuns;
import com.melvovio.kaigaidpoint.WebHost;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Wi-Fi service from the app's start (J15-J19): the Wi-Fi tab's map, the member check, the
 * login in the in-app browser, then UW1017's contract check on the ID service's stand-in
 * (stubs/server-data/members.json): a member with the contract gets the Wi-Fi profile made from
 * UW1019's route password and UW1062's member password, with the CA of the device's CA store; a
 * member without it is asked to contract first.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiServiceTest {
    @Before
    public void setUp() {
        // Each test starts with the device CA store in place, and the created profile takes its
        // EAP CA certificate from it.
        DeviceCaStore.install();
    }

    @After
    public void tearDown() {
        // The test that removes the store early also reaches this second uninstall.
        DeviceCaStore.uninstall();
        TestRuns.end();
    }

    /** The Wi-Fi tab: its map loads, and "make profile" leads a signed-out user to the login page. */
    private static TopActivity loginFromTheWifiTab(String id, String password) throws Exception {
        // Starts from the top screen, then switches to the Wi-Fi tab through its bottom-navigation
        // item.
        TopActivity top = Screens.top();
        top.findViewById(R.id.item_base_navigation_wifi).performClick();
        // Gives the tab time to put its map WebView into the container before the container is
        // read.
        AppHost.run(500);
        // The map must be the container's first child, otherwise the cast fails.
        WebView map = (WebView) ((FrameLayout) top.findViewById(R.id.webviewContainer)).getChildAt(0);
        WebHost.Page page = WebHost.load(map);
        // The URL is passed as the message so a failure names the page that was loaded, and both
        // the map prefix and HTTP 200 must hold.
        assertTrue(page.url, page.url.startsWith("https://dwifi.mapion.co.jp/m/d_wifi_en/") && page.code == 200);

        // Before any profile exists, the appeal banner is shown; the contracted-member test sees
        // it hidden afterwards.
        assertEquals(View.VISIBLE, top.findViewById(R.id.appealAlertView).getVisibility());
        top.findViewById(R.id.profileButton).performClick();
        Activity check = AppHost.next(5000);
        assertEquals(CheckMemberActivity.class, check.getClass());
        check.findViewById(R.id.login_btn).performClick();

        // The member check's login opens an in-app browser whose WebView has the id webview.
        WebView login = AppHost.next(5000).findViewById(R.id.webview);
        WebHost.Page form = WebHost.load(login);
        // Posts the form-encoded credentials to the form's own URL; the values are not escaped, so
        // they must contain no characters that form encoding reserves.
        WebHost.submit(login, form.url, "id=" + id + "&password=" + password);
        // Returns as soon as the form is sent, and the caller reads which activity the contract
        // check opened.
        return top;
    }

    @Test
    public void aMapLinkAfterTheTopScreenIsRecreatedOpensOutsideTheApp() throws Exception {
        // Stored before the activity is built, so the TopActivity built here reads the permission
        // dialog as already shown.
        PreferencesUtil.setIsAlreadyPermissionDialogShown(RuntimeEnvironment.getApplication(), true);
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        controller.get().findViewById(R.id.item_base_navigation_wifi).performClick();
        AppHost.run(500);
        // a rotation: the new Wi-Fi tab shows the same map
        TopActivity top = controller.recreate().get();
        AppHost.run(500);
        WebView map = (WebView) ((FrameLayout) top.findViewById(R.id.webviewContainer)).getChildAt(0);
        // A link in the map of the recreated tab must leave the WebView: click returns null, and
        // the top screen starts an activity instead.
        assertNull(WebHost.click(map, "https://dwifi.mapion.co.jp/m/d_wifi_en/35.68945457_139.69172750_8000/"));
        assertNotNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void contractedMemberGetsTheWifiProfile() throws Exception {
        // traveller2 has the contract, so the contract check goes straight to profile creation.
        TopActivity top = loginFromTheWifiTab("traveller2", "fuji-3776");
        Activity create = AppHost.next(10000);
        assertEquals(CreateProfileActivity.class, create.getClass());
        // Confirming starts profile creation behind a loading screen; the created screen gets the
        // longest wait of this flow.
        create.findViewById(R.id.positive_button).performClick();
        assertEquals(LoadingActivity.class, AppHost.next(5000).getClass());
        Activity created = AppHost.next(15000);
        assertEquals(CreatedProfileActivity.class, created.getClass());

        WifiManager wifi = (WifiManager) top.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiNetworkSuggestion> suggestions = wifi.getNetworkSuggestions();
        // The flow adds exactly one network suggestion.
        assertEquals(1, suggestions.size());
        assertEquals("0001carrier", suggestions.get(0).getSsid());
        WifiEnterpriseConfig eap = suggestions.get(0).getEnterpriseConfig();
        assertEquals(WifiEnterpriseConfig.Eap.PEAP, eap.getEapMethod());
        // The identity and the domain suffix must match what the server data gives for this
        // member.
        assertEquals("traveller2-dwifi@carrier", eap.getIdentity());
        assertEquals("wrfs.example", eap.getDomainSuffixMatch());
        // The CA certificate must be the one that the device store installed in setUp, found by
        // its subject name.
        assertTrue(eap.getCaCertificate().getSubjectX500Principal().getName().contains("CN=DigiCert Global Root CA"));

        // Closing returns to the same top activity instance, which then has the Wi-Fi tab
        // selected, the Wi-Fi settings flag set and the banner hidden.
        created.findViewById(R.id.close_btn).performClick();
        assertEquals(top, AppHost.next(5000));
        AppHost.run(500);
        assertEquals(R.id.item_base_navigation_wifi,
                ((BottomNavigationView) top.findViewById(R.id.bottomnavigationview_main)).getSelectedItemId());
        assertTrue(PreferencesUtil.getIsWifiSettings(top));
        assertEquals(View.GONE, top.findViewById(R.id.appealAlertView).getVisibility());
    }

    @Test
    public void noProfileIsMadeWithoutTheCaOfTheDevice() throws Exception {
        // Removing the store before the flow leaves profile creation without its CA.
        DeviceCaStore.uninstall();
        TopActivity top = loginFromTheWifiTab("traveller2", "fuji-3776");
        AppHost.next(10000).findViewById(R.id.positive_button).performClick();
        Activity loading = AppHost.next(5000);
        assertEquals(LoadingActivity.class, loading.getClass());
        // Null means no activity follows the loading screen, which stays and shows the failure
        // text.
        assertEquals(null, AppHost.next(15000));
        assertTrue(AppHost.texts(loading).contains(loading.getString(R.string.create_wifi_profile_failed)));
        WifiManager wifi = (WifiManager) top.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // No suggestion is left behind from the failed creation.
        assertEquals(0, wifi.getNetworkSuggestions().size());
    }

    @Test
    public void memberWithoutTheContractIsAskedToContract() throws Exception {
        // traveller1 has no contract, so the check opens the contract screen instead of profile
        // creation.
        loginFromTheWifiTab("traveller1", "sakura-2026");
        Activity contract = AppHost.next(10000);
        assertEquals(DWifiContractActivity.class, contract.getClass());
        contract.findViewById(R.id.positive_button).performClick();

        WebView apply = AppHost.next(5000).findViewById(R.id.webview);
        WebHost.Page page = WebHost.load(apply);
        assertTrue(page.body, page.body.contains("Wi-Fi service contract"));
        // Clicking the contract page's completion link ends the web flow and leads on to profile
        // creation.
        WebHost.click(apply, "https://global.id.smt.docomo.ne.jp/cgi7/id/tpl/GMP202&sid=app");
        Activity create = AppHost.next(10000);
        assertEquals(CreateProfileActivity.class, create.getClass());
        // The ID used at login travels to profile creation in the REQUEST_USER_NAME extra.
        assertEquals("traveller1", create.getIntent().getStringExtra(CreateProfileActivity.REQUEST_USER_NAME));
    }
}
