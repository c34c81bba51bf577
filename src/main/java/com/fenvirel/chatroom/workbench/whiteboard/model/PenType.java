/*
 * Enumerates the stroke styles, each tied to the string stored in a path element's penType.
 * fromValue maps a stored string back and falls back to SOLID for an unknown or null string.
 */
package com.fenvirel.chatroom.workbench.whiteboard.model;

public enum PenType {
    SOLID("solid"),          // 实线笔
    DASHED("dashed"),        // 虚线笔
    DOTTED("dotted"),        // 点线笔
    MARKER("marker"),        // 马克笔
    CALLIGRAPHY("calligraphy"), // 毛笔
    WATERCOLOR("watercolor"),   // 水彩笔
    AIRBRUSH("airbrush"),    // 喷枪
    PENCIL_HARD("pencil_hard"), // 硬铅笔
    PENCIL_MEDIUM("pencil_medium"), // 中铅笔
    PENCIL_SOFT("pencil_soft") // 软铅笔
    ;

    private final String value;

    PenType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The lookup is linear and case-sensitive. For example, "Marker" returns SOLID.
     */
    public static PenType fromValue(String value) {
        for (PenType element : values()) {
            if (element.value.equals(value)) {
                return element;
            }
        }
        return SOLID;
    }
}
