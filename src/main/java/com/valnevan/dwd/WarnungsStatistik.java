package com.valnevan.dwd;

/**
 * Number of warnings and type and level of the highest one, as stats.php answers them.
 */
public class WarnungsStatistik {
    private int count;
    private int type;
    private int level;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
