/*
 * Each call prints one line; sign-in returns the flag it set, and scores keep their maximum.
 */
package com.obrotra;

/**
 * Stand-in for the platform's game services (sign-in, leaderboard and interstitial ads), which
 * are not on this machine. It keeps the sign-in state and the best score submitted, and prints
 * what the real services would do.
 */
final class PlatformServices
{
    private boolean signedIn;
    private int bestScore;

    boolean signIn()
    {
        signedIn = true;
        System.out.println("Game services: signed in");
        return signedIn;
    }

    boolean signOut()
    {
        signedIn = false;
        System.out.println("Game services: signed out");
        return signedIn;
    }

    void submitScore(int score)
    {
        bestScore = Math.max(bestScore, score);
        System.out.println("Leaderboard: best score " + bestScore);
    }

    void showInterstitial()
    {
        System.out.println("Ads: interstitial shown");
    }
}
