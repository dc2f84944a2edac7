package com.melrerel.internal.inapp.nativemodel;

/**
 * Where and how big a message is. Width and height are percentages of the screen; position 0 is
 * the top (or full background), 1 the bottom (or half background).
 */
public class Location {
    private Integer position;
    /**
     * A percentage of the screen, so a width of 50 spans half the screen width.
     */
    private Integer width;
    private Integer height;

    public Integer getPosition() {
        return position;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }
}
