/*
 * Action that makes its owning actor visible again, then completes.
 */
package com.obrotra;

import com.badlogic.gdx.scenes.scene2d.Action;

final class ShowActorAction extends Action
{
    @Override
    public final boolean act(float delta)
    {
        getActor().setVisible(true);
        
        return true;
    }
}
