import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's main class: the Canvas the MIDlet shows, the frame loop, and the shared state the
 * actors (GameCanvas) read and write. One frame (tick) runs the turn and level state machine,
 * reads the held keys, steps the physics world by TIME_STEP, runs the actors' update passes,
 * moves the camera and draws the frame into an off-screen image, which paint copies to the screen.
 *
 * States: 0 the scripted arm scene, 1 the next unit is on its way to the launcher (and, at the
 * start of a level, the companion to its place), 2 aiming, 3 a unit is in flight (set by the
 * launcher when it launches), 4 waiting for things to settle after the unit is gone.
 */
public final class Game extends FixedMath implements Runnable, FixedPointConstants {

    static final int STATE_SCENE = 0;
    static final int STATE_LOAD = 1;
    static final int STATE_AIM = 2;
    static final int STATE_FLIGHT = 3;
    static final int STATE_SETTLE = 4;

    /** Length of one frame in ms: TIME_STEP (1/21 s) in whole milliseconds. */
    static final int FRAME_MS = TIME_STEP * 1000 >> 14;
    /** Time the world is left to settle after a unit is gone before the turn ends. */
    static final int SETTLE_MS = 800;
    /** Screen size the code assumes. */
    static final int SCREEN_W = 176;
    static final int SCREEN_H = 220;
    /** Aim turn per frame while LEFT or RIGHT is held, and the aim limits (turn units, y down). */
    static final int AIM_STEP = 128;
    static final int AIM_MIN = -4096;
    static final int AIM_MAX = 2048;
    /** Launch speed (world units/s, 14-bit) at full power; speed is proportional to power. */
    static final int LAUNCH_SPEED = 311296;
    static final int KEY_SOFT_LEFT = -6;
    static final int KEY_SOFT_RIGHT = -7;

    // ---- resources and physics ----
    static Physics world;
    static Config[] spriteSets;
    static Config[] commonSprites;
    static Config[] animations;
    static int[][][][] frameTable;

    // ---- view and camera (pixels shifted by 14 where marked fixed) ----
    static boolean wideLayout;
    static boolean compactLayout;
    static int clipY = -1;
    static int scrollX;
    static int scrollTargetX;
    static int scrollY;
    static int defaultScrollY;
    /** Origin of the miniature's camera term: the level origin, 0. */
    static int scrollBaseX;
    static boolean cameraFollow;
    static int cameraSpeed;
    static int groundOffset;
    static boolean launcherVisible = true;
    static boolean lowQuality;

    // ---- state, modes, scene ----
    static int gameState;
    static int sceneType;
    static int phase;
    static int stage = -1;
    static int gameMode;
    static boolean paused;
    static boolean loading;
    static boolean ready;
    static Config[] panels;
    static int currentTab;
    static int cutscene = -1;
    static int cutsceneVariant;
    static boolean sceneDone;
    static String caption;
    static boolean practiceMode;
    static boolean challengeMode;
    static boolean extrasEnabled;
    static boolean elasticMode;
    static boolean remote;
    static boolean fastForward;
    static boolean hitsEnabled = true;
    static int maxFallTime = 6000;
    static boolean halted;
    static boolean landed;
    static long lastHitTime;

    // ---- actors, units, turns ----
    static GameCanvas player;
    static GameCanvas targetActor;
    static GameCanvas launcher;
    static GameCanvas projectile;
    static GameCanvas scene;
    static boolean projectileFired;
    static GameCanvas activeTarget;
    static GameCanvas activeUnit;
    static GameCanvas[] units;
    static int unitCount;
    static int unitIndex;
    static GameCanvas currentUnit;
    static GameCanvas[] team;
    static int currentIndex;
    static GameCanvas[] turnOrder;
    static int turnIndex;
    static int turnCount;
    static boolean turnDone;
    static boolean firstTurn;
    static boolean turnStarted;
    static boolean unitLaunched;
    static boolean aimLocked;
    static int turnTimer;
    static int shotMode;
    static GameCanvas primarySpawn;
    static boolean primaryPending;
    static GameCanvas secondarySpawn;
    static boolean secondaryPending;

    // ---- aim input ----
    static int aimAngle = -2048;
    static int power;
    static int aimMode;
    static int aimPower;
    static boolean playerControl;

