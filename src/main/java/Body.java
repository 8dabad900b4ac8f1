/**
 * A physics actor that associates a GameState with physics properties.
 *
 * Each Body manages a single entity in the physics world.
 *
 * Flag bits:
 *   0x02   blocked after a failed move
 *   0x08   asleep (putToSleep puts the body to sleep, wakeUp wakes it)
 *   0x10   sleeping allowed
 *   0x20   static
 *   0x40   rotation fixed (no rotational inertia)
 */
public final class Body {
    public int      linearDamping;
    public int      angularDamping;
    public int      mass;           // derived from shape and density

    public int      friction;
    public int      restitution;

    private int boundingRadius;

    public Body     previousBody;
    public Body     nextBody;

    public boolean  enabled;
    public GameCanvas actorInfo;

    public boolean flagged;

    public Frame   transform;

    private Physics world;

    //----------------------------------------------------------------------
    // Mass, working copies of important variables
    //----------------------------------------------------------------------

    public int      inverseMass;
    private int     inertia;
    public int      inverseInertia;

    //----------------------------------------------------------------------
    // Simulation resources
    //----------------------------------------------------------------------

    public ContactInfo contactInfo;
    public int      sleepTime;
    public Vec2     forceAccumulator;
    public int      torque;

    public Sweep    sweep;

    public Vec2 linearVelocity;

    public int angularVelocity;

    //----------------------------------------------------------------------
    // Internal state driver
    //----------------------------------------------------------------------

    private boolean done;
    public int     flags = 0;

    public int     active;         // 1 when the body has finite mass or inertia

    /** Set by the world each step: touching something, and held up from below. */
    public boolean inContact;
    public boolean onGround;

    //----------------------------------------------------------------------
    // Instance identification (for debugging)
    //----------------------------------------------------------------------

    static private int setupCount = 0;  // total setups performed

    //----------------------------------------------------------------------
    // Shape and world state (populated during setup)
    //----------------------------------------------------------------------

    private int     density;          // density used for the mass computation
    private int     proxyId = Integer.MAX_VALUE;  // handle in the world, Integer.MAX_VALUE when unregistered

    public int     shapeType;      // 1 = circle, 2 = polygon

    public int             categoryBits;
    public int             maskBits;
    public int             group;

    // Circle fields
    public int      radius;
    public final int getRadius() { return radius; }
    public Vec2     point;
    public final Vec2 getPoint() { return point.copy(); }

    private Vec2     anchor;

    // Polygon fields
    public Vec2     centroid;

    public CollisionChecker    shape;

    public Vec2[]   vertices;
    public final Vec2[] getVertices() { return vertices; }
    public Vec2[]   edges;
    public final Vec2[] getEdges() { return edges; }
    private Vec2[]   innerVertices;             // vertices pulled inward by the skin
    public int      vertexCount;
    public final int getVertexCount() { return vertexCount; }

    //----------------------------------------------------------------------
    // Shared scratch space (prevents per-call allocation)
    //----------------------------------------------------------------------

    static Bounds   scratchBox;
    static Bounds   tempBox;
    static Bounds   queryBox;

    public Body(GameState gameState, Physics world) {
        if (gameState.staticBody) flags |= 0x20;   // static
        if (gameState.allowSleep)  flags |= 0x10;   // sleeping allowed

        this.world     = world;
        this.transform = Frame.create();

        transform.position.copyFrom(gameState.position);
        transform.rotation.setRotation(gameState.angle);

        sweep             = new Sweep();
        sweep.startTime        = FixedMath.ONE;
        sweep.angle         = gameState.angle;
        sweep.previousAngle = sweep.angle;

        // worldCenter = position + R·localCenter; syncTransform and updateSweptBounds invert this.
        sweep.worldCenter.set(
                transform.position.xCoord
                        + FixedMath.mul(transform.rotation.xAxis.xCoord, sweep.localCenter.xCoord)
                        + FixedMath.mul(transform.rotation.yAxis.xCoord, sweep.localCenter.yCoord),
                transform.position.yCoord
                        + FixedMath.mul(transform.rotation.xAxis.yCoord, sweep.localCenter.xCoord)
                        + FixedMath.mul(transform.rotation.yAxis.yCoord, sweep.localCenter.yCoord));

        sweep.center.copyFrom(sweep.worldCenter);

        // Initialise contacts
        contactInfo  = null;
        previousBody = null;
        nextBody     = null;

        // Copy over state variables
        linearDamping  = gameState.linearDamping;
        angularDamping = gameState.angularDamping;

        // Set up working copies of important variables
        forceAccumulator = Vec2.fromXY(0, 0);
        torque            = 0;
        linearVelocity         = Vec2.fromXY(0, 0);
        angularVelocity           = 0;
        sleepTime         = 0;

        // Mass data starts empty
        inverseMass     = 0;
        inertia         = 0;
        inverseInertia  = 0;
        mass            = 0;

        if (mass > 0) inverseMass = FixedMath.div(FixedMath.ONE, mass);
        if ((flags & 0x40) == 0) inertia = 0;
        if (inertia > 0) inverseInertia = FixedMath.div(FixedMath.ONE, inertia);

        // Active only with finite mass or inertia
        if (inverseMass != 0 || inverseInertia != 0) active = 1;
        else active = 0;

        actorInfo = gameState.owner;
    }

