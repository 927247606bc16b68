/**
 * The name the car gives the track loader: the same static start pose, camera and grid data as
 * TrackLoader2.
 */
public final class Track extends TrackLoader2 {
}
