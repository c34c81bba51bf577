/*
 * Counts steps from accelerometer samples by following the turning points of the acceleration
 * magnitude. processSample is called once per sample and first recomputes thresholds and averages.
 * It then lets trackExtremum classify each finished rise or fall into a 15-slot window through
 * recordPeak. Finally it runs a seek-high/seek-low state machine on candidateExtreme. When a low
 * turn closes a swing that passes the range tests against previousRange, countEvent receives the
 * window's dominantClass. All state lives in public mutable fields without locking.
 */
package app.lover.sensor;

import com.fenvirel.lover.SensorRequestService;

public class StepDetector  {


    /**
     * lastPeak and lastValley keep the latest high and low turning values; runningExtreme is the
     * extreme of the rise or fall still in progress.
     */
    public double lastPeak;
    public double runningExtreme;
    public double lastValley;

    public int setValueInt = 0;
    /**
     * threshold1 to threshold3 collect motion values per swing class in recordPeak, and class1Rate
     * to class3Rate hold the latest motion rate seen for that class.
     */
    public float threshold1 = 0.0f;
    public float threshold2 = 0.0f;
    public float threshold3 = 0.0f;
    public float threshold3s = 0.0f;
    public float class1Rate = 0.0f;
    public float class2Rate = 0.0f;
    public float class3Rate = 0.0f;
    public float spareValue1sss = 0.0f;
    public float class1Average = 0.0f;
    public float class2Average = 0.0f;
    public float class3Average = 0.0f;
    public float spareValue5sss = 0.0f;
    public float spareValue6sss = 0.0f;
    public float spareValue7sss = 0.0f;

    /**
     * Per-class step counts raised by countEvent; updateThresholds derives the thresholds from
     * them.
     */
    public int class3Count = 0;
    public int class1Count = 0;
    public int class2Count = 0;

    public double spareDouble1sss = 0.0d;
    public double spareDouble2sss = 0.0d;
    public double spareDouble3sss = 0.0d;
    /**
     * lastTurnValue, lastTurnTime, lastLowValue and previousRange describe the last accepted turn,
     * which processSample uses for the 500 ms gap test and the range ratio tests.
     */
    public double lastTurnValue = 0.0d;
    public double spareDouble5sss = 0.0d;
    public double previousRange = 0.0d;

    public long lastTurnTime = 0L;
    public double lastLowValue = 0.0d;

    public int seekingHigh = 1;
    public int directionFlag = 1;
    public long timeRecord = 0L;
    // never updated here; threshold base of isSignificantChange
    public double referenceValue = 0.0d;
    /**
     * The extreme the state machine is currently tracking, and the time it was seen.
     */
    public double candidateExtreme = 0.0d;
    public long candidateTime = 0L;
    /**
     * Raised by insignificant, quick or rejected turns and reset to 0 on the others. Once it is
     * above 3, processSample stops after the tracking stage.
     */
    public int state = 0;
    // 1 while the magnitude is rising, 0 while falling
    public int rising = 1;
    // sliding window of the last 15 sample classes
    public int []sampleWindow = new int[15];
    /**
     * Fill level of sampleWindow; it stays at 15 once the window is full, and dominantClass checks
     * for that value.
     */
    public int arrayPointer = 0;


    /**
     * Only types 1 and 2 are counted; 0, 3 and any other value change nothing.
     */
    public void countEvent(int eventType) {
        switch (eventType) {
            case 1:
                this.class1Count++;
                // type 1 is counted as type 2 as well
            case 2:
                this.class2Count++;
        }
    }

    /**
     * Appends while the window fills; once it is full, everything shifts left by one so index 14
     * holds the newest class. A negative pointer stores nothing.
     */
    public void recordSample(int sampleType) {
        if (this.arrayPointer < 15 && this.arrayPointer >= 0) {
            this.sampleWindow[this.arrayPointer] = sampleType;
            this.arrayPointer++;
        } else if (this.arrayPointer >= 15) {
            // window is full: drop the oldest sample
            for (int index = 0; index < 14; index++) {
                this.sampleWindow[index] = this.sampleWindow[index + 1];
            }
            this.sampleWindow[14] = sampleType;
        }
    }

    /**
     * Example: threshold1 3 and class1Count 7 give 3/7 + 3%7 ≈ 3.43. The counts are ints and the
     * thresholds floats, so a zero count yields NaN or Infinity rather than throwing.
     */
    public void updateAverages() {
        this.class1Average = (this.threshold1 / this.class1Count) + (this.threshold1 % this.class1Count);
        this.class2Average = (this.threshold2 / this.class2Count) + (this.threshold2 % this.class2Count);
        this.class3Average = (this.threshold3s / this.class3Count) + (this.threshold3s % this.class3Count);
    }

