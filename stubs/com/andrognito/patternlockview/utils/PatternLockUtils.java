// Stand-in for the andrognito PatternLockView library, which no registry serves: turns a drawn
// pattern into a string.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /**
     * One base-36 digit per dot (row * dotCount + column), in drawing order, so the same dots in
     * the same order always give the same string and different patterns different strings.
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            int id = dot.getRow() * patternLockView.getDotCount() + dot.getColumn();
            builder.append(Character.forDigit(id, Character.MAX_RADIX));
        }
        return builder.toString();
    }
}
