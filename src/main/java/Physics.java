/**
 * The physics world. World units are 14-bit fixed point (16384 = 1 unit = 24 pixels), y points
 * up, angles are in turn units and angular velocities in radians per second.
 *
 * Bodies are made by createBody and live in a list through Body.previousBody and
 * Body.nextBody. Each registered body has one proxy: its bounds, kept by createProxy,
 * updateBounds and removeBody(int). notifyMoved turns moved bounds into pairs (ContactInfo):
 * a pair exists while two bounds overlap, and its two actors are told with trackNearby and
 * untrackNearby. Pairs whose shape filters match collide; a contact that begins touching is handed
 * to both actors through applyDamage.
 *
 * step(dt) is one time step: contacts, then gravity and forces into velocity, the contact solver,
 * velocity into pose, and sleep. A fixed body (active 0) gets no gravity or force and is not pushed,
 * but it still moves by its own velocity; a sleeping body (flag 0x08) does not move at all.
 */
public final class Physics {
    /** pi: a circle's mass is density * densityScale * r * r. */
    public static final int densityScale = 51472;
    /** 1/(2 pi): radians to turns. */
    public static final int radiansToTurns = 2608;
    /** 2 pi: turns to radians. */
    public static final int angularFactor = 102944;

    /** 20 units/s^2 downwards; the flight branches of the actors use the same 327680. */
    private static final int GRAVITY = -327680;
    private static final int WORLD_MIN = -200 << 14;
    private static final int WORLD_MAX = 400 << 14;
    private static final int ITERATIONS = 10;
    /** Points up to this far apart still count as touching (1/64 unit). */
    private static final int MARGIN = 256;
    /** Bounds are kept this much larger than the shape, beyond the distance covered in a step. */
    private static final int FAT = 2048;
    /** Penetration left alone by the position correction. */
    private static final int SLOP = 164;
    /** Part of the penetration pushed out per step (0.2). */
    private static final int BAUMGARTE = 3277;
    /** Restitution applies to closing speeds above 2 units/s. */
    private static final int BOUNCE_SPEED = 32768;
    /** A body slower than 0.1 unit/s and 0.1 rad/s for half a second falls asleep. */
    private static final int SLEEP_SPEED = 164;
    private static final int SLEEP_SPIN = 1638;
    private static final int SLEEP_TIME = 8192;
    /** A contact normal within 60 degrees of vertical (a surface flatter than 60 degrees) holds the upper body up. */
    private static final int GROUND_NORMAL = 8192;

    /** True while the world is in step: bodies can then be neither made nor set up. */
    public boolean disabled;

    private Body bodyList;
    private ContactInfo pairList;

    private Body[] proxyBody = new Body[32];
    private int[] proxyBox = new int[128];
    private boolean[] proxyMoved = new boolean[32];
    private int[] freeProxies = new int[32];
    private int proxyCount;
    private int freeCount;
    private boolean anyMoved;

    private ContactInfo[] begun = new ContactInfo[16];
    private int begunCount;
    /** Length of the current or last step. */
    private int stepTime = FixedPointConstants.TIME_STEP;
    /** Points closer than this are kept in the manifold being built. */
    private int reach;

    // World vertices and normals of the two polygons being collided.
    private final int[] ax = new int[8], ay = new int[8], anx = new int[8], any = new int[8];
    private final int[] bx = new int[8], by = new int[8], bnx = new int[8], bny = new int[8];
    // Result of maxSeparation.
    private int edge;
    // Clipped incident points: x, y, id.
    private final int[] clip = new int[6];

    public Physics() {
        Body.scratchBox = new Bounds();
        Body.tempBox = new Bounds();
        Body.queryBox = new Bounds();
    }

    // ================================================================= //
    //                              Bodies                               //
    // ================================================================= //

    public Body createBody(GameState def) {
        if (disabled) return null;
        Body b = new Body(def, this);
        b.nextBody = bodyList;
        if (bodyList != null) bodyList.previousBody = b;
        bodyList = b;
        return b;
    }

    /** Takes a body out of the world with its pairs. Does nothing for null or a removed body. */
    public void removeBody(Body b) {
        if (b == null || (b != bodyList && b.previousBody == null)) return;
        b.unregister(this);
        if (b.previousBody != null) b.previousBody.nextBody = b.nextBody;
        else bodyList = b.nextBody;
        if (b.nextBody != null) b.nextBody.previousBody = b.previousBody;
        b.previousBody = null;
        b.nextBody = null;
    }

    // ================================================================= //
    //                              Proxies                              //
    // ================================================================= //