    // ---- score ----
    static int score;
    static int killCount;
    static int bonusCount;
    static int smashedTen;
    static int smashedTwelve;
    static int smashedEleven;

    /** When set, activate starts no frame thread and frames are run by calling tick. */
    static boolean stepByHand;

    /** Texts by id: captions of the scene and of the achievements. */
    private static final int[] TEXT_IDS = {120, 123, 185, 2096, 2108, 2114, 2129, 2132, 2135, 2138};
    private static final String[] TEXTS = {
        "Release now!", "Watch it fly", "Pull back the arm", "Triple kill!", "Fell off the world",
        "Challenge kill", "Ten smashed", "Twelve smashed", "Eleven smashed", "Unlike units met"
    };

    private static int state;
    /**
     * Levels read from /levels.txt: header {width, maxFallTime, scrollY px, groundOffset px}; per
     * level the scene before it (its header adds {cutscene, cutsceneVariant}), or null.
     */
    private static Vector levelHeaders = new Vector();
    private static Vector levelRecords = new Vector();
    private static Vector sceneHeaders = new Vector();
    private static Vector sceneRecords = new Vector();
    static int levelIndex;
    static int levelCount;
    private static int levelWidth = SCREEN_W;
    private static int levelStartScore;
    private static int settleTime;
    /** Camera x that shows the launcher, set by the launcher's configure. */
    private static int launcherScroll;
    private static int captionTime;
    private static int popupScore;
    private static int popupX;
    private static int popupY;
    private static int popupTime;
    private static final int[] sceneSprites = new int[14];
    private static final int[] sceneSpriteSets = new int[14];
    private static boolean[] achieved = new boolean[64];
    private static int nextKey = 1;

    private final Display display;
    private final Image buffer;
    private Thread thread;
    private volatile boolean running;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean fireHeld;

    public Game(GloftRATS midlet, Display display) {
        this.display = display;
        setFullScreenMode(true);
        buffer = Image.createImage(SCREEN_W, SCREEN_H);
    }

    // ------------------------------------------------------------------ start-up

    public void setup() {
        loading = true;
        loadSprites();
        readLevels();
        GameCanvas.tileX = new int[6];
        GameCanvas.tileY = new int[6];
        GameCanvas.altTileX = new int[6];
        GameCanvas.altTileY = new int[] {72, 72, 72, 72, 72, 72};
        GameCanvas.scratchBounds = new Bounds();
        score = 0;
        enterLevel(0);
    }

