/*
 * Timer task that serves each ball. It moves the hero to the start zone at rest, counts the new
 * life, swaps the lives icon, plays the ready sound and fades the ready text in and out, and
 * LaunchAction launches the ball after about 3 s.
 */
package com.obrotra;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;

final class ReadyTimerTask extends Timer.Task
{
    final GameApp game;

    ReadyTimerTask(GameApp game)
    {
        this.game = game;
    }

    @Override
    public final void run()
    {
        game.hero.body.setTransform(game.startZone.body.getPosition(), 0);
        game.hero.body.setLinearVelocity(0, 0);
        game.hero.body.setAngularVelocity(0);
        // lives runs 1, 2, 3 here and selects lives1.png to lives3.png; ContactHandler ends the
        // game on a loss while it is 3.
        game.lives++;
        game.livesIcon.region = new TextureRegion(GameApp.assets.get("lives" + game.lives + ".png", Texture.class));

        if(!game.preferences.getBoolean("mute", false))
        {
            GameApp.assets.get("sndReady.mp3", Sound.class).play(0.5f);
        }

        game.readyText.setVisible(true);
        game.readyText.setAlpha(0);
        game.readyText.addAction(Actions.sequence(Actions.alpha(1, 0.5f), Actions.delay(2f), Actions.alpha(0, 0.5f), new LaunchAction(this)));
    }
}