    public boolean queryBounds(Bounds bb) {
        return bb.min.xCoord >= WORLD_MIN && bb.min.yCoord >= WORLD_MIN
                && bb.max.xCoord <= WORLD_MAX && bb.max.yCoord <= WORLD_MAX;
    }

    /** Registers b with a copy of bb; returns the proxy id. */
    public int createProxy(Bounds bb, Body b) {
        int id;
        if (freeCount > 0) {
            id = freeProxies[--freeCount];
        } else {
            if (proxyCount == proxyBody.length) {
                int n = proxyCount * 2;
                Body[] nb = new Body[n];
                int[] box = new int[n * 4];
                boolean[] moved = new boolean[n];
                System.arraycopy(proxyBody, 0, nb, 0, proxyCount);
                System.arraycopy(proxyBox, 0, box, 0, proxyCount * 4);
                System.arraycopy(proxyMoved, 0, moved, 0, proxyCount);
                proxyBody = nb;
                proxyBox = box;
                proxyMoved = moved;
                freeProxies = new int[n];
            }
            id = proxyCount++;
        }
        proxyBody[id] = b;
        updateBounds(id, bb);
        return id;
    }

    /**
     * Keeps a copy of bb, grown by what the body covers in a step, so pairs exist before their
     * bodies touch.
     */
    public void updateBounds(int id, Bounds bb) {
        Vec2 v = proxyBody[id].linearVelocity;
        int gx = FAT + FixedMath.mul(stepTime, FixedMath.abs(v.xCoord));
        int gy = FAT + FixedMath.mul(stepTime, FixedMath.abs(v.yCoord));
        int k = id * 4;
        proxyBox[k] = bb.min.xCoord - gx;
        proxyBox[k + 1] = bb.min.yCoord - gy;
        proxyBox[k + 2] = bb.max.xCoord + gx;
        proxyBox[k + 3] = bb.max.yCoord + gy;
        proxyMoved[id] = true;
        anyMoved = true;
    }

    /** Drops a proxy and every pair of its body. */
    public void removeBody(int id) {
        Body b = proxyBody[id];
        if (b == null) return;
        while (b.contactInfo != null) destroyPair(b.contactInfo);
        proxyBody[id] = null;
        proxyMoved[id] = false;
        freeProxies[freeCount++] = id;
    }

    /** Makes and drops pairs for the bounds that moved since the last call. */
    public void notifyMoved() {
        if (!anyMoved) return;
        anyMoved = false;
        for (int i = 0; i < proxyCount; i++) {
            if (!proxyMoved[i]) continue;
            proxyMoved[i] = false;
            Body a = proxyBody[i];
            int k = i * 4;
            for (int j = 0; j < proxyCount; j++) {
                Body b = proxyBody[j];
                if (b == null || b == a) continue;
                int m = j * 4;
                boolean overlap = proxyBox[k] <= proxyBox[m + 2] && proxyBox[m] <= proxyBox[k + 2]
                        && proxyBox[k + 1] <= proxyBox[m + 3] && proxyBox[m + 1] <= proxyBox[k + 3];
                ContactInfo c = findPair(a, b);
                if (overlap && c == null) createPair(a, b);
                else if (!overlap && c != null) destroyPair(c);
            }
        }
    }

    private static ContactInfo findPair(Body a, Body b) {
        for (ContactInfo c = a.contactInfo; c != null; c = c.next(a)) {
            if (c.other(a) == b) return c;
        }
        return null;
    }

    private void createPair(Body a, Body b) {
        ContactInfo c = new ContactInfo(a, b);
        c.nextFirst = a.contactInfo;
        a.contactInfo = c;
        c.nextSecond = b.contactInfo;
        b.contactInfo = c;
        c.next = pairList;
        if (pairList != null) pairList.prev = c;
        pairList = c;
        if (a.group == b.group && a.group != 0) c.collide = a.group > 0;
        else c.collide = (a.maskBits & b.categoryBits) != 0 && (a.categoryBits & b.maskBits) != 0;
        c.friction = FixedMath.sqrt(FixedMath.mul(a.friction, b.friction));
        c.restitution = max(a.restitution, b.restitution);
        track(a, b, true);
    }

    /** Drops a pair; bodies that were touching wake, since their support may be gone. */
    private void destroyPair(ContactInfo c) {
        if (c.touching) {
            c.first.wakeUp();
            c.second.wakeUp();
        }
        unlinkEdge(c.first, c);
        unlinkEdge(c.second, c);
        if (c.prev != null) c.prev.next = c.next;
        else pairList = c.next;
        if (c.next != null) c.next.prev = c.prev;
        track(c.first, c.second, false);
    }

