package app.lover.sensor;

import com.fenvirel.lover.SensorRequestService;

/**
 * All state is in public fields and nothing is synchronized, so feed an instance from one thread
 * only.
 */
public class StepDetector  {


    public double doubleSpareValue1;
    public double tailValueSpare;
    public double headValueSpare;

    public int setValueInt = 0;
    public float threshold1 = 0.0f;
    public float threshold2 = 0.0f;
    public float threshold3 = 0.0f;
    public float threshold3s = 0.0f;
    public float spareValue1 = 0.0f;
    public float spareValue2 = 0.0f;
    public float spareValue3 = 0.0f;
    public float spareValue1sss = 0.0f;
    public float spareValue2sss = 0.0f;
    public float spareValue3sss = 0.0f;
    public float spareValue4sss = 0.0f;
    public float spareValue5sss = 0.0f;
    public float spareValue6sss = 0.0f;
    public float spareValue7sss = 0.0f;

    public int count3sss = 0;
    public int count1sss = 0;
    public int count2sss = 0;

    public double spareDouble1sss = 0.0d;
    public double spareDouble2sss = 0.0d;
    public double spareDouble3sss = 0.0d;
    public double doubleSpareValue1sss = 0.0d;
    public double spareDouble5sss = 0.0d;
    public double spareDouble4sss = 0.0d;

    public long timeRecord1 = 0L;
    public double spareDouble8sss = 0.0d;

    public int setValueInt3 = 1;
    public int directionFlag = 1;
    public long timeRecord = 0L;
    // never updated here; threshold base of isSignificantChange
    public double referenceValue = 0.0d;
    public double doubleSpareValue2 = 0.0d;
    public long time2Record = 0L;
    public int state = 0;
    // 1 while the magnitude is rising, 0 while falling
    public int setValueInts = 1;
    // sliding window of the last 15 sample classes
    public int []setValueOrStepCounts = new int[15];
    /**
     * Rises to 15 and then stays there. Both recordSample and dominantClass treat 15 as "window
     * full".
     */
    public int arrayPointer = 0;


    /**
     * Classes 0 and 3 change no counter.
     */
    public void countEvent(int eventType) {
        switch (eventType) {
            case 1:
                this.count1sss++;
                // type 1 is counted as type 2 as well
            case 2:
                this.count2sss++;
        }
    }

    /**
     * A negative pointer makes the sample get dropped.
     */
    public void recordSample(int sampleType) {
        if (this.arrayPointer < 15 && this.arrayPointer >= 0) {
            this.setValueOrStepCounts[this.arrayPointer] = sampleType;
            this.arrayPointer++;
        } else if (this.arrayPointer >= 15) {
            // window is full: drop the oldest sample
            for (int index = 0; index < 14; index++) {
                this.setValueOrStepCounts[index] = this.setValueOrStepCounts[index + 1];
            }
            this.setValueOrStepCounts[14] = sampleType;
        }
    }

    /**
     * Example: threshold1 3 and count1sss 7 give 3/7 + 3%7 ≈ 3.43. The counts are ints and the
     * thresholds floats, so a zero count yields NaN or Infinity rather than throwing.
     */
    public void updateAverages() {
        this.spareValue2sss = (this.threshold1 / this.count1sss) + (this.threshold1 % this.count1sss);
        this.spareValue3sss = (this.threshold2 / this.count2sss) + (this.threshold2 % this.count2sss);
        this.spareValue4sss = (this.threshold3s / this.count3sss) + (this.threshold3s % this.count3sss);
    }

    /**
     * Integer math: count1sss 7 gives 350/100 = 3, stored as 3.0. This replaces whatever
     * recordPeak added to the thresholds.
     */
    public void updateThresholds() {
        this.threshold1 = (this.count1sss * 50) / 100;
        this.threshold2 = (this.count2sss * 50) / 100;
        this.threshold3s = (this.count3sss * 30) / 100;
    }

    public int isSignificantChange(double value) {
        if (value - this.referenceValue < 1.9600000000000002d && this.referenceValue - value < 1.9600000000000002d) {
            return 0;
        }
        return 1;
    }

    /**
     * tailValueSpare follows the running extreme. On a reversal, the turning value is still in
     * tailValueSpare when recordPeak runs.
     */
    public void trackExtremum(float ax, float ay, float az) {
        double magnitude = Math.sqrt(ax * ax + ay * ay + az * az);
        if ((magnitude >= this.tailValueSpare && this.setValueInts == 1) || (magnitude <= this.tailValueSpare && this.setValueInts == 0)) {
            this.tailValueSpare = magnitude;
        } else if (magnitude > this.tailValueSpare && this.setValueInts == 0) {
            // recordPeak must run before tailValueSpare is overwritten, because it reads the
            // turning value from it.
            recordPeak(1);
            this.setValueInts = 1;
            this.headValueSpare = this.tailValueSpare;
            this.tailValueSpare = magnitude;
        } else if (magnitude < this.tailValueSpare && this.setValueInts == 1) {
            recordPeak(0);
            this.setValueInts = 0;
            this.doubleSpareValue1 = this.tailValueSpare;
            this.tailValueSpare = magnitude;
        }
    }

