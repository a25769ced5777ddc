/*
 * Checks the unlock purchase through the billing helper's static paid switch. Unpaid starts and
 * purchases leave the worlds locked and the unlock button showing. Paid ones store unlockedBool,
 * set levelLastPosInt to 249, mark the menu all-unlocked and hide the button. The teardown resets
 * paid because it is static and would carry into later tests.
 */
package com.elvotor.runforyourline.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.elvotor.runforyourline.GameHost;
import com.elvotor.runforyourline.core.Node;
import com.elvotor.runforyourline.menu.MenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The unlock purchase through the billing stand-in; only these tests set the store to paid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UnlockTest {

    @After
    public void unpaid() {
        BillingHelper.paid = false;
    }

    private static boolean unlockButtonShows(GameHost host) {
        // Hit-tests the centre of the menu's adsRect; true means the unlock button is still
        // offered there.
        Rect ads = GameHost.field(host.menu(), "adsRect");
        return host.menu().isAdsTouched(ads.exactCenterX(), ads.exactCenterY());
    }

    private static boolean allWorldsOpen(GameHost host) {
        MenuScreen menu = host.menu();
        // Switches the menu with setMode(false, true) to read every world node's selected state,
        // then restores it with setMode(true, false); true only if all are selected.
        menu.setMode(false, true);
        ArrayList<Node> nodes = GameHost.field(menu, "worldNodes");
        boolean open = true;
        for (Node node : nodes) {
            open &= node.isSelected();
        }
        menu.setMode(true, false);
        return open;
    }

    @Test
    public void anUnpaidStartStaysLocked() {
        GameHost host = new GameHost().toMenu();
        assertFalse(host.menu().allUnlocked);
        assertFalse(allWorldsOpen(host));
        assertTrue(unlockButtonShows(host));
        assertFalse(host.prefs().getBoolean("unlockedBool", false));
    }

    @Test
    public void anUnpaidPurchaseLeavesEverythingLockedAndSaysSo() {
        GameHost host = new GameHost().toMenu();
        // With paid false the purchase flow ends USER_CANCELED with "Payment not completed.",
        // which the game shows in a toast.
        host.tapMenu("adsRect");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Payment not completed."));
        assertFalse(host.prefs().getBoolean("unlockedBool", false));
        assertFalse(host.menu().allUnlocked);
        assertTrue(unlockButtonShows(host));
    }

    @Test
    public void aPaidStartOpensEverything() {
        // Paid before the host starts, so the inventory query made at startup unlocks everything
        // with no tap.
        BillingHelper.paid = true;
        GameHost.stored().commit();
        GameHost host = new GameHost().toMenu();
        assertTrue(host.prefs().getBoolean("unlockedBool", false));
        assertEquals(249, host.prefs().getInt("levelLastPosInt", 0));
        assertTrue(host.menu().allUnlocked);
        assertTrue(allWorldsOpen(host));
        assertFalse(unlockButtonShows(host));
    }

    @Test
    public void aPaidPurchaseOpensEverything() {
        GameHost host = new GameHost().toMenu();
        // Paid only after the menu is up, so it is the tap's purchase flow that unlocks.
        BillingHelper.paid = true;
        host.tapMenu("adsRect");
        assertTrue(host.prefs().getBoolean("unlockedBool", false));
        assertEquals(249, host.prefs().getInt("levelLastPosInt", 0));
        assertTrue(host.menu().allUnlocked);
        assertTrue(allWorldsOpen(host));
        assertFalse(unlockButtonShows(host));
    }
}