    private static void unlinkEdge(Body b, ContactInfo c) {
        if (b.contactInfo == c) {
            b.contactInfo = c.next(b);
            return;
        }
        for (ContactInfo p = b.contactInfo; p != null; p = p.next(b)) {
            if (p.next(b) == c) {
                if (p.first == b) p.nextFirst = c.next(b);
                else p.nextSecond = c.next(b);
                return;
            }
        }
    }

    private static void track(Body a, Body b, boolean begin) {
        GameCanvas p = a.actorInfo;
        GameCanvas q = b.actorInfo;
        if (p == null || q == null || p == q || p.body == null || q.body == null) return;
        if (begin) {
            p.trackNearby(q);
            q.trackNearby(p);
        } else {
            p.untrackNearby(q);
            q.untrackNearby(p);
        }
    }

    // ================================================================= //
    //                               Step                                //
    // ================================================================= //

    /** Advances the world by dt (14-bit seconds; the game uses TIME_STEP, 1/21 s). */
    public void step(int dt) {
        if (dt <= 0) return;
        stepTime = dt;
        notifyMoved();
        disabled = true;
        collide();

        for (Body b = bodyList; b != null; b = b.nextBody) {
            if (isDynamic(b) && (b.flags & 0x0A) == 0) {
                Vec2 v = b.linearVelocity;
                v.xCoord += FixedMath.mul(dt, FixedMath.mul(b.inverseMass, b.forceAccumulator.xCoord));
                v.yCoord += FixedMath.mul(dt, FixedMath.mul(b.inverseMass, b.forceAccumulator.yCoord)
                        + (b.inverseMass != 0 ? GRAVITY : 0));
                b.angularVelocity += FixedMath.mul(dt, FixedMath.mul(b.inverseInertia, b.torque));
                v.scaleInPlace(damping(dt, b.linearDamping));
                b.angularVelocity = FixedMath.mul(b.angularVelocity, damping(dt, b.angularDamping));
            }
            b.forceAccumulator.reset();
            b.torque = 0;
        }

        int invDt = FixedMath.div(FixedMath.ONE, dt);
        for (ContactInfo c = pairList; c != null; c = c.next) {
            prepare(c, dt, invDt);
        }
        for (ContactInfo c = pairList; c != null; c = c.next) {
            warmStart(c);
        }
        for (int i = 0; i < ITERATIONS; i++) {
            for (ContactInfo c = pairList; c != null; c = c.next) {
                solve(c);
            }
        }

        for (Body b = bodyList; b != null; b = b.nextBody) {
            if ((b.flags & 0x0A) != 0) continue;
            if (b.linearVelocity.xCoord != 0 || b.linearVelocity.yCoord != 0 || b.angularVelocity != 0) {
                Sweep s = b.sweep;
                s.center.copyFrom(s.worldCenter);
                s.previousAngle = s.angle;
                s.worldCenter.xCoord += FixedMath.mul(dt, b.linearVelocity.xCoord);
                s.worldCenter.yCoord += FixedMath.mul(dt, b.linearVelocity.yCoord);
                s.angle += FixedMath.mul(FixedMath.mul(dt, b.angularVelocity), radiansToTurns);
                b.syncTransform();
                b.updateSweptBounds();
            }
            if (!isDynamic(b) || (b.flags & 0x0A) != 0) continue;
            if ((b.flags & 0x10) == 0 || isMoving(b)) {
                b.sleepTime = 0;
            } else {
                b.sleepTime += dt;
                if (b.sleepTime >= SLEEP_TIME) {
                    b.putToSleep();
                    b.linearVelocity.reset();
                    b.angularVelocity = 0;
                }
            }
        }
        disabled = false;
        notifyMoved();
    }

    private static int damping(int dt, int rate) {
        int f = FixedMath.ONE - FixedMath.mul(dt, rate);
        return f < 0 ? 0 : f > FixedMath.ONE ? FixedMath.ONE : f;
    }

    private static boolean isDynamic(Body b) {
        return b.active == 1 && (b.inverseMass != 0 || b.inverseInertia != 0);
    }

    private static boolean isMoving(Body b) {
        return (b.flags & 0x0A) == 0
                && (b.linearVelocity.lengthSquared() > SLEEP_SPEED || FixedMath.abs(b.angularVelocity) > SLEEP_SPIN);
    }

    /** A body that is awake and either dynamic or moving by its own velocity. */
    private static boolean isMover(Body b) {
        return (b.flags & 0x0A) == 0 && (isDynamic(b)
                || b.linearVelocity.xCoord != 0 || b.linearVelocity.yCoord != 0 || b.angularVelocity != 0);
    }

