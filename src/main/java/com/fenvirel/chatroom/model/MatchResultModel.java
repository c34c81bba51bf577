/*
 * Holds a match result as fastjson maps it from JSON. It carries the pairing type, the coin amount
 * and several ids, renamed from their annotated keys. The matched user is a RoomMemberModel that
 * has no annotation.
 */
package com.fenvirel.chatroom.model;

import com.alibaba.fastjson.annotation.JSONField;

public class MatchResultModel {

    /**
     * The JSON key is pair_type; no range is checked here.
     */
    @JSONField(name = "pair_type")
    private int type;
    @JSONField(name = "coin")
    private int coin;
    @JSONField(name = "show_id")
    private long showId;
    @JSONField(name = "room_id")
    private long roomId;
    /**
     * coin_id is a separate key from coin: one is an identifier, the other an amount.
     */
    @JSONField(name = "coin_id")
    private long coinId;
    @JSONField(name = "game_id")
    private long gameId;
    /**
     * Has no annotation, so it is read from the JSON key user.
     */
    private RoomMemberModel user;

    public int getCoin() {
        return coin;
    }

    public long getCoinId() {
        return coinId;
    }

    public long getGameId() {
        return gameId;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getShowId() {
        return showId;
    }

    public int getType() {
        return type;
    }

    public RoomMemberModel getUser() {
        return user;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setCoinId(long coinId) {
        this.coinId = coinId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setShowId(long showId) {
        this.showId = showId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(RoomMemberModel user) {
        this.user = user;
    }
}
