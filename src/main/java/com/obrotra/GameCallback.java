/*
 * DesktopLauncher implements this and forwards each call to PlatformServices. The tests spy on
 * that launcher to check which calls the game makes.
 */
package com.obrotra;

/**
 * The platform's side of the game: its game services and ads. GameApp calls these; the platform
 * reports the sign-in state back through GameApp.setSignedIn(boolean).
 */
public interface GameCallback
{
    void onGameOver();

    void submitScore(int score);

    void signIn();

    void signOut();
}
