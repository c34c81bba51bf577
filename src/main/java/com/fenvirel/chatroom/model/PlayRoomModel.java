/*
 * Extends a room with a game lazily parsed from the inherited content JSON.
 */
package com.fenvirel.chatroom.model;

import com.alibaba.fastjson.JSON;

import app.util2.CommonUtils;

public class PlayRoomModel extends ChatRoomModel {

    private GameModel game;

    public GameModel getGame() {
        if (game == null) {
            if (CommonUtils.isNotEmptyText(getContent())) {
                try {
                    // A parse failure is swallowed and game stays null. Each later call tries the
                    // parse again.
                    setGame(JSON.parseObject(getContent(), GameModel.class));
                } catch (Exception e) {

                }
            }
        }
        return game;
    }

    public void setGame(GameModel game) {
        this.game = game;
    }
}