    /**
     * Class 3 wins whenever a motion value is present and the rate is at least 3, whatever the
     * type. Otherwise the swing size picks the class. Example: last peak 12, valley 5, type 1
     * gives a swing of 7, which is class 1. Swings between 1 and 2 (type 1), negative swings, or
     * swings over 30 record nothing.
     */
    public void recordPeak(int eventType) {
        // -999 marks a missing value
        if (SensorRequestService.getMotionValue() != -999.0f && SensorRequestService.getMotionRate() >= 3.0f) {
            recordSample(3);
            this.threshold3 += SensorRequestService.getMotionValue();
            this.spareValue3 = SensorRequestService.getMotionRate();
        } else if (eventType != 0) {
            if (eventType != 1) {
                return;
            }
            double peakValue = this.doubleSpareValue1;
            double currentValue = this.tailValueSpare;
            if (peakValue - currentValue <= 1.0d && peakValue - currentValue >= 0.0d) {
                recordSample(0);
            } else if (peakValue - currentValue <= 10.0d && peakValue - currentValue >= 2.0d) {
                recordSample(1);
                if (SensorRequestService.getMotionValue() != -999.0f) {
                    this.threshold1 += SensorRequestService.getMotionValue();
                    this.spareValue1 = SensorRequestService.getMotionRate();
                }
            } else if (peakValue - currentValue <= 30.0d && peakValue - currentValue >= 10.0d) {
                recordSample(2);
                if (SensorRequestService.getMotionValue() != -999.0f) {
                    this.threshold2 += SensorRequestService.getMotionValue();
                    this.spareValue2 = SensorRequestService.getMotionRate();
                }
            }
        } else {
            double currentValue = this.tailValueSpare;
            double valleyValue = this.headValueSpare;
            if (currentValue - valleyValue < 5.0d && currentValue - valleyValue >= 0.0d) {
                recordSample(0);
            } else if (currentValue - valleyValue <= 15.0d && currentValue - valleyValue >= 5.0d) {
                recordSample(1);
                if (SensorRequestService.getMotionValue() != -999.0f) {
                    this.threshold1 += SensorRequestService.getMotionValue();
                    this.spareValue1 = SensorRequestService.getMotionRate();
                }
            } else if (currentValue - valleyValue <= 30.0d && currentValue - valleyValue > 15.0d) {
                recordSample(2);
                if (SensorRequestService.getMotionValue() != -999.0f) {
                    this.threshold2 += SensorRequestService.getMotionValue();
                    this.spareValue2 = SensorRequestService.getMotionRate();
                }
            }
        }
    }

