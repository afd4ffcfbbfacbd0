/*
 * An immutable label and amount, made only through success() and shown in log lines through
 * toString.
 */
package com.lansania.common;

/**
 * The reward an adapter grants when a rewarded video has been watched.
 */
public class LansaNiaReward {
    private final String label;
    private final int amount;

    private LansaNiaReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static LansaNiaReward success(String label, int amount) {
        return new LansaNiaReward(label, amount);
    }

    @Override
    public String toString() {
        // The amount comes first: success("coins", 10) prints "10 coins".
        return amount + " " + label;
    }
}