    // ================================================================= //
    //                               Setup                               //
    // ================================================================= //

    /**
     * Builds the shape from the definition and registers the body with the world.
     */
    public final Body setup(Shape def) {
        // A disabled world returns null and leaves the body unchanged.
        if (world.disabled) return null;

        // Counts every setup call, including repeat calls on the same body.
        setupCount++;

        friction = def.friction;

        restitution = def.restitution;

        density = def.density;

        boundingRadius = 0;
        // A body already in the world is taken out first; Integer.MAX_VALUE then marks it as not
        // in the world. It stays so if the bounds query below fails.
        unregister(world);
        categoryBits = def.categoryBits;
        maskBits     = def.maskBits;
        group        = def.group;
        done        = false;

        //----------------------------------------------------------------------
        // Set up our geometric shapes
        //----------------------------------------------------------------------

        if (def.type == 1) {
            // circle
            Shape circleDef = def;

            shapeType = 1;
            point          = circleDef.point.copy();
            radius         = circleDef.radius;
            point.unlink();
        }
        else if (def.type == 2) {
            // polygon
            shapeType = 2;
            Shape polygonDef = def;
            vertexCount = def.vertices.size();

            vertices      = new Vec2[vertexCount];
            edges         = new Vec2[vertexCount];
            innerVertices = new Vec2[vertexCount];
            shape         = new CollisionChecker();

            // Reverse the vertex order until the first two edge normals have the expected winding
            int cross;
            // Each pass reloads the vertices from the definition, so a reversed list is re-read
            // and its normals rebuilt. Only the first two normals decide the winding.
            do {
                // Load vertices
                for (int i = 0; i < vertexCount; i++) {
                    Vec2 p = (Vec2)polygonDef.vertices.elementAt(i);
                    vertices[i] = p.copy();
                }

                // Compute unit edge normals
                for (int i = 0; i < vertexCount; i++) {
                    int i1 = i;
                    int i2 = i + 1 < vertexCount ? i + 1 : 0;
                    Vec2 e = vertices[i2].minus(vertices[i1]);
                    edges[i] = Vec2.perpendicular(e, FixedMath.ONE);
                    edges[i].normalize();
                }

                // A positive cross means the order is reversed and the loop repeats. A zero cross,
                // from two parallel first edges, is accepted as it is.
                cross = Vec2.cross(edges[1], edges[0]);
                if (cross > 0) {
                    // Reverses the definition's own list in place, keeping vertex 0 first.
                    // Example: [A,B,C,D] gets D,C,B appended, and index 1 is then removed three
                    // times, giving [A,D,C,B]. The caller sees the new order.
                    int count = polygonDef.vertices.size();
                    for (int i = count - 1; i >= 1; i--) {
                        polygonDef.vertices.addElement(polygonDef.vertices.elementAt(i));
                    }
                    for (int i = 1; i < count; i++) {
                        polygonDef.vertices.removeElementAt(1);
                    }
                }
            } while (cross > 0);

            // Differences of non-adjacent vertices; the results are not used
            for (int i = 0; i < vertexCount; i++) {
                for (int j = 0; j < vertexCount; j++) {
                    if (j == i || j == (i + 1) % vertexCount) continue;
                    vertices[j].minus(vertices[i]);
                }
            }

            // Compute centroid and store in body-local space
            int numVertices = def.vertices.size();
            Vec2 cM  = Vec2.acquire(0, 0);
            int area = 0;

            Vec2 origin = Vec2.acquire(0, 0);

            // Fans triangles out from the origin. Each adds half its cross product as signed
            // area, and that area times the mean of its corners as first moment. Example:
            // (0,0),(2,0),(0,2) gives d 4, area 2, and centroid (2/3, 2/3).
            for (int i = 0; i < numVertices; i++) {
                Vec2 p1 = origin;
                Vec2 p2 = (Vec2) def.vertices.elementAt(i);
                Vec2 p3 = i + 1 < numVertices
                        ? (Vec2) def.vertices.elementAt(i + 1)
                        : (Vec2) def.vertices.elementAt(0);

                Vec2 e1 = p2.minus(p1);
                Vec2 e2 = p3.minus(p1);

                // 8192 = 1/2 and 5461 = 1/3 in 14-bit fixed point
                int d   = Vec2.cross(e1, e2);
                int D   = FixedMath.mul(8192, d);

                area += D;
                cM.xCoord += FixedMath.mul(FixedMath.mul(D, 5461), p1.xCoord + p2.xCoord + p3.xCoord);
                cM.yCoord += FixedMath.mul(FixedMath.mul(D, 5461), p1.yCoord + p2.yCoord + p3.yCoord);

                e1.release(); e2.release();
            }

            // The divide needs a non-zero total area.
            cM.scaleInPlace(FixedMath.div(FixedMath.ONE, area));
            origin.release();
            centroid = Vec2.copyOf(cM);

            // Fit the smallest bounding box aligned to one of the edges
            CollisionChecker obb = shape;
            Vec2[] pts = vertices;
            // Nine slots hold at most 8 vertices plus a copy of vertex 0 at hull[n], which closes
            // the loop. A polygon with more vertices overflows the array.
            Vec2[] hull = new Vec2[9];
            int n = pts.length;
            for (int i = 0; i < n; i++) {
                hull[i] = pts[i];
            }
            hull[n] = hull[0];
            int bestArea = Integer.MAX_VALUE;

            // For each edge, every point is measured from p1 along that edge and its normal.
            for (int i = 1; i <= n; i++) {
                Vec2 p1 = hull[i - 1];
                Vec2 p2 = hull[i];

                Vec2 edge = p2.minus(p1);
                edge.normalize();

                Vec2 normal = Vec2.acquire(-edge.yCoord, edge.xCoord);
                Vec2 minPt = Vec2.acquire(Integer.MAX_VALUE, Integer.MAX_VALUE);
                Vec2 maxPt = Vec2.acquire(-Integer.MAX_VALUE, -Integer.MAX_VALUE);

                for (int j = 0; j < n; j++) {
                    Vec2 p = hull[j];

                    Vec2 q = p.minus(p1);

                    Vec2 qPrime = Vec2.acquire(0,0);
                    qPrime.xCoord = Vec2.dot(edge, q);
                    qPrime.yCoord = Vec2.dot(normal, q);

                    Vec2 previousMin = minPt;
                    minPt = Vec2.acquire(
                            minPt.xCoord < qPrime.xCoord ? previousMin.xCoord : qPrime.xCoord,
                            previousMin.yCoord < qPrime.yCoord ? previousMin.yCoord : qPrime.yCoord);

                    Vec2 previousMax = maxPt;
                    maxPt = Vec2.acquire(
                            maxPt.xCoord > qPrime.xCoord ? previousMax.xCoord : qPrime.xCoord,
                            previousMax.yCoord > qPrime.yCoord ? previousMax.yCoord : qPrime.yCoord);

                    q.release();
                    qPrime.release();
                }

                int currArea = FixedMath.mul(maxPt.xCoord - minPt.xCoord,
                        maxPt.yCoord - minPt.yCoord);

                // A candidate replaces the best box only when it is below 15565/16384, about 0.95,
                // of the best area. Near-ties therefore keep the earlier edge.
                if (currArea < FixedMath.mul(15565, bestArea)) {
                    bestArea = currArea;
                    obb.transform.xAxis.copyFrom(edge);
                    obb.transform.yAxis.copyFrom(normal);

                    // The box centre is the midpoint of min and max in edge coordinates, rotated
                    // back and offset by p1. The extent is half the side lengths. Example: min
                    // (0,-2) and max (4,0) give centre (2,-1) and extent (2,1).
                    Vec2 offsetLocal = Vec2.acquire(
                            FixedMath.mul(8192, minPt.xCoord + maxPt.xCoord),
                            FixedMath.mul(8192, minPt.yCoord + maxPt.yCoord));
                    obb.offset.copyFrom(
                            p1.plus(obb.transform.transformPoint(offsetLocal)));

                    obb.extent.copyFrom(Vec2.acquire(
                            FixedMath.mul(8192, maxPt.xCoord - minPt.xCoord),
                            FixedMath.mul(8192, maxPt.yCoord - minPt.yCoord)));

                    offsetLocal.release();
                }

                edge.release(); normal.release(); minPt.release(); maxPt.release();
            }

            // Pull each vertex inward by the skin, using the normals of its two adjacent edges
            for (int i = 0; i < vertexCount; i++) {
                int i1 = i - 1 >= 0 ? i - 1 : vertexCount - 1;
                int i2 = i;

                Vec2 n1 = edges[i1];
                Vec2 n2 = edges[i2];
                Vec2 v = vertices[i].minus(centroid);
                int HALF_SKIN = 512;
                Vec2 d = Vec2.acquire(0,0);
                d.xCoord = Vec2.dot(n1, v) - HALF_SKIN;
                d.yCoord = Vec2.dot(n2, v) - HALF_SKIN;

                AffineMatrix mat = AffineMatrix.createIdentity();
                mat.xAxis.xCoord = n1.xCoord;
                mat.yAxis.xCoord = n1.yCoord;
                mat.xAxis.yCoord = n2.xCoord;
                mat.yAxis.yCoord = n2.yCoord;

                // Solves n1·w = n1·v - HALF_SKIN and n2·w = n2·v - HALF_SKIN by Cramer's rule,
                // then adds the centroid back. The vertex lands where its two adjacent edges meet
                // after each has moved 512 inward. Two parallel adjacent edges give a zero
                // determinant and no solution.
                innerVertices[i] = Vec2.acquire(
                        FixedMath.mul(
                                FixedMath.div(FixedMath.ONE, FixedMath.mul(mat.xAxis.xCoord, mat.yAxis.yCoord) -
                                        FixedMath.mul(mat.yAxis.xCoord, mat.xAxis.yCoord)),
                                FixedMath.mul(mat.yAxis.yCoord, d.xCoord) -
                                        FixedMath.mul(mat.yAxis.xCoord, d.yCoord)),
                        FixedMath.mul(
                                FixedMath.div(FixedMath.ONE, FixedMath.mul(mat.xAxis.xCoord, mat.yAxis.yCoord) -
                                        FixedMath.mul(mat.yAxis.xCoord, mat.xAxis.yCoord)),
                                FixedMath.mul(mat.xAxis.xCoord, d.yCoord) -
                                        FixedMath.mul(mat.xAxis.yCoord, d.xCoord))

                ).addInPlace(centroid);

                d.release();
                v.release();
                innerVertices[i].unlink();
                vertices[i].unlink();
                edges[i].unlink();
            }
        }

        //----------------------------------------------------------------------
        // Register this body's bounds with the world
        //----------------------------------------------------------------------

        Bounds bb = queryBox;
        computeBounds(bb, transform);

        // A body whose bounds the world rejects is never registered, so updateWorldBounds blocks every
        // later move.
        if (world.queryBounds(bb)) {
            proxyId = world.createProxy(bb, this);
        } else {
            proxyId = Integer.MAX_VALUE;
        }

        // This must follow shape construction, because it reads point or innerVertices.
        updateBoundingRadius(sweep.localCenter);

        return this;
    }