    public void activate() {
        setFullScreenMode(true);
        display.setCurrent(this);
        if (!stepByHand && thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    /** Opens the panel and freezes the game (pauseApp, or the soft key). */
    void pause() {
        paused = true;
        // The panel's miniature is drawn in the compact layout, which the wide overview would hide.
        wideLayout = false;
        ready = true;
        leftHeld = rightHeld = fireHeld = false;
    }

    void exit() {
        running = false;
        Thread t = thread;
        thread = null;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            long wait = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    // ------------------------------------------------------------------ the frame

    /** Runs one frame: turn and level logic, input, physics, actors, camera, drawing. */
    synchronized void tick() {
        FixedMath.frameTime = FRAME_MS;
        Graphics g = buffer.getGraphics();
        FixedMath.graphics = g;
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        g.setColor(0x88c8f0);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
        if (!paused) {
            // The turn and level logic first, so that a level it loads is updated before drawn.
            updateState();
            readHeldKeys();
            world.step(TIME_STEP);
            if (state == STATE_SCENE) {
                // The scene runs only the active actors (made while elasticMode was set).
                GameCanvas.updateActive();
                GameCanvas.lateUpdateActive();
            } else {
                GameCanvas.updateAll();
                // The camera moves before the layers are placed at its tile offsets.
                moveCamera();
                GameCanvas.lateUpdateAll();
                afterLaunch();
            }
            if (captionTime > 0) {
                captionTime--;
            }
            if (popupTime > 0) {
                popupTime--;
            }
        } else if (state != STATE_SCENE) {
            // The panel's miniature placed the layers at its own scale: place them again.
            GameCanvas.placeLayers(scrollX, scrollY, wideLayout);
            GameCanvas.lateUpdateAll();
        }
        drawFrame(g);
        Vec2.releaseAll();
        AffineMatrix.releaseAll();
    }

    public void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void drawFrame(Graphics g) {
        FixedMath.graphics = g;
        if (state == STATE_SCENE) {
            GameCanvas.renderScene();
            for (int slot = 8; slot < 14; slot++) {
                Config set = spriteSets[sceneSpriteSets[slot]];
                if (set != null && sceneSprites[slot] >= 0) {
                    set.drawFrame(g, sceneSprites[slot], 16 + (slot - 8) * 28, 24, 0);
                }
            }
        } else {
            GameCanvas.render();
        }
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0);
        g.drawString("Score " + score, 2, 2, Graphics.TOP | Graphics.LEFT);
        if (state != STATE_SCENE) {
            int left = unitCount - unitIndex;
            g.drawString("Units " + left, SCREEN_W - 2, 2, Graphics.TOP | Graphics.RIGHT);
        }
        if (popupTime > 0) {
            int x = popupX - GameCanvas.tileX[4];
            int y = popupY + GameCanvas.tileY[4] - 360 - (20 - popupTime);
            g.drawString(Integer.toString(popupScore), x, y, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (captionTime > 0 && caption != null) {
            g.setColor(0xffffff);
            g.fillRect(0, SCREEN_H - font.getHeight() - 6, SCREEN_W, font.getHeight() + 6);
            g.setColor(0);
            g.drawString(caption, SCREEN_W / 2, SCREEN_H - 3, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (paused) {
            g.setColor(0);
            g.drawString("Paused  " + (currentTab + 1) + "/" + panelCount(), SCREEN_W / 2, 94, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // ------------------------------------------------------------------ input

    protected synchronized void keyPressed(int keyCode) {
        int action = gameAction(keyCode);
        if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_SOFT_RIGHT || keyCode == KEY_POUND) {
            if (paused) {
                resumePlay();
            } else {
                pause();
            }
            return;
        }
        if (paused) {
            if (action == LEFT) {
                currentTab = (currentTab + panelCount() - 1) % panelCount();
            } else if (action == RIGHT) {
                currentTab = (currentTab + 1) % panelCount();
            } else if (action == FIRE) {
                resumePlay();
            }
            return;
        }
        if (keyCode == KEY_NUM1) {
            wideLayout = !wideLayout;
            return;
        }
        if (state == STATE_SCENE) {
            if (action == FIRE) {
                sceneDone = true;
            }
            return;
        }
        if (action == LEFT) {
            leftHeld = true;
        } else if (action == RIGHT) {
            rightHeld = true;
        } else if (action == FIRE) {
            if (state == STATE_AIM && !aimLocked) {
                fireHeld = true;
                shotMode = 1;
                stage = 0;
                power = minPower();
            } else if (state == STATE_FLIGHT && currentUnit != null) {
                currentUnit.fireAction();
            }
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        int action = gameAction(keyCode);
        if (action == LEFT) {
            leftHeld = false;
        } else if (action == RIGHT) {
            rightHeld = false;
        } else if (action == FIRE && fireHeld) {
            fireHeld = false;
            if (state == STATE_AIM) {
                // The launcher reads stage 3 in its late update and launches the next unit.
                stage = 3;
                aimLocked = true;
            }
        }
    }

    private int gameAction(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private void resumePlay() {
        paused = false;
        ready = false;
    }

    private static int panelCount() {
        return panels == null || panels.length == 0 ? 1 : panels.length;
    }

    /** Held LEFT/RIGHT turn the aim; held FIRE pulls until the launcher's maximum. */
    private void readHeldKeys() {
        if (state != STATE_AIM) {
            return;
        }
        if (leftHeld) {
            aimAngle = Math.max(AIM_MIN, aimAngle - AIM_STEP);
        }
        if (rightHeld) {
            aimAngle = Math.min(AIM_MAX, aimAngle + AIM_STEP);
        }
        if (fireHeld) {
            power = Math.min(maxPower(), power + (maxPower() - minPower()) / 20);
            aimPower = 5;
        }
    }

    static int minPower() {
        return mul(19096, WORLD_TO_PIXEL);
    }

    static int maxPower() {
        return mul(53196, WORLD_TO_PIXEL);
    }

    // ------------------------------------------------------------------ shots and turns

    /**
     * After the launcher has launched a unit (stage 3 in its late update): gives the unit its
     * velocity along the aim, proportional to power, and lets the launcher's arm spring back.
     */
    private void afterLaunch() {
        if (unitLaunched) {
            unitLaunched = false;
            hitsEnabled = true;
            Body body = currentUnit.body;
            int speed = div(mul(power, LAUNCH_SPEED), maxPower());
            // Screen y points down and world y up, so the aim's y is flipped.
            body.setVelocity(Vec2.acquire(mul(cos(aimAngle), speed), -mul(sin(aimAngle), speed)));
            // A new shot: every actor may be hit once more by each attacker.
            GameCanvas.resetAttackers();
            // The enemies' multi-kill bonus counts the kills of this shot.
            killCount = 0;
            targetActor = currentUnit;
            activeUnit = currentUnit;
            turnCount++;
        }
        if (stage > 0) {
            stage--;
        }
    }


    private void updateState() {
        if (halted) {
            // The companion was hit: it dodges on the next frame.
            halted = false;
            phase = 5;
        } else if (phase == 5) {
            phase = 0;
        }
        switch (state) {
            case STATE_SCENE:
                if (sceneDone) {
                    loadLevel(levelIndex);
                }
                break;
            case STATE_LOAD:
                if (turnDone && landed) {
                    turnDone = false;
                    state = STATE_AIM;
                    if (firstTurn) {
                        firstTurn = false;
                        caption = getText(185);
                        showCaption(44);
                    }
                    aimLocked = false;
                    stage = -1;
                    shotMode = 0;
                }
                break;
            case STATE_FLIGHT:
                if (!isAlive(currentUnit)) {
                    state = STATE_SETTLE;
                    settleTime = 0;
                    activeUnit = null;
                    cameraFollow = false;
                    aimPower = 0;
                }
                break;
            case STATE_SETTLE:
                settleTime += FRAME_MS;
                if (settleTime >= SETTLE_MS) {
                    endTurn();
                }
                break;
            default:
                break;
        }
        // The player has the game (launcher, units, companion) outside the scripted scene.
        playerControl = state != STATE_SCENE;
    }

    /** True while the actor is still in one of the lists that are updated. */
    static boolean isAlive(GameCanvas actor) {
        for (int i = 0; i < 3; i++) {
            for (GameCanvas a = GameCanvas.instances[i]; a != null; a = a.nextActor) {
                if (a == actor) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Enemies (kind 3) still alive in the updated lists. */
    static int enemiesLeft() {
        int n = 0;
        for (int i = 0; i < 3; i++) {
            for (GameCanvas a = GameCanvas.instances[i]; a != null; a = a.nextActor) {
                if (a.kind == 3 && a.health > 0) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void endTurn() {
        if (enemiesLeft() == 0) {
            enterLevel(levelIndex + 1 < levelCount ? levelIndex + 1 : 0);
        } else if (unitIndex >= unitCount) {
            score = levelStartScore;
            loadLevel(levelIndex);
        } else {
            startTurn();
        }
    }

    /** Sends the next unit to the launcher; the others hop in place. */
    private static void startTurn() {
        state = STATE_LOAD;
        turnDone = false;
        stage = -1;
        shotMode = 0;
        aimPower = 0;
        power = minPower();
        cameraFollow = false;
        currentIndex = unitIndex;
        turnIndex = currentIndex;
        scrollTargetX = launcherScroll;
        GameCanvas next = units[currentIndex];
        GameCanvas at = launcher != null ? launcher : player;
        next.moveSlow(at.posX - (16 << 14), at.posY - (8 << 14), 500);
        for (int i = currentIndex + 1; i < unitCount; i++) {
            if (isAlive(units[i]) && units[i].body != null) {
                units[i].goHome(500);
            }
        }
    }


    // ------------------------------------------------------------------ camera

    private void moveCamera() {
        int targetX = scrollTargetX;
        int targetY = defaultScrollY;
        if (cameraFollow && state == STATE_FLIGHT && currentUnit != null) {
            targetX = currentUnit.posX - (SCREEN_W / 2 << 14);
            int top = (48 << 14) - currentUnit.posY;
            if (top > targetY) {
                targetY = Math.min(top, 120 << 14);
            }
        }
        int maxX = levelWidth - SCREEN_W << 14;
        targetX = Math.max(0, Math.min(maxX, targetX));
        int speed = Math.max(cameraSpeed, 6 << 14);
        scrollX += clamp((targetX - scrollX) / 4, speed);
        scrollY += clamp((targetY - scrollY) / 4, speed);
        // The layers follow the camera; the wide overview (a third of the size) shows the whole
        // level, so there they stay at the level origin.
        GameCanvas.placeLayers(scrollX, scrollY, wideLayout);
    }

    private static int clamp(int v, int limit) {
        return v > limit ? limit : v < -limit ? -limit : v;
    }


    /**
     * The camera layer 4 was placed with (fixed point): the miniature (compact layout) adds it
     * back to what was drawn at the tile offsets, so that it shows the level from its origin.
     */
    static int cameraX() {
        return GameCanvas.tileX[4] << 14;
    }

    static int cameraY() {
        return GameCanvas.tileY[4] - 360 << 14;
    }

    // ------------------------------------------------------------------ state

    static int getState() {
        return state;
    }

    static void setState(int s) {
        state = s;
    }

    // ------------------------------------------------------------------ levels

    /** Reads /levels.txt: "scene" or "level" header lines, then one record per line. */
    private static void readLevels() {
        Vector records = null;
        int[] scene = null;
        Vector sceneObjects = null;
        Vector lines = Config.lines(Config.readText("/levels.txt"));
        for (int l = 0; l < lines.size(); l++) {
            String[] w = (String[]) lines.elementAt(l);
            if (w[0].equals("scene") || w[0].equals("level")) {
                int[] header = numbers(w, 1);
                records = new Vector();
                if (w[0].equals("scene")) {
                    scene = header;
                    sceneObjects = records;
                } else {
                    levelHeaders.addElement(header);
                    levelRecords.addElement(records);
                    sceneHeaders.addElement(scene);
                    sceneRecords.addElement(sceneObjects);
                    scene = null;
                }
            } else if (records != null) {
                records.addElement(numbers(w, 0));
            }
        }
        levelCount = levelHeaders.size();
    }

    private static int[] numbers(String[] w, int from) {
        int[] r = new int[w.length - from];
        for (int k = 0; k < r.length; k++) {
            r[k] = Integer.parseInt(w[from + k]);
        }
        return r;
    }

    /** Plays the scene that comes before the level, if there is one, then the level. */
    private static void enterLevel(int index) {
        levelIndex = index;
        if (sceneHeaders.elementAt(index) == null) {
            loadLevel(index);
        } else {
            buildLevel((int[]) sceneHeaders.elementAt(index), (Vector) sceneRecords.elementAt(index), true);
            state = STATE_SCENE;
        }
    }

    static void loadLevel(int index) {
        levelIndex = index;
        buildLevel((int[]) levelHeaders.elementAt(index), (Vector) levelRecords.elementAt(index), false);
        // Drives the launcher's walk-in, after which the companion jumps to its place and lands.
        fastForward = true;
        levelStartScore = score;
        startTurn();
    }

    /**
     * Empties the lists, makes a new world and builds every record in file order (the units,
     * kind 9, come first, since the companion reads units[0]), then the two trail actors.
     */
    private static void buildLevel(int[] header, Vector records, boolean isScene) {
        loading = true;
        GameCanvas.removeAll();
        world = new Physics();
        elasticMode = isScene;
        levelWidth = header[0];
        maxFallTime = header[1];
        defaultScrollY = header[2] << 14;
        groundOffset = header[3] << 14;
        cutscene = isScene ? header[4] : -1;
        cutsceneVariant = isScene ? header[5] : 1;
        sceneDone = false;
        projectile = null;
        projectileFired = false;
        scene = null;
        player = null;
        launcher = null;
        currentUnit = null;
        activeUnit = null;
        activeTarget = null;
        landed = false;
        halted = false;
        phase = 0;
        // The level settles untouched; contacts hurt from the first launch on.
        hitsEnabled = isScene;
        launcherVisible = true;
        GameCanvas.anchorPoints = new int[2];
        for (int slot = 0; slot < sceneSprites.length; slot++) {
            sceneSprites[slot] = -1;
        }
        int n = 0;
        for (int i = 0; i < records.size(); i++) {
            if (((int[]) records.elementAt(i))[0] == 9) {
                n++;
            }
        }
        setUnits(new GameCanvas[n]);
        unitCount = 0;
        unitIndex = 0;
        currentIndex = 0;
        turnIndex = 0;
        turnCount = 0;
        for (int i = 0; i < records.size(); i++) {
            int[] rec = (int[]) records.elementAt(i);
            int[] values = new int[rec.length - 1];
            System.arraycopy(rec, 1, values, 0, values.length);
            GameCanvas actor = GameCanvas.createCanvas(rec[0], 1, values, nextKey++);
            switch (rec[0]) {
                case 9:
                    units[unitCount++] = actor;
                    break;
                case 8:
                    if (values[12] == 1) {
                        player = actor;
                    } else {
                        launcher = actor;
                    }
                    break;
                case 29:
                    scene = actor;
                    // The arm's projectile is made by configure but not put in a list.
                    if (projectile != null) {
                        GameCanvas.insertActor(projectile, 1);
                    }
                    break;
                default:
                    break;
            }
        }
        if (GameCanvas.anchorPoints == null) {
            GameCanvas.anchorPoints = new int[2];
        }
        // The trail actors: lastTrail directly before currentTrail in list 1, as rotateList needs.
        int[] trail = {0, 0, 0};
        trail[0] = nextKey;
        GameCanvas.lastTrail = GameCanvas.createCanvas(-3, 1, trail, nextKey++);
        trail = new int[] {nextKey, 0, 0};
        GameCanvas.currentTrail = GameCanvas.createCanvas(-3, 1, trail, nextKey++);
        targetActor = player;
        launcherScroll = scrollTargetX;
        if (isScene) {
            scrollX = 0;
            scrollY = defaultScrollY;
        }
        GameCanvas.placeLayers(scrollX, scrollY, wideLayout);
        stage = -1;
        shotMode = 0;
        aimPower = 0;
        power = minPower();
        loading = false;
    }

    /** units, team and turnOrder are one launch queue; they always point at the same array. */
    private static void setUnits(GameCanvas[] queue) {
        units = queue;
        team = queue;
        turnOrder = queue;
    }

    // ------------------------------------------------------------------ sprites and texts

    /** Sprite tables from /sprites.txt; frameTable holds sets 9..47 in the 11 block materials. */
    private static void loadSprites() {
        spriteSets = Config.load("spriteSets");
        commonSprites = Config.load("commonSprites");
        animations = Config.load("animations");
        panels = Config.load("panels");
        frameTable = Config.frameTable(spriteSets, 9, 39, 11);
    }

    static String getText(int id) {
        for (int i = 0; i < TEXT_IDS.length; i++) {
            if (TEXT_IDS[i] == id) {
                return TEXTS[i];
            }
        }
        return "";
    }

    /** Shows the current caption for the given number of frames. */
    static void showCaption(int frames) {
        captionTime = frames;
    }

    /** Puts frame into overlay slot (8 to 13) of the scene, from sprite set set. */
    static void setSceneSprite(int set, int slot, int flags, int frame) {
        sceneSpriteSets[slot] = set;
        sceneSprites[slot] = frame;
    }

    // ------------------------------------------------------------------ score and feedback

    /** Adds points and shows them at level pixel (x, y) for a moment. */
    static void addScore(int points, int x, int y) {
        score += points;
        popupScore = points;
        popupX = x;
        popupY = y;
        popupTime = 20;
    }

    /** Each achievement is given once; its caption is shown. */
    static void awardAchievement(int id) {
        int slot = id - 2096;
        if (slot < 0 || slot >= achieved.length || achieved[slot]) {
            return;
        }
        achieved[slot] = true;
        caption = getText(id);
        showCaption(44);
    }

    /** There are no sound files: every sound is the device's own alert tone. */
    static void playSound(int id, int priority) {
        if (GloftRATS.instance != null) {
            AlertType.INFO.playSound(Display.getDisplay(GloftRATS.instance));
        }
    }

    static void playSound(int id) {
        playSound(id, 0);
    }

    static void playEffect(int id, int priority) {
        playSound(id, priority);
    }

    static void queueEvent(int id, int priority) {
        playSound(id, priority);
    }

    static void vibrate(int ms) {
        if (GloftRATS.instance != null) {
            Display.getDisplay(GloftRATS.instance).vibrate(ms);
        }
    }
}
