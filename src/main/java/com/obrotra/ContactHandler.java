/*
 * Box2D contact listener that turns hero collisions into game events. Only beginContact does work:
 * it reads the SpriteActor stored as each body's user data and matches the pair by actor names in
 * either order. It then ends a life or the game, flashes a highlight overlay, relaunches the hero,
 * collects a star or adds points. It reads and writes shared GameApp state: score, lives, the
 * hero's active flag, the mute preference, and the highlight list indexed by each actor's index
 * field set in GameApp.loadScreen.
 */
package com.obrotra;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;

final class ContactHandler implements ContactListener
{
    private GameApp game;

    ContactHandler(GameApp game)
    {
        this.game = game;
    }

    @Override
    public final void beginContact(Contact contact)
    {
        // Every body in the world must carry a SpriteActor as user data or these casts fail, and
        // every such actor needs a non-null name for the equals checks below.
        SpriteActor actorA = (SpriteActor)contact.getFixtureA().getBody().getUserData();
        SpriteActor actorB = (SpriteActor)contact.getFixtureB().getBody().getUserData();
        SpriteActor other;

        // Contacts are ignored while the hero is inactive, so nothing triggers from a lost ball
        // until the ready sequence reactivates it.
        if(game.hero != null && game.hero.active)
        {
            if(actorA.getName().equals("hero") && actorB.getName().equals("limit") || actorB.getName().equals("hero") && actorA.getName().equals("limit"))
            {
                // lives counts balls served and is raised by ReadyTimerTask each time, so touching
                // the limit while it is 3 means the third ball is lost.
                if(game.lives == 3) // if 3 lives gone then end of game
                {
                    if(game.hero.active)
                    {
                        game.hero.active = false;
                        
                        // Removing the shared listener from the controls and the pause button
                        // stops player input for the rest of this screen.
                        game.controlLeft.removeListener(GameApp.inputListener);
                        game.controlRight.removeListener(GameApp.inputListener);
                        game.btnPause.removeListener(GameApp.inputListener);
                        game.btnPause.addAction(Actions.sequence(Actions.alpha(0, 0.2f), new HidePauseAction(game)));

                        if(!game.preferences.getBoolean("mute", false))
                        {
                            GameApp.assets.get("sndGameOver.mp3", Sound.class).play(1);
                        }

                        Group group = game.gameOverGroup;
                        Array<SpriteActor> digits = new Array<>();

                        game.disableMask.setAlpha(0);
                        game.disableMask.setVisible(true);
                        game.disableMask.addAction(Actions.sequence(Actions.alpha(1, 1)));

                        // Score digits come from number atlas regions named by each character and
                        // are centred in the 1440-wide view: a score of 125 with three 60-wide
                        // digits gives totalWidth 180 and startX 630, so the digits sit at 630,
                        // 690 and 750.
                        String text = String.valueOf(game.score);
                        int totalWidth = 0;

                        for(int i = 0; i < text.length(); i++)
                        {
                            SpriteActor actor = new SpriteActor("", 0, 990, game.numberAtlas.findRegion(text.substring(i, i + 1)));
                            digits.add(actor);
                            group.addActor(actor);
                            totalWidth += actor.getWidth();
                        }

                        float startX = (1440 - totalWidth) / 2.0f;

                        for(int i = 0; i < digits.size; i++)
                        {
                            digits.get(i).setX(startX);
                            startX += digits.get(i).getWidth();
                        }

                        group.setVisible(true);

                        // Every child of the game-over group, including those it had before the
                        // digits, pops in from scale zero on a 0.2 s stagger. The last child is
                        // the last digit added, and it carries CallbackAction so the callback
                        // fires only after the whole sequence: with 5 children the last starts at
                        // 0.8 s and finishes at 1.8 s.
                        SnapshotArray<Actor> children = group.getChildren();

                        for(int i = 0; i < children.size; i++)
                        {
                            children.get(i).setScale(0, 0);
                            
                            if(i != children.size - 1)
                            {
                                children.get(i).addAction(Actions.sequence(Actions.delay(i * 0.2f), Actions.scaleBy(1, 1, 1, Interpolation.elasticOut)));
                            }
                            else
                            {
                                children.get(i).addAction(Actions.sequence(Actions.delay(i * 0.2f), Actions.scaleBy(1, 1, 1, Interpolation.elasticOut), new CallbackAction(game)));
                            }
                        }
                    }
                }
                else
                {
                    // Any earlier loss deactivates the hero and serves the next ball one second
                    // later through the shared ready task.
                    game.hero.active = false;
                    Timer.schedule(game.readyTask, 1);
                    
                    if(!game.preferences.getBoolean("mute", false))
                    {
                        GameApp.assets.get("sndDie.mp3", Sound.class).play(1);
                    }
                }
            }
            else if(actorA.getName().equals("hero") && actorB.getName().equals("platform") || actorB.getName().equals("hero") && actorA.getName().equals("platform"))
            {
                // other is whichever actor is the platform; its index picks the highlight overlay
                // to flash for 0.2 s.
                other = (!actorA.getName().equals("platform") ? actorB : actorA);

                game.highlights.get(other.index).addAction(Actions.sequence(Actions.alpha(1, 0.1f), Actions.alpha(0, 0.1f)));

                // The hit sound plays only for a fast impact, when either velocity component
                // exceeds 8 in magnitude, so rolling or resting contact stays silent.
                if(!game.preferences.getBoolean("mute", false) && (Math.abs(game.hero.body.getLinearVelocity().x) > 8 || Math.abs(game.hero.body.getLinearVelocity().y) > 8))
                {
                    GameApp.assets.get("sndHit.mp3", Sound.class).play(0.4f);
                }
            }
            else if(actorA.getName().equals("hero") && actorB.getName().equals("start") || actorB.getName().equals("hero") && actorA.getName().equals("start"))
            {
                // Touching the start zone while active launches the hero again with a fresh random
                // impulse.
                if(game.hero.active)
                {
                    game.launchHero();
                }
            }
            else if(actorA.getName().equals("hero") && actorB.getName().equals("star") || actorB.getName().equals("hero") && actorA.getName().equals("star"))
            {
                other = (!actorA.getName().equals("star") ? actorB : actorA);

                // A hidden star keeps its body, so this visibility check stops repeated scoring
                // until ShowActorAction shows it again after 5 s.
                if(other.isVisible())
                {
                    other.setVisible(false);
                    other.addAction(Actions.sequence(Actions.delay(5f), new ShowActorAction()));
                    
                    if(!game.preferences.getBoolean("mute", false))
                    {
                        GameApp.assets.get("sndStar.mp3", Sound.class).play(0.6f);
                    }

                    game.score += 5;
                
                    // updateHighScore also stores the score, so submitScore runs only when this
                    // hit set a new best.
                    if(game.updateHighScore(game.score))
                    {
                        game.callback.submitScore(game.score);
                    }
                }
            }
            else if(actorA.getName().equals("hero") && actorB.getName().equals("score5") || actorB.getName().equals("hero") && actorA.getName().equals("score5"))
            {
                other = (!actorA.getName().equals("score5") ? actorB : actorA);

                game.highlights.get(other.index).addAction(Actions.sequence(Actions.alpha(1, 0.1f), Actions.alpha(0, 0.1f)));

                if(!game.preferences.getBoolean("mute", false))
                {
                    // Math.round(Math.random() * 6) yields 0 to 6, matching sndHit0 to sndHit6;
                    // the end values 0 and 6 come up half as often as the others.
                    GameApp.assets.get("sndHit" + Math.round(Math.random() * 6) + ".mp3", Sound.class).play(1);
                }

                game.score += 5;

                if(game.updateHighScore(game.score))
                {
                    game.callback.submitScore(game.score);
                }
            }
            else if(actorA.getName().equals("hero") && actorB.getName().equals("score10") || actorB.getName().equals("hero") && actorA.getName().equals("score10"))
            {
                other = (!actorA.getName().equals("score10") ? actorB : actorA);

                game.highlights.get(other.index).addAction(Actions.sequence(Actions.alpha(1, 0.1f), Actions.alpha(0, 0.1f)));

                if(!game.preferences.getBoolean("mute", false))
                {
                    GameApp.assets.get("sndHit" + Math.round(Math.random() * 6) + ".mp3", Sound.class).play(1);
                }

                game.score += 10;
                if(game.updateHighScore(game.score))
                {
                    game.callback.submitScore(game.score);
                }
            }
            else if(actorA.getName().equals("hero") && actorB.getName().equals("score20") || actorB.getName().equals("hero") && actorA.getName().equals("score20"))
            {
                other = (!actorA.getName().equals("score20") ? actorB : actorA);

                game.highlights.get(other.index).addAction(Actions.sequence(Actions.alpha(1, 0.1f), Actions.alpha(0, 0.1f)));

                if(!game.preferences.getBoolean("mute", false))
                {
                    GameApp.assets.get("sndHit" + Math.round(Math.random() * 6) + ".mp3", Sound.class).play(1);
                }

                game.score += 20;
                if(game.updateHighScore(game.score))
                {
                    game.callback.submitScore(game.score);
                }
            }
        }
    }

    /**
     * Nothing happens on contact end or around solving, so Box2D's collision response is left
     * unchanged.
     */
    @Override
    public final void endContact(Contact contact)
    {
    }

    @Override
    public final void preSolve(Contact contact, Manifold manifold)
    {
    }

    @Override
    public final void postSolve(Contact contact, ContactImpulse impulse)
    {
    }
}
