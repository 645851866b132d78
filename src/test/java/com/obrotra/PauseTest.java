/*
 * Tests pausing, leaving and restarting a game, and the music handling on app pause and resume.
 * Each test starts a game with a stored best of 77 and waits for the ball to be in play. The table
 * must stay still while paused and move again after resume. Game over is forced by setting lives
 * and dropping the ball on the limit.
 */
package com.obrotra;

import static com.obrotra.Harness.click;
import static com.obrotra.Harness.game;
import static com.obrotra.Harness.on;
import static com.obrotra.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Vector2;
import org.junit.Before;
import org.junit.Test;

public class PauseTest
{
    @Before
    public void ballInPlay() throws Exception
    {
        Harness.play(77);
        waitFor("the ball in play", 6, () -> game.hero.active);
    }

    @Test
    public void pauseFreezesTheTableItsSoundButtonsWorkAndResumeCarriesOn() throws Exception
    {
        click("btnPause");
        assertTrue(on(() -> game.running && game.pauseGroup.isVisible() && game.disableMask.isVisible()));
        // cpy() is needed because Body.getPosition returns a vector that Box2D reuses, and the
        // next read would overwrite it.
        Vector2 position = on(() -> game.hero.body.getPosition().cpy());
        // 300 ms spans several frames at real speed, so an equal position shows that no world step
        // ran.
        Thread.sleep(300);
        assertEquals(position, on(() -> game.hero.body.getPosition()));

        // The sound buttons still work while the disable mask shows.
        click("btnMute");
        assertTrue(on(() -> game.preferences.getBoolean("mute") && game.btnSound.isVisible() && !game.btnMute.isVisible()));
        click("btnSound");
        assertFalse(on(() -> game.preferences.getBoolean("mute")));

        click("btnResume");
        assertFalse(on(() -> game.running || game.pauseGroup.isVisible() || game.disableMask.isVisible()));
        waitFor("the ball to move on", 1, () -> !game.hero.body.getPosition().equals(position));
    }

    @Test
    public void homeFromThePauseGroupShowsTheMainScreenWithTheHighScoreKept() throws Exception
    {
        click("btnPause");
        // btnHome is looked up inside pauseGroup, because the game-over group has a button of that
        // name too.
        click(() -> game.pauseGroup.findActor("btnHome"));
        assertEquals("main", on(() -> game.currentScreen));
        // Leaving mid-game leaves the stored best of 77 as it was.
        assertEquals(77, (int)on(() -> game.preferences.getInteger("score")));
    }

    private static void gameOver() throws Exception
    {
        waitFor("the ball in play", 6, () -> game.hero.active);
        // With lives at 3, the next hit on the limit ends the game, as in GameScreenTest.
        on(() -> game.lives = 3);
        // A bumper hit first means the game ends with 5 points.
        Harness.dropOn(Harness.actor("score5"), 2);
        Harness.dropOn(Harness.actor("limit"), 1);
        waitFor("game over", 1, () -> game.gameOverGroup.isVisible());
    }

    @Test
    public void afterGameOverPlayStartsAFreshGameAndHomeGoesToTheMainScreen() throws Exception
    {
        gameOver();
        click(() -> game.gameOverGroup.findActor("btnPlay"));
        // Play from the game-over group resets the score to 0 at once.
        assertEquals(0, (int)on(() -> game.score));
        waitFor("the first life", 2, () -> game.lives == 1 && game.currentScreen.equals("game"));

        gameOver();
        click(() -> game.gameOverGroup.findActor("btnHome"));
        assertEquals("main", on(() -> game.currentScreen));
    }

    @Test
    public void escapeDuringAGameGoesToTheMainScreen() throws Exception
    {
        // The key goes straight to the stage, which hands it to the listeners of the actor with
        // keyboard focus.
        on(() -> GameApp.stage.keyDown(Input.Keys.ESCAPE));
        assertEquals("main", on(() -> game.currentScreen));
    }

    @Test
    public void minimisingPausesTheMusicAndRestoringPlaysItUnlessMuted() throws Exception
    {
        Music music = mock(Music.class);
        Music mutedMusic = mock(Music.class);
        // Everything runs in one posted task, so no frame can run between the steps. The mute flag
        // is put but not flushed, which is enough for later reads in this run, and the next test's
        // setup clears it.
        on(() ->
        {
            game.bgMusic = music;
            game.pause();
            game.resume();
            game.bgMusic = mutedMusic;
            game.preferences.putBoolean("mute", true);
            game.pause();
            game.resume();
            return null;
        });
        verify(music).pause();
        verify(music).play();
        verify(mutedMusic).pause();
        verify(mutedMusic, never()).play();
    }
}
