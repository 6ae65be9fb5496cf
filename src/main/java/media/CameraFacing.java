package media;

/** Which way a camera looks; the names are recorded as they are. */
public enum CameraFacing {
    front,
    back
}
