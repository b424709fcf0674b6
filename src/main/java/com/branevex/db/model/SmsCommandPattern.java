/*
 * Holds one SMS command pattern entry as five mutable values: the pattern that matched, its text,
 * an optional flag, a digit count and a last-digits flag. The constructor sets all five, each has
 * a plain getter and setter, and no value is checked.
 */
package com.branevex.db.model;

public class SmsCommandPattern {

    private String text;
    private boolean optional;
    private int digitCount;
    private boolean lastDigits;
    private String matchedPattern;

    /**
     * Arguments come in a different order from the fields: matchedPattern first, then optional,
     * text, digitCount and lastDigits.
     */
    public SmsCommandPattern(String matchedPattern, boolean optional, String text, int digitCount, boolean lastDigits) {
        this.text = text;
        this.optional = optional;
        this.digitCount = digitCount;
        this.lastDigits = lastDigits;
        this.matchedPattern = matchedPattern;
    }

    public int getDigitCount() {
        return digitCount;
    }

    public String getMatchedPattern() {
        return matchedPattern;
    }

    public String getText() {
        return text;
    }

    public boolean isLastDigits() {
        return lastDigits;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setDigitCount(int digitCount) {
        this.digitCount = digitCount;
    }

    public void setLastDigits(boolean lastDigits) {
        this.lastDigits = lastDigits;
    }

    public void setMatchedPattern(String matchedPattern) {
        this.matchedPattern = matchedPattern;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setText(String text) {
        this.text = text;
    }

}
