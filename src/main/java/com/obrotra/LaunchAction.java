/*
 * Ends the ready sequence by hiding the ready text, reactivating the hero so contacts count again,
 * and launching it.
 */
package com.obrotra;

import com.badlogic.gdx.scenes.scene2d.Action;

final class LaunchAction extends Action
{
    private ReadyTimerTask task;

    LaunchAction(ReadyTimerTask task)
    {
        this.task = task;
    }

    @Override
    public final boolean act(float delta)
    {
        task.game.readyText.setVisible(false);
        task.game.hero.active = true;
        task.game.launchHero();

        return true;
    }
}