    // ================================================================= //
    //                             Contacts                              //
    // ================================================================= //

    private void collide() {
        begunCount = 0;
        for (Body b = bodyList; b != null; b = b.nextBody) {
            b.inContact = false;
            b.onGround = false;
        }
        for (ContactInfo c = pairList; c != null; c = c.next) {
            Body a = c.first;
            Body b = c.second;
            if (!c.collide || !(isDynamic(a) || isDynamic(b))) {
                c.pointCount = 0;
                c.touching = false;
                continue;
            }
            if (isMover(a) || isMover(b)) {
                boolean touching = c.touching;
                evaluate(c);
                if (c.touching) {
                    if (!touching) {
                        a.wakeUp();
                        b.wakeUp();
                        if (begunCount == begun.length) {
                            ContactInfo[] n = new ContactInfo[begunCount * 2];
                            System.arraycopy(begun, 0, n, 0, begunCount);
                            begun = n;
                        }
                        begun[begunCount++] = c;
                    } else if (a.isAsleep() && isMoving(b)) {
                        a.wakeUp();
                    } else if (b.isAsleep() && isMoving(a)) {
                        b.wakeUp();
                    }
                }
            }
            if (c.touching) {
                a.inContact = true;
                b.inContact = true;
                if (c.normalY > GROUND_NORMAL) b.onGround = true;
                if (-c.normalY > GROUND_NORMAL) a.onGround = true;
            }
        }
        for (int i = 0; i < begunCount; i++) {
            ContactInfo c = begun[i];
            begun[i] = null;
            GameCanvas p = c.first.actorInfo;
            GameCanvas q = c.second.actorInfo;
            if (p == null || q == null || p == q || p.body == null || q.body == null) continue;
            hit(p, q, c.speed, c.normalX, c.normalY, c.pointX[0], c.pointY[0]);
            hit(q, p, c.speed, -c.normalX, -c.normalY, c.pointX[0], c.pointY[0]);
        }
    }

    /**
     * Hands a contact from attacker to target, once per attacker until the attacker lists are
     * cleared (GameCanvas.resetAttackers). The normal points from target to attacker; both vectors
     * are pooled and belong to applyDamage. Contacts are handed on before they are solved, so a
     * bumper's push against the normal (kind 12, negative power) adds to the closing speed that the
     * bounce then sends back out.
     */
    private static void hit(GameCanvas target, GameCanvas attacker, int speed, int nx, int ny, int px, int py) {
        if (target.hasAttacker(attacker)) return;
        target.addAttacker(attacker);
        target.applyDamage(attacker, speed, Vec2.acquire(nx, ny), Vec2.acquire(px, py));
    }

    /** Normal velocity of second relative to first at point i (negative when closing). */
    private static int closingSpeed(ContactInfo c, int i) {
        Body a = c.first;
        Body b = c.second;
        int rax = c.pointX[i] - a.sweep.worldCenter.xCoord;
        int ray = c.pointY[i] - a.sweep.worldCenter.yCoord;
        int rbx = c.pointX[i] - b.sweep.worldCenter.xCoord;
        int rby = c.pointY[i] - b.sweep.worldCenter.yCoord;
        int dvx = b.linearVelocity.xCoord - FixedMath.mul(b.angularVelocity, rby)
                - a.linearVelocity.xCoord + FixedMath.mul(a.angularVelocity, ray);
        int dvy = b.linearVelocity.yCoord + FixedMath.mul(b.angularVelocity, rbx)
                - a.linearVelocity.yCoord - FixedMath.mul(a.angularVelocity, rax);
        return FixedMath.mul(dvx, c.normalX) + FixedMath.mul(dvy, c.normalY);
    }