    // ================================================================= //
    //                               Mass                                //
    // ================================================================= //

    /**
     * Recomputes mass, centre of mass and inertia from the shape.
     */
    public final void computeMass() {
        if (world.disabled) return;

        // Compute mass totals
        mass = 0;
        inverseMass = 0;
        inertia = 0;
        inverseInertia = 0;

        Vec2 cM = Vec2.acquire(0, 0);

        int M   = 0;
        int I   = 0;

        Vec2 c = Vec2.acquire(0, 0);
        // Circle mass is density times densityScale times r². Inertia about the body origin is
        // mass times (r²/2 + |point|²): the disc's own term plus the offset of its centre.
        if (shapeType == 1) {
            int mass = FixedMath.mul(FixedMath.mul(density, Physics.densityScale),
                    FixedMath.mul(radius, radius));
            c.copyFrom(point);
            int inertia = FixedMath.mul(mass,
                    FixedMath.mul(FixedMath.mul(8192, radius), radius) + Vec2.dot(point, point));
            M = mass;
            I = inertia;
        } else if (shapeType == 2) {
            Vec2 weightedCentroid    = Vec2.acquire(0, 0);
            int  totalPseudoArea     = 0;
            int  totalPseudoInertia  = 0;

            Vec2 origin = Vec2.acquire(0, 0);
            for (int i = 0; i < vertexCount; i++) {
                Vec2 p1 = origin;
                Vec2 p2 = vertices[i];
                Vec2 p3 = i + 1 < vertexCount ? vertices[i + 1] : vertices[0];
                Vec2 e1 = p2.minus(p1);
                Vec2 e2 = p3.minus(p1);
                int d = Vec2.cross(e1, e2);
                int D = FixedMath.mul(8192, d);
                totalPseudoArea += D;
                weightedCentroid.xCoord += FixedMath.mul(FixedMath.mul(D, 5461), p1.xCoord + p2.xCoord + p3.xCoord);
                weightedCentroid.yCoord += FixedMath.mul(FixedMath.mul(D, 5461), p1.yCoord + p2.yCoord + p3.yCoord);
                int px = p1.xCoord, py = p1.yCoord;
                int ex1 = e1.xCoord, ey1 = e1.yCoord;
                int ex2 = e2.xCoord, ey2 = e2.yCoord;
                int x2_x = FixedMath.mul(ex1, ex1) + FixedMath.mul(ex2, ex1) + FixedMath.mul(ex2, ex2);
                int y2_y = FixedMath.mul(ey1, ey1) + FixedMath.mul(ey2, ey1) + FixedMath.mul(ey2, ey2);
                // Adds each fan triangle's second moment about the origin, scaled by its cross
                // product. 4096 is a quarter and 8192 a half in the same fixed point. Multiplying
                // by density gives inertia about the body origin.
                totalPseudoInertia += FixedMath.mul(d,
                        FixedMath.mul(5461, FixedMath.mul(4096, x2_x)
                                + (FixedMath.mul(px, ex1) + FixedMath.mul(px, ex2)))
                        + FixedMath.mul(FixedMath.mul(8192, px), px)
                        + (FixedMath.mul(5461, FixedMath.mul(4096, y2_y)
                                + (FixedMath.mul(py, ey1) + FixedMath.mul(py, ey2)))
                        + FixedMath.mul(FixedMath.mul(8192, py), py)));
                e1.release(); e2.release();
            }
            M = FixedMath.mul(density, totalPseudoArea);
            // The divide needs a non-zero total area, like the centroid in setup.
            weightedCentroid.scaleInPlace(FixedMath.div(FixedMath.ONE, totalPseudoArea));
            c.copyFrom(weightedCentroid);
            I = FixedMath.mul(totalPseudoInertia, density);
            weightedCentroid.release();
            origin.release();
        }

        // Accumulate mass, first moment and inertia
        mass += M;
        cM.xCoord += FixedMath.mul(M, c.xCoord);
        cM.yCoord += FixedMath.mul(M, c.yCoord);
        inertia += I;

        //----------------------------------------------------------------------
        // Invert mass and inertia; inertia is shifted to the centre of mass
        //----------------------------------------------------------------------

        if (mass > 0) {
            inverseMass = FixedMath.div(FixedMath.ONE, mass);
            cM.xCoord = FixedMath.mul(cM.xCoord, inverseMass);
            cM.yCoord = FixedMath.mul(cM.yCoord, inverseMass);
        }

        // This is the parallel-axis shift: inertia about the origin minus mass·|cM|² gives inertia
        // about the centre of mass. Flag 0x40, or zero inertia, leaves both inertia fields at
        // zero.
        if (inertia > 0 && (flags & 0x40) == 0) {
            inertia -= FixedMath.mul(mass, Vec2.dot(cM, cM));
            inverseInertia = FixedMath.div(FixedMath.ONE, inertia);
        } else {
            inertia = 0;
            inverseInertia = 0;
        }

        //----------------------------------------------------------------------
        // Update Sweep with the new centre of mass
        //----------------------------------------------------------------------

        sweep.localCenter.copyFrom(cM);

        sweep.worldCenter.set(
                transform.position.xCoord
                        + FixedMath.mul(transform.rotation.xAxis.xCoord, sweep.localCenter.xCoord)
                        + FixedMath.mul(transform.rotation.yAxis.xCoord, sweep.localCenter.yCoord),
                transform.position.yCoord
                        + FixedMath.mul(transform.rotation.xAxis.yCoord, sweep.localCenter.xCoord)
                        + FixedMath.mul(transform.rotation.yAxis.yCoord, sweep.localCenter.yCoord));

        sweep.center.copyFrom(sweep.worldCenter);

        updateBoundingRadius(sweep.localCenter);

        setActive(inverseMass != 0 || inverseInertia != 0 ? 1 : 0);

        cM.release();
    }

