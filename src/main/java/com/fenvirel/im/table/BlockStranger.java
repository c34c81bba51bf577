/*
 * Holds one row of the BLOCK_STRANGER table as a mutable bean, which BlockStrangerDao fills from a
 * cursor and reads back when it binds insert or update statements. Every field is a boxed type, so
 * null stands for SQL NULL in both directions.
 */
package com.fenvirel.im.table;

public class BlockStranger {

    /**
     * Primary key in column _id. It stays null until insert, when the DAO stores the SQLite row id
     * here.
     */
    private Long id;
    private Long userId;
    private String nickname;
    private String headicon;
    private Integer reserve1;
    private Long reserve2;
    private String reserve3;

    public BlockStranger() {
    }

    public BlockStranger(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches column order 0 to 6, which readEntity relies on when it builds an
     * instance in one call.
     */
    public BlockStranger(Long id, Long userId, String nickname, String headicon, Integer reserve1, Long reserve2, String reserve3) {
        this.id = id;
        this.userId = userId;
        this.nickname = nickname;
        this.headicon = headicon;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
    }

    public String getHeadicon() {
        return headicon;
    }

    public Long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public Integer getReserve1() {
        return reserve1;
    }

    public Long getReserve2() {
        return reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public Long getUserId() {
        return userId;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setReserve1(Integer reserve1) {
        this.reserve1 = reserve1;
    }

    public void setReserve2(Long reserve2) {
        this.reserve2 = reserve2;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

}