    /**
     * Rebuilds the manifold of c and carries the impulses of points that persist. The manifold
     * also keeps points that are apart but may close within the step; c touches when one of them
     * is in contact now or will be by the end of the step, and speed is then its closing speed.
     */
    private void evaluate(ContactInfo c) {
        int count = c.pointCount;
        int id0 = c.id[0], id1 = c.id[1];
        int n0 = c.normalImpulse[0], n1 = c.normalImpulse[1];
        int t0 = c.tangentImpulse[0], t1 = c.tangentImpulse[1];
        c.pointCount = 0;
        Body a = c.first;
        Body b = c.second;
        reach = MARGIN + FAT + FixedMath.mul(stepTime, a.linearVelocity.length() + b.linearVelocity.length());
        if (a.shapeType == 1 && b.shapeType == 1) circles(c, a, b);
        else if (a.shapeType == 2 && b.shapeType == 1) polygonCircle(c, a, b, false);
        else if (a.shapeType == 1 && b.shapeType == 2) polygonCircle(c, b, a, true);
        else if (a.shapeType == 2 && b.shapeType == 2) polygons(c, a, b);
        for (int i = 0; i < c.pointCount; i++) {
            c.normalImpulse[i] = 0;
            c.tangentImpulse[i] = 0;
            if (count > 0 && c.id[i] == id0) {
                c.normalImpulse[i] = n0;
                c.tangentImpulse[i] = t0;
            } else if (count > 1 && c.id[i] == id1) {
                c.normalImpulse[i] = n1;
                c.tangentImpulse[i] = t1;
            }
        }
        c.touching = false;
        c.speed = 0;
        for (int i = 0; i < c.pointCount; i++) {
            int vn = closingSpeed(c, i);
            if (vn > 0) vn = 0;
            if (c.separation[i] + FixedMath.mul(stepTime, vn) <= MARGIN) {
                c.touching = true;
                if (-vn > c.speed) c.speed = -vn;
            }
        }
    }

    private static void addPoint(ContactInfo c, int x, int y, int separation, int id) {
        int i = c.pointCount++;
        c.pointX[i] = x;
        c.pointY[i] = y;
        c.separation[i] = separation;
        c.id[i] = id;
    }

    private static int worldX(Frame f, int x, int y) {
        return f.position.xCoord + FixedMath.mul(f.rotation.xAxis.xCoord, x) + FixedMath.mul(f.rotation.yAxis.xCoord, y);
    }

    private static int worldY(Frame f, int x, int y) {
        return f.position.yCoord + FixedMath.mul(f.rotation.xAxis.yCoord, x) + FixedMath.mul(f.rotation.yAxis.yCoord, y);
    }

    private void circles(ContactInfo c, Body a, Body b) {
        int cax = worldX(a.transform, a.point.xCoord, a.point.yCoord);
        int cay = worldY(a.transform, a.point.xCoord, a.point.yCoord);
        int cbx = worldX(b.transform, b.point.xCoord, b.point.yCoord);
        int cby = worldY(b.transform, b.point.xCoord, b.point.yCoord);
        int dx = cbx - cax;
        int dy = cby - cay;
        int dist = FixedMath.length(dx, dy);
        int sep = dist - a.radius - b.radius;
        if (sep > reach) return;
        int nx = 0;
        int ny = FixedMath.ONE;
        if (dist > 16) {
            nx = FixedMath.div(dx, dist);
            ny = FixedMath.div(dy, dist);
        }
        c.normalX = nx;
        c.normalY = ny;
        int r = a.radius + sep / 2;
        addPoint(c, cax + FixedMath.mul(nx, r), cay + FixedMath.mul(ny, r), sep, 0);
    }

    /** Polygon p against circle q; the normal points from p to q, or back when flip is set. */
    private void polygonCircle(ContactInfo c, Body p, Body q, boolean flip) {
        int n = load(p, ax, ay, anx, any);
        int cx = worldX(q.transform, q.point.xCoord, q.point.yCoord);
        int cy = worldY(q.transform, q.point.xCoord, q.point.yCoord);
        int r = q.radius;
        int best = Integer.MIN_VALUE;
        int e = 0;
        for (int i = 0; i < n; i++) {
            int s = FixedMath.mul(anx[i], cx - ax[i]) + FixedMath.mul(any[i], cy - ay[i]);
            if (s > r + reach) return;
            if (s > best) {
                best = s;
                e = i;
            }
        }
        int e2 = e + 1 < n ? e + 1 : 0;
        int nx = anx[e];
        int ny = any[e];
        int sep = best - r;
        if (best > 0) {
            // Outside the polygon: the nearest feature is edge e or one of its two ends.
            int ex = ax[e2] - ax[e];
            int ey = ay[e2] - ay[e];
            int corner = -1;
            if (FixedMath.mul(cx - ax[e], ex) + FixedMath.mul(cy - ay[e], ey) <= 0) corner = e;
            else if (FixedMath.mul(ax[e2] - cx, ex) + FixedMath.mul(ay[e2] - cy, ey) <= 0) corner = e2;
            if (corner >= 0) {
                int dx = cx - ax[corner];
                int dy = cy - ay[corner];
                int d = FixedMath.length(dx, dy);
                sep = d - r;
                if (sep > reach) return;
                if (d > 16) {
                    nx = FixedMath.div(dx, d);
                    ny = FixedMath.div(dy, d);
                }
            }
        }
        int depth = r + sep / 2;
        int px = cx - FixedMath.mul(nx, depth);
        int py = cy - FixedMath.mul(ny, depth);
        c.normalX = flip ? -nx : nx;
        c.normalY = flip ? -ny : ny;
        addPoint(c, px, py, sep, 0);
    }

