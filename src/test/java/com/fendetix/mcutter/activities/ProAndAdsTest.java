/*
 * Robolectric tests of how owning Pro changes the app: the settings rows, the buy-Pro screen, the
 * trim screen's menu item and interstitial ads, and ProManager's title option and listener.
 * Purchase state is switched with InAppBillingService.setPurchased for TestSupport.PRO_SKU, and
 * shows are counted in InterstitialAd.shows. tearDown sets the purchase back to false so later
 * tests start as a free user. Screens are driven through their lifecycles with ActivityController,
 * in the order Android uses when one screen opens another.
 */
package com.fendetix.mcutter.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.view.MenuItem;
import com.android.vending.billing.InAppBillingService;
import com.fendetix.mcutter.Mp3Builder;
import com.fendetix.mcutter.R;
import com.fendetix.mcutter.TestSupport;
import com.fendetix.mcutter.billing.ProListener;
import com.fendetix.mcutter.billing.ProManager;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProAndAdsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        InAppBillingService.setPurchased(TestSupport.PRO_SKU, false);
    }

    /** The trim screen on an MP3, loaded and with its posted work run. */
    private ActivityController<MainActivity> startTrimScreen() throws Exception {
        return MainActivityLoadTest.load(Mp3Builder.write(tmp.getRoot(), "song.mp3", Mp3Builder.frames(100, 10, 0)));
    }

    /** Chooses an item of the trim screen's options menu as the window does, and gives the started intent. */
    private static Intent choose(MainActivity activity, int id) {
        // Going through the window's options panel runs the activity's menu handling the way a
        // real selection does, instead of calling a handler directly.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        // getNextStartedActivity takes the intent off Robolectric's record of started activities,
        // so a second call sees the next one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStartedBuyPro(SettingsActivity settings) {
        assertEquals(BuyProActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsForAFreeUserSendToBuyProAndShowAbout() throws Exception {
        Intent intent = choose(startTrimScreen().get(), R.id.menu_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // A free user starts with the mCutter-in-title option checked.
        assertTrue(settings.mcutterInTitleCheckBox.isChecked());

        settings.findViewById(R.id.setting_mcutter_in_title).performClick();
        // Pro-only rows send a free user to BuyProActivity and leave the option as it was.
        assertStartedBuyPro(settings);
        assertTrue(settings.mcutterInTitleCheckBox.isChecked());
        settings.findViewById(R.id.setting_advertising).performClick();
        assertStartedBuyPro(settings);

        settings.findViewById(R.id.setting_about).performClick();
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("mCutter", about.getTitle().toString());
        assertEquals("1.0", about.getMessage().toString());
    }

    @Test
    public void buyingInSettingsHidesTheRowsAndLetsTheOptionToggle() {
        // Built without an intent: the settings screen does not need one from the trim screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View buyPro = settings.findViewById(R.id.buy_pro_click_receiver);
        buyPro.performClick();
        // Before the purchase goes through, the row stays visible.
        assertEquals(View.VISIBLE, buyPro.getVisibility());

        InAppBillingService.setPurchased(TestSupport.PRO_SKU, true);
        buyPro.performClick();
        // Once the purchase is owned, the same tap hides the buy row, its separator and the
        // advertising row.
        assertEquals(View.GONE, buyPro.getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.separator).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_advertising).getVisibility());

        View option = settings.findViewById(R.id.setting_mcutter_in_title);
        option.performClick();
        assertFalse(settings.mcutterInTitleCheckBox.isChecked());
        // For a Pro user, unchecking the row also turns the title suffix off in ProManager.
        assertFalse(ProManager.from(settings).shouldDisplayInTitle());
        option.performClick();
        assertTrue(settings.mcutterInTitleCheckBox.isChecked());
    }

    @Test
    public void buyingProClosesBuyProHidesItsMenuItemAndStopsAds() throws Exception {
        ActivityController<MainActivity> main = startTrimScreen();
        MainActivity trim = main.get();
        Intent intent = choose(trim, R.id.menu_buy_pro);
        // Android's order: the old screen pauses, the new one starts, then the old one stops.
        main.pause();
        ActivityController<BuyProActivity> buy = Robolectric.buildActivity(BuyProActivity.class, intent).setup();
        main.stop();
        View tap = buy.get().findViewById(R.id.buy_pro_click_receiver);
        tap.performClick();
        // Without a purchase, the buy screen stays open and the user stays free.
        assertFalse(buy.get().isFinishing());
        assertFalse(ProManager.from(trim).isPro());

        InAppBillingService.setPurchased(TestSupport.PRO_SKU, true);
        tap.performClick();
        // A completed purchase closes the buy screen.
        assertTrue(buy.get().isFinishing());
        buy.pause();
        // The trim screen comes back through restart and resume while the buy screen is torn down,
        // as when returning from a finished screen.
        main.restart().resume();
        buy.stop().destroy();
        InterstitialAd ad = trim.adInterstitial;
        shadowOf(Looper.getMainLooper()).idle();
        // After resuming as Pro and running posted work, the trim screen still holds the same
        // InterstitialAd instance, not a replacement.
        assertSame(ad, trim.adInterstitial);
        // buyProMenuItem is read by reflection; it is hidden once Pro is owned.
        assertFalse(((MenuItem) ReflectionHelpers.getField(trim, "buyProMenuItem")).isVisible());
        trim.finish();
        // Finishing as Pro shows no interstitial.
        assertEquals(0, InterstitialAd.shows);
    }

    @Test
    public void freeUsersGetInterstitialsOnceLoaded() throws Exception {
        MainActivity trim = startTrimScreen().get();
        shadowOf(trim).clickMenuItem(android.R.id.home);
        assertTrue(trim.isFinishing());
        // Leaving through home as a free user shows one interstitial.
        assertEquals(1, InterstitialAd.shows);

        ActivityController<AdvertisementActivity> ads = Robolectric.buildActivity(AdvertisementActivity.class, new Intent()).setup();
        // The advertisement screen does not show its ad during setup.
        assertEquals(1, InterstitialAd.shows);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        // Within 120 ms of clock time, the ad shows once.
        assertEquals(2, InterstitialAd.shows);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(360));
        // Another 360 ms brings no further show.
        assertEquals(2, InterstitialAd.shows);
        ads.pause().stop();
        assertTrue(ads.get().isFinishing());
    }

    @Test
    public void theTitleOptionStaysOnForAFreeUser() {
        ProManager manager = ProManager.from(RuntimeEnvironment.getApplication());
        manager.setInTitle(RuntimeEnvironment.getApplication(), false);
        // A free user's stored choice is ignored and the suffix stays on; once Pro is owned, the
        // stored false takes effect.
        assertTrue(manager.shouldDisplayInTitle());
        InAppBillingService.setPurchased(TestSupport.PRO_SKU, true);
        assertFalse(manager.shouldDisplayInTitle());
    }

    @Test
    public void removingAScreenThatIsNoLongerHeldKeepsTheHeldOne() {
        ProManager manager = ProManager.from(RuntimeEnvironment.getApplication());
        boolean[] told = new boolean[2];
        ProListener first = () -> told[0] = true;
        manager.setProListener(first);
        manager.setProListener(() -> told[1] = true);
        // Removing the first listener after the second has replaced it must not clear the second.
        manager.removeProListener(first);
        InAppBillingService.setPurchased(TestSupport.PRO_SKU, true);
        // purchasePro with the purchase in place notifies only the listener still held.
        manager.purchasePro(null);
        assertArrayEquals(new boolean[] {false, true}, told);
    }
}