    /**
     * Integer math: class1Count 7 gives 350/100 = 3, stored as 3.0. This replaces whatever
     * recordPeak added to the thresholds.
     */
    public void updateThresholds() {
        this.threshold1 = (this.class1Count * 50) / 100;
        this.threshold2 = (this.class2Count * 50) / 100;
        this.threshold3s = (this.class3Count * 30) / 100;
    }

    /**
     * With referenceValue at 0, a value of 9.8 lies outside the ±1.96 band and gives 1, while 1.5
     * gives 0. Only 0 or 1 is ever returned.
     */
    public int isSignificantChange(double value) {
        if (value - this.referenceValue < 1.9600000000000002d && this.referenceValue - value < 1.9600000000000002d) {
            return 0;
        }
        return 1;
    }

    /**
     * runningExtreme follows the running extreme. On a reversal, the turning value is still in
     * runningExtreme when recordPeak runs.
     */
    public void trackExtremum(float ax, float ay, float az) {
        double magnitude = Math.sqrt(ax * ax + ay * ay + az * az);
        // Continuing in the current direction, including an equal value, only moves
        // runningExtreme; a reversal first classifies the finished swing.
        if ((magnitude >= this.runningExtreme && this.rising == 1) || (magnitude <= this.runningExtreme && this.rising == 0)) {
            this.runningExtreme = magnitude;
        } else if (magnitude > this.runningExtreme && this.rising == 0) {
            // recordPeak must run before runningExtreme is overwritten, because it reads the
            // turning value from it.
            recordPeak(1);
            this.rising = 1;
            this.lastValley = this.runningExtreme;
            this.runningExtreme = magnitude;
        } else if (magnitude < this.runningExtreme && this.rising == 1) {
            // Turning down: the peak is still in runningExtreme and the last valley in lastValley
            // when recordPeak(0) reads them.
            recordPeak(0);
            this.rising = 0;
            this.lastPeak = this.runningExtreme;
            this.runningExtreme = magnitude;
        }
    }

    /**
     * A motion value that is present with a rate of 3 or more forces class 3 in either direction.
     * Otherwise type 1 uses the fall from lastPeak to the valley, type 0 uses the rise from
     * lastValley to the peak, and any other type records nothing.
     */
    public void recordPeak(int eventType) {
        // -999 marks a missing value
        if (SensorRequestService.getMotionValue() != -999.0f && SensorRequestService.getMotionRate() >= 3.0f) {
            recordSample(3);
            this.threshold3 += SensorRequestService.getMotionValue();
            this.class3Rate = SensorRequestService.getMotionRate();
        } else if (eventType != 0) {
            if (eventType != 1) {
                return;
            }
            double peakValue = this.lastPeak;
            double currentValue = this.runningExtreme;
            // Example: lastPeak 14.2 and a valley of 9.8 give a fall of 4.4, which is class 1.
            // Falls between 1 and 2, above 30 or negative record nothing, and exactly 10 goes to
            // class 1 because that test runs first.
            if (peakValue - currentValue <= 1.0d && peakValue - currentValue >= 0.0d) {
                recordSample(0);
            } else if (peakValue - currentValue <= 10.0d && peakValue - currentValue >= 2.0d) {
                recordSample(1);
                if (SensorRequestService.getMotionValue() != -999.0f) {
                    this.threshold1 += SensorRequestService.getMotionValue();
                    this.class1Rate = SensorRequestService.getMotionRate();
                }
            } else if (peakValue - currentValue <= 30.0d && peakValue - currentValue >= 10.0d) {
                recordSample(2);
                if (SensorRequestService.getMotionValue() != -999.0f) {
                    this.threshold2 += SensorRequestService.getMotionValue();
                    this.class2Rate = SensorRequestService.getMotionRate();
                }
            }
        } else {
            double currentValue = this.runningExtreme;
            double valleyValue = this.lastValley;
            // A rise below 5 is class 0, 5 to 15 is class 1, and above 15 up to 30 is class 2;
            // larger or negative rises record nothing.
            if (currentValue - valleyValue < 5.0d && currentValue - valleyValue >= 0.0d) {
                recordSample(0);
            } else if (currentValue - valleyValue <= 15.0d && currentValue - valleyValue >= 5.0d) {
                recordSample(1);
                if (SensorRequestService.getMotionValue() != -999.0f) {
                    this.threshold1 += SensorRequestService.getMotionValue();
                    this.class1Rate = SensorRequestService.getMotionRate();
                }
            } else if (currentValue - valleyValue <= 30.0d && currentValue - valleyValue > 15.0d) {
                recordSample(2);
                if (SensorRequestService.getMotionValue() != -999.0f) {
                    this.threshold2 += SensorRequestService.getMotionValue();
                    this.class2Rate = SensorRequestService.getMotionRate();
                }
            }
        }
    }

