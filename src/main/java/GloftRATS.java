/*
 * MIDlet entry point. The first startApp builds a GameCanvas and calls start2; later calls go to
 * startGame, which builds and sets up the static Game only when none exists and activates it every
 * time. pauseApp forwards to FixedMath.onPause, and destroyApp calls FixedMath.onExit only once a
 * Game has been made.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftRATS extends MIDlet {

    public GloftRATS () {
    }

    public static Game canvas;
    public static GloftRATS instance;
    public static int startCount = 0;

    public final void startApp () {

        if (startCount == 0) {
            new GameCanvas(this).start2();

            startCount++;
        } else {
            startGame();
        }
    }

    public final void pauseApp () {
        FixedMath.onPause();
    }

    public final void destroyApp (boolean unconditional) {
        if (canvas != null) {
            FixedMath.onExit();
        }
    }

    /**
     * Set game instance.
     */
    public void setInstance () {
        instance = this;
    }

    /**
     * Start the game.
     */
    public void startGame () {
        if (canvas == null) {
            canvas = new Game(this, Display.getDisplay(this));
            canvas.setup();
        }

        canvas.activate();
    }

    public void init () {
        setInstance();
    }

    public void resume () {
        startGame();
    }
}
