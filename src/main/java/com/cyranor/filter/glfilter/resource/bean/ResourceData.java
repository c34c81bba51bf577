package com.cyranor.filter.glfilter.resource.bean;

/**
 * One effect or filter resource unpacked from the app's assets: its name and the folder holding
 * its files.
 */
public class ResourceData {

    public String name;
    public String unzipFolder;

    public ResourceData(String name, String unzipFolder) {
        this.name = name;
        this.unzipFolder = unzipFolder;
    }
}
