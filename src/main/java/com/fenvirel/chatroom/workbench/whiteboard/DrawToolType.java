/*
 * Lists the whiteboard tools, each paired with the string that draw elements store as tool_type.
 * fromValue maps a stored string back to its constant and falls back to DRAG for anything it does
 * not recognise.
 */
package com.fenvirel.chatroom.workbench.whiteboard;

/**
 * 工具类型枚举
 */
public enum DrawToolType {
    DRAG("drag"),                  // 拖动工具
    TEXT("text"),                  // 文本工具
    RECALL("recall"),              // 回退工具
    DELETE("delete"),              // 删除现有内容工具
    BRUSH("brush"),                // 画笔工具
    PEN("pen"),                    // 钢笔工具
    PENCIL("pencil"),              // 铅笔工具
    MARKER("marker"),              // 马克笔工具
    ERASER("eraser"),              // 橡皮工具
    COLOR_PICKER("colorPicker"),   // 颜色选择器
    LINE_WIDTH("lineWidth"),       // 画笔粗细
    SHAPE("shape"),                // 图形工具
    SQUARE("square"),              // 正方形
    CIRCLE("circle"),              // 圆形
    TRIANGLE("triangle"),          // 三角形
    PENTAGON("pentagon"),          // 五边形
    STAR("star"),                  // 星形
    ARROW("arrow");                // 箭头

    /**
     * This string is what goes into DrawElement.toolType through getValue.
     */
    private final String value;

    DrawToolType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The scan is linear and case-sensitive. "Pen", an unknown string, or null all return DRAG,
     * because element.value.equals(null) is false.
     */
    public static DrawToolType fromValue(String value) {
        for (DrawToolType element : values()) {
            if (element.value.equals(value)) {
                return element;
            }
        }
        return DRAG;
    }
}
