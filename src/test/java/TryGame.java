import javax.microedition.midlet.MIDlet;

/**
 * A try, not part of the game: starts GloftRATS behind its start-up check, the way the splash
 * does once it has run (init, then resume), so the game can be played in MicroEmulator's window.
 */
public class TryGame extends MIDlet {

    protected void startApp() {
        GloftRATS game = new GloftRATS();
        game.init();
        game.resume();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