    /** Puts b's polygon into world space; returns the vertex count. */
    private static int load(Body b, int[] x, int[] y, int[] nx, int[] ny) {
        Frame f = b.transform;
        AffineMatrix r = f.rotation;
        int n = b.vertexCount;
        for (int i = 0; i < n; i++) {
            Vec2 v = b.vertices[i];
            Vec2 e = b.edges[i];
            x[i] = worldX(f, v.xCoord, v.yCoord);
            y[i] = worldY(f, v.xCoord, v.yCoord);
            nx[i] = FixedMath.mul(r.xAxis.xCoord, e.xCoord) + FixedMath.mul(r.yAxis.xCoord, e.yCoord);
            ny[i] = FixedMath.mul(r.xAxis.yCoord, e.xCoord) + FixedMath.mul(r.yAxis.yCoord, e.yCoord);
        }
        return n;
    }

    /** The largest separation of q's vertices along p's edge normals; its edge goes to edge. */
    private int maxSeparation(int[] px, int[] py, int[] pnx, int[] pny, int pn, int[] qx, int[] qy, int qn) {
        int best = Integer.MIN_VALUE;
        for (int i = 0; i < pn; i++) {
            int s = Integer.MAX_VALUE;
            for (int j = 0; j < qn; j++) {
                int d = FixedMath.mul(pnx[i], qx[j] - px[i]) + FixedMath.mul(pny[i], qy[j] - py[i]);
                if (d < s) s = d;
            }
            if (s > best) {
                best = s;
                edge = i;
            }
        }
        return best;
    }

    private void polygons(ContactInfo c, Body a, Body b) {
        int na = load(a, ax, ay, anx, any);
        int nb = load(b, bx, by, bnx, bny);
        int sepA = maxSeparation(ax, ay, anx, any, na, bx, by, nb);
        if (sepA > reach) return;
        int edgeA = edge;
        int sepB = maxSeparation(bx, by, bnx, bny, nb, ax, ay, na);
        if (sepB > reach) return;
        int edgeB = edge;

        // The reference face is A's unless B's separates clearly more (0.98 relative tolerance).
        boolean flip = sepB > FixedMath.mul(16056, sepA) + 16;
        int[] rx = flip ? bx : ax, ry = flip ? by : ay, rnx = flip ? bnx : anx, rny = flip ? bny : any;
        int[] ix = flip ? ax : bx, iy = flip ? ay : by, inx = flip ? anx : bnx, iny = flip ? any : bny;
        int rn = flip ? nb : na;
        int in = flip ? na : nb;
        int e = flip ? edgeB : edgeA;
        int nx = rnx[e];
        int ny = rny[e];

        // The incident edge is the one whose normal is most against the reference normal.
        int inc = 0;
        int least = Integer.MAX_VALUE;
        for (int i = 0; i < in; i++) {
            int d = FixedMath.mul(nx, inx[i]) + FixedMath.mul(ny, iny[i]);
            if (d < least) {
                least = d;
                inc = i;
            }
        }
        int inc2 = inc + 1 < in ? inc + 1 : 0;
        clip[0] = ix[inc];
        clip[1] = iy[inc];
        clip[2] = inc;
        clip[3] = ix[inc2];
        clip[4] = iy[inc2];
        clip[5] = inc2;

        // Clip the incident edge to the sides of the reference edge; t runs along that edge.
        int e2 = e + 1 < rn ? e + 1 : 0;
        int tx = -ny;
        int ty = nx;
        int lo = FixedMath.mul(tx, rx[e]) + FixedMath.mul(ty, ry[e]);
        int hi = FixedMath.mul(tx, rx[e2]) + FixedMath.mul(ty, ry[e2]);
        if (!clipSide(-tx, -ty, -lo, 8) || !clipSide(tx, ty, hi, 9)) return;

        int flipId = flip ? 256 : 0;
        for (int k = 0; k < 6; k += 3) {
            int px = clip[k];
            int py = clip[k + 1];
            int sep = FixedMath.mul(nx, px - rx[e]) + FixedMath.mul(ny, py - ry[e]);
            if (sep <= reach) {
                addPoint(c, px - FixedMath.mul(nx, sep / 2), py - FixedMath.mul(ny, sep / 2), sep,
                        flipId | (e << 4) | clip[k + 2]);
            }
        }
        c.normalX = flip ? -nx : nx;
        c.normalY = flip ? -ny : ny;
    }