    /**
     * Scores only a full window. Each 0 adds 1 to stillCount, each 1 adds 2 and each 2 adds 1 to
     * movingScore, and values 0 to 3 count once each in sampleCount. The larger score gives class
     * 0 or 1 if it reaches sampleCount; otherwise the result is 3, and 8 or fewer counted samples
     * give 0. Example: ten 1s and five 0s give 20 against 5, so 1; fifteen 3s give 3; a window not
     * yet full gives 0.
     */
    public int dominantClass(){
        int result = 3;
        int fallbackClass = 2;
        int candidateClass = 1;
        int stillCount;
        int movingScore;
        int sampleCount;
        if (this.arrayPointer >= 15) {
            stillCount = 0;
            movingScore = 0;
            sampleCount = 0;
            for (int index = 0; index < 15; index++) {
                int sample = this.sampleWindow[index];
                if (sample != 0) {
                    if (sample != 1) {
                        if (sample != 2) {
                            if (sample != 3) {
                                continue;
                            }
                        } else {
                            movingScore++;
                        }
                    } else {
                        movingScore += 2;
                    }
                } else {
                    stillCount++;
                }
                sampleCount++;
            }
        } else {
            stillCount = 0;
            movingScore = 0;
            sampleCount = 0;
        }
        int bestScore;
        if (stillCount > movingScore) {
            bestScore = stillCount;
            candidateClass = 0;
        } else {
            bestScore = movingScore;
        }
        if (bestScore < 0) {
            bestScore = 0;
        } else {
            fallbackClass = candidateClass;
        }
        // bestScore cannot be negative, so fallbackClass is always candidateClass and the method
        // returns only 0, 1 or 3.
        if (bestScore >= sampleCount) {
            result = fallbackClass;
            sampleCount = bestScore;
        }
        if (sampleCount <= 8) {
            return 0;
        }
        return result;
    }


