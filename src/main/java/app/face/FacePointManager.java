package app.face;

import android.util.SparseArray;

/**
 * Latest face landmarks of the camera frames, per face index, as the face point filter draws
 * them. The face tracker (native, a stand-in here) finds no faces, so none are stored.
 */
public final class FacePointManager {

    private static final FacePointManager INSTANCE = new FacePointManager();

    private final SparseArray<FaceData> faces = new SparseArray<>();

    private FacePointManager() {
    }

    public static FacePointManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getFaceCount() {
        return faces.size();
    }

    public synchronized SparseArray<FaceData> getAllFaceData() {
        return faces.clone();
    }

    /** Copies the landmarks of face `index` into points (as many as fit). */
    public synchronized void getFacePoints(float[] points, int index) {
        FaceData data = faces.get(index);
        if (data == null || data.facePoints == null) {
            return;
        }
        System.arraycopy(data.facePoints, 0, points, 0, Math.min(points.length, data.facePoints.length));
    }
}
