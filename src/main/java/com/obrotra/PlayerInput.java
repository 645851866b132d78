package com.obrotra;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * The one listener of every button, by the button's name, and of the actor that holds the
 * keyboard focus.
 */
final class PlayerInput extends InputListener
{
    private final GameApp game;

    PlayerInput(GameApp game)
    {
        this.game = game;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
    {
        String name = event.getListenerActor().getName();

        if(name.equals("btnMute") || name.equals("btnSound"))
        {
            toggleMute();
        }
        else if(name.equals("btnSignIn"))
        {
            game.callback.signIn();
        }
        else if(name.equals("btnSignOut"))
        {
            game.callback.signOut();
        }
        return true;
    }

    @Override
    public boolean keyDown(InputEvent event, int keycode)
    {
        if(keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE)
        {
            if(game.currentScreen.equals("main"))
            {
                Gdx.app.exit();
            }
        }
        else if(keycode == Input.Keys.F11)
        {
            if(Gdx.graphics.isFullscreen())
            {
                Gdx.graphics.setWindowedMode(game.screenWidth, game.screenHeight);
            }
            else
            {
                Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
            }
        }
        return true;
    }

    /**
     * btnSound shows while muted and btnMute while not; either one flips the stored choice.
     */
    private void toggleMute()
    {
        boolean mute = !game.preferences.getBoolean("mute", false);
        game.preferences.putBoolean("mute", mute);
        game.preferences.flush();
        game.btnSound.setVisible(mute);
        game.btnMute.setVisible(!mute);
        if(mute)
        {
            game.bgMusic.stop();
        }
        else
        {
            game.playMusic();
        }
    }
}
