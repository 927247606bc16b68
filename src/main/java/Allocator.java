/**
 * Package-private final class that declares no fields or methods.
 */
final class Allocator {
}
