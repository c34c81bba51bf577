/*
 * Keeps a list of favourite URL entries. The list is created only on the first add.
 */
package com.fenvirel.chatroom.model;

import java.util.ArrayList;

public class UrlFavorites {

    private ArrayList<UrlFavoritesModel> models;

    /**
     * Creates the list on the first add. Duplicates are not checked, so the same entry can be
     * added twice.
     */
    public void addOneModel(UrlFavoritesModel model) {
        if (models == null) {
            models = new ArrayList<>();
        }
        models.add(model);
    }

    /**
     * Removes the first element equal to the given model, as ArrayList.remove(Object) does. Does
     * nothing if no list exists yet.
     */
    public void delOneModel(UrlFavoritesModel model) {
        if (models != null) {
            models.remove(model);
        }
    }

    /**
     * Returns null until addOneModel or setModels has run.
     */
    public ArrayList<UrlFavoritesModel> getModels() {
        return models;
    }

    public void setModels(ArrayList<UrlFavoritesModel> models) {
        this.models = models;
    }
}
