/**
 * A pair of bodies whose bounds overlap, and the contact between them. Each body keeps its pairs
 * in a list that starts at Body.contactInfo and goes on through nextFirst (when the body is
 * first) or nextSecond (when it is second). The world keeps all pairs in the list prev/next.
 */
public final class ContactInfo {
    public Body first;
    public Body second;
    public ContactInfo nextFirst;
    public ContactInfo nextSecond;
    ContactInfo prev;
    ContactInfo next;

    /** The shape filters let the two bodies collide. */
    public boolean collide;
    public int friction;
    public int restitution;

    /** In contact now or by the end of the step. */
    public boolean touching;
    /** Points (0 to 2), touching or close; the normal points from first to second. */
    public int pointCount;
    public int normalX;
    public int normalY;
    /** Closing speed along the normal when the bodies began to touch. */
    public int speed;
    /** Closing speed of a point that reaches the other body at the end of this step. */
    int approach;

    public final int[] pointX = new int[2];
    public final int[] pointY = new int[2];
    public final int[] separation = new int[2];
    /** Identifies a point over steps, so its impulses can be carried over. */
    final int[] id = new int[2];
    final int[] normalImpulse = new int[2];
    final int[] tangentImpulse = new int[2];
    final int[] normalMass = new int[2];
    final int[] tangentMass = new int[2];
    final int[] bias = new int[2];

    ContactInfo(Body a, Body b) {
        first = a;
        second = b;
    }

    /** The body on the other side of this pair from b. */
    public Body other(Body b) {
        return b == first ? second : first;
    }

    /** The next pair in b's list. */
    public ContactInfo next(Body b) {
        return b == first ? nextFirst : nextSecond;
    }
}
