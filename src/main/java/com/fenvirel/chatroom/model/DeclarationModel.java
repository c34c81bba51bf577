package com.fenvirel.chatroom.model;

import java.util.ArrayList;

/**
 * Reply of api/pair/get_declaration: the list of description texts to choose from.
 */
public class DeclarationModel {

    private ArrayList<String> list;

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }
}
