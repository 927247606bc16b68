/**
 * Holds a body's position, velocity, radius, type, state, timestamp and arrays of indices, colours
 * and visibility; the constructor ignores its arguments.
 */
final class PhysicsBody {
    public float posX;
    public float posY;
    public float posZ;
    public byte type;
    public float velX;
    public float velY;
    public float velZ;
    public float radius;
    public long timestamp;
    public byte[] vertexIndices;
    public byte[] colorIndices;
    public boolean[] visible;
    public int count;
    public byte state;

    PhysicsBody(Owner owner, Object unused) {
    }
}
