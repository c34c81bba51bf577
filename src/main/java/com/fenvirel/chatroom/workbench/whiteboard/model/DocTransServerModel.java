/*
 * Holds a list of server address strings, reachable both as a public field and through its getter
 * and setter.
 */
package com.fenvirel.chatroom.workbench.whiteboard.model;

import java.util.ArrayList;

public class DocTransServerModel {
    public ArrayList<String> server_list;

    public ArrayList<String> getServer_list() {
        return server_list;
    }

    public void setServer_list(ArrayList<String> server_list) {
        this.server_list = server_list;
    }
}
