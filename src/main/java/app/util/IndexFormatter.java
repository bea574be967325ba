/*
 * Turns 1 to 9999 into Chinese numerals digit by digit, adding each nonzero digit with its place
 * unit. A run of zeros becomes a single 零, placed only before the next nonzero digit, so trailing
 * zeros vanish. Other numbers come back in decimal.
 */
package app.util;

/**
 * 功能: 分组序号转中文数字(1 -> 一, 12 -> 十二, 105 -> 一百零五)
 */
public class IndexFormatter {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    public static String format(int number) {
        if (number <= 0 || number > 9999) {
            return String.valueOf(number);
        }
        String s = String.valueOf(number);
        StringBuilder sb = new StringBuilder();
        // Trace for 105: 1 gives 一百, 0 sets the flag, 5 gives 零五, so the result is 一百零五; 1000
        // gives just 一千.
        boolean pendingZero = false;
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) - '0';
            int unit = s.length() - 1 - i;
            if (d == 0) {
                pendingZero = true;
                continue;
            }
            if (pendingZero) {
                sb.append(DIGITS[0]);
                pendingZero = false;
            }
            // 10 to 19 read 十, 十一 ... without a leading 一
            if (!(d == 1 && unit == 1 && sb.length() == 0)) {
                // The 一 is kept when something precedes it: 110 gives 一百一十.
                sb.append(DIGITS[d]);
            }
            sb.append(UNITS[unit]);
        }
        return sb.toString();
    }
}
