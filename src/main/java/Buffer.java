// Scratch slot of the pool nodes; nothing reads it yet.
final class Buffer {
}