    /**
     * Re-registers with the world when the body switches between fixed and active, so its pairs
     * are made again.
     */
    private void setActive(int value) {
        int wasActive = active;
        active = value;

        if (wasActive != active) {
            Physics w = world;
            Frame xf = transform;
            if (proxyId != Integer.MAX_VALUE) {
                w.removeBody(proxyId);
                computeBounds(tempBox, xf);
                if (w.queryBounds(tempBox)) {
                    proxyId = w.createProxy(tempBox, this);
                } else {
                    proxyId = Integer.MAX_VALUE;
                }
            }
        }
    }

    /**
     * A fixed body gets no gravity, forces or pushes; it moves only by the velocity it is given.
     * Freeing a body does not give it mass: reset() does.
     */
    public final void setFixed(boolean fixed) {
        setActive(fixed ? 0 : 1);
    }

    /** Makes the body a free dynamic body with the mass of its shape, and wakes it. */
    public final void reset() {
        computeMass();
        wakeUp();
    }

    /**
     * Moves the body to a new pose. Returns false if the body is or becomes blocked.
     */
    public final boolean tryMove(Vec2 pos, int angle) {
        // With the world disabled, the move is reported as done and the pose is left untouched.
        if (world.disabled) return true;
        // Flag 0x02 is set here and in updateSweptBounds, and nothing in this class clears it. Once a
        // body is blocked, every later move fails.
        boolean immobilized = (flags & 0x02) == 0x02;
        if (immobilized) return false;

        transform.rotation.setRotation(angle);
        transform.position.copyFrom(pos);

        sweep.worldCenter.set(
                transform.position.xCoord
                        + FixedMath.mul(transform.rotation.xAxis.xCoord, sweep.localCenter.xCoord)
                        + FixedMath.mul(transform.rotation.yAxis.xCoord, sweep.localCenter.yCoord),
                transform.position.yCoord
                        + FixedMath.mul(transform.rotation.xAxis.yCoord, sweep.localCenter.xCoord)
                        + FixedMath.mul(transform.rotation.yAxis.yCoord, sweep.localCenter.yCoord));

        sweep.center.copyFrom(sweep.worldCenter);

        // Update the Sweep
        sweep.angle = angle;
        sweep.previousAngle = sweep.angle;

        // Update the bounds in the world; if that fails the body is blocked
        Physics w = world;
        Frame xf = transform;

        // Passing the same frame twice sizes the bounds to the new pose only. updateWorldBounds returns
        // false for an unregistered body, so such a body is always blocked here.
        boolean blocked = !updateWorldBounds(w, xf, xf);
        // On blocking, the velocities are zeroed and the body leaves the world. The pose written
        // above is kept.
        if (blocked) {
            flags |= 0x02;
            linearVelocity.reset();
            angularVelocity = 0;
            unregister(world);
            return false;
        }

        world.notifyMoved();
        return true;
    }

