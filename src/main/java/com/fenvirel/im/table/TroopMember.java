/*
 * Plain holder for one TROOP_MEMBER row (key, troop id, member id and nickname); TroopMemberDao
 * fills it through the four-argument constructor or the setters and reads it back through the
 * getters.
 */
package com.fenvirel.im.table;

/**
 * Entity mapped to table "TROOP_MEMBER".
 */
public class TroopMember {

    private Long id;
    private Long troopId;
    private Long memberId;
    private String troopNickname;

    public TroopMember() {
    }

    /**
     * Sets only the key; the other fields stay null, and TroopMemberDao writes them as NULL
     * columns.
     */
    public TroopMember(Long id) {
        this.id = id;
    }

    public TroopMember(Long id, Long troopId, Long memberId, String troopNickname) {
        this.id = id;
        this.troopId = troopId;
        this.memberId = memberId;
        this.troopNickname = troopNickname;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public Long getTroopId() {
        return troopId;
    }

    public void setTroopId(Long troopId) {
        this.troopId = troopId;
    }

    public String getTroopNickname() {
        return troopNickname;
    }

    public void setTroopNickname(String troopNickname) {
        this.troopNickname = troopNickname;
    }

}
