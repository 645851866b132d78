/*
 * Creates one GameApp with this launcher as its callback, then runs it in an LWJGL3 window. Every
 * callback is forwarded to PlatformServices, and only signIn and signOut send a result back,
 * through game.setSignedIn. main must store the game on the launcher before the application
 * starts, because the application is given launcher.game and the sign-in calls use that field.
 */
package com.obrotra;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a portrait window and answers its platform calls from PlatformServices.
 */
public final class DesktopLauncher implements GameCallback
{
    final PlatformServices services = new PlatformServices();
    GameApp game;

    public static void main(String[] args)
    {
        DesktopLauncher launcher = new DesktopLauncher();
        // The game is stored before anything runs. signIn and signOut dereference game, and a null
        // field here would make them throw.
        launcher.game = new GameApp(launcher);

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Pinball");
        // The 1440x1920 virtual screen at three eighths of its size.
        config.setWindowedMode(540, 720);
        // GameApp steps the world by a fixed 1/30 s a frame: without a cap, a display that does
        // not hold vsync would run the table many times too fast.
        config.setForegroundFPS(60);
        new Lwjgl3Application(launcher.game, config);
    }

    @Override
    public void onGameOver()
    {
        services.showInterstitial();
    }

    @Override
    public void submitScore(int score)
    {
        services.submitScore(score);
    }

    @Override
    public void signIn()
    {
        // Whatever PlatformServices reports is what the game shows, whether or not sign-in
        // succeeded.
        game.setSignedIn(services.signIn());
    }

    @Override
    public void signOut()
    {
        game.setSignedIn(services.signOut());
    }
}