    // ================================================================= //
    //                          Getters and setters                      //
    // ================================================================= //

    public final Vec2 getPosition() {
        return transform.position.copy();
    }

    public final int getAngle() {
        return sweep.angle;
    }

    public final void setVelocity(Vec2 v) {
        linearVelocity.copyFrom(v);
    }

    public final Vec2 getVelocity() {
        return linearVelocity.copy();

    }

    public final void setAngularVelocity(int velocity) {
        angularVelocity = velocity;
    }

    public final int getAngularVelocity() {
        return angularVelocity;
    }


    /**
     * Add a force with a position where it is applied.
     *
     * Wakes the body if it is asleep.
     */
    public final void applyForce(Vec2 F, Vec2 point) {
        // Any applied force wakes the body and resets sleepTime.
        if (isAsleep()) wakeUp();

        forceAccumulator.addInPlace(F);
        // point is in world space. The torque is the 2D cross product of its offset from the
        // centre of mass with F.
        torque += Vec2.cross(point.minus(sweep.worldCenter), F);
    }

    /**
     * Add a force without torque.
     *
     * Wakes the body if it is asleep.
     */
    public final void applyImpulse(Vec2 J) {
        if (isAsleep()) wakeUp();
        forceAccumulator.addInPlace(J);
    }

    public final int getMass() {
        return mass;
    }

