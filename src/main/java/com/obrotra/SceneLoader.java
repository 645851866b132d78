/*
 * Reads a scene JSON into scene2d actors and, for entries with a body, into Box2D bodies in
 * GameApp.world, dividing pixels by 32 to get world units. load walks the layers, create builds
 * and wires each actor, and createBody places one fixture from the actor's finished origin and
 * rotation. The static signedIn flag is read only when a sign-in button is created, so setSignedIn
 * affects buttons built afterwards, not those already on screen.
 */
package com.obrotra;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Builds SpriteActors from a .hmp file: JSON with map_width, map_height, map_color and "layers",
 * an object of named layers, each an array of entries. An entry has a name (its texture is
 * "<name>.png"), x and y; optionally ox and oy (the origin, the centre by default), r (rotation in
 * degrees), button (gets GameApp.inputListener) and body ("static" or "dynamic") with shape
 * ("box" or "circle"), sensor, density, friction and restitution.
 */
final class SceneLoader
{
    private static boolean signedIn;

    private SceneLoader()
    {
    }

    static void setSignedIn(boolean value)
    {
        signedIn = value;
    }

    /**
     * Builds the actors of one layer, or of all layers in file order when layer is null, adds
     * them to parent and returns them.
     */
    static Array<SpriteActor> load(String layer, JsonValue json, Group parent)
    {
        Array<SpriteActor> actors = new Array<>();
        // "layers" must exist, since a missing key gives null and the loop throws. A layer name
        // that matches nothing gives an empty array.
        for(JsonValue entries : json.get("layers"))
        {
            if(layer == null || layer.equals(entries.name))
            {
                for(JsonValue entry : entries)
                {
                    actors.add(create(entry, parent));
                }
            }
        }
        return actors;
    }

    /**
     * Builds a hidden group, named after the layer, of that layer's actors.
     */
    static Group loadGroup(String name, JsonValue json, Group parent)
    {
        Group group = new Group();
        group.setName(name);
        // The group starts hidden, and the caller shows it with setVisible when needed.
        group.setVisible(false);
        parent.addActor(group);
        load(name, json, group);
        return group;
    }

    /**
     * Searches every descendant depth-first in child order. A matching Group is both collected and
     * searched, and unnamed actors never match. When nothing matches it returns an empty array, so
     * callers that take first(), like Harness.actor, throw.
     */
    static Array<Actor> findByName(String name, Group root)
    {
        Array<Actor> found = new Array<>();
        for(Actor actor : root.getChildren())
        {
            if(name.equals(actor.getName()))
            {
                found.add(actor);
            }
            if(actor instanceof Group)
            {
                found.addAll(findByName(name, (Group)actor));
            }
        }
        return found;
    }

    private static SpriteActor create(JsonValue entry, Group parent)
    {
        String name = entry.getString("name");
        // The name picks both the texture and the size: an entry named "btnPlay" draws
        // btnPlay.png, and the actor is that image's pixel size.
        SpriteActor actor = new SpriteActor(name, entry.getFloat("x"), entry.getFloat("y"), new TextureRegion(GameApp.assets.get(name + ".png", Texture.class)));
        // ox and oy default to the centre set by the constructor, so a 100x40 image without them
        // turns about (50, 20).
        actor.setOrigin(entry.getFloat("ox", actor.getOriginX()), entry.getFloat("oy", actor.getOriginY()));
        actor.setRotation(entry.getFloat("r", 0));
        if(entry.getBoolean("button", false))
        {
            actor.addListener(GameApp.inputListener);
        }
        // Exactly one button of the pair shows. The comparison is true for btnSignOut only when
        // signedIn is true, and for btnSignIn only when it is false.
        if(name.equals("btnSignIn") || name.equals("btnSignOut"))
        {
            actor.setVisible(signedIn == name.equals("btnSignOut"));
        }
        // The body is built after origin and rotation are set, because createBody places it from
        // them.
        if(entry.has("body"))
        {
            actor.body = createBody(entry, actor);
        }
        parent.addActor(actor);
        return actor;
    }

    /**
     * The body sits at the actor's origin; its one fixture covers the actor's rectangle, or the
     * circle inscribed in its width.
     */
    private static Body createBody(JsonValue entry, SpriteActor actor)
    {
        BodyDef bodyDef = new BodyDef();
        // Any value other than "dynamic", "static" included, gives a static body.
        bodyDef.type = entry.getString("body").equals("dynamic") ? BodyDef.BodyType.DynamicBody : BodyDef.BodyType.StaticBody;
        // For example, an actor at (320, 64) with origin (16, 16) puts the body at ((320+16)/32,
        // (64+16)/32) = (10.5, 2.5).
        bodyDef.position.set((actor.getX() + actor.getOriginX()) / 32, (actor.getY() + actor.getOriginY()) / 32);
        // Box2D angles are in radians, while scene2d rotation is in degrees.
        bodyDef.angle = actor.getRotation() * MathUtils.degRad;
        Body body = GameApp.world.createBody(bodyDef);
        // The user data lets code that holds a body find its actor.
        body.setUserData(actor);

        // These give the offset, in world units, from the body at the origin to the image centre,
        // and they are zero when the origin is the centre. Width 64 with ox 0 gives centreX = (32
        // - 0)/32 = 1.
        float centreX = (actor.getWidth() / 2 - actor.getOriginX()) / 32;
        float centreY = (actor.getHeight() / 2 - actor.getOriginY()) / 32;
        FixtureDef fixtureDef = new FixtureDef();
        if(entry.getString("shape", "box").equals("circle"))
        {
            CircleShape circle = new CircleShape();
            // The radius is half the width in world units (width / 2 / 32). Height is ignored, so
            // a non-square image gets a circle fitted to its width.
            circle.setRadius(actor.getWidth() / 64);
            circle.setPosition(new Vector2(centreX, centreY));
            fixtureDef.shape = circle;
        }
        else
        {
            PolygonShape box = new PolygonShape();
            // setAsBox takes half extents, so a 64x32 image gives 1 by 0.5 world units.
            box.setAsBox(actor.getWidth() / 64, actor.getHeight() / 64, new Vector2(centreX, centreY), 0);
            fixtureDef.shape = box;
        }
        fixtureDef.isSensor = entry.getBoolean("sensor", false);
        // A missing key keeps FixtureDef's own default.
        fixtureDef.density = entry.getFloat("density", fixtureDef.density);
        fixtureDef.friction = entry.getFloat("friction", fixtureDef.friction);
        fixtureDef.restitution = entry.getFloat("restitution", fixtureDef.restitution);
        body.createFixture(fixtureDef);
        // createFixture copies the shape, so the native shape can be freed straight away.
        fixtureDef.shape.dispose();
        return body;
    }
}
