package app.face;

/**
 * One detected face: its landmark points as x,y pairs in normalised device coordinates (-1..1),
 * null while none are known.
 */
public class FaceData {
    public float[] facePoints;
}
