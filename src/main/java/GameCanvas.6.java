/*
 * Runs a game actor that is also the drawing Canvas. Actors form linked lists through
 * prevActor/nextActor with heads in starts, and the static walks use the list at starts[1]. Screen
 * coordinates posX/posY are mapped into physics-body space and back. loadSprite fills pixels and
 * bounds and passes them to groundLayer for rotated drawing. engageTargets pushes nearby bodies
 * outward and damages them, applyDamage settles a contact from another actor using the balance
 * tables, and fireAction and the move methods launch the body. activeScreen is shared: fireAction
 * writes into its buffers, and applyDamage can call its rotateList.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Fields mix a per-actor record (kind, body, health, sprite state) with screen-level state
 * (buffers, bufferIndex, selectedUnit) that other actors reach only through activeScreen.
 */
final class GameCanvas extends Canvas implements BalanceTables, ObjectTypes, FixedPointConstants, Runnable {
    /**
     * engageTargets and resetAttackers walk from starts[1] along nextActor until null.
     */
    static GameCanvas[] starts;
    /**
     * The four limit tables are indexed 0 to 5 and are filled by setAngleLimits.
     */
    static int[] anglelimit;
    static int[] moveanglelimit;
    static int[] curvelimit;
    static int[] barelimit;
    static GameCanvas activeScreen;
    static GameCanvas altScreen;
    /**
     * fireAction copies a body origin into activeScreen.buffers[bufferIndex], keeps that index in
     * selectedUnit, then advances bufferIndex.
     */
    private Vec2[] buffers;
    private int bufferIndex;
    private int selectedUnit;
    GameCanvas prevActor;
    GameCanvas nextActor;
    int layer;
    int kind;
    int posX;
    int posY;
    int[] params;
    Animator animator;
    int actionTimer;
    private int frame;
    /**
     * For kinds that read Game.frameTable, loadSprite indexes it with charge-9, so charge must be
     * at least 9 for them.
     */
    private int charge;
    Config config;
    private int[] pixels;
    /**
     * Holds the current frame width; loadSprite uses it as the pixel row stride.
     */
    int facing;
    private int frameH;
    private int drawX;
    private int drawY;
    /**
     * Holds x offset, y offset, width and height of the loaded frame.
     */
    private int[] bounds;
    Body body;
    GameState mover;
    private GameState auxMover;
    /**
     * addAttacker marks the list full at 15 entries, so this array needs at least 15 slots.
     */
    private GameCanvas[] attackers;
    private boolean listFull;
    private Vec2 endPoint;
    private Vec2 targetPoint;
    int attackerCount;
    int health;
    /**
     * Used as the full-health reference: thirds pick damage sprites for kind 2, and one sixth caps
     * the loss per hit for kind 9.
     */
    private int cachedCap;
    int levelIndex;
    int kind2;
    boolean engaged;
    private boolean alerted;
    private boolean hasDamaged;
    /**
     * canAttack needs a value above 300, and applyDamage ignores hits on kind 9 while it is below
     * 1.
     */
    int airTime;
    int angle2;
    GameCanvas[] neighbors;
    int mode;
    private int angleStep;
    private int attackType;
    int pendingValue;
    boolean active;
    /**
     * Receives actors added by trackNearby and loses them through untrackNearby.
     */
    private Vector canvases;
    private RotatedImageCache groundLayer;