    public final Vec2 transformPoint(Vec2 point) {
        return Frame.localToWorld(transform, point);
    }

    public final boolean isStatic() {
        if ((flags & 0x20) == 0x20) return true;
        return false;
    }

    public final boolean isFixed() {
        if (active == 0) return true;
        else return false;
    }

    public final boolean isAsleep() {
        if ((flags & 0x08) == 0x08) return true;
        else return false;
    }

    public final void setAllowSleep(boolean flag) {
        if (flag) flags |= 0x10;
        else {
            // Disabling sleep also wakes the body and resets sleepTime.
            flags &= ~0x10;
            wakeUp();
        }
    }

    public final void wakeUp() {
        flags &= ~0x08;
        sleepTime = 0;
    }

    /**
     * Rebuilds a frame from the body's previous angle and centre and updates the
     * bounds swept between it and the current transform.
     *
     * If that fails the body is blocked and false is returned.
     */
    public final boolean updateSweptBounds() {
        Frame temp = Frame.createScratch();
        temp.rotation.setRotation(sweep.previousAngle);

        // Rebuilds the previous frame's origin as center - R(previousAngle)·localCenter, the
        // inverse of the worldCenter formula.
        int ox = sweep.center.xCoord
                - FixedMath.mul(temp.rotation.xAxis.xCoord, sweep.localCenter.xCoord)
                - FixedMath.mul(temp.rotation.yAxis.xCoord, sweep.localCenter.yCoord);
        int oy = sweep.center.yCoord
                - FixedMath.mul(temp.rotation.xAxis.yCoord, sweep.localCenter.xCoord)
                - FixedMath.mul(temp.rotation.yAxis.yCoord, sweep.localCenter.yCoord);
        temp.position.set(ox, oy);

        // The bounds cover both the previous and the current pose, so the swept path is
        // registered. A failure blocks the body as in tryMove.
        boolean inWorld = updateWorldBounds(world, temp, transform);
        temp.release();

        if (!inWorld) {
            flags |= 0x02;
            linearVelocity.reset();
            angularVelocity = 0;
            unregister(world);
            return false;
        }
        return true;
    }

    public final void syncTransform() {
        // Sets position to worldCenter - R(angle)·localCenter, so the centre of mass stays fixed
        // while the angle changes.
        transform.rotation.setRotation(sweep.angle);
        Vec2 lc = sweep.localCenter;
        transform.position.xCoord = sweep.worldCenter.xCoord
                - (FixedMath.mul(transform.rotation.xAxis.xCoord, lc.xCoord) + FixedMath.mul(transform.rotation.yAxis.xCoord, lc.yCoord));
        transform.position.yCoord = sweep.worldCenter.yCoord
                - (FixedMath.mul(transform.rotation.xAxis.yCoord, lc.xCoord) + FixedMath.mul(transform.rotation.yAxis.yCoord, lc.yCoord));
    }

    public final void advanceTo(int time) {
        sweep.advanceTo(time);
        sweep.worldCenter.copyFrom(sweep.center);
        sweep.angle = sweep.previousAngle;
        syncTransform();
    }

