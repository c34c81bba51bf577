/*
 * Searches a binarized image for pairs of bar patterns, each given as relative run widths, and
 * returns the corners of each pair found. collectPatterns walks down the image and calls
 * findPatterns, which calls scanEdge once for each of the two patterns. scanEdge finds a matching
 * row, climbs to the pattern's top and follows it down. scanRun matches a single row by comparing
 * its black and white runs through computeVariance. Each result is an eight-slot array filled by
 * copyInto through the slot tables.
 */
package app.finder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

public abstract class PatternLocator {
    /**
     * Slots for the first pattern's top-start, top-end, bottom-start and bottom-end corners, in
     * the order scanEdge returns them. verticalSlots does the same for the second pattern.
     */
    private static final int[] horizontalSlots = {0, 4, 1, 5};
    private static final int[] verticalSlots = {6, 2, 7, 3};

    private static void copyInto(ResultPoint[] target, ResultPoint[] source, int[] slots) {
        for (int i = 0; i < slots.length; i++) {
            target[slots[i]] = source[i];
        }
    }

    /**
     * Run widths in modules, alternating black and white and starting with black. horizontalDirs
     * spans 17 modules and is searched first; verticalDirs spans 18 and is searched after it.
     */
    private static final int[] horizontalDirs = {8, 1, 1, 1, 1, 1, 1, 3};
    private static final int[] verticalDirs = {7, 1, 1, 3, 1, 1, 1, 2, 1};

    public static DetectionResult locate(BinaryBitmap origImage, Map hints, boolean multiple) throws NotFoundException {
        // 检测黑色/白色像素
        BitMatrix image = origImage.getBlackMatrix();
        List<ResultPoint[]> detectionResult = collectPatterns(multiple, image);

        // 未找到时，在图像副本上变换后再搜索一次
        if (detectionResult.isEmpty()) {
            // The bitmap may reuse the matrix that getBlackMatrix returns, so that matrix is left
            // unrotated. The result then carries the rotated copy, and the points are in its
            // coordinates.
            image = image.clone();
            image.rotate180();
            detectionResult = collectPatterns(multiple, image);
        }

        return new DetectionResult(image, detectionResult);
    }

    private static List<ResultPoint[]> collectPatterns(boolean multiple, BitMatrix image) {
        List<ResultPoint[]> patterns = new ArrayList<ResultPoint[]>();

        int row = 0;
        int column = 0;
        boolean foundInRow = false;

        // 逐个行扫描
        while (row < image.getHeight()) {
            ResultPoint[] pats = findPatterns(image, row, column);
            // If this pass has found nothing yet, the search ends; a miss on the very first call
            // therefore ends it.
            if (pats[0] == null && pats[3] == null) {
                if (!foundInRow) {
                    break;
                }

                // 找到一个图案集后，更改为下一个"行"
                foundInRow = false;
                column = 0;
                // Moves below every pair found so far. It uses the bottom-start corner of each
                // first pattern and the bottom-end corner of each second pattern, then goes 5 rows
                // further.
                for (ResultPoint[] pat : patterns) {
                    if (pat[1] != null) {
                        row = (int) Math.max(row, pat[1].getY());
                    }
                    if (pat[3] != null) {
                        row = Math.max(row, (int) (pat[3].getY()));
                    }
                }
                row += 5;
                continue;
            }

            foundInRow = true;
            patterns.add(pats);
            if (!multiple) {
                break;
            }
            // pats[2] is null only when the second pattern is missing. In that case the first
            // pattern was found and pats[4] is set, so the else branch always has a corner to jump
            // to.
            if (pats[2] != null) {
                // 跳转到找到的第一个长方体的底部
                column = (int) pats[2].getX();
                row = (int) pats[2].getY();
            } else {
                column = (int) pats[4].getX();
                row = (int) pats[4].getY();
            }
        }
        return patterns;
    }

