/*
 * Hands a failed setup result straight to BillingSetupHandler and checks that the activity shows
 * that result's toString in a toast. The menu must stay locked afterwards, since a failed setup
 * does not unlock anything.
 */
package com.elvotor.runforyourline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elvotor.runforyourline.GameHost;
import com.elvotor.runforyourline.billing.BillingResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BillingSetupTest {

    @Test
    public void aFailedSetupShowsItsResultAndAsksForNoInventory() {
        GameHost host = new GameHost().toMenu();
        BillingResult failure = new BillingResult(BillingResult.ERROR, "Billing service unavailable.");
        new BillingSetupHandler(host.activity).onSetupFinished(failure);
        assertEquals(failure.toString(), ShadowToast.getTextOfLatestToast());
        assertFalse(host.menu().allUnlocked);
    }
}