    /**
     * Velocity of a body-local point, in world space.
     */
    public final Vec2 getPointVelocity(Vec2 localPoint) {
        Vec2 worldPoint = transformPoint(localPoint);
        Vec2 velocity = Vec2.acquire(0, 0);

        // This is v + ω × r in 2D: (vx - ω·ry, vy + ω·rx), with r measured from the world centre
        // of mass. Example: v 0, ω 1 and r (1,0) give (0,1).
        velocity.xCoord = linearVelocity.xCoord
                - FixedMath.mul(angularVelocity, worldPoint.yCoord - sweep.worldCenter.yCoord);
        velocity.yCoord = linearVelocity.yCoord
                + FixedMath.mul(angularVelocity, worldPoint.xCoord - sweep.worldCenter.xCoord);

        return velocity;
    }

    public final void putToSleep() {
        flags |= 0x08;
    }

    public final String toString() {
        String angularVelocityText = FixedMath.toRadixString(angularVelocity, 10);

        return "actor ID: " + actorInfo.entityKey + " "
                + "angle: " + FixedMath.toDegrees(sweep.angle) + "\n"
                + "LINEAR VELOCITY: " + linearVelocity.toString() + "\n"
                + "ANGULAR VELOCITY: " + angularVelocityText + "\n"
                + "(in degrees):" + FixedMath.toDegrees(FixedMath.mul(angularVelocity, Physics.radiansToTurns));
    }

    public final int getShapeType() {
        return shapeType;
    }

    public final boolean isDone() {
        return done;
    }

    public final int getBoundingRadius() {
        return boundingRadius;
    }

    // ================================================================= //
    //                             Collision Mechanisms                  //
    // ================================================================= //

    public final void computeBounds(Bounds bb, Frame xf) {
        // For a circle, the centre is moved into world space and the radius is added each way.
        if (shapeType == 1) {
            int cx = xf.position.xCoord
                    + FixedMath.mul(xf.rotation.xAxis.xCoord, point.xCoord)
                    + FixedMath.mul(xf.rotation.yAxis.xCoord, point.yCoord);
            int cy = xf.position.yCoord
                    + FixedMath.mul(xf.rotation.xAxis.yCoord, point.xCoord)
                    + FixedMath.mul(xf.rotation.yAxis.yCoord, point.yCoord);
            bb.min.set(cx - radius, cy - radius);
            bb.max.set(cx + radius, cy + radius);
        }
        else if (shapeType == 2) {
            // m1 to m4 are the absolute entries of the frame rotation times the box axes. h1 and h2 project
            // the box extent onto the world axes.
            int m1 = FixedMath.abs(FixedMath.mul(xf.rotation.xAxis.xCoord, shape.transform.xAxis.xCoord)
                    + FixedMath.mul(xf.rotation.yAxis.xCoord, shape.transform.xAxis.yCoord));
            int m2 = FixedMath.abs(FixedMath.mul(xf.rotation.xAxis.yCoord, shape.transform.xAxis.xCoord)
                    + FixedMath.mul(xf.rotation.yAxis.yCoord, shape.transform.xAxis.yCoord));
            int m3 = FixedMath.abs(FixedMath.mul(xf.rotation.xAxis.xCoord, shape.transform.yAxis.xCoord)
                    + FixedMath.mul(xf.rotation.yAxis.xCoord, shape.transform.yAxis.yCoord));
            int m4 = FixedMath.abs(FixedMath.mul(xf.rotation.xAxis.yCoord, shape.transform.yAxis.xCoord)
                    + FixedMath.mul(xf.rotation.yAxis.yCoord, shape.transform.yAxis.yCoord));

            int h1 = FixedMath.mul(m1, shape.extent.xCoord) + FixedMath.mul(m3, shape.extent.yCoord);
            int h2 = FixedMath.mul(m2, shape.extent.xCoord) + FixedMath.mul(m4, shape.extent.yCoord);

            int cx = xf.position.xCoord
                    + FixedMath.mul(xf.rotation.xAxis.xCoord, shape.offset.xCoord)
                    + FixedMath.mul(xf.rotation.yAxis.xCoord, shape.offset.yCoord);
            int cy = xf.position.yCoord
                    + FixedMath.mul(xf.rotation.xAxis.yCoord, shape.offset.xCoord)
                    + FixedMath.mul(xf.rotation.yAxis.yCoord, shape.offset.yCoord);

            bb.min.set(cx - h1, cy - h2);
            bb.max.set(cx + h1, cy + h2);
        }
    }

    private void updateBoundingRadius(Vec2 cm) {
        if (shapeType == 1) {
            // For a circle, this is the distance from the centre of mass to the circle centre plus
            // the radius, less 512. Polygons are pulled in by the same amount.
            boundingRadius = FixedMath.length(point.xCoord - cm.xCoord, point.yCoord - cm.yCoord)
                    + radius - 512;
        } else if (shapeType == 2) {
            // For a polygon, this is the largest distance from the centre of mass to a skinned
            // vertex. With no vertices it stays 0.
            int sep = 0;
            for (int i = 0; i < vertexCount; i++) {
                Vec2 v = innerVertices[i];
                int r = FixedMath.length(v.xCoord - cm.xCoord, v.yCoord - cm.yCoord);
                sep = Physics.max(sep, r);
            }
            boundingRadius = sep;
        }
    }