    /** Keeps the part of the clip segment where dot((sx,sy), p) <= offset. */
    private boolean clipSide(int sx, int sy, int offset, int id) {
        int d0 = FixedMath.mul(sx, clip[0]) + FixedMath.mul(sy, clip[1]) - offset;
        int d1 = FixedMath.mul(sx, clip[3]) + FixedMath.mul(sy, clip[4]) - offset;
        if (d0 > 0 && d1 > 0) return false;
        if (d0 > 0 || d1 > 0) {
            int t = FixedMath.div(d0, d0 - d1);
            int x = clip[0] + FixedMath.mul(t, clip[3] - clip[0]);
            int y = clip[1] + FixedMath.mul(t, clip[4] - clip[1]);
            int k = d0 > 0 ? 0 : 3;
            clip[k] = x;
            clip[k + 1] = y;
            clip[k + 2] = id;
        }
        return true;
    }

    // ================================================================= //
    //                              Solver                               //
    // ================================================================= //

    private static int solverMass(Body b) {
        return b.active == 1 && (b.flags & 0x0A) == 0 ? b.inverseMass : 0;
    }

    private static int solverInertia(Body b) {
        return b.active == 1 && (b.flags & 0x0A) == 0 ? b.inverseInertia : 0;
    }

    private static void prepare(ContactInfo c, int dt, int invDt) {
        int approach = c.approach;
        c.approach = 0;
        if (c.pointCount == 0) return;
        Body a = c.first;
        Body b = c.second;
        int ima = solverMass(a), iia = solverInertia(a);
        int imb = solverMass(b), iib = solverInertia(b);
        if (ima == 0 && iia == 0 && imb == 0 && iib == 0) return;
        int nx = c.normalX;
        int ny = c.normalY;
        int tx = ny;
        int ty = -nx;
        int closing = 0;
        for (int i = 0; i < c.pointCount; i++) {
            int rax = c.pointX[i] - a.sweep.worldCenter.xCoord;
            int ray = c.pointY[i] - a.sweep.worldCenter.yCoord;
            int rbx = c.pointX[i] - b.sweep.worldCenter.xCoord;
            int rby = c.pointY[i] - b.sweep.worldCenter.yCoord;
            int rna = FixedMath.mul(rax, ny) - FixedMath.mul(ray, nx);
            int rnb = FixedMath.mul(rbx, ny) - FixedMath.mul(rby, nx);
            int k = ima + imb + FixedMath.mul(iia, FixedMath.mul(rna, rna)) + FixedMath.mul(iib, FixedMath.mul(rnb, rnb));
            c.normalMass[i] = k > 0 ? FixedMath.div(FixedMath.ONE, k) : 0;
            int rta = FixedMath.mul(rax, ty) - FixedMath.mul(ray, tx);
            int rtb = FixedMath.mul(rbx, ty) - FixedMath.mul(rby, tx);
            k = ima + imb + FixedMath.mul(iia, FixedMath.mul(rta, rta)) + FixedMath.mul(iib, FixedMath.mul(rtb, rtb));
            c.tangentMass[i] = k > 0 ? FixedMath.div(FixedMath.ONE, k) : 0;

            int dvx = b.linearVelocity.xCoord - FixedMath.mul(b.angularVelocity, rby)
                    - a.linearVelocity.xCoord + FixedMath.mul(a.angularVelocity, ray);
            int dvy = b.linearVelocity.yCoord + FixedMath.mul(b.angularVelocity, rbx)
                    - a.linearVelocity.yCoord - FixedMath.mul(a.angularVelocity, rax);
            int vn = FixedMath.mul(dvx, nx) + FixedMath.mul(dvy, ny);
            // A point still apart may close its gap within the step and no more, and keeps its
            // closing speed for the next step. A contact that closed its gap in the last step has
            // touched, even where a curved or turning shape now measures a little apart (up to what
            // that speed covers in a step), and bounces with the speed it closed at; one turned away
            // before it closed does not. A touching one that closes fast enough bounces too, and a
            // penetrating one is also pushed out.
            int sep = c.separation[i];
            int bias = sep > 0 ? -FixedMath.mul(sep, invDt) : 0;
            if (approach > 0 && sep <= MARGIN + FixedMath.mul(dt, approach) || vn < 0 && sep <= MARGIN) {
                int speed = -vn > approach ? -vn : approach;
                if (speed > BOUNCE_SPEED) bias = FixedMath.mul(c.restitution, speed);
            } else if (vn < 0 && sep + FixedMath.mul(dt, vn) <= MARGIN) {
                if (-vn > closing) closing = -vn;
            }
            if (sep < -SLOP) bias += FixedMath.mul(FixedMath.mul(BAUMGARTE, invDt), -sep - SLOP);
            c.bias[i] = bias;
        }
        c.approach = closing;
    }

