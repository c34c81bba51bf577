/*
 * Formats counts as display strings, either with grouped digits or in a compact form: a
 * one-decimal value plus a unit suffix chosen by magnitude. When AppConfig.languageType is 1, the
 * compact methods step by thousand, ten thousand and hundred million; otherwise they step by
 * thousand, million and billion. Negative input is formatted by its magnitude, and values above
 * one trillion are clamped to it. formatCappedCount is a simpler int-only form capped at 999k+.
 */
package app.util2;

import com.fenvirel.base.AppConfig;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class CountFormatter {

    public static String formatWithCommas(long num) {
        // Groups thousands with the default locale's separator, e.g. 1234567 becomes 1,234,567 in
        // an English locale.
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(num);
    }

    public static String formatCompactCount(long num) {
        if (AppConfig.languageType == 1) {
            // Gives exactly one decimal digit, e.g. 1.2345 formats as 1.2.
            NumberFormat formatterBigNum = new DecimalFormat("###.0");
            if (num < 0) {
                num = Math.abs(num);
            }
            // Values up to and including 1000 are returned plain, so 1000 stays 1000 while 1001
            // becomes 1.0千.
            if (num >= 0 && num <= 1000) {
                return String.valueOf(num);
            } else if (num > 1000 && num <= 10000) {
                double result1 = num / 1000.0;
                if (num % 1000 > 0) {
                    return formatterBigNum.format(result1) + "千";
                } else {
                    // Exact thousands skip the formatter and use the double's own string form, so
                    // 2000 gives 2.0千 and 10000 gives 10.0千.
                    return result1 + "千";
                }
            } else if (num > 10000 && num < 100000000) {
                // E.g. 12345 gives 1.2345, which formats as 1.2万, while 30000 takes the integer
                // path and gives 3万.
                if (num % 10000 > 0) {
                    double result = num / 10000.0;
                    return formatterBigNum.format(result) + "万";
                } else {
                    return ((int) num) / 10000 + "万";
                }

            } else {
                // Larger values are clamped, so anything above one trillion shows as 10000亿.
                if (num > 1000000000000L) {
                    num = 1000000000000L;
                }

                if (num % 100000000 > 0) {
                    double result = num / 100000000.0;
                    return formatterBigNum.format(result) + "亿";
                } else {
                    return (int) (num / 100000000) + "亿";
                }
            }
        } else {
            NumberFormat formatterBigNum = new DecimalFormat("###.0");
            if (num < 0) {
                num = Math.abs(num);
            }
            if (num >= 0 && num <= 1000) {
                return String.valueOf(num);
            } else if (num > 1000 && num < 1000000) {
                double result1 = num / 1000.0;
                if (num % 1000 > 0) {
                    return formatterBigNum.format(result1) + "K";
                } else {
                    return result1 + "K";
                }
            } else if (num >= 1000000 && num < 1000000000) {
                if (num % 1000000 > 0) {
                    double result = num / 1000000.0;
                    return formatterBigNum.format(result) + "M";
                } else {
                    // Exact millions print without a decimal, e.g. 5000000 gives 5M while 5500000
                    // gives 5.5M.
                    return ((int) num) / 1000000 + "M";
                }
            } else if (num <= 1000000000000L) {
                if (num % 1000000000 > 0) {
                    double result = num / 1000000000.0;
                    return formatterBigNum.format(result) + "B";
                } else {
                    // One trillion exactly prints as 1000B.
                    return (int) (num / 1000000000) + "B";
                }
            } else {
                // Anything above one trillion is clamped to it, so it also prints 1000B.
                num = 1000000000000L;
                if (num % 1000000000 > 0) {
                    double result = num / 1000000000.0;
                    return formatterBigNum.format(result) + "B";
                } else {
                    return (int) (num / 1000000000) + "B";
                }
            }
        }
    }

    /**
     * Uses the same thresholds as formatCompactCount, but its languageType 1 branch uses the
     * suffixes k and w for thousands and ten thousands, e.g. 12345 gives 1.2w.
     */
    public static String formatCompactCountWan(long num) {
        if (AppConfig.languageType == 1) {
            NumberFormat formatterBigNum = new DecimalFormat("###.0");
            if (num < 0) {
                num = Math.abs(num);
            }
            if (num >= 0 && num <= 1000) {
                return String.valueOf(num);
            } else if (num > 1000 && num <= 10000) {
                double result1 = num / 1000.0;
                if (num % 1000 > 0) {
                    return formatterBigNum.format(result1) + "k";
                } else {
                    return result1 + "k";
                }
            } else if (num > 1_0000 && num < 1_0000_0000) {
                if (num % 10000 > 0) {
                    double result = num / 10_000.0;
                    return formatterBigNum.format(result) + "w";
                } else {
                    return ((int) num) / 10_000 + "w";
                }

            } else {
                if (num > 1_000_000_000_000L) {
                    num = 1_000_000_000_000L;
                }

                if (num % 1_0000_0000 > 0) {
                    double result = num / 1_0000_0000.0;
                    return formatterBigNum.format(result) + "亿";
                } else {
                    return (int) (num / 1_0000_0000) + "亿";
                }
            }
        } else {
            NumberFormat formatterBigNum = new DecimalFormat("###.0");
            if (num < 0) {
                num = Math.abs(num);
            }
            if (num >= 0 && num <= 1000) {
                return String.valueOf(num);
            } else if (num > 1000 && num < 1000000) {
                double result1 = num / 1000.0;
                if (num % 1000 > 0) {
                    return formatterBigNum.format(result1) + "K";
                } else {
                    return result1 + "K";
                }
            } else if (num >= 1000000 && num < 1000000000) {
                if (num % 1000000 > 0) {
                    double result = num / 1000000.0;
                    return formatterBigNum.format(result) + "M";
                } else {
                    return ((int) num) / 1000000 + "M";
                }
            } else if (num <= 1000000000000L) {
                if (num % 1000000000 > 0) {
                    double result = num / 1000000000.0;
                    return formatterBigNum.format(result) + "B";
                } else {
                    return (int) num / 1000000000 + "B";
                }
            } else {
                num = 1000000000000L;
                if (num % 1000000000 > 0) {
                    double result = num / 1000000000.0;
                    return formatterBigNum.format(result) + "B";
                } else {
                    return (int) num / 1000000000 + "B";
                }
            }
        }
    }


    /**
     * Truncates rather than rounds: 1999 gives 1k, and 1000000 or more gives 999k+. Values below
     * 1000, negatives included, print unchanged.
     */
    public static String formatCappedCount(int num) {
        if (num >= 1000) {
            int k = num / 1000;
            if (k > 999) {
                return "999k+";
            } else {
                return k + "k";
            }
        } else {
            return String.valueOf(num);
        }
    }
}
