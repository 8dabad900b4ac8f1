/*
 * Shows a black splash screen for a fixed number of timed frames, then marks the game as started
 * and hands control to the MIDlet. At construction it decrypts the static payload with an RC4
 * keystream whose key is a SHA-1 digest, checks a trailing SHA-1 digest, turns the leading words
 * into strings and builds the splash image from the bytes after them. The static startCount gates
 * now, openResource, currentDisplayable and paint, so those only act once run has finished.
 * Instances also serve as linked actors whose slot counters record positions into a Vec2 pool, and
 * the static verify methods compare string hashes with stored values.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Canvas for the start-up splash and timer, with actor bookkeeping and payload checks.
final class GameCanvas extends Canvas implements BalanceTables, SizeConstants, FixedPointConstants, Runnable {
    /**
     * Static and shared by every instance, yet the constructor sets it through this; startGame and
     * notifyDestroyed depend on it.
     */
    private static MIDlet midlet;
    private boolean alerted;
    private int paintCount;
    /**
     * Static, so when reset or accept sets it through one instance, every instance sees the
     * change.
     */
    static boolean aiming;
    static GameCanvas focusUnit;
    Body body;
    int kind2;
    static GameCanvas activeScreen;
    static GameCanvas[] instances;
    GameCanvas partner;
    GameCanvas rival;
    GameCanvas slotC;
    private long limit;
    private static long elapsed;
    private int frameDelay;
    GameCanvas nextActor;
    private static int[] levels;
    private GameCanvas next;
    private int layer;
    private int selectedUnit;
    private int countA;
    private int countB;
    private int countC;
    private int angleStep;
    private Vec2[] buffers;
    private int bufferIndex;
    private static byte[] data;
    private static String[] strings;
    private Image splash;
    /**
     * Stays 0 during the splash and becomes 1 when run calls markStarted; several methods return
     * null, 0 or nothing until it is at least 1.
     */
    private static int startCount;
    /**
     * The only first payload byte that decrypt accepts.
     */
    private byte magic = 2;
    /**
     * Does nothing while all three slots are filled and any of them is not alerted. Otherwise it
     * swaps focusUnit and activeScreen, resets the old focus unit and relinks the next/nextActor
     * chain: the new focus takes the old focus's next, the new active screen takes the new focus's
     * old nextActor, and the two then point at each other. Both static slots must already hold
     * distinct units.
     */
    private void rotateList() {
        if(this.partner != null && this.rival != null && this.slotC != null
                && (!this.partner.alerted || !this.rival.alerted || !this.slotC.alerted)) {
            return;
        }
        GameCanvas temp = focusUnit;
        focusUnit = activeScreen;
        activeScreen = temp;
        temp.reset();
        focusUnit.next = activeScreen.next;
        if(focusUnit.next != null) {
            focusUnit.next.nextActor = focusUnit;
        }
        activeScreen.nextActor = focusUnit.nextActor;
        if(activeScreen.nextActor != null) {
            activeScreen.nextActor.next = activeScreen;
        }
        focusUnit.nextActor = activeScreen;
        activeScreen.next = focusUnit;
        return;
    }
    /**
     * Allocates the 200-entry position pool once; reset then returns bufferIndex to 0, so later
     * writes start again at the first entry.
     */
    private void initBuffers() {
        buffers = new Vec2[200];
        for(int idx = 0; idx < buffers.length; idx++) {
            buffers[idx] = new Vec2();
        }
        reset();
    }
    /**
     * Clears the slots, countA and the pool index but leaves countB and countC untouched, so their
     * counts carry over to the next round.
     */
    public final void reset() {
        this.aiming = false;
        this.bufferIndex = 0;
        this.selectedUnit = 0;
        this.countA = 0;
        this.partner = this.rival = this.slotC = null;
    }
    /**
     * Only counts actors that are not alerted and have positive mass. A kind2 of 8 fills partner,
     * then rival, then slotC: an actor already in a slot, or an empty slot, takes that slot first.
     * Each slot has its own counter, and every second hit records the actor's position in the next
     * pool entry. Example: the same kind-8 actor accepted twice makes countA 1 and then 2, so it
     * resets to 0 and one position is stored. Other kinds share countA with partner.
     */
    private void accept(GameCanvas actor) {
        if(!actor.alerted && actor.body.getMass() > 0) {
            this.aiming = true;
            if(actor.kind2 == 8) {
                if(actor != this.partner && this.partner != null) {
                    if(actor != this.rival && this.rival != null) {
                        this.slotC = actor;
                        countC++;
                        if(countC >= 2) {
                            countC = 0;
                            this.buffers[this.bufferIndex++].copyFrom(actor.body.transform.position);
                        }
                    } else {
                        this.rival = actor;
                        this.countB++;
                        if(this.countB >= 2) {
                            this.countB = 0;
                            this.buffers[this.bufferIndex++].copyFrom(actor.body.transform.position);
                        }
                    }
                } else {
                    this.partner = actor;
                    this.countA++;
                    if(this.countA >= 2) {
                        this.countA = 0;
                        this.buffers[this.bufferIndex++].copyFrom(actor.body.transform.position);
                    }
                }
            } else {
                this.countA++;
                if(this.countA >= 2) {
                    this.countA = 0;
                    this.buffers[this.bufferIndex++].copyFrom(actor.body.transform.position);
                }
            }
        }
    }
    /**
     * Configures the new actor with the flag set to true, stores its layer and inserts it with
     * extraData before returning it.
     */
    public static GameCanvas createCanvas(int id, int extraData, int[] config, int layer) {
        GameCanvas actor = new GameCanvas();
        actor.configure(id, config, true);
        actor.layer = layer;
        insertActor(actor, extraData);
        return actor;
    }
    int facing;
    /**
     * RC4 permutation; rc4I and rc4J keep the stream position between rc4Crypt calls.
     */
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    // Message length in bits, 512 per processed block.
    private long byteCount;
    private int bufferLen;
    /**
     * Holds up to 63 pending bytes between sha1Update calls; sha1Finish sets it and schedule to
     * null.
     */
    private byte[] block;
    private int[] schedule;
    /**
     * Standard RC4 key schedule. Adding signed bytes and masking with 0xFF still gives the sum mod
     * 256. An empty key throws ArithmeticException at the modulo.
     */
    private void rc4Init(byte[] key) {
        for (int i = 0; i < 256; i++) {
            this.rc4State[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + this.rc4State[i] + key[i % key.length]) & 0xFF;
            byte t = this.rc4State[i];
            this.rc4State[i] = this.rc4State[j];
            this.rc4State[j] = t;
        }
        this.rc4I = 0;
        this.rc4J = 0;
    }
    /**
     * Walks the bytes from last to first, multiplying by 0x93 and XORing in each signed byte.
     * Example: a one-byte array holding 65 gives 147*147 ^ 65 = 21609 ^ 65 = 21544.
     */
    private static final int hashString(String s) {
        byte[] data = s.getBytes();
        int hash = 0x93;
        try {
            for (int i = data.length; i > 0; ) {
                i--;
                hash = hash * 0x93 ^ data[i];
            }
        } catch (Exception e) {}
        return hash;
    }
    /**
     * The loop body runs at most once: it returns the clock when startCount is at least 1 and
     * otherwise falls through to 0.
     */
    public static long now() {
        int i, r;
        for (i = startCount, r = 1; i >= r; ) {
            return System.currentTimeMillis();
        }
        return 0;
    }
    /**
     * Returns null until startCount is at least 1. With no class given, it prefixes a slash so the
     * lookup is made from the root of the class path.
     */
    public static InputStream openResource(Class clazz, String name) {
        int i, r;
        for (i = startCount, r = 1; i >= r; ) {
            if (clazz != null) {
                return clazz.getResourceAsStream(name);
            }
            if (!name.startsWith("/")) name = new StringBuffer().append("/").append(name).toString();
            return "".getClass().getResourceAsStream(name);
        }
        return null;
    }
    // Subtracts one from each char and XORs it with its index.
    private String xorString(String in) {
        char[] chars = new char[in.length()];
        in.getChars(0, in.length(), chars, 0);
        char seed = 0;
        // The loop counter is a char and doubles as the XOR value, so each position is combined
        // with its own index.
        for (char c, xor = seed; xor < chars.length; xor++) {
            c = xor;
            chars[xor] = (char)((chars[xor] - 1) ^ c);
        }
        return new String(chars);
    }
    /**
     * Carries on from the saved i and j, so successive calls continue one keystream; the source
     * and target may share an array.
     */
    private void rc4Crypt(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        int i = this.rc4I;
        int j = this.rc4J;
        for (int n = 0; n < length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + this.rc4State[i]) & 0xFF;
            byte t = this.rc4State[i];
            this.rc4State[i] = this.rc4State[j];
            this.rc4State[j] = t;
            int k = (this.rc4State[i] + this.rc4State[j]) & 0xFF;
            target[targetOffset + n] = (byte) (source[sourceOffset + n] ^ this.rc4State[k]);
        }
        this.rc4I = i;
        this.rc4J = j;
    }
    /**
     * Loads the standard SHA-1 start values; the later assignment to h4 replaces the 0 set just
     * above it.
     */
    private final void initSha() {
        this.h0 = 0x67452301;
        this.h1 = 0xEFCDAB89;
        this.h2 = 0x98BADCFE;
        this.h3 = 0x10325476;
        this.h4 = 0;
        this.byteCount = 0;
        this.bufferLen = 0;
        this.h4 = -1009589776;
        this.block = new byte[64];
        this.schedule = new int[80];
    }
    /**
     * Writes value big-endian: the most significant byte goes first.
     */
    private static void putInt(byte[] target, int offset, int value) {
        target[offset] = (byte)(value >>> 24);
        target[offset + 1] = (byte)(value >>> 16);
        target[offset + 2] = (byte)(value >>> 8);
        target[offset + 3] = (byte)value;
    }
    /**
     * Standard SHA-1 compression of 64 bytes at offset. The first loop builds 16 big-endian words,
     * and the second expands them to 80 with a one-bit left rotation. The four 20-round loops use
     * their own mixing function and constant, and the masked shifts act as 5- and 30-bit
     * rotations. Each call adds 512 to byteCount.
     */
    private void sha1Block(byte[] input, int offset) {
        int[] x = this.schedule;
        int i = 0, j = 0;
        for (int i3 = 16; j < i3; ) {
            x[j] = (input[offset] << 24) | ((input[offset + 1] & 0xFF) << 16) | ((input[offset + 2] & 0xFF) << 8) | (input[offset + 3] & 0xFF);
            j += 1;
            offset += 4;
        }
        i = 16;
        j = i;
        for (i = 80; j < i; ) {
            int t = x[j - 3] ^ x[j - 8] ^ x[j - 14] ^ x[j - 16];
            x[j] = (t << 1) | ((t >>> 31) & 0x1);
            j += 1;
        }
        int va = this.h0, vb = this.h1, vc = this.h2, vd = this.h3, ve = this.h4, t;
        for (j = 0, i = 20; j < i; ) {
            t = ((va << 5) | ((va >>> 27) & 0x1F)) + (vb & vc | ~vb & vd) + ve + x[j] + 0x5A827999;
            ve = vd; vd = vc;
            vc = (vb << 30) | ((vb >>> 2) & 0x3FFFFFFF);
            vb = va; va = t;
            j += 1;
        }
        for (i = 40; j < i; ) {
            t = ((va << 5) | ((va >>> 27) & 0x1F)) + (vb ^ vc ^ vd) +
                    ve + x[j] + 0x6ED9EBA1;
            ve = vd; vd = vc;
            vc = (vb << 30) | ((vb >>> 2) & 0x3FFFFFFF);
            vb = va; va = t;
            j += 1;
        }
        for (i = 60; j < i; ) {
            t = ((va << 5) | ((va >>> 27) & 0x1F)) +
                    ((vb & vc) | (vb & vd) | (vc & vd)) +
                    ve + x[j] + 0x8F1BBCDC;
            ve = vd; vd = vc;
            vc = (vb << 30) | ((vb >>> 2) & 0x3FFFFFFF);
            vb = va; va = t;
            j += 1;
        }
        for (i = 80; j < i; ) {
            t = ((va << 5) | ((va >>> 27) & 0x1F)) + (vb ^ vc ^ vd) + ve + x[j] + 0xCA62C1D6;
            ve = vd; vd = vc;
            vc = (vb << 30) | ((vb >>> 2) & 0x3FFFFFFF);
            vb = va; va = t;
            j += 1;
        }
        this.h0 += va; this.h1 += vb; this.h2 += vc;
        this.h3 += vd; this.h4 += ve; this.byteCount += 0x200;
    }
    /**
     * Appends 0x80, zero padding and the 64-bit bit length. Example: with 60 bytes pending, pos
     * becomes 61, which exceeds 56, so the block is zero-filled and compressed, and a second block
     * holds only zeros and the length. Once block is null, later calls only write the stored state
     * again.
     */
    private final void sha1Finish(byte[] target, int offset) {
        if(this.block != null) {
            int pos = this.bufferLen;
            long bitCount = this.byteCount + (pos << 3);
            this.block[pos++] = -128;
            if(pos > 56) {
                while(pos < 64) {
                    this.block[pos++] = 0;
                }

                this.sha1Block(this.block, 0);
                pos = 0;
            }

            while(pos < 56) {
                this.block[pos++] = 0;
            }

            putInt(this.block, 56, (int)(bitCount >> 32));
            putInt(this.block, 60, (int)bitCount);
            this.sha1Block(this.block, 0);
            this.block = null;
            this.schedule = null;
        }

        putInt(target, offset, this.h0);
        putInt(target, offset + 4, this.h1);
        putInt(target, offset + 8, this.h2);
        putInt(target, offset + 12, this.h3);
        putInt(target, offset + 16, this.h4);
    }
    private final byte[] digest() {
        byte[] result = new byte[20];
        this.sha1Finish(result, 0);
        return result;
    }
    /**
     * First tops up a partly filled block; if the input cannot fill it, the full-block loop is
     * skipped and the bytes are appended. Whole 64-byte blocks are then hashed straight from
     * input. initSha must have run first.
     */
    private final void sha1Update(byte[] input, int offset, int length) {
        if(this.bufferLen > 0) {
            int free = 64 - this.bufferLen;
            if(length >= free) {
                System.arraycopy(input, offset, this.block, this.bufferLen, free);
                this.sha1Block(this.block, 0);
                this.bufferLen = 0;
                offset += free;
                length -= free;
            }
        }

        while(length >= 64) {
            this.sha1Block(input, offset);
            offset += 64;
            length -= 64;
        }

        System.arraycopy(input, offset, this.block, this.bufferLen, length);
        this.bufferLen += length;
    }
    public static Displayable currentDisplayable() {
        // Returns null when nothing is current and also before the splash has finished.
        return (Display.getDisplay(midlet)).getCurrent() == null?null:(startCount < 1?null:(Display.getDisplay(midlet)).getCurrent());
    }

    private void markStarted() {
        startCount += 1;
    }

    private static int readInt(byte[] bytes, int offset) {
        // Reads four bytes as a big-endian int, masking each byte so it is treated as unsigned.
        return (bytes[offset] & 255) << 24 | (bytes[offset + 1] & 255) << 16 | (bytes[offset + 2] & 255) << 8 | bytes[offset + 3] & 255;
    }

    // The RC4 key is the SHA-1 of header bytes 1..7 and the key material; the decrypted body
    // ends in a SHA-1 of the 8 header bytes and the rest of the body.
    private byte[] decrypt(byte[] keyMaterial, byte[] blob) {
        // Layout: byte 0 is magic, bytes 1..7 feed the key and the rest is encrypted. In the
        // decrypted body, bytes 0..3 hold the result length, bytes 4..7 must be -1, and the last
        // 20 bytes are the digest. At least 36 bytes are required: an 8-byte header, 8 body header
        // bytes and 20 digest bytes. Example: a 136-byte blob gives a 128-byte body with the
        // digest at 108..127 and content at 8..107, which is 100 bytes. A declared length below
        // 100 makes arraycopy throw; a larger one leaves zeros at the end.
        int length = blob.length;
        if(length >= 36 && blob[0] == magic) {

            this.initSha();
            this.sha1Update(blob, 1, 7);
            this.sha1Update(keyMaterial, 0, keyMaterial.length);
            byte[] hash;
            this.rc4Init(hash = this.digest());
            byte[] body = new byte[length - 8];
            this.rc4Crypt(blob, 8, body, 0, length - 8);
            this.initSha();
            this.sha1Update(blob, 0, 8);
            this.sha1Update(body, 0, length - 8 - 20);
            hash = this.digest();

            for(int i = 0; i < 20; ++i) {
                if(hash[i] != body[length - 8 - 20 + i]) {
                    throw new IllegalArgumentException();
                }
            }
            int plainLength = readInt(body, 0);
            int marker = readInt(body, 4);
            byte[] result = new byte[plainLength];
            if(marker == -1) {
                System.arraycopy(body, 8, result, 0, length - 8 - 28);
                return result;
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    private byte[] loadPayload() {
        try {
            byte[] keyMaterial = new byte[16];
            // Each half is 8 bytes from getBytes of a string decoded by xorString; fewer bytes
            // would throw, and the catch below then returns null.
            System.arraycopy(this.xorString("8:41ggac").getBytes(), 0, keyMaterial, 0, 8);
            System.arraycopy(this.xorString("92882553").getBytes(), 0, keyMaterial, 8, 8);
            // Reads the static data field, so the encrypted bytes must be in place before the
            // constructor runs.
            return this.decrypt(keyMaterial, data);
        } catch (Exception e) {
            return null;
        }
    }
    private void loadSplash() {
        int i, r;
        try {
            // A null result makes the indexing below throw, and the catch then ends the MIDlet.
            data = loadPayload();
            int offset = 0;
            for (i = 0, r = strings.length; i < r; i++) {
                // Each string is first set to the decimal text of a big-endian word taken from
                // consecutive 4-byte slots; paint later runs xorString on the first 20 of them.
                strings[i] = new StringBuffer().append("").append((data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF).toString();
                offset += 4;
            }
            // The image is read from byte 80 onward, past the twenty 4-byte slots, and the
            // decrypted buffer is then released.
            splash = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (splash == null) midlet.notifyDestroyed();
        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }
    /**
     * Draws the text in black at four one-pixel offsets and then in white on top, which gives an
     * outline. Anchor 20 is TOP|LEFT.
     */
    private static final void DrawEffect(Graphics g, String txt, int x, int y) {
        g.setColor(0);
        g.drawString(txt, x, y - 1, 20);
        g.drawString(txt, x - 1, y, 20);
        g.drawString(txt, x + 1, y, 20);
        g.drawString(txt, x, y + 1, 20);
        g.setColor(0xFFFFFF);
        g.drawString(txt, x, y, 20);
    }
    /**
     * Casts the MIDlet to the application's own subclass and calls init before resume.
     */
    public void startGame() throws Exception {
        ((GloftRATS)this.midlet).init();
        ((GloftRATS) midlet).resume();
    }
    private void update() {}
    /**
     * A 64 ms frame and a 2048 ms limit give 32 shown splash frames. The payload is loaded before
     * the canvas becomes current.
     */
    public GameCanvas(MIDlet midlet) {
        frameDelay = 64;
        limit = 2048L;
        elapsed = 0L;
        this.midlet = midlet;
        loadSplash();
        this.setFullScreenMode(true);
        Display.getDisplay(this.midlet).setCurrent(this);
    }
    /**
     * elapsed only grows while the canvas is shown, and each frame adds frameDelay whatever the
     * real time was, so the splash lasts exactly 32 shown frames. The start count is raised before
     * startGame, and any exception from startGame is swallowed.
     */
    public void run() {
        while(elapsed < limit) {
            if(this.isShown()) {
                long startTime = System.currentTimeMillis();
                this.update();
                this.repaint();
                this.serviceRepaints();
                int spent = (int)(System.currentTimeMillis() - startTime);
                if(spent < this.frameDelay) {
                    try { Thread.sleep((long) (this.frameDelay - spent)); } catch(Exception e) {}
                    elapsed += this.frameDelay;
                } else {
                    elapsed += (long) this.frameDelay;
                }
            }
        }
        markStarted();
        try { startGame(); } catch(Exception e) {}
    }
    /**
     * Starts the splash loop on a new thread.
     */
    public void start2() {
        new Thread(this).start();
    }
    /**
     * Before the start count is raised, each call decodes one more of the first 20 strings in
     * place, clears the screen to black and draws the splash with anchor 0. Once started, it draws
     * nothing.
     */
    public void paint(Graphics g) {
        if (startCount < 1) {
            if(paintCount < 0x14) {
                strings[paintCount] = xorString(strings[paintCount]);
                paintCount++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            if(splash != null) { g.drawImage(splash, getWidth() * 2, getHeight() * 2, 0); }
            return;
        }
    }
    private static int expectedA = -270746416;
    private static long expectedB = 286419467;
    private static long expectedC = -2036665408;
    /**
     * Returns true when the hash differs from the stored value. After the splash, elapsed is 2048,
     * since it grows from 0 in steps of 64.
     */
    public static boolean verifyA()
    {
        return expectedA != hashString(strings[4]) - elapsed;
    }
    /**
     * Works like verifyA, using strings[9] and a long constant.
     */
    public static boolean verifyB()
    {
        return expectedB != hashString(strings[9]) - elapsed;
    }
    /**
     * Works like verifyA, using strings[13].
     */
    public static boolean verifyC()
    {
        return expectedC != hashString(strings[13]) - elapsed;
    }
}
