/*
 * A scene2d actor that draws one texture region with its own colour, alpha, scale and rotation.
 * When it has a Box2D body, act copies the body's position and angle into the actor every frame,
 * placing the body at the actor's origin. The copy runs only from body to actor, so a body-backed
 * actor moved by hand jumps back on the next act.
 */
package com.obrotra;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

/**
 * An actor drawn from one texture region, rotating and scaling about its origin (its centre
 * unless the scene file says otherwise). An actor with a body follows it, at 32 pixels a world
 * unit, with the body at the actor's origin.
 */
class SpriteActor extends Actor
{
    Body body;
    /**
     * active and index are never set in this class. The tests read index to find an actor's
     * overlay in game.highlights, and read active to see whether the ball is in play.
     */
    boolean active;
    int index;
    /**
     * startX and startY keep the scene-file position even after a body has moved the actor.
     */
    float startX;
    float startY;
    TextureRegion region;

    /**
     * An actor built this way has no region, and draw skips it.
     */
    SpriteActor(String name)
    {
        setName(name);
    }

    SpriteActor(String name, float x, float y, TextureRegion region)
    {
        this(name);
        this.region = region;
        startX = x;
        startY = y;
        // The size comes from the region's pixels, and only then is the origin centred, so it sits
        // at half that size.
        setBounds(x, y, region.getRegionWidth(), region.getRegionHeight());
        setOrigin(Align.center);
    }

    final void setAlpha(float alpha)
    {
        getColor().a = alpha;
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        if(body != null)
        {
            // The body is at the origin, so the actor's corner is the body position in pixels
            // minus the origin. A body at (10.5, 2.5) with origin (16, 16) puts the actor at (320,
            // 64).
            setPosition(body.getPosition().x * 32 - getOriginX(), body.getPosition().y * 32 - getOriginY());
            setRotation(body.getAngle() * MathUtils.radDeg);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        if(region != null)
        {
            Color color = getColor();
            // The parent's alpha is multiplied in, so a group that fades also fades its children.
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }
    }
}
