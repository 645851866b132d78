/*
 * Game application that owns the shared stage, Box2D world, asset manager and input listener, and
 * runs the menu and table screens. create() loads every asset synchronously, reads preferences,
 * builds the world with a ContactHandler and shows the main screen. loadScreen() tears down the
 * previous screen through reset() and rebuilds actors, bodies and flipper joints from a JSON scene
 * file. render() steps physics at a fixed rate, acts and draws the stage, and then destroys queued
 * joints and bodies once the world is unlocked. ContactHandler, ReadyTimerTask and the actions
 * read and change its score, lives and hero directly.
 */
package com.obrotra;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public final class GameApp extends ApplicationAdapter
{
    private OrthographicCamera camera;
    static Stage stage;
    static World world;
    /**
     * Screen pixels per view unit for placing the on-screen controls; set in resize().
     */
    private static float scale;
    private SpriteBatch batch;
    private Viewport viewport;
    /**
     * Static like inputListener, read by ContactHandler and ReadyTimerTask through GameApp, and
     * assigned in create().
     */
    static AssetManager assets;
    /**
     * Flash overlays for platforms and score targets; an actor's index field holds its position in
     * this list.
     */
    Array<SpriteActor> highlights;
    private JsonValue levelJson;
    static InputListener inputListener;
    /**
     * Joints and bodies queued here are destroyed at the end of render(), when the world is not
     * mid-step.
     */
    private static Array<Body> bodiesToDestroy;
    private static Array<Joint> jointsToDestroy;
    private float mapWidth;
    private float mapHeight;
    private boolean signedIn;
    private String backgroundColor;
    GameCallback callback;
    Preferences preferences;
    Group gameOverGroup;
    TextureAtlas numberAtlas;
    int screenWidth;
    int screenHeight;
    float delay;
    Music bgMusic;
    String currentScreen;
    /**
     * While true on the game screen, render() skips repositioning, physics and stage updates and
     * only draws, which freezes play.
     */
    boolean running;
    SpriteActor controlLeft;
    SpriteActor controlRight;
    SpriteActor btnSound;
    SpriteActor btnMute;
    SpriteActor btnPause;
    Group pauseGroup;
    int score;
    /**
     * Counts balls served so far, not balls left: ReadyTimerTask raises it, and ContactHandler
     * ends the game when a ball is lost at 3.
     */
    int lives;
    SpriteActor hero;
    SpriteActor livesIcon;
    SpriteActor startZone;
    SpriteActor pushLeft;
    SpriteActor pushRight;
    private SpriteActor signInButton;
    private SpriteActor signOutButton;
    SpriteActor readyText;
    private SpriteActor effectActor;
    SpriteActor disableMask;

    // Made in create(): a timer task needs Gdx.app, which the backend sets after this is built.
    ReadyTimerTask readyTask;

    /**
     * Every asset the screens and ContactHandler use, queued in create().
     */
    private static final String[] ASSET_FILES = {"number.atlas", "sndBg.mp3", "sndReady.mp3", "sndStart.mp3", "sndDie.mp3", "sndHit.mp3", "sndHit0.mp3", "sndHit1.mp3", "sndHit2.mp3", "sndHit3.mp3", "sndHit4.mp3", "sndHit5.mp3", "sndHit6.mp3", "sndStar.mp3", "sndGameOver.mp3",
        "effect.png", "btnPlay.png", "btnSignIn.png", "btnSignOut.png", "btnSound.png", "btnMute.png",
        "table.png", "wallLeft.png", "wallRight.png", "wallTop.png", "slopeLeft.png", "slopeRight.png", "startFloor.png", "limit.png", "start.png", "pushLeft.png", "pushRight.png",
        "lives1.png", "lives2.png", "lives3.png", "anchorLeft.png", "anchorRight.png", "platformA.png", "platformB.png", "platformAActive.png", "platformBActive.png",
        "star.png", "score5.png", "score10.png", "score20.png", "scoreActive.png", "hero.png", "txtReady.png", "controlLeft.png", "controlRight.png", "btnPause.png",
        "disableMask.png", "txtGameOver.png", "txtPause.png", "btnResume.png", "btnHome.png"};

    public GameApp(GameCallback callback)
    {
        currentScreen = "";
        this.callback = callback;
    }

    /**
     * Setting currentScreen to empty first makes the render() call below skip stepping and
     * drawing, so it only drains the destroy queues just filled with every joint and body;
     * stage.clear() then drops the actors. highlights and readyTask must already exist, so this
     * runs only after create().
     */
    private void reset()
    {
        currentScreen = "";
        backgroundColor = null;
        running = false;
        score = 0;
        lives = 0;
        // Cancelling keeps a pending ready sequence from firing on the next screen.
        readyTask.cancel();
        highlights.clear();
        if(world != null)
        {
            world.clearForces();
            world.getJoints(jointsToDestroy);
            world.getBodies(bodiesToDestroy);
        }
        render();
        stage.clear();
    }

    final void playMusic()
    {
        if(!preferences.getBoolean("mute", false))
        {
            bgMusic.setVolume(0.2f);
            bgMusic.setLooping(true);
            bgMusic.play();
        }
    }

    /**
     * Handles "main" and "game"; each reads fileName.hmp as JSON and loads named scene parts into
     * the stage root. Either way the map size, background color and a focus actor are then set up,
     * and one render() shows the result at once.
     */
    final void loadScreen(String fileName)
    {
        reset();

        currentScreen = fileName;

        if(fileName.equals("main"))
        {
            levelJson = new JsonReader().parse(Gdx.files.internal(fileName + ".hmp"));
            
            SceneLoader.load(null, levelJson, stage.getRoot());

            effectActor = (SpriteActor)SceneLoader.findByName("effect", stage.getRoot()).first();
            signInButton = (SpriteActor)SceneLoader.findByName("btnSignIn", stage.getRoot()).first();
            signOutButton = (SpriteActor)SceneLoader.findByName("btnSignOut", stage.getRoot()).first();
            // Reapplies the stored sign-in state to the freshly loaded buttons.
            setSignedIn(signedIn);
            btnSound = (SpriteActor)SceneLoader.findByName("btnSound", stage.getRoot()).first();
            btnMute = (SpriteActor)SceneLoader.findByName("btnMute", stage.getRoot()).first();

            // Only the button for the opposite action shows: the sound button when muted,
            // otherwise the mute button.
            if(preferences.getBoolean("mute", false))
            {
                btnMute.setVisible(false);
                btnSound.setVisible(true);
            }
            else
            {
                btnSound.setVisible(false);
                btnMute.setVisible(true);
            }
        }
        else if(fileName.equals("game"))
        {
            levelJson = new JsonReader().parse(Gdx.files.internal(fileName + ".hmp"));

            SceneLoader.load("bg", levelJson, stage.getRoot());
            effectActor = SceneLoader.load("effect", levelJson, stage.getRoot()).first();

            SceneLoader.load("static", levelJson, stage.getRoot());

            startZone = SceneLoader.load("start", levelJson, stage.getRoot()).first();
            pushLeft = SceneLoader.load("pushLeft", levelJson, stage.getRoot()).first();
            pushRight = SceneLoader.load("pushRight", levelJson, stage.getRoot()).first();
            livesIcon = SceneLoader.load("lives", levelJson, stage.getRoot()).first();

            // Each flipper hangs on its anchor by a revolute joint with angle limits; the right
            // one mirrors the left, -50° to 28° against -28° to 50°.
            RevoluteJointDef def = new RevoluteJointDef();
            def.bodyA = SceneLoader.load("anchorLeft", levelJson, stage.getRoot()).first().body;
            def.bodyB = pushLeft.body;
            def.localAnchorA.set(0, 0);
            def.localAnchorB.set(0, 0);
            def.collideConnected = false;
            def.lowerAngle = (float)Math.toRadians(-28.0);
            def.upperAngle = (float)Math.toRadians(50.0);
            def.enableLimit = true;
            world.createJoint(def);

            def = new RevoluteJointDef();
            def.bodyA = SceneLoader.load("anchorRight", levelJson, stage.getRoot()).first().body;
            def.bodyB = pushRight.body;
            def.localAnchorA.set(0, 0);
            def.localAnchorB.set(0, 0);
            def.collideConnected = false;
            def.lowerAngle = (float)Math.toRadians(-50.0);
            def.upperAngle = (float)Math.toRadians(28.0);
            def.enableLimit = true;
            world.createJoint(def);

            // Each platform gets an invisible overlay built from its name plus Active.png, so
            // platformB uses platformBActive.png. Its index is stored, and then it is renamed to
            // platform so ContactHandler treats both kinds alike; the rename must come after the
            // texture lookup.
            Array<SpriteActor> actors = SceneLoader.load("platform", levelJson, stage.getRoot());
            for(int i = 0; i < actors.size; i++)
            {
                SpriteActor actor = new SpriteActor("", actors.get(i).getX(), actors.get(i).getY(), new TextureRegion(assets.get(actors.get(i).getName() + "Active.png", Texture.class)));
                actor.startX = actors.get(i).startX;
                actor.startY = actors.get(i).startY;
                actor.setAlpha(0);
                stage.addActor(actor);
                highlights.add(actor);
                actors.get(i).index = highlights.size - 1;
                actors.get(i).setName("platform");
            }

            actors = SceneLoader.load("score", levelJson, stage.getRoot());
            for(int i = 0; i < actors.size; i++)
            {
                // Stars get no overlay, because ContactHandler hides stars instead of flashing
                // them.
                if(!actors.get(i).getName().equals("star"))
                {
                    SpriteActor actor = new SpriteActor("", actors.get(i).getX(), actors.get(i).getY(), new TextureRegion(assets.get("scoreActive.png", Texture.class)));
                    actor.setAlpha(0);
                    stage.addActor(actor);
                    highlights.add(actor);
                    actors.get(i).index = highlights.size - 1;
                }
            }

            hero = SceneLoader.load("hero", levelJson, stage.getRoot()).first();
            // With sleeping off the ball is never left unsimulated at rest, and bullet mode gives
            // it continuous collision against the fast flippers.
            hero.body.setSleepingAllowed(false);
            hero.body.setBullet(true);
            // The hero starts inactive; ReadyTimerTask, scheduled below, positions it, and
            // LaunchAction activates it.
            hero.active = false;

            readyText = SceneLoader.load("txtReady", levelJson, stage.getRoot()).first();
            readyText.setVisible(false);
            
            controlLeft = SceneLoader.load("controlLeft", levelJson, stage.getRoot()).first();
            controlRight = SceneLoader.load("controlRight", levelJson, stage.getRoot()).first();
            btnPause = SceneLoader.load("btnPause", levelJson, stage.getRoot()).first();
            disableMask = SceneLoader.load("disableMask", levelJson, stage.getRoot()).first();
            disableMask.setVisible(false);

            gameOverGroup = SceneLoader.loadGroup("groupGameOver", levelJson, stage.getRoot());
            pauseGroup = SceneLoader.loadGroup("groupPause", levelJson, stage.getRoot());
            btnSound = pauseGroup.findActor("btnSound");
            btnMute = pauseGroup.findActor("btnMute");

            if(preferences.getBoolean("mute", false))
            {
                btnMute.setVisible(false);
                btnSound.setVisible(true);
            }
            else
            {
                btnSound.setVisible(false);
                btnMute.setVisible(true);
            }

            // The touch controls stay visible for 3 s, then fade out over 1 s.
            controlLeft.addAction(Actions.sequence(Actions.delay(3), Actions.alpha(0, 1)));
            controlRight.addAction(Actions.sequence(Actions.delay(3), Actions.alpha(0, 1)));

            Timer.schedule(readyTask, 1);
        }

        // Missing keys give a 0 by 0 map and no background color.
        mapWidth = levelJson.getInt("map_width", 0);
        mapHeight = levelJson.getInt("map_height", 0);
        backgroundColor = levelJson.getString("map_color", null);

        //create an actor that holds the keyboard focus for the input listener
        SpriteActor actor = new SpriteActor("");
        stage.addActor(actor);
        actor.addListener(inputListener);
        stage.setKeyboardFocus(actor);

        render();
    }

    /**
     * Needs the main screen's sign-in buttons to be loaded.
     */
    public final void setSignedIn(boolean value)
    {
        signedIn = value;
        signInButton.setVisible(!value);
        signOutButton.setVisible(value);
    }

    /**
     * Stores the score when none is saved or it is strictly higher: with 100 saved, 105 returns
     * true and saves 105, while 100 returns false.
     */
    public final boolean updateHighScore(int score)
    {
        boolean isNewHighscore;

        if(!preferences.contains("score") || score > preferences.getInteger("score"))
        {
            isNewHighscore = true;
            preferences.putInteger("score", score);
            preferences.flush();
        }
        else
        {
            isNewHighscore = false;
        }

        return isNewHighscore;
    }

    final void launchHero()
    {
        // The impulse is random, x between -150 and -100 and y between 40 and 90, applied at the
        // body's centre and waking it.
        hero.body.applyLinearImpulse(new Vector2(-100f - (float)(Math.random() * 50), 40f + (float)(Math.random() * 50)), hero.body.getPosition(), true);
        if(!preferences.getBoolean("mute", false))
        {
            assets.get("sndStart.mp3", Sound.class).play(0.9f);
        }
    }

    @Override
    public final void create()
    {
        batch = new SpriteBatch();
        // readyTask and inputListener must exist before loadScreen(), which schedules the one and
        // attaches the other.
        readyTask = new ReadyTimerTask(this);
        inputListener = new PlayerInput(this);
        bodiesToDestroy = new Array<>();
        jointsToDestroy = new Array<>();

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        assets = new AssetManager();
        for(String file : ASSET_FILES)
        {
            // Type by name: .png as Texture, .atlas as TextureAtlas, sndBg.mp3 as streamed Music,
            // every other file as Sound.
            Class<?> type = file.endsWith(".png") ? Texture.class : file.endsWith(".atlas") ? TextureAtlas.class : file.equals("sndBg.mp3") ? Music.class : Sound.class;
            assets.load(file, type);
        }
        // Blocking load, so every asset is ready before any screen is built.
        assets.finishLoading();
        Gdx.input.setCatchBackKey(true);

        highlights = new Array<>();

        SceneLoader.setSignedIn(false);

        preferences = Gdx.app.getPreferences("preferences");

        if(preferences.contains("score"))
        {
            callback.submitScore(preferences.getInteger("score"));
        }

        // 45 by 60 is the 1440 by 1920 view divided by 32, the same factor render() uses for the
        // camera position.
        camera = new OrthographicCamera(45, 60);
        viewport = new FillViewport(1440, 1920);
        // Gravity pulls 10 units per second squared downward, and bodies may sleep, except the
        // hero.
        world = new World(new Vector2(0, -10f), true);
        world.setContactListener(new ContactHandler(this));
        stage = new Stage(viewport, batch);

        Gdx.input.setInputProcessor(stage);

        bgMusic = assets.get("sndBg.mp3", Music.class);
        playMusic();

        numberAtlas = assets.get("number.atlas", TextureAtlas.class);

        loadScreen("main");
    }

    @Override
    public final void dispose()
    {
        // reset() runs first so bodies and joints are destroyed while the world still exists.
        reset();
        batch.dispose();
        stage.dispose();
        assets.dispose();
        if(world != null)
        {
            world.dispose();
        }
        System.gc();
    }

    @Override
    public final void pause()
    {
        // Music restarts through playMusic() in resume(), which respects the mute setting.
        bgMusic.pause();
        super.pause();
    }

    @Override
    public final void render()
    {
        // Without a map color, the previous clear color stays in effect.
        if(backgroundColor != null)
        {
            Color bgColor = Color.valueOf(backgroundColor);
            Gdx.gl.glClearColor(bgColor.r, bgColor.g, bgColor.b, 1);
        }

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Centres the map in the 1440 by 1920 view: a 1200 by 1600 map puts the root at 120, 160
        // and the camera at 18.75, 25.
        stage.getRoot().setPosition((1440 - mapWidth) * 0.5f, (1920 - mapHeight) * 0.5f);
        camera.position.set((720 - stage.getRoot().getX()) / 32, (960 - stage.getRoot().getY()) / 32, 0);
        camera.update();

        if(currentScreen.equals("game"))
        {
            if(!running)
            {
                // The pause and game-over groups are offset by the root's negative position so
                // they stay at the view origin. The controls are pinned to screen corners through
                // screen coordinates, whose y axis points down, so a screen y equal to the height
                // is the bottom edge.
                pauseGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());
                gameOverGroup.setPosition(-stage.getRoot().getX(), -stage.getRoot().getY());
                Vector2 nPos = stage.screenToStageCoordinates(new Vector2(0, Gdx.graphics.getHeight()));
                controlLeft.setPosition(nPos.x - stage.getRoot().getX(), nPos.y - stage.getRoot().getY());
                nPos = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth() - (controlRight.getWidth() * scale), Gdx.graphics.getHeight()));
                controlRight.setPosition(nPos.x - stage.getRoot().getX(), nPos.y - stage.getRoot().getY());
                // This leaves the pause button's right and top edges 20 scaled units from the
                // screen's right and top.
                nPos = stage.screenToStageCoordinates(new Vector2(Gdx.graphics.getWidth() - ((btnPause.getWidth() + 20) * scale), (btnPause.getHeight() + 20) * scale));
                btnPause.setPosition(nPos.x - stage.getRoot().getX(), nPos.y - stage.getRoot().getY());
                effectActor.setRotation(effectActor.getRotation() - 0.1f);
                // Physics advances a fixed 1/30 s per frame with 8 velocity and 3 position
                // iterations, while the stage acts with the real frame time.
                world.step(0.033333335f, 8, 3);
                stage.act(Gdx.graphics.getDeltaTime());
            }
            stage.draw();
        }
        else if(!currentScreen.isEmpty())
        {
            effectActor.setRotation(effectActor.getRotation() - 0.1f);
            world.step(0.033333335f, 8, 3);
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
        }

        // Joints go before bodies because destroying a body also destroys its joints in Box2D;
        // both steps wait while the world is locked mid-step.
        if(!world.isLocked())
        {
            for(int i = 0; i < jointsToDestroy.size; i++)
            {
                world.destroyJoint(jointsToDestroy.get(i));
            }

            for(int i = 0; i < bodiesToDestroy.size; i++)
            {
                world.destroyBody(bodiesToDestroy.get(i));
            }

            jointsToDestroy.clear();
            bodiesToDestroy.clear();
        }
    }

    @Override
    public final void resize(int width, int height)
    {
        super.resize(width, height);
        // The viewport is updated first because the scale reads its new screen size: ratios of
        // 0.75 and 1 give a scale of 1.
        viewport.update(width, height);

        // scaling factor for the on-screen controls
        scale = Math.max(viewport.getScreenWidth() / 1440.0f, viewport.getScreenHeight() / 1920.0f);
        
        // The screen size fields follow the window only when it is not fullscreen.
        if(!Gdx.graphics.isFullscreen())
        {
            screenWidth = width;
            screenHeight = height;
        }
    }

    @Override
    public final void resume()
    {
        super.resume();

        if(!assets.update()) // finish loading any assets still pending
        {
            assets.finishLoading();
        }

        // Restarts the music paused in pause(), unless muted.
        playMusic();
    }
}
