package com.melvatia.showmygoal;

import android.text.InputFilter;
import android.text.Spanned;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Lets an EditText hold only a non-negative decimal number with at most the given number of
 * digits after the point, e.g. with 1: "12", "2.5" and "3." pass, "2.55" and "1a" do not.
 * A change that would break this is dropped. Replacing the whole text (setText, as the edit
 * screens do to prefill "100.0" or a server amount such as "2.50") with a number that has more
 * digits is kept, rounded to the allowed digits ("2.50" becomes "2.5", "1.0E7" "10000000").
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final int digitsAfterDecimalPoint;
    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsAfterDecimalPoint) {
        this.digitsAfterDecimalPoint = digitsAfterDecimalPoint;
        this.pattern = Pattern.compile("[0-9]*(\\.[0-9]{0," + digitsAfterDecimalPoint + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String inserted = source.subSequence(start, end).toString();
        String result = dest.subSequence(0, dstart).toString() + inserted
                + dest.subSequence(dend, dest.length()).toString();

        if (pattern.matcher(result).matches()) {
            // null keeps the change as typed.
            return null;
        }

        if (dstart == 0 && dend == dest.length()) {
            try {
                BigDecimal number = new BigDecimal(inserted.trim());
                if (number.signum() >= 0) {
                    if (number.scale() > digitsAfterDecimalPoint) {
                        number = number.setScale(digitsAfterDecimalPoint, RoundingMode.HALF_UP);
                    } else if (number.scale() < 0) {
                        number = number.setScale(0);
                    }
                    return number.toPlainString();
                }
            } catch (NumberFormatException e) {
                // not a number: dropped below
            }
        }

        // An empty replacement drops the change.
        return "";
    }
}
