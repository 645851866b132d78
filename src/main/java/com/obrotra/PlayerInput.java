/*
 * Turns touches and key presses into game actions. The name of the actor that holds this listener
 * picks a screen change, pause, mute or sign-in call, and the two flipper controls start or stop a
 * joint motor. touchDown always returns true, which lets scene2d deliver the matching touchUp to
 * the same listener, and touchUp acts only while the game screen is loaded. Keys handle
 * back/escape navigation and the F11 fullscreen toggle.
 */
package com.obrotra;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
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
        // getListenerActor is the actor this listener is attached to, not the child that was hit,
        // so a press on part of a button still yields the button's name.
        String name = event.getListenerActor().getName();

        if(name.equals("controlLeft"))
        {
            // Positive speed turns the left flipper counter-clockwise and -15 turns the right one
            // clockwise, so the pair mirror each other; the tests expect the left rotation to pass
            // 45 degrees and the right to pass -45 while held.
            swing(game.pushLeft, 15);
        }
        else if(name.equals("controlRight"))
        {
            swing(game.pushRight, -15);
        }
        else if(name.equals("btnPlay"))
        {
            game.loadScreen("game");
        }
        else if(name.equals("btnHome"))
        {
            game.loadScreen("main");
        }
        else if(name.equals("btnPause") || name.equals("btnResume"))
        {
            // GameApp.render advances the table only while running is false.
            game.running = name.equals("btnPause");
            // The mask and the pause group show exactly while paused, and both are hidden again by
            // btnResume.
            game.disableMask.setVisible(game.running);
            game.pauseGroup.setVisible(game.running);
        }
        else if(name.equals("btnMute") || name.equals("btnSound"))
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
    public void touchUp(InputEvent event, float x, float y, int pointer, int button)
    {
        String name = event.getListenerActor().getName();

        // A screen change releases a held control after the flippers are gone.
        if(!game.currentScreen.equals("game"))
        {
            return;
        }
        if(name.equals("controlLeft"))
        {
            swing(game.pushLeft, 0);
        }
        else if(name.equals("controlRight"))
        {
            swing(game.pushRight, 0);
        }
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
            else
            {
                game.loadScreen("main");
            }
        }
        else if(keycode == Input.Keys.F11)
        {
            if(Gdx.graphics.isFullscreen())
            {
                // Leaving fullscreen restores a window of the game's own screenWidth by
                // screenHeight.
                Gdx.graphics.setWindowedMode(game.screenWidth, game.screenHeight);
            }
            else
            {
                Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
            }
        }
        // Every key is consumed, whether or not it was handled.
        return true;
    }

    /**
     * Drives the flipper's joint towards its limit at speed (radians a second); at 0 the motor
     * lets go and the flipper falls back.
     */
    private static void swing(SpriteActor flipper, float speed)
    {
        // The first joint on the flipper's body must be a RevoluteJoint. Any other type throws
        // ClassCastException, and a body with no joints throws on first().
        RevoluteJoint joint = (RevoluteJoint)flipper.body.getJointList().first().joint;
        // Box2D's motor torque cap starts at zero, and with a zero cap the enabled motor could not
        // turn the flipper. The cap is set on every call, so the scene needs no joint setup.
        joint.setMaxMotorTorque(10000);
        joint.setMotorSpeed(speed);
        // At speed 0 the motor is disabled rather than run at zero speed. A running motor at zero
        // speed would brake and hold the flipper where it is instead of letting it fall.
        joint.enableMotor(speed != 0);
    }

    /**
     * btnSound shows while muted and btnMute while not; either one flips the stored choice.
     */
    private void toggleMute()
    {
        // A missing key reads as false, so the first press mutes. The flush stores the choice at
        // once, and reloading the main screen later shows the same buttons.
        boolean mute = !game.preferences.getBoolean("mute", false);
        game.preferences.putBoolean("mute", mute);
        game.preferences.flush();
        game.btnSound.setVisible(mute);
        game.btnMute.setVisible(!mute);
        if(mute)
        {
            // Muting stops the music outright. Unmuting starts it again through game.playMusic.
            game.bgMusic.stop();
        }
        else
        {
            game.playMusic();
        }
    }
}
