/*
 * End-to-end tests of the table. Each starts a game from the main screen with a stored best of 0
 * through Harness.play, so any score counts as new. Reads and actions run on the game's thread via
 * on(). waitFor and dropOn poll in real time while the headless app renders, so their limits are
 * wall-clock seconds. Scores come from dropping the ball onto named actors, and platform calls are
 * checked on the spied launcher.
 */
package com.obrotra;

import static com.obrotra.Harness.game;
import static com.obrotra.Harness.on;
import static com.obrotra.Harness.touch;
import static com.obrotra.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import org.junit.Before;
import org.junit.Test;

public class GameScreenTest
{
    @Before
    public void playFromTheMainScreen() throws Exception
    {
        Harness.play(0);
    }

    @Test
    public void playOpensTheTableAndTheBallIsLaunchedAfterTheReadyCountdown() throws Exception
    {
        assertEquals("game", on(() -> game.currentScreen));
        // lives numbers the life in play, starting at 1.
        waitFor("the first life's ready text", 2, () -> game.lives == 1 && game.readyText.isVisible());
        // The ball stays inactive while the ready text shows.
        assertFalse(on(() -> game.hero.active));
        waitFor("the launch", 4, () -> game.hero.active);
        // Being 100 pixels left of the start zone's corner shows that the launch went up and to
        // the left, not merely that active became true.
        waitFor("the ball to leave the start zone up and to the left", 2, () -> game.hero.getX() < game.startZone.getX() - 100);
    }

    @Test
    public void flippersSwingUpWhileHeldAndFallBackWhenLetGo() throws Exception
    {
        touch("controlLeft", true);
        touch("controlRight", true);
        waitFor("both flippers up", 2, () -> game.pushLeft.getRotation() > 45 && game.pushRight.getRotation() < -45);
        touch("controlLeft", false);
        touch("controlRight", false);
        // With the motors disabled, both flippers must fall past -20 and 20 degrees within 2 s.
        waitFor("both flippers down", 2, () -> game.pushLeft.getRotation() < -20 && game.pushRight.getRotation() > 20);
    }

    @Test
    public void bumpersAndPlatformsFlashAndBumpersScoreANewHighScoreOnly() throws Exception
    {
        String[] bumpers = {"score5", "score10", "score20"};
        int[] values = {5, 10, 20};
        for(int i = 0; i < bumpers.length; i++)
        {
            SpriteActor bumper = Harness.actor(bumpers[i]);
            // dropOn returns the change in score, so each bumper must add exactly its value within
            // 2 s.
            assertEquals(values[i], Harness.dropOn(bumper, 2));
            assertTrue(on(() -> game.highlights.get(bumper.index).getColor().a > 0));
            int score = on(() -> game.score);
            // With a stored best of 0, every bumper hit is a new best. That exact score must be
            // submitted and stored.
            verify(Harness.launcher).submitScore(score);
            assertEquals(score, (int)on(() -> game.preferences.getInteger("score")));
        }

        SpriteActor platform = Harness.actor("platform");
        // A platform scores nothing, so the 0.5 s wait runs out with no change, and only then is
        // its overlay flash awaited.
        assertEquals(0, Harness.dropOn(platform, 0.5f));
        waitFor("the platform's overlay to flash", 1, () -> game.highlights.get(platform.index).getColor().a > 0);

        // A stored best of 1000 is above any score reached here. The next bumper still scores, but
        // the score is neither submitted nor stored.
        on(() -> game.preferences.putInteger("score", 1000));
        assertEquals(5, Harness.dropOn(Harness.actor("score5"), 2));
        int score = on(() -> game.score);
        verify(Harness.launcher, never()).submitScore(score);
        assertEquals(1000, (int)on(() -> game.preferences.getInteger("score")));
    }

    @Test
    public void theStarAddsFiveHidesAndIsBackFiveSecondsLater() throws Exception
    {
        SpriteActor star = Harness.actor("star");
        assertEquals(5, Harness.dropOn(star, 2));
        assertFalse(on(() -> star.isVisible()));
        // The second drop finds the star hidden. The ball falls through it without scoring, so the
        // total stays at 5.
        assertEquals(0, Harness.dropOn(star, 0));
        waitFor("the ball through the hidden star", 2, () -> game.hero.getY() < star.getY());
        assertEquals(5, (int)on(() -> game.score));
        waitFor("the star to come back", 6, () -> star.isVisible());
    }

    @Test
    public void aBallFallingBackIntoTheStartZoneIsLaunchedAgain() throws Exception
    {
        // A 0 s wait means dropOn only places the ball above the zone and returns at once.
        Harness.dropOn(game.startZone, 0);
        // A leftward speed above 5 world units a second shows that a new launch happened.
        waitFor("the ball to be launched to the left", 2, () -> game.hero.body.getLinearVelocity().x < -5);
    }

    @Test
    public void theLimitCostsALifeAndOnTheThirdEndsTheGame() throws Exception
    {
        SpriteActor limit = Harness.actor("limit");
        // The first life is already in play, so the first two drops on the limit must bring lives
        // 2 and 3.
        for(int life = 2; life <= 3; life++)
        {
            Harness.dropOn(limit, 0.5f);
            waitFor("the ball to be out of play", 1, () -> !game.hero.active);
            // The loop variable is copied into a local that never changes, as a Java lambda
            // requires.
            int lives = life;
            Texture icon = on(() -> (Texture)GameApp.assets.get("lives" + lives + ".png", Texture.class));
            waitFor("life " + life, 2, () -> game.lives == lives && game.livesIcon.region.getTexture() == icon);
            // After losing a life, the ball is put back at the start zone's x.
            assertTrue(on(() -> MathUtils.isEqual(game.hero.body.getPosition().x, game.startZone.body.getPosition().x)));
        }

        int children = on(() -> game.gameOverGroup.getChildren().size);
        // A score of 125 has three digits, so the game-over group must gain exactly three
        // children.
        on(() -> game.score = 125);
        Harness.dropOn(limit, 0.5f);
        waitFor("the game-over group", 1, () -> game.gameOverGroup.isVisible() && game.disableMask.isVisible());
        assertEquals("a digit each", children + 3, (int)on(() -> game.gameOverGroup.getChildren().size));
        waitFor("the pause button to hide", 1, () -> !game.btnPause.isVisible());
        // onGameOver may arrive after the group shows, so Mockito waits up to 3 s for it.
        verify(Harness.launcher, timeout(3000)).onGameOver();
        assertFalse(on(() -> game.hero.active));
    }
}
