/*
 * Pairs the bit matrix that was searched with the list of eight-corner arrays found in it, one
 * array per pattern pair.
 */
package app.finder;

import java.util.List;

import com.google.zxing.common.BitMatrix;

public final class DetectionResult {

    private final BitMatrix bits;
    private final List points;

    public DetectionResult(BitMatrix bits, List points) {
        this.bits = bits;
        this.points = points;
    }

    public BitMatrix getBits() {
        return bits;
    }

    public List getPoints() {
        return points;
    }

}