    /**
     * Returns 0 until 15 samples are recorded, and when the final count is 8 or less. Examples:
     * fifteen class-1 samples score 30 ≥ 15, giving 1. Fifteen class-3 samples score 0 < 15,
     * giving 3.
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
                int sample = this.setValueOrStepCounts[index];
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
        if (bestScore >= sampleCount) {
            result = fallbackClass;
            sampleCount = bestScore;
        }
        if (sampleCount <= 8) {
            return 0;
        }
        return result;
    }


    public void processSample(float ax, float ay, float az) {
        updateThresholds();
        updateAverages();
        double magnitude = Math.sqrt(ax * ax + ay * ay + az * az);
        trackExtremum(ax, ay, az);
        long currentTimeMillis = System.currentTimeMillis();
        // state is reset to 0 only below this check, so once it exceeds 3 the step logic stays off
        // for this instance.
        if (this.state > 3) {
            return;
        }
        // setValueInt3 is 1 while seeking a high and 0 while seeking a low. doubleSpareValue2
        // holds the current candidate extreme.
        if ((magnitude >= this.doubleSpareValue2 && this.setValueInt3 == 1) || (magnitude <= this.doubleSpareValue2 && this.setValueInt3 == 0)) {
            this.doubleSpareValue2 = magnitude;
            this.time2Record = currentTimeMillis;
        } else if (magnitude >= this.doubleSpareValue2 && this.setValueInt3 == 0) {
            int change = isSignificantChange(this.doubleSpareValue2);
            if (change != 0) {
                if (change != 1) {
                    return;
                }
            } else {
                this.doubleSpareValue2 = magnitude;
                this.time2Record = currentTimeMillis;
                this.setValueInt3 = 0;
                this.state++;
            }
            // A low within 500 ms of the last accepted turn is not judged as a step. It becomes
            // the reference and the search for a high resumes.
            if (currentTimeMillis - this.timeRecord1 <= 500L) {
                this.setValueInt3 = 1;
                this.doubleSpareValue1sss = this.doubleSpareValue2;
                this.timeRecord = this.time2Record;
                this.timeRecord1 = this.timeRecord;
                this.spareDouble8sss = this.doubleSpareValue1sss;
                this.state++;
                return;
            }
            double lastValue = this.doubleSpareValue1sss;
            double currentValue = this.doubleSpareValue2;
            double lowValue = this.spareDouble8sss;
            // Passes only when the ratio is below 0.5, or is NaN because lastValue equals
            // lowValue. Example: last 12, current 11.8, low 4 gives 0.025 + 0.2 = 0.225, which
            // passes.
            if (!(((lastValue - currentValue) / (lastValue - lowValue)) + ((lastValue - currentValue) % (lastValue - lowValue)) >= 0.5d)
                    && !(((lastValue - currentValue) / (lastValue - lowValue)) + ((lastValue - currentValue) % (lastValue - lowValue)) >= 2.0d)) {
                double range;
                if (lastValue - currentValue >= lastValue - lowValue) {
                    range = lastValue - currentValue;
                } else {
                    range = lastValue - lowValue;
                }
                double lastRange = this.spareDouble4sss;
                // spareDouble4sss starts at 0, so the first test divides by zero, which yields
                // Infinity or NaN rather than throwing. A step is counted only when both tests
                // fall below 0.7.
                if (!((range / lastRange) + (range % lastRange) >= 0.7d) && !((lastRange / range) + (lastRange % range) >= 0.7d)) {
                    this.setValueInt3 = 1;
                    this.timeRecord = this.time2Record;
                    this.timeRecord1 = this.timeRecord;
                    this.doubleSpareValue1sss = currentValue;
                    this.spareDouble8sss = currentValue;
                    this.doubleSpareValue2 = magnitude;
                    this.time2Record = currentTimeMillis;
                    this.spareDouble4sss = range;
                    this.state = 0;
                    countEvent(dominantClass());
                    return;
                }
                // No step is counted, but the current low still becomes the reference for the next
                // swing.
                this.setValueInt3 = 1;
                this.doubleSpareValue1sss = currentValue;
                this.timeRecord = this.time2Record;
                this.spareDouble8sss = currentValue;
                this.timeRecord1 = this.timeRecord;
                this.state = 0;
                return;
            }
            double range;
            boolean rangeFromCurrent;
            if (lastValue - currentValue >= lastValue - lowValue) {
                range = lastValue - currentValue;
                rangeFromCurrent = true;
            } else {
                range = lastValue - lowValue;
                rangeFromCurrent = false;
            }
            double lastRange = this.spareDouble4sss;
            if (!((range / lastRange) + (range % lastRange) >= 0.7d) && !((lastRange / range) + (lastRange % range) >= 0.7d)) {
                if (rangeFromCurrent) {
                    this.setValueInt3 = 1;
                    this.timeRecord = this.time2Record;
                    this.timeRecord1 = this.timeRecord;
                    this.doubleSpareValue1sss = currentValue;
                    this.spareDouble8sss = currentValue;
                    this.doubleSpareValue2 = magnitude;
                    this.time2Record = currentTimeMillis;
                    this.spareDouble4sss = range;
                    this.state = 0;
                    countEvent(dominantClass());
                }
                // Runs in both cases. When no step was counted, the stored low and its time remain
                // the reference.
                this.setValueInt3 = 1;
                this.doubleSpareValue1sss = this.spareDouble8sss;
                this.timeRecord = this.timeRecord1;
                this.doubleSpareValue2 = magnitude;
                this.time2Record = currentTimeMillis;
                this.state = 0;
                return;
            }
            // With a ratio of 0.5 or more, no step is judged and state moves toward the cutoff
            // above 3.
            this.setValueInt3 = 1;
            this.doubleSpareValue1sss = currentValue;
            this.timeRecord = this.time2Record;
            this.spareDouble8sss = currentValue;
            this.timeRecord1 = this.timeRecord;
            this.state++;
        } else if (magnitude <= this.doubleSpareValue2 && this.setValueInt3 == 1) {
            int change = isSignificantChange(this.doubleSpareValue2);
            if (change != 0) {
                if (change != 1) {
                    return;
                }
            } else {
                this.doubleSpareValue2 = magnitude;
                this.time2Record = currentTimeMillis;
                this.setValueInt3 = 1;
                this.state++;
            }
            this.doubleSpareValue1sss = this.doubleSpareValue2;
            this.timeRecord = this.time2Record;
            this.setValueInt3 = 0;
            this.doubleSpareValue2 = magnitude;
            this.time2Record = currentTimeMillis;
            this.state = 0;
        }
    }

}
