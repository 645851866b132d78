/*
 * Tests the main screen's buttons on the shared headless game. Each test starts from a freshly
 * loaded main screen with sound on.
 */
package com.obrotra;

import static com.obrotra.Harness.click;
import static com.obrotra.Harness.game;
import static com.obrotra.Harness.on;
import static com.obrotra.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import org.junit.Before;
import org.junit.Test;

public class MainScreenTest
{
    @Before
    public void mainScreen() throws Exception
    {
        Harness.start();
        on(() ->
        {
            game.preferences.putBoolean("mute", false).flush();
            game.loadScreen("main");
            return null;
        });
    }

    @Test
    public void startsOnTheMainScreenWithTheEffectTurningAndTheStoredScoreSubmitted() throws Exception
    {
        // 42 is the best that Harness.start stored. verify without a count requires exactly one
        // such call on the spy.
        verify(Harness.launcher).submitScore(42);
        assertEquals("main", on(() -> game.currentScreen));
        float rotation = on(() -> Harness.actor("effect").getRotation());
        // A falling rotation means the effect turns clockwise.
        waitFor("the effect to turn", 2, () -> Harness.actor("effect").getRotation() < rotation);
    }

    @Test
    public void soundButtonsMuteAndUnmuteAndTheChoiceHolds() throws Exception
    {
        click("btnMute");
        assertTrue(on(() -> game.preferences.getBoolean("mute")));
        assertTrue(on(() -> game.btnSound.isVisible() && !game.btnMute.isVisible()));

        // Reloading the screen shows the buttons follow the stored flag, not only their earlier
        // state.
        on(() ->
        {
            game.loadScreen("main");
            return null;
        });
        assertTrue(on(() -> game.btnSound.isVisible() && !game.btnMute.isVisible()));

        click("btnSound");
        assertFalse(on(() -> game.preferences.getBoolean("mute")));
        assertTrue(on(() -> !game.btnSound.isVisible() && game.btnMute.isVisible()));
    }

    @Test
    public void signInAndOutSwapTheButtons() throws Exception
    {
        // The launcher's signIn reports true back to the game, so the buttons swap, and signOut
        // reports false.
        click("btnSignIn");
        assertTrue(on(() -> Harness.actor("btnSignOut").isVisible() && !Harness.actor("btnSignIn").isVisible()));
        click("btnSignOut");
        assertTrue(on(() -> !Harness.actor("btnSignOut").isVisible() && Harness.actor("btnSignIn").isVisible()));
    }
}
