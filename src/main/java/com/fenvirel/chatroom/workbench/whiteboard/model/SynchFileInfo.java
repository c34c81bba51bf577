/*
 * Describes one file entry (address, name, type code, size in bytes, owner, timestamps and a
 * selection flag) and derives display values from it. The type code (1 document, 2 spreadsheet, 3
 * PDF, 4 PPT) links the static extension parser with the icon lookup. A code returned by
 * gainFileTypeFromExtension can be stored in type and then mapped to a drawable by
 * gainIconResourceId.
 */
package com.fenvirel.chatroom.workbench.whiteboard.model;

import java.io.Serializable;

public class SynchFileInfo implements Serializable {

    // 文件地址
    public String url;
    // 文件类型（1文档 2 表格 3 PDF 4 PPT）
    public int type;
    // 文件名称
    public String name;
    public String id;
    public int status;
    //文件大小（byte）
    public long size;
    public long user_id;
    // 文件最后修改时间
    public long time;

    public boolean isSelected = false;

    public long ct_time;


    //region setter/getter
    public long getCt_time() {
        return ct_time;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public long getUser_id() {
        return user_id;
    }


    public void setCt_time(long ct_time) {
        this.ct_time = ct_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    //endregion


    public SynchFileInfo() {
    }

    /**
     * Sets id, name, type, size and time; url, status, user_id and ct_time keep their defaults.
     */
    public SynchFileInfo(String id, String name, int type, long size,long time) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.time = time;
        this.size = size;
    }

    /**
     * Picks the unit by thresholds of 1024: 1023 gives "1023B", 1536 gives "1.5KB" and 1048576
     * gives "1.0MB". The decimal separator follows the default locale used by String.format.
     */
    public String gainFormattedSize() {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format("%.1fKB", size / 1024.0);
        } else {
            return String.format("%.1fMB", size / (1024.0 * 1024.0));
        }
    }

    public static int gainFileTypeFromExtension(String fileName) {
        if (fileName == null) {
            return 1; // 默认文档类型
        }

        // Because lastDot must be above 0, a name with no dot or with only a leading dot such as
        // ".pdf" gets an empty extension and type 1. "a.b.PDF" uses the last dot and is
        // lower-cased to "pdf", giving 3.
        int lastDot = fileName.lastIndexOf('.');
        String extension = lastDot > 0 ? fileName.substring(lastDot + 1).toLowerCase() : "";

        // Any extension not listed here returns the document code 1.
        switch (extension) {
            case "pdf":
                return 3; // PDF文档
            case "xls":
            case "xlsx":
                return 2; // Excel表格
            case "ppt":
            case "pptx":
                return 4; // PPT文档
            default:
                return 1; // 默认文档类型
        }
    }


    /**
     * Any code outside 1 to 4 falls back to the document icon, the same one used for type 1.
     */
    public int gainIconResourceId() {
        switch (this.type) {
            case 3:
                return  com.fenvirel.synchfun.R.drawable.file_icon_pdf; // PDF文档
            case 1:
                return  com.fenvirel.synchfun.R.drawable.file_icon_document; // Word文档
            case 2:
                return  com.fenvirel.synchfun.R.drawable.file_icon_spreadsheet; // Excel表格
            case 4:
                return  com.fenvirel.synchfun.R.drawable.file_icon_presentation; // PPT文档
            default:
                return com.fenvirel.synchfun.R.drawable.file_icon_document;     // 默认文档类型
        }
    }
    
}