    /**
     * The loop runs in ascending order, so entry 0 is filled before entries 1 and 2 copy it. With
     * activate set, every computed entry gets angle 0 and move limit 360. Otherwise entry 4
     * converts limit directly, and the rest scale AngleData.angles[x] by limit-327680.
     */
    public static final void setAngleLimits(int limit, int moveLimit, boolean activate) {
        for( int x = 0; x < 6; ++x ) {
            if(x!=1&&x!=2) {
                if(activate) {// unrestricted
                    anglelimit[x]=0;
                    moveanglelimit[x]=360;
                } else if(x!=4) {
                    anglelimit[x]=FixedMath.fromFixed(
                            FixedMath.mul(AngleData.angles[x],limit-327680)
                    );
                    moveanglelimit[x]=360+FixedMath.fromFixed(moveLimit);
                } else {
                    anglelimit[x]=FixedMath.fromFixed(limit);
                    moveanglelimit[x]=360+FixedMath.fromFixed(moveLimit);
                }
            } else {
                anglelimit[x] = anglelimit[0];
                moveanglelimit[x] = moveanglelimit[0];
            }
            // With low quality, curve limits drop to 0 and bare limits become 72 for every index,
            // whatever the other branches chose.
            if(Game.lowQuality) {
                curvelimit[x] = 0;
                barelimit[x] = 72;
            }
        }
    }
    /**
     * x is scaled by 682, and y is first flipped against 5898240 so screen-down maps to body-up.
     * The body keeps its current angle, and the pooled vector is released once tryMove is done.
     */
    public final void setScreenPos(int x, int y) {
        posX=x;
        posY=y;
        if(body!=null) {
            Vec2 pt = 
                    Vec2.acquire(
                            FixedMath.mul(posX,682),
                            FixedMath.mul(5898240-posY, 682)
                    );
            body.tryMove(pt,body.getAngle());
            pt.release();
        }
    }
    /**
     * Does the reverse of setScreenPos: it scales body coordinates by HALF_RANGE, flips y against
     * 5898240, and moves the body to v as given.
     */
    private final void syncPosition(Vec2 v) {
        posX = FixedMath.mul(v.xCoord,FixedPointConstants.HALF_RANGE);
        posY = 5898240
                -FixedMath.mul(v.yCoord,FixedPointConstants.HALF_RANGE);
        if(body!=null) {
            body.tryMove(v,body.getAngle());
        }
    }
    private void loadSprite(int f) {
        try {
            // These kinds take ready-made frames from Game.frameTable, indexed by charge-9,
            // levelIndex and frame, and skip config loading.
            if(kind==2
                    ||kind==16
                    ||kind==17
                    ||kind==20
                    ||kind==22
                    ||kind==23) {
                pixels = Game.frameTable[charge-9][levelIndex][f];
            } else {
                // Kind 11 reloads its level data before every frame read.
                if(kind==11) {
                    config.loadLevel(levelIndex);
                    config.loadFrame(0,f,f);
                }
                pixels=config.framePixels(f);
                // A frame that is not cached yet is loaded on demand and then read again.
                if(pixels==null) {
                    config.loadFrame(0,f,f);
                    pixels = config.framePixels(f);
                }
            }
            // Routes a frame that still failed to load into the checkerboard fallback below.
            if(pixels==null) {
                throw new NullPointerException();
            }
            int w=config.frameWidth(f);
            int h=config.frameHeight(f);
            // Offsets are copied only when the size changes, so a new frame with the same size but
            // different offsets keeps the old bounds[0] and bounds[1].
            if(w!=facing||h!=frameH) {
                bounds[0] = config.frameX(f);
                bounds[1] = config.frameY(f);
                bounds[2] = facing = w;
                bounds[3] = frameH = h;
            }
            // Centre of the frame relative to its origin. For example, bounds[0]=-33 with width 64
            // gives drawX=-1, which is snapped to 0 unless kind is 9 or 28.
            drawX=bounds[0]+facing/2;
            drawY=bounds[1]+frameH/2;
            if(kind!=9
                    && kind!=28) {
                if(FixedMath.abs(drawX)<3) drawX=0;
                if(FixedMath.abs(drawY)<3) drawY=0;
            }
        } catch(Exception e) {
            e.printStackTrace();
            // checkerboard placeholder for a frame that could not be loaded
            if(facing<=0||frameH<=0) facing=frameH=64;
            pixels = new int[facing*frameH];
            for(int x=0;x<facing;x++) {
                for(int y=0;y<frameH;y++) {
                    pixels[x+y*facing]=(
                            (((x%16)<8)
                                    ^((y%16)>=8))
                    )?0xffffffff:0xff000000;
                }
            }
            // Centres the placeholder; drawX and drawY are not recomputed here and keep their
            // previous values.
            bounds[0]=-facing/2;
            bounds[1]=-frameH/2;
            bounds[2]=(facing+1)/2;
            bounds[3]=(frameH+1)/2;
        }
        // The first call builds the cache, with the extra arguments 1,0 for the listed kinds.
        // Later calls reuse it with the x offset scaled by two thirds and truncated, so drawX=9
        // gives 6 and drawX=-4 gives -2.
        if(groundLayer==null) {
            if(kind==8
                    || kind==11
                    || kind==12
                    || kind==9
                    || kind==16
                    || kind==29
                    ) {
                groundLayer=new RotatedImageCache(
                        pixels, facing, frameH, drawX, drawY,1,0
                );
            } else {
                groundLayer=new RotatedImageCache(
                        pixels, facing, frameH, drawX, drawY
                );
            }
        } else {
            groundLayer.reconfigure(pixels, facing, frameH, 2*drawX/3, drawY);
        }
    }
    /**
     * Both radii come from pendingValue, and the squared radius is compared with squared
     * distances. explosionForce is negative and one fifth as large, and it drives only the polygon
     * branch. skipped records whether this actor has already been passed in the list.
     */
    private void engageTargets() {
        Game.playEffect(32, 2);
        boolean skipped=false;
        final int superDamageRadius=FixedMath.mul(pendingValue,54);
        final int explosionRadius=FixedMath.mul(superDamageRadius,superDamageRadius);
        int explosionForce=-pendingValue/5;
        Vec2 us = body.getPosition();
        Vec2 vd = Vec2.acquire(0,0);
        Vec2 vertex = Vec2.acquire(0,0);
        Vec2 vertex2 = Vec2.acquire(0,0);
        Vec2 side = Vec2.acquire(0,0);
        for(GameCanvas e = starts[1]; e != null; e = e.nextActor) {
            if(e==this) {
                skipped=true;
                continue;
            }
            // Only actors with a body on the same active side take part.
            if(e.body==null || e.active!=active) {
                continue;
            }
            // Kind 13 actors in range get no force; angle2 becomes 3 if they come after this actor
            // in the list, else 2.
            if(e.kind==13) {
                vd.set(
                        body.transform.origin.xCoord - e.body.transform.origin.xCoord,
                        body.transform.origin.yCoord - e.body.transform.origin.yCoord
                );
                if(vd.lengthSquared()<explosionRadius) {
                    e.angle2=2+(skipped?1:0)
                    ;
                }
                continue;
            }
            // Fixed bodies are skipped, except kind 28, which still takes force and damage.
            if(e.body.isFixed()&&e.kind!=28) {
                continue;
            }
            int lineForce=0;
            // side is pb.vertices[x] rotated without translation, so it is used as a direction.
            // vertex is pb.edges[x] rotated and moved into world space. A negative dot product
            // with the offset from the centre selects the edges that are pushed.
            if(e.body.shapeType==2&&e.kind!=28) {
                Body pb=e.body;
                Frame transform = pb.transform;
                for(int x=0;x<pb.vertexCount;++x) {
                    side.copyFrom(pb.vertices[x]);
                    side.set(
                            FixedMath.mul(transform.rotation.xAxis.xCoord,side.xCoord)
                                    +FixedMath.mul(transform.rotation.yAxis.xCoord,side.yCoord),
                            FixedMath.mul(transform.rotation.xAxis.yCoord,side.xCoord)
                                    +FixedMath.mul(transform.rotation.yAxis.yCoord,side.yCoord)
                    );
                    vertex.copyFrom(pb.edges[x]);
                    vertex.set(
                            transform.origin.xCoord
                                    +FixedMath.mul(transform.rotation.xAxis.xCoord,vertex.xCoord)
                                    +FixedMath.mul(transform.rotation.yAxis.xCoord,vertex.yCoord),
                            transform.origin.yCoord
                                    +FixedMath.mul(transform.rotation.xAxis.yCoord,vertex.xCoord)
                                    +FixedMath.mul(transform.rotation.yAxis.yCoord,vertex.yCoord)
                    );
                    vd.set(
                            vertex.xCoord-us.xCoord,
                            vertex.yCoord-us.yCoord
                    );
                    final int seg = Vec2.dot(side,vd);
                    if(seg<0) {
                        // The next point wraps to index 0 after the last one.
                        int i=(x+1)%pb.vertexCount;
                        vertex2.copyFrom(pb.edges[i]);
                        vertex2.set(
                                transform.origin.xCoord
                                        +FixedMath.mul(transform.rotation.xAxis.xCoord,vertex2.xCoord)
                                        +FixedMath.mul(transform.rotation.yAxis.xCoord,vertex2.yCoord),
                                transform.origin.yCoord
                                        +FixedMath.mul(transform.rotation.xAxis.yCoord,vertex2.xCoord)
                                        +FixedMath.mul(transform.rotation.yAxis.yCoord,vertex2.yCoord)
                        );
                        int xi = vertex2.xCoord-vertex.xCoord;
                        int yi = vertex2.yCoord-vertex.yCoord;
                        // The scaled edge step is applied at s=0 to 4 from the first point, and
                        // each sample takes its own force.
                        xi = FixedMath.mul(xi,4096);
                        yi = FixedMath.mul(yi,4096);
                        // push the facing edge at five points along it
                        for(int s=0;s<5;++s) {
                            vertex2.set(
                                    vertex.xCoord+s*xi,
                                    vertex.yCoord+s*yi
                            );
                            vd.set(
                                    vertex2.xCoord-us.xCoord,
                                    vertex2.yCoord-us.yCoord
                            );
                            final int dist = vd.normalize();
                            // Force falls off with squared distance and is weighted by how
                            // directly side faces the centre. The sum in lineForce later sets the
                            // damage.
                            final int forceScale = FixedMath.div(explosionForce,FixedMath.mul(dist,dist));
                            final int force = FixedMath.mul(Vec2.dot(side,vd),forceScale);
                            lineForce+=force;
                            vd.scaleInPlace(force);
                            e.body.applyForce(vd,vertex2);
                        }
                    }
                }
            } else {
                // Other shapes get one impulse at the centre that uses pendingValue directly.
                // Bodies closer than 1 are skipped, which avoids dividing by zero.
                Vec2 them=e.body.getPosition();
                vd.set(them.xCoord-us.xCoord,them.yCoord-us.yCoord);
                final int dist = vd.normalize();
                if(dist<1) continue;
                final int distance = FixedMath.mul(dist,dist);
                lineForce = FixedMath.div(pendingValue,distance);
                vd.scaleInPlace(lineForce);
                e.body.applyImpulse(vd);
            }
            // Only kinds 3, 2 and 28 within the squared radius lose health, in proportion to
            // lineForce, and health stops at 0.
            if(e.kind==3 || e.kind==2
                    || e.kind==28) {
                int diffX = us.xCoord-e.body.transform.origin.xCoord;
                int diffY = us.yCoord-e.body.transform.origin.yCoord;
                final int distance=FixedMath.mul(diffX,diffX)+FixedMath.mul(diffY,diffY);
                if(distance<=explosionRadius) {
                    final int prevHP=e.health;
                    e.health-=levelTableC[4][e.levelIndex]
                            *FixedMath.mul(lineForce,FixedPointConstants.MAX_SPEED);
                    if(e.health<=0)
                        e.health=0;
                    else if(e.kind==2) {
                        // Lower threshold first. With cachedCap 300, hh is 100: 250 to 180 crosses
                        // 200 and shows frame 1, while 250 to 90 jumps straight to frame 2. Each
                        // crossing adds 50 score only when Game.remote is false.
                        int hh=e.cachedCap/3;
                        if(prevHP>hh && e.health<=hh && e.health>0) {
                            e.loadSprite(2);
                            if(!Game.remote)
                                Game.score+=50;
                        }
                        else if(prevHP>hh*2 && e.health<=hh*2 && e.health>hh) {
                            e.loadSprite(1);
                            if(!Game.remote)
                                Game.score+=50;
                        }
                    }
                }
            }
        }
        // vd, vertex2 and side go back to the pool.
        vd.release();
        vertex2.release();
        side.release();
    }
    /**
     * Kind2 4 may attack even after being alerted; every other condition applies to all kinds.
     */
    public final boolean canAttack() {
        return !engaged&&((kind2==4)||!alerted)

                &&(health!=0)
                &&(body!=null)&&(airTime>300)

                ;
    }
    /**
     * engaged is set before anything else, so a second call fails canAttack. On the first,
     * unalerted activation, the body origin is stored as activeScreen's next buffer entry. The
     * spawn and pending flag go to the primary slots locally and to the secondary slots when
     * Game.remote. A kind2 outside the cases returns false after all of this has already been
     * done.
     */
    public final boolean fireAction() {
        if(!canAttack())
            return false;
        engaged=true;
        if(!alerted) {
            activeScreen.buffers[activeScreen.bufferIndex].copyFrom(body.transform.origin);
            activeScreen.selectedUnit=activeScreen.bufferIndex++;
            activeScreen.animator.setClip(0,1,true);
        }
        if(kind2!=4) {
            if(!Game.remote) {
                Game.primarySpawn=
                        spawnSprite(
                                FixedMath.fromFixed(posX),FixedMath.fromFixed(posY),
                                Game.configs[6],0,255,0);
                Game.primaryPending=true;
            } else {
                Game.secondarySpawn=spawnSprite(
                        FixedMath.fromFixed(posX),FixedMath.fromFixed(posY),
                        Game.configs[6],0,255,0);
                Game.secondarySpawn.active=true;
                Game.secondaryPending=true;
            }
        }
        switch(kind2) {
            case 0:
                return true;
            case 1:
                Game.playEffect(14,4);
                return true;
            case 2:
                // Stops and straightens the body and sets its active field to 0.
                body.linearVelocity.reset();
                body.angularVelocity=0;
                body.transform.rotation.reset();
                body.active=0;
                animator.play(3,1);
                return true;
            case 3:
                // Sets a constant horizontal velocity and sets angle2 to 12.
                body.linearVelocity.set(622592,0);
                animator.play(3,-1);
                angle2=12;
                Game.playEffect(12,4);
                return true;
            case 4: {
                // Leaves the actor at 1 health with a 6-tick action timer.
                health=1;
                animator.play(6,1);
                actionTimer =6;
                Game.playEffect(32,4);
                return true;
            }
            case 5:
                animator.play(3,1);
                actionTimer =3;
                angle2=1;
                body.linearVelocity.reset();
                body.angularVelocity=0;
                body.active=0;
                Game.playEffect(11,4);
                return true;
            case 7:
                return true;
        }
        return false;
    }
    /**
     * The target uses the same mapping as setScreenPos. The duration in ms becomes (t<<14)/1000,
     * so 500 gives 8192. Velocity is distance over that time, y gets an extra mul(163840, time)
     * term, and spin is set against gravity. body and targetPoint must be non-null.
     */
    public final void moveTo(final int x, final int y,int ticksPer) {
        mode=1;
        targetPoint.xCoord=FixedMath.mul(x,682);
        targetPoint.yCoord=FixedMath.mul(5898240-y,682);
        final int deltaX=targetPoint.xCoord-body.transform.origin.xCoord;
        ticksPer=(ticksPer<<14)/1000;
        body.linearVelocity.xCoord=FixedMath.div(deltaX,ticksPer);
        final int deltaY = (targetPoint.yCoord-body.transform.origin.yCoord);
        body.linearVelocity.yCoord=FixedMath.div(deltaY,ticksPer)
                +FixedMath.mul(163840,ticksPer);
        body.angularVelocity=-FixedMath.div(Physics.gravity,ticksPer);
        body.resetContact();
        body.setAllowSleep(false);
        animator.play(8, 1);
    }
    /**
     * Always flies for 500 ms whatever ticksPer is, and then mode 3 replaces the 1 that moveTo
     * set.
     */
    public final void moveSlow(final int x, final int y,int ticksPer) {
        moveTo(x,y,500);
        mode=3;
    }
    /**
     * Sides above 3 are ignored. Sides 1 and 2 move left at -16384 and other sides move right. The
     * landing x is the current screen x plus that velocity times the fixed flight time 11468, and
     * the sprite is refreshed at once from the animator's frame.
     */
    private void dodge(final int xx, int side) {
        if(side>3)
            return;
        mode=4;
        int dir=((side==1||side==2)?1:(-1));
        body.linearVelocity.xCoord=dir*-16384;
        targetPoint.xCoord=FixedMath.mul(posX,682)
                +FixedMath.mul(11468,body.linearVelocity.xCoord);
        targetPoint.yCoord=FixedMath.mul(5898240-posY,682);
        
        body.linearVelocity.yCoord=FixedMath.div(targetPoint.yCoord-body.transform.origin.yCoord,11468)
                +FixedMath.mul(163840,11468);
        body.angularVelocity=dir*FixedMath.div(Physics.gravity,
                11468+FixedPointConstants.TIME_BIAS);
        body.resetContact();
        body.setAllowSleep(false);
        animator.play(8, 1);
        frame=animator.frameIndex();
        loadSprite(animator.frameIndex());
    }
    /**
     * Flies straight up and down back to the stored screen position over a fixed 5734, with no
     * horizontal velocity.
     */
    public final void goHome(final int ms) {
        mode=4;
        targetPoint.xCoord=FixedMath.mul(posX,682);
        targetPoint.yCoord=FixedMath.mul(5898240-posY,682);
        body.linearVelocity.xCoord = 0;
        body.linearVelocity.yCoord=FixedMath.div(targetPoint.yCoord-body.transform.origin.yCoord,5734)
                +FixedMath.mul(163840,5734);
        body.angularVelocity=-FixedMath.div(Physics.gravity,
                5734+FixedPointConstants.TIME_BIAS);
        body.resetContact();
        body.setAllowSleep(false);
        animator.play(8, 1);
    }
    /**
     * Clears every actor's attacker list so a new round of attacks can be recorded.
     */
    public static final void resetAttackers() {
        for(GameCanvas e = starts[1]; e != null; e = e.nextActor) {
            e.attackerCount=0;
            e.listFull=false;
        }
    }
    /**
     * Linear scan of the current entries only.
     */
    public final boolean hasAttacker(GameCanvas g) {
        for(int x=0;x<attackerCount;++x) {
            if(attackers[x]==g)
                return true;
        }
        return false;
    }
    /**
     * Does not check for duplicates, so callers use hasAttacker first. It refuses once 15 entries
     * are stored.
     */
    public final boolean addAttacker(GameCanvas g) {
        if(listFull)
            return false;
        attackers[attackerCount]=g;
        ++attackerCount;
        if(attackerCount >= 15)
            listFull =true;
        return true;
    }
    /**
     * Works only within the same active side. Kind 15 tracks kind 9, and kinds 14 and 27 track any
     * non-fixed body. Kind 18 touched by kind 9 or 3 engages itself and marks the other as
     * hasDamaged instead.
     */
    public final void trackNearby(GameCanvas e) {
        if(active!=e.active)
            return;
        if((kind== 15&& e.kind== 9)
                        ||((kind== 14||kind==27)&&!e.body.isFixed())
        )
            canvases.addElement(e);
        else if(kind==18&&(e.kind==9||e.kind==3))
        { engaged=true;e.hasDamaged=true; }
    }
    /**
     * Mirrors trackNearby's list rules so additions and removals stay paired; the kind 18 case
     * adds nothing to undo.
     */
    public final void untrackNearby(GameCanvas e) {
        if(active!=e.active)
            return;
        if(((kind== 15&& e.kind== 9)
                ||((kind== 14||kind==27)&&!e.body.isFixed()))
        )
            canvases.removeElement(e);
    }
    /**
     * Returns the health this actor lost to contact from b at speed sp. Kind -4 halts the game and
     * then still takes normal damage.
     */
    public final int applyDamage(GameCanvas b, int sp, Vec2 d, Vec2 pt) {
        if(kind== 11)
            return 0;
        if(kind==5||kind==6||kind==17)
            return 0;
        else if(kind==-4) {
            Game.halted=true;
        } else if(kind==16) {
            // Contact from kind 9 engages this actor and its first neighbor, and kind 16 actors
            // copy angleStep into angle2.
            if((b.kind== 9)) {
                engaged=true;
                angle2=angleStep;
                if(neighbors!=null&&neighbors[0]!=null) {
                    neighbors[0].engaged=true;
                    if(neighbors[0].kind== 16)
                        neighbors[0].angle2=neighbors[0].angleStep;
                }
            }
            return 0;
        } else if(kind== 22) {
            if((b.kind== 9)) {
                if(!((Vector) null).contains(b)) {
                    for(int x = 0; x<neighbors.length; ++x) {
                        GameCanvas head;
                        if((head=neighbors[x])!=null
                                &&head.body!=null
                                &&!head.engaged) {
                            head.engaged=true;
                            if(head.kind== 16)
                                head.angle2=head.angleStep;
                            if(params[12]!= 1)
                                break;
                        }
                    }
                    ((Vector) null).addElement(b);
                }
            }
            return 0;
        } else if(kind==12) {
            if(params[7]==0)
                endPoint.set(
                        FixedMath.mul(d.xCoord,-2048),
                        FixedMath.mul(d.yCoord,-2048)
                );
            Game.playEffect(23,6);
            d = d.scale(pendingValue);
            b.body.applyForce(d,pt);
            d.release();
            return 0;
        }
        // A piercing contact, meaning type 2 or type 1 aligned with b's y axis, removes all health
        // at once. A kind 9 actor hit this way for the first time also makes activeScreen call
        // rotateList.
        if(b.attackType==2
                ||(b.attackType==1
                    &&Vec2.dot(d,b.body.transform.rotation.yAxis)
                    >1)) {
            final int hp=health;
            health=0;
            if(kind== 9&&!alerted) {
                alerted=true;
                activeScreen.rotateList();
            }
            return hp;
        }
        // Contacts slower than 4096 do nothing, and a flagged body needs at least 8192.
        if(sp<4096
                ||!Game.hitsEnabled)
        { return 0; }
        if(body.flagged
                &&sp<8192) {
            return 0;
        }
        // Kind 9 is immune before airTime reaches 1 or while fixed. A sound plays when two kind 9
        // actors with different kind2 meet, except for the 1 and 8 pair.
        if(kind== 9) {
            if(airTime<1) return 0;
            if(body.isFixed()) return 0;
            Game.playEffect(-1,5);
            if(b.kind== 9) {
                if(kind2!=b.kind2
                        &&!(kind2== 1&&b.kind2== 8)
                        &&!(kind2== 8&&b.kind2== 1)
                )
                    Game.playSound(2138);
            }
        }
        else if(!alerted) {
            alerted=true;
        }
        final int hp=health;
        // Damage is looked up by attacker kind: mass-scaled table A for kinds 3, 2 and 26, table C
        // or B for kind 9 depending on whether it is engaged, and ranges otherwise.
        if(b.kind== 3
                ||b.kind== 2
                ||b.kind== 26)
            health -=
                    levelTableA[b.levelIndex][levelIndex]
                            *FixedMath.mul(sp,FixedMath
                            .mul(b.body.mass,FixedPointConstants.SHIFT))
        ;
        else if(b.kind== 9) {
            if(b.engaged&&b.kind2!=4)
                health-=levelTableC[b.kind2][levelIndex]*FixedMath.mul(sp,b.body.mass);
            else
                health-=levelTableB[b.kind2][levelIndex]*FixedMath.mul(sp,b.body.mass);
        }
        else
            health-=ranges[levelIndex]*sp;
        if(kind==2)
            Game.playEffect(15+levelIndex/2,5);
        else if(kind== 9) {
            // One hit costs kind 9 at most a sixth of cachedCap and cannot kill it from positive
            // health. With cap 600, hp 500 and a computed 350, the loss is cut to 100, leaving
            // 400; hp 50 would fall below 0 and is held at 1.
            if(hp-health>cachedCap/6)
                health=hp-cachedCap/6;
            if(hp>0&&health<=0)
                health=1;
        }
        // Clamping to 0 keeps the returned loss no larger than the health this actor had.
        if(health<0)
            health=0;
        return hp-health;
    }
}