    /**
     * trackExtremum runs before the state check, so swing classes keep being recorded even while
     * the state machine is skipped.
     */
    public void processSample(float ax, float ay, float az) {
        updateThresholds();
        updateAverages();
        double magnitude = Math.sqrt(ax * ax + ay * ay + az * az);
        trackExtremum(ax, ay, az);
        long currentTimeMillis = System.currentTimeMillis();
        if (this.state > 3) {
            return;
        }
        // seekingHigh is 1 while seeking a high and 0 while seeking a low. candidateExtreme
        // holds the current candidate extreme.
        if ((magnitude >= this.candidateExtreme && this.seekingHigh == 1) || (magnitude <= this.candidateExtreme && this.seekingHigh == 0)) {
            this.candidateExtreme = magnitude;
            this.candidateTime = currentTimeMillis;
        } else if (magnitude >= this.candidateExtreme && this.seekingHigh == 0) {
            // Low turn while seeking a low. An insignificant low (change 0) is replaced by the
            // current sample and raises state, then still falls through to the tests below.
            int change = isSignificantChange(this.candidateExtreme);
            if (change != 0) {
                if (change != 1) {
                    return;
                }
            } else {
                this.candidateExtreme = magnitude;
                this.candidateTime = currentTimeMillis;
                this.seekingHigh = 0;
                this.state++;
            }
            // A turn within 500 ms of the last accepted turn is not counted: the direction flips
            // to seeking a high and state grows.
            if (currentTimeMillis - this.lastTurnTime <= 500L) {
                this.seekingHigh = 1;
                this.lastTurnValue = this.candidateExtreme;
                this.timeRecord = this.candidateTime;
                this.lastTurnTime = this.timeRecord;
                this.lastLowValue = this.lastTurnValue;
                this.state++;
                return;
            }
            // The drop from lastTurnValue to the new low is scored against lastTurnValue minus
            // lastLowValue as a / b + a % b. Example: last 12, low 8 and new low 10 give 2 / 4 + 2
            // % 4 = 2.5, which takes the later branch.
            double lastValue = this.lastTurnValue;
            double currentValue = this.candidateExtreme;
            double lowValue = this.lastLowValue;
            // This branch runs exactly when the score is below 0.5, since any score below 0.5 is
            // also below 2.
            if (!(((lastValue - currentValue) / (lastValue - lowValue)) + ((lastValue - currentValue) % (lastValue - lowValue)) >= 0.5d)
                    && !(((lastValue - currentValue) / (lastValue - lowValue)) + ((lastValue - currentValue) % (lastValue - lowValue)) >= 2.0d)) {
                double range;
                // range is the larger of the two drops. When both ratio tests against
                // previousRange stay below 0.7, the step is counted and range becomes the new
                // previousRange.
                if (lastValue - currentValue >= lastValue - lowValue) {
                    range = lastValue - currentValue;
                } else {
                    range = lastValue - lowValue;
                }
                double lastRange = this.previousRange;
                // previousRange starts at 0, so the first test divides by zero, which yields
                // Infinity or NaN rather than throwing. A step is counted only when both tests
                // fall below 0.7.
                if (!((range / lastRange) + (range % lastRange) >= 0.7d) && !((lastRange / range) + (lastRange % range) >= 0.7d)) {
                    this.seekingHigh = 1;
                    this.timeRecord = this.candidateTime;
                    this.lastTurnTime = this.timeRecord;
                    this.lastTurnValue = currentValue;
                    this.lastLowValue = currentValue;
                    this.candidateExtreme = magnitude;
                    this.candidateTime = currentTimeMillis;
                    this.previousRange = range;
                    this.state = 0;
                    countEvent(dominantClass());
                    return;
                }
                // The ratio tests failed: the turn becomes the new reference without a count, and
                // previousRange is kept.
                this.seekingHigh = 1;
                this.lastTurnValue = currentValue;
                this.timeRecord = this.candidateTime;
                this.lastLowValue = currentValue;
                this.lastTurnTime = this.timeRecord;
                this.state = 0;
                return;
            }
            double range;
            boolean rangeFromCurrent;
            // rangeFromCurrent records whether the new low gave the larger drop; only in that case
            // does a passing ratio test count a step.
            if (lastValue - currentValue >= lastValue - lowValue) {
                range = lastValue - currentValue;
                rangeFromCurrent = true;
            } else {
                range = lastValue - lowValue;
                rangeFromCurrent = false;
            }
            double lastRange = this.previousRange;
            if (!((range / lastRange) + (range % lastRange) >= 0.7d) && !((lastRange / range) + (lastRange % range) >= 0.7d)) {
                if (rangeFromCurrent) {
                    this.seekingHigh = 1;
                    this.timeRecord = this.candidateTime;
                    this.lastTurnTime = this.timeRecord;
                    this.lastTurnValue = currentValue;
                    this.lastLowValue = currentValue;
                    this.candidateExtreme = magnitude;
                    this.candidateTime = currentTimeMillis;
                    this.previousRange = range;
                    this.state = 0;
                    countEvent(dominantClass());
                }
                // Runs after a count too, resetting lastTurnValue to lastLowValue and timeRecord
                // to lastTurnTime. When nothing was counted, these come from the earlier accepted
                // turn.
                this.seekingHigh = 1;
                this.lastTurnValue = this.lastLowValue;
                this.timeRecord = this.lastTurnTime;
                this.candidateExtreme = magnitude;
                this.candidateTime = currentTimeMillis;
                this.state = 0;
                return;
            }
            // The ratio tests failed here: the new low becomes the reference, nothing is counted,
            // and state grows instead of resetting.
            this.seekingHigh = 1;
            this.lastTurnValue = currentValue;
            this.timeRecord = this.candidateTime;
            this.lastLowValue = currentValue;
            this.lastTurnTime = this.timeRecord;
            this.state++;
        } else if (magnitude <= this.candidateExtreme && this.seekingHigh == 1) {
            // High turn while seeking a high. An insignificant high is replaced and raises state.
            // Either way, the high is then stored in lastTurnValue and timeRecord but not in
            // lastTurnTime, and the machine switches to seeking a low with state reset.
            int change = isSignificantChange(this.candidateExtreme);
            if (change != 0) {
                if (change != 1) {
                    return;
                }
            } else {
                this.candidateExtreme = magnitude;
                this.candidateTime = currentTimeMillis;
                this.seekingHigh = 1;
                this.state++;
            }
            this.lastTurnValue = this.candidateExtreme;
            this.timeRecord = this.candidateTime;
            this.seekingHigh = 0;
            this.candidateExtreme = magnitude;
            this.candidateTime = currentTimeMillis;
            this.state = 0;
        }
    }

}