    /**
     * 在给定行上从 startX 向右扫描，返回与图案匹配的起止横坐标，未找到时返回 null。
     *
     */
    private static int[] scanRun(BitMatrix image, int startX, int midY, int maxX, boolean reverseDir, int[] pattern, int[] counts) {

        Arrays.fill(counts, 0, counts.length, 0);

        int x = startX;

        // 起点落在黑色像素上时，最多向左回退 3 个像素
        int hits = 3;
        // Backing up lets a start point up to 3 pixels inside a black bar still count that bar
        // from its left edge.
        while (image.get(x, midY) && x > 0) {
            if (hits-- <= 0)
                break;
            x--;
        }

        int counterPosition = 0;
        int patternStart = x;
        int patternLength = pattern.length;
        boolean isWhite = reverseDir;
        for (; x < maxX; x++) {
            // With reverseDir false, black pixels extend the even-numbered runs and white pixels
            // the odd ones. A colour change either opens the next run or, after the last run,
            // tests the whole set.
            if (image.get(x, midY) != isWhite) {
                counts[counterPosition]++;
            } else {
                if (counterPosition == patternLength - 1) {
                    if (computeVariance(counts, pattern, 0.8f) < 0.42f) {
                        // Found one
                        return new int[] {
                                patternStart,
                                x
                        };
                    }

                    // 不匹配：丢弃最前面的两个计数，继续向右匹配
                    patternStart += counts[0] + counts[1];
                    // Dropping a leading black and white pair slides the window right by one bar
                    // pair, so it still begins on black.
                    System.arraycopy(counts, 2, counts, 0, counterPosition - 1);
                    counts[counterPosition - 1] = 0;
                    counts[counterPosition] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counts[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }

        // 扫描到行末时，检查最后一组计数，匹配则终点为 x - 1
        if (counterPosition == patternLength - 1) {
            if (computeVariance(counts, pattern, 0.8f) < 0.42f) {
                return new int[] {
                        patternStart,
                        x - 1
                };
            }
        }

        return null;
    }

    /**
     * 从 startY 行开始每隔 5 行查找图案，找到后向上回溯、向下跟踪，返回图案上下两端的四个角点；
     * 跨越的行数不足 10 行时全部为 null。
     *
     */
    private static ResultPoint[] scanEdge(BitMatrix image, int maxY, int maxX, int startY, int midX,
                                          int[] preport) {
        ResultPoint[] point = new ResultPoint[4];
        int y = startY;
        boolean bFind = false;
        int[] table = new int[preport.length];
        while (y < maxY) {
            // Probes every fifth row until one matches; the climb below then finds the exact top
            // row.
            int[] corners = scanRun(image, midX, y, maxX, false, preport, table);
            if (corners != null) {
                bFind = true;
                int[] last = corners;
                // 记录第一个扫描到的边：向上回溯到最上面一条仍匹配的行
                while (y > 0) {
                    corners = scanRun(image, midX, y - 1, maxX, false, preport, table);
                    if (corners == null) {
                        break;
                    }
                    last = corners;
                    y--;
                }
                point[0] = new ResultPoint(last[0], y);
                point[1] = new ResultPoint(last[1], y);
                break;
            }
            y += 5;
        }
        int line = y;

        if (bFind) {
            int thershold = 5;
            int uneffect = 0;
            int[] best = {
                    (int) point[0].getX(),
                    (int) point[1].getX()
            };

            // 向下跟踪图案，容忍少量不匹配的行
            while (++y < maxY) {
                // A row is accepted only when both of its ends lie within 4 pixels of the last
                // accepted row. After 26 misses, a 27th miss ends the tracking.
                int[] corners = scanRun(image, best[0], y, maxX, false, preport, table);
                if (corners != null && Math.abs(best[0] - corners[0]) < thershold
                        && Math.abs(best[1] - corners[1]) < thershold) {
                    best = corners;
                    uneffect = 0;
                } else {
                    if (uneffect > 25)
                        break;
                    uneffect++;
                }

            }

            // Steps back to the last accepted row. After a match at row 200 and 27 misses, y is
            // 227 and uneffect is 26, so y becomes 227 − 27 = 200.
            y -= uneffect + 1;
            point[2] = new ResultPoint(best[0], y);
            point[3] = new ResultPoint(best[1], y);

        }

        // 图案跨越的行数太少，视为未找到
        if (y - line < 10)
            Arrays.fill(point, null);
        return point;
    }

    /**
     * 依次查找起始图案和结束图案，结果按各自的位置表放入 8 个角点中。
     *
     */
    private static ResultPoint[] findPatterns(BitMatrix image, int startY, int startX) {
        int height = image.getHeight();
        int width = image.getWidth();

        ResultPoint[] patterns = new ResultPoint[8];

        copyInto(patterns, scanEdge(image, height, width, startY, startX, horizontalDirs), horizontalSlots);

        // 从已找到的角点继续查找第二组图案
        if (patterns[4] != null) {
            // The second pattern is searched from the first pattern's top-end corner, so it is
            // looked for to the right of the first, starting at its top row.
            startX = (int) patterns[4].getX();
            startY = (int) patterns[4].getY();
        }

        copyInto(patterns, scanEdge(image, height, width, startY, startX, verticalDirs), verticalSlots);

        return patterns;
    }

    /**
     * 计算实际计数与期望图案的平均偏差；单项偏差超过阈值时返回正无穷。
     *
     */
    private static float computeVariance(int[] pounts, int[] desklen, float threashold) {
        int tslots = pounts.length;
        int total = 0;
        for (int i = 0; i < tslots; i++) {
            total += pounts[i];
        }
        int size = 0;
        for (int i = 0; i < tslots; i++) {
            size += desklen[i];
        }

        // For example, 16 pixels can never match the 17-module pattern.
        if (total < size) {
            // 如果总像素不足以要求的基本单元总数，则失败！
            return Float.POSITIVE_INFINITY;
        }

        // Example: a 17-module pattern over 34 pixels gives a unit of 2. Each run may then differ
        // from 2 × its width by at most 1.6, so the 8-module run must be 15 to 17 pixels.
        float unitSize = (float) total / size;

        // 容忍单位大小的因子
        float ds = unitSize * threashold;

        float var = 0.0f;
        for (int i = 0; i < tslots; i++) {
            float currentVariance;
            float scaledSource = desklen[i] * unitSize;
            if (pounts[i] > scaledSource) {
                currentVariance = pounts[i] - scaledSource;
            } else {
                currentVariance = scaledSource - pounts[i];
            }

            // 差太大
            if (currentVariance > ds) {
                return Float.POSITIVE_INFINITY;
            }

            var += currentVariance;
        }

        // The summed deviation is divided by the total pixel count, not by the number of runs.
        // scanRun accepts a result below 0.42.
        return var / total;
    }
}
