/*
 * Scene2d action that reports game over through the game's callback on its first act, then
 * completes.
 */
package com.obrotra;

import com.badlogic.gdx.scenes.scene2d.Action;

final class CallbackAction extends Action
{
    private GameApp game;

    CallbackAction(GameApp game)
    {
        this.game = game;
    }

    @Override
    public final boolean act(float delta)
    {
        game.callback.onGameOver();

        return true;
    }
}
