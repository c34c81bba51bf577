/*
 * Holds horizontal and vertical scale factors and an integer rotation, written only through
 * setters; the class itself never reads them.
 */
package app.screenshare;

public class TransformParams {
     private float scaleX;
     private float scaleY;
     private int rotation;

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }
}
