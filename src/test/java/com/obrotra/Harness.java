/*
 * Starts one headless game for the JVM and gives tests blocking access to it. on() posts work to
 * the game's loop thread and waits for the result, so every read and write of game state goes
 * through it. waitFor polls such conditions, and dropOn, touch and click build on on(). The game,
 * the spy and the stored preferences are shared, so each test's setup resets the screen, mute and
 * best score before it starts.
 */
package com.obrotra;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * One game for all tests, joined to a DesktopLauncher as its main() joins them (the launcher
 * spied on), running in the headless backend on a mock GL whose int calls answer 1 and String
 * calls "". Work on the game runs on its thread.
 */
final class Harness
{
    /**
     * The launcher is a spy, so tests can verify the platform calls the game makes.
     */
    static DesktopLauncher launcher;
    static GameApp game;

    static synchronized void start() throws Exception
    {
        // Later calls return at once, so every test shares one game. synchronized keeps two
        // callers from both creating one.
        if(game != null)
        {
            return;
        }
        Gdx.gl = Gdx.gl20 = mock(GL20.class, withSettings().stubOnly().defaultAnswer(call ->
        {
            // Status queries fill an IntBuffer: 1 says that the shader compiled and linked.
            for(Object argument : call.getArguments())
            {
                if(argument instanceof IntBuffer)
                {
                    ((IntBuffer)argument).put(0, 1);
                }
            }
            Class<?> type = call.getMethod().getReturnType();
            // Any other return type takes Mockito's defaults: zero, false, null or empty.
            return type == int.class ? 1 : type == String.class ? "" : RETURNS_DEFAULTS.answer(call);
        }));
        Preferences preferences = new HeadlessPreferences("preferences", ".prefs/");
        // This seeds the stored values before the game exists, with mute off and a best of 42.
        // MainScreenTest expects 42 to be submitted.
        preferences.putBoolean("mute", false).putInteger("score", 42).flush();

        // The launcher is spied before GameApp receives it, so the game calls the spy. game is set
        // on the spy itself because its signIn and signOut use that field.
        launcher = spy(new DesktopLauncher());
        game = launcher.game = new GameApp(launcher);
        // The headless application runs its own loop thread and the constructor returns. Posted
        // runnables run in that loop only after create, so the first on() waits for the game to be
        // ready.
        new HeadlessApplication(game);
    }

    /**
     * Unmutes and stores the given high score, then plays from the main screen.
     */
    static void play(int highScore) throws Exception
    {
        start();
        on(() ->
        {
            // These are reset on every call because earlier tests change mute and the best score
            // in the shared store.
            game.preferences.putBoolean("mute", false).putInteger("score", highScore).flush();
            game.loadScreen("main");
            return null;
        });
        // click returns only after both the press and the release have run on the game thread.
        click("btnPlay");
    }

    static <T> T on(Callable<T> work) throws Exception
    {
        // get rethrows an exception from the work wrapped in ExecutionException, and throws
        // TimeoutException after 10 s.
        FutureTask<T> task = new FutureTask<>(work);
        Gdx.app.postRunnable(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    static void waitFor(String what, float seconds, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + (long)(seconds * 1000);
        // The condition is checked at least once, even with 0 s. The 20 ms pause between checks
        // leaves the loop free to render frames.
        while(!on(condition))
        {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static SpriteActor actor(String name)
    {
        // Returns the first match in depth-first order, and throws when no actor has the name.
        return (SpriteActor)SceneLoader.findByName(name, GameApp.stage.getRoot()).first();
    }

    /**
     * Once the ball is in play, drops it from just above the middle of target and waits for the
     * score to change or the given time to pass; returns the change.
     */
    static int dropOn(SpriteActor target, float seconds) throws Exception
    {
        // The ball is placed inside the condition, so it moves on the game thread the moment it is
        // found active, before a frame can move it. The 8 s limit covers a ready countdown.
        waitFor("the ball in play", 8, () ->
        {
            if(game.hero.active)
            {
                Body body = game.hero.body;
                // Pixels become world units as in SceneLoader. A target at x 320 with width 64
                // puts the ball at (320+32)/32 = 11, and 40 pixels above its top edge.
                body.setTransform((target.getX() + target.getWidth() / 2) / 32, (target.getY() + target.getHeight() + 40) / 32, 0);
                body.setLinearVelocity(0, 0);
            }
            return game.hero.active;
        });
        int before = on(() -> game.score);
        long end = System.currentTimeMillis() + (long)(seconds * 1000);
        // The loop stops at the first change in score, so a second change inside the window is not
        // counted. With 0 s it reads the score once and returns.
        while(on(() -> game.score) == before && System.currentTimeMillis() < end)
        {
            Thread.sleep(5);
        }
        return on(() -> game.score) - before;
    }

    /**
     * Presses (down) or releases the named actor. The event goes to the actor itself: the
     * headless screen has no size, so the controls that the game lays out by it can't be hit.
     */
    static void touch(String name, boolean down) throws Exception
    {
        on(() -> fire(actor(name), down ? InputEvent.Type.touchDown : InputEvent.Type.touchUp));
    }

    static void click(String name) throws Exception
    {
        click(() -> actor(name));
    }

    /**
     * Presses and releases the named actor, the release reaching it even when the press changed
     * the screen.
     */
    static void click(Callable<Actor> find) throws Exception
    {
        on(() ->
        {
            // find runs on the game thread, after any work posted earlier, so it sees the actors
            // of the current screen.
            Actor actor = find.call();
            fire(actor, InputEvent.Type.touchDown);
            return fire(actor, InputEvent.Type.touchUp);
        });
    }

    private static boolean fire(Actor actor, InputEvent.Type type)
    {
        InputEvent event = new InputEvent();
        event.setType(type);
        // When touchDown returns true, InputListener adds touch focus through the event's stage,
        // so a press fired without a stage would throw.
        event.setStage(GameApp.stage);
        return actor.fire(event);
    }
}