    /**
     * Updates the body's bounds in the world to cover both frames.
     */
    private boolean updateWorldBounds(Physics w, Frame a, Frame b) {
        // Callers treat a false return as blocked.
        if (proxyId == Integer.MAX_VALUE) return false; // This shape wasn't added to the world

        int x1, y1, x2, y2;

        // scratchBox is shared by every Body. Its contents hold only until the next call on any
        // body.
        Bounds bb = Body.scratchBox;

        if (shapeType == 1) {
            x1 = a.position.xCoord
                    + FixedMath.mul(a.rotation.xAxis.xCoord, point.xCoord)
                    + FixedMath.mul(a.rotation.yAxis.xCoord, point.yCoord);
            y1 = a.position.yCoord
                    + FixedMath.mul(a.rotation.xAxis.yCoord, point.xCoord)
                    + FixedMath.mul(a.rotation.yAxis.yCoord, point.yCoord);
            x2 = b.position.xCoord
                    + FixedMath.mul(b.rotation.xAxis.xCoord, point.xCoord)
                    + FixedMath.mul(b.rotation.yAxis.xCoord, point.yCoord);
            y2 = b.position.yCoord
                    + FixedMath.mul(b.rotation.xAxis.yCoord, point.xCoord)
                    + FixedMath.mul(b.rotation.yAxis.yCoord, point.yCoord);
            // For a circle, the box spans both centres and is grown by the radius on every side.
            bb.min.set(x1 < x2 ? x1 : x2, y1 < y2 ? y1 : y2);
            bb.max.set(x1 > x2 ? x1 : x2, y1 > y2 ? y1 : y2);
            bb.min.set(bb.min.xCoord - radius, bb.min.yCoord - radius);
            bb.max.set(bb.max.xCoord + radius, bb.max.yCoord + radius);
        }
        else if (shapeType == 2) {
            computeBounds(bb, a);
            x1 = bb.min.xCoord; y1 = bb.min.yCoord;
            x2 = bb.max.xCoord; y2 = bb.max.yCoord;
            computeBounds(bb, b);
            bb.min.set(x1 < bb.min.xCoord ? x1 : bb.min.xCoord,
                    y1 < bb.min.yCoord ? y1 : bb.min.yCoord);
            bb.max.set(x2 > bb.max.xCoord ? x2 : bb.max.xCoord,
                    y2 > bb.max.yCoord ? y2 : bb.max.yCoord);
        }

        if (w.queryBounds(Body.scratchBox)) {
            w.updateBounds(proxyId, Body.scratchBox);
            return true;
        }
        return false;
    }

    public final void unregister(Physics w) {
        // A repeat call does nothing, since the handle is reset to Integer.MAX_VALUE below.
        if (proxyId == Integer.MAX_VALUE) return;
        w.removeBody(proxyId);
        proxyId = Integer.MAX_VALUE;
    }

    /**
     * Get the farthest point along some dir in world space
     */
    public final Vec2 getSupportPoint(Frame myFrame, Vec2 dir) {
        // anchor is set only by updateAnchor, so that must run before a circle is queried. A copy
        // is returned.
        if (shapeType == 1) return this.anchor.copy();
        else if (shapeType == 2) {
            // dir is turned into body space with the transpose of the frame rotation. Ties keep
            // the lower vertex index.
            int dx = FixedMath.mul(myFrame.rotation.xAxis.xCoord, dir.xCoord)
                    + FixedMath.mul(myFrame.rotation.xAxis.yCoord, dir.yCoord);
            int dy = FixedMath.mul(myFrame.rotation.yAxis.xCoord, dir.xCoord)
                    + FixedMath.mul(myFrame.rotation.yAxis.yCoord, dir.yCoord);
            Vec2 best = innerVertices[0];
            int bestProj = FixedMath.mul(dx, best.xCoord) + FixedMath.mul(dy, best.yCoord);
            for (int i = 1; i < vertexCount; i++) {
                Vec2 vertex = innerVertices[i];
                int proj = FixedMath.mul(dx, vertex.xCoord) + FixedMath.mul(dy, vertex.yCoord);
                if (proj > bestProj) { bestProj = proj; best = vertex; }
            }
            return Frame.localToWorld(myFrame, best);
        } else return null;
    }

    public final Vec2 getSupportAt(Frame frame) {
        if (GameCanvas.verifyA()) return null;
        if (shapeType == 1) return anchor.copy();
        else if (shapeType == 2) return Frame.localToWorld(frame, innerVertices[0]);
        else return null;
    }

    public final void updateAnchor(Frame t) {
        anchor = Frame.localToWorld(t, point);
    }
}
