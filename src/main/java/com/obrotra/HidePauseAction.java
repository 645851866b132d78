/*
 * Scene2d action that hides the game's pause button once it has faded, then completes.
 */
package com.obrotra;

import com.badlogic.gdx.scenes.scene2d.Action;

final class HidePauseAction extends Action
{
    private GameApp game;
    
    HidePauseAction(GameApp game)
    {
        this.game = game;
    }

    @Override
    public final boolean act(float delta)
    {
        game.btnPause.setVisible(false);

        return true;
    }
}
