import java.util.Vector;

/**
 * Definition of a body's shape: a circle (type 1, radius around point) or a convex polygon
 * (type 2, at most 8 vertices, counter-clockwise or clockwise). A density of 0 makes a static
 * body. The filter: categoryBits, maskBits the bits of the categories it collides with, and group
 * (shapes of one non-zero group always collide when it is positive and never when it is negative).
 */
public final class Shape {
    public int type;
    public int radius;
    public Vec2 point;
    public Vector vertices;

    public int friction = 3277;
    public int restitution;
    public int density;
    public int categoryBits = 1;
    public int maskBits = 0xFFFF;
    public int group;

    public static Shape circle() {
        Shape s = new Shape();
        s.type = 1;
        s.point = Vec2.createEmpty();
        return s;
    }

    public static Shape polygon() {
        Shape s = new Shape();
        s.type = 2;
        s.vertices = new Vector();
        return s;
    }

    /** A box of half-width hw and half-height hh around the body origin. */
    public void setBox(int hw, int hh) {
        addVertex(Vec2.fromXY(-hw, -hh));
        addVertex(Vec2.fromXY(hw, -hh));
        addVertex(Vec2.fromXY(hw, hh));
        addVertex(Vec2.fromXY(-hw, hh));
    }

    public void addVertex(Vec2 v) {
        vertices.addElement(v);
    }
}