    /** Applies the impulses c kept from the last step. */
    private static void warmStart(ContactInfo c) {
        if (c.pointCount == 0) return;
        Body a = c.first;
        Body b = c.second;
        int ima = solverMass(a), iia = solverInertia(a);
        int imb = solverMass(b), iib = solverInertia(b);
        if (ima == 0 && iia == 0 && imb == 0 && iib == 0) return;
        int nx = c.normalX;
        int ny = c.normalY;
        int tx = ny;
        int ty = -nx;
        for (int i = 0; i < c.pointCount; i++) {
            int px = FixedMath.mul(c.normalImpulse[i], nx) + FixedMath.mul(c.tangentImpulse[i], tx);
            int py = FixedMath.mul(c.normalImpulse[i], ny) + FixedMath.mul(c.tangentImpulse[i], ty);
            apply(a, b, ima, iia, imb, iib, c.pointX[i] - a.sweep.worldCenter.xCoord, c.pointY[i] - a.sweep.worldCenter.yCoord,
                    c.pointX[i] - b.sweep.worldCenter.xCoord, c.pointY[i] - b.sweep.worldCenter.yCoord, px, py);
        }
    }

    /** One pass over a contact: the normal impulses of all its points, then their friction. */
    private static void solve(ContactInfo c) {
        if (c.pointCount == 0) return;
        Body a = c.first;
        Body b = c.second;
        int ima = solverMass(a), iia = solverInertia(a);
        int imb = solverMass(b), iib = solverInertia(b);
        if (ima == 0 && iia == 0 && imb == 0 && iib == 0) return;
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 works along the normal, pass 1 along the tangent (ny, -nx).
            int dx = pass == 0 ? c.normalX : c.normalY;
            int dy = pass == 0 ? c.normalY : -c.normalX;
            for (int i = 0; i < c.pointCount; i++) {
                int rax = c.pointX[i] - a.sweep.worldCenter.xCoord;
                int ray = c.pointY[i] - a.sweep.worldCenter.yCoord;
                int rbx = c.pointX[i] - b.sweep.worldCenter.xCoord;
                int rby = c.pointY[i] - b.sweep.worldCenter.yCoord;
                int dvx = b.linearVelocity.xCoord - FixedMath.mul(b.angularVelocity, rby)
                        - a.linearVelocity.xCoord + FixedMath.mul(a.angularVelocity, ray);
                int dvy = b.linearVelocity.yCoord + FixedMath.mul(b.angularVelocity, rbx)
                        - a.linearVelocity.yCoord - FixedMath.mul(a.angularVelocity, rax);
                int v = FixedMath.mul(dvx, dx) + FixedMath.mul(dvy, dy);
                int lambda;
                if (pass == 0) {
                    lambda = -FixedMath.mul(c.normalMass[i], v - c.bias[i]);
                    int total = c.normalImpulse[i] + lambda;
                    if (total < 0) total = 0;
                    lambda = total - c.normalImpulse[i];
                    c.normalImpulse[i] = total;
                } else {
                    lambda = -FixedMath.mul(c.tangentMass[i], v);
                    int limit = FixedMath.mul(c.friction, c.normalImpulse[i]);
                    int total = c.tangentImpulse[i] + lambda;
                    if (total > limit) total = limit;
                    if (total < -limit) total = -limit;
                    lambda = total - c.tangentImpulse[i];
                    c.tangentImpulse[i] = total;
                }
                apply(a, b, ima, iia, imb, iib, rax, ray, rbx, rby, FixedMath.mul(lambda, dx), FixedMath.mul(lambda, dy));
            }
        }
    }

    /** Applies impulse (px,py) to b at rb and its opposite to a at ra. */
    private static void apply(Body a, Body b, int ima, int iia, int imb, int iib,
                              int rax, int ray, int rbx, int rby, int px, int py) {
        if (ima != 0 || iia != 0) {
            a.linearVelocity.xCoord -= FixedMath.mul(ima, px);
            a.linearVelocity.yCoord -= FixedMath.mul(ima, py);
            a.angularVelocity -= FixedMath.mul(iia, FixedMath.mul(rax, py) - FixedMath.mul(ray, px));
        }
        if (imb != 0 || iib != 0) {
            b.linearVelocity.xCoord += FixedMath.mul(imb, px);
            b.linearVelocity.yCoord += FixedMath.mul(imb, py);
            b.angularVelocity += FixedMath.mul(iib, FixedMath.mul(rbx, py) - FixedMath.mul(rby, px));
        }
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }
}
