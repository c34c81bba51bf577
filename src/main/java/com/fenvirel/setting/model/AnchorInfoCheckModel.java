/*
 * Holds the review state of a user's pending profile changes (nickname, head icon, intro and
 * background) and decides, from that state and the current session, whether each one may be
 * changed again. The caller fills the per-field status and time through the setters before asking.
 * canModifyInfo and gainNextModifyDays share the same type codes: 1 nickname, 2 head icon, 3
 * intro, 4 background. They also share the same cooldown, 60 days, or 1 day when the session
 * reports VIP. Both read the clock on every call, so their answers change over time for the same
 * stored values.
 */
package com.fenvirel.setting.model;

import com.fenvirel.manager.SessionManager;

public class AnchorInfoCheckModel {
    private int status;
    /**
     * In canModifyInfo a status of 0 lifts the cooldown for the intro; any other value lets
     * intro_time decide, and the other status fields work the same way.
     */
    private int intro_status; //简介
    private String last_intro;
    private String new_intro;

    private int bg_status;
    private String last_bg;
    private String new_bg;

    private int headicon_status;
    private String last_headicon;
    private String  new_headicon;

    private int nickname_status;
    private String last_nickname;
    private String new_nickname;

    /**
     * The time fields are compared with System.currentTimeMillis, so they are epoch milliseconds;
     * 0 counts as never changed and allows an edit.
     */
    private long intro_time; //上一次简介等修改的时间
    private long bg_time;
    private long headicon_time;
    private long nickname_time;

    /**
     * The prices are only stored and returned here; no check in this class reads them.
     */
    private int intro_price;
    private int bg_price;
    private int avatar_price; //头像
    private int nickname_price;

    private long user_id;

    /**
     * Returns true at once when the session's anchor type is above 0. Otherwise it picks the
     * status and time pair for the type, allows the edit when either is 0, and else allows it only
     * once more than the cooldown has passed since that time.
     */
    public boolean canModifyInfo(int type)
    {
        //主播以及不限制
        if (SessionManager.getInstance().getAnchorType() > 0)
            return true;

        boolean isVip = SessionManager.getInstance().isVip();
        // Cooldown in days; each branch lowers it to 1 for a VIP session.
        long days = 60;
        if (type == 1)
        {
            // Example: status 1 and a time set 30 days ago gives false for a non-VIP user (30 is
            // not past 60) and true for a VIP user (past 1 day).
            if (nickname_status == 0 || nickname_time == 0)
            {
                return true;
            }
            else
            {
                // A negative time falls to the else branch and is refused.
                if (nickname_time > 0 )
                {
                    if (isVip)
                        days = 1;

                    // days is a long, so the product is computed in long: 60 days is 5,184,000,000
                    // ms, beyond the int range. The test is strict, so exactly the cooldown is not
                    // yet enough.
                    if (System.currentTimeMillis() - nickname_time > days * 24 * 60 * 60 * 1000 )
                        return true;
                    return false;
                }
                else
                    return false;
            }
        }
        else if (type == 2)
        {
            // Same rule as the nickname branch, using the head icon status and time.
            if (headicon_status == 0 || headicon_time == 0)
            {
                return true;
            }
            else
            {
                if (headicon_time > 0 )
                {
                    if (isVip)
                        days = 1;

                    if (System.currentTimeMillis() - headicon_time > days * 24 * 60 * 60 * 1000 )
                        return true;
                    return false;
                }
                else
                    return false;
            }
        }
        else if (type == 3)
        {
            // Same rule, using the intro status and time.
            if (intro_status == 0 || intro_time == 0)
            {
                return true;
            }
            else
            {
                if (intro_time > 0 )
                {
                    if (isVip)
                        days = 1;

                    if (System.currentTimeMillis() - intro_time > days * 24 * 60 * 60 * 1000 )
                        return true;
                    return false;
                }
                else
                    return false;
            }
        }
        else if (type == 4)
        {
            // Same rule, using the background status and time.
            if (bg_status == 0 || bg_time == 0)
            {
                return true;
            }
            else
            {
                if (bg_time > 0 )
                {
                    if (isVip)
                        days = 1;

                    if (System.currentTimeMillis() - bg_time > days * 24 * 60 * 60 * 1000 )
                        return true;
                    return false;
                }
                else
                    return false;
            }
        }
        else {
            // Any type outside 1 to 4 is refused.
            return false;
        }
    }

    /**
     * Returns cooldown days minus the whole days elapsed since the field's time, or 0 for an
     * unknown type. It ignores the status and anchor type and does not clamp, so once the cooldown
     * has passed the result is 0 or below.
     */
    public int gainNextModifyDays(int type)
    {
        long days = 60;
        if (SessionManager.getInstance().isVip())
            days = 1;

        int number = 0;
        // Dividing by a double and flooring counts whole days: 2.5 days elapsed gives 2, so a
        // non-VIP user gets 60 - 2 = 58.
        if (type == 1)
            number = (int) Math.floor((System.currentTimeMillis() - nickname_time) / (24 * 60 * 60 * 1000.0));

        else if (type == 2)
            number = (int) Math.floor((System.currentTimeMillis() - headicon_time) / (24 * 60 * 60 * 1000.0));

        else if (type == 3)
            number = (int) Math.floor((System.currentTimeMillis() - intro_time) / (24 * 60 * 60 * 1000.0));

        else if (type == 4)
            number = (int) Math.floor((System.currentTimeMillis() - bg_time) / (24 * 60 * 60 * 1000.0));

        else
            return 0;

        return (int) (days - number);
    }

    public int getAvatar_price() {
        return avatar_price;
    }

    public int getBg_price() {
        return bg_price;
    }

    public int getBg_status() {
        return bg_status;
    }

    public long getBg_time() {
        return bg_time;
    }

    public int getHeadicon_status() {
        return headicon_status;
    }

    public long getHeadicon_time() {
        return headicon_time;
    }

    public int getIntro_price() {
        return intro_price;
    }

    public int getIntro_status() {
        return intro_status;
    }

    public long getIntro_time() {
        return intro_time;
    }

    public String getLast_bg() {
        return last_bg;
    }

    public String getLast_headicon() {
        return last_headicon;
    }

    public String getLast_intro() {
        return last_intro;
    }

    public String getLast_nickname() {
        return last_nickname;
    }

    public String getNew_bg() {
        return new_bg;
    }

    public String getNew_headicon() {
        return new_headicon;
    }

    public String getNew_intro() {
        return new_intro;
    }

    public String getNew_nickname() {
        return new_nickname;
    }

    public int getNickname_price() {
        return nickname_price;
    }

    public int getNickname_status() {
        return nickname_status;
    }

    public long getNickname_time() {
        return nickname_time;
    }

    public int getStatus() {
        return status;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setAvatar_price(int avatar_price) {
        this.avatar_price = avatar_price;
    }

    public void setBg_price(int bg_price) {
        this.bg_price = bg_price;
    }

    public void setBg_status(int bg_status) {
        this.bg_status = bg_status;
    }

    public void setBg_time(long bg_time) {
        this.bg_time = bg_time;
    }

    public void setHeadicon_status(int headicon_status) {
        this.headicon_status = headicon_status;
    }

    public void setHeadicon_time(long headicon_time) {
        this.headicon_time = headicon_time;
    }

    public void setIntro_price(int intro_price) {
        this.intro_price = intro_price;
    }

    public void setIntro_status(int intro_status) {
        this.intro_status = intro_status;
    }

    public void setIntro_time(long intro_time) {
        this.intro_time = intro_time;
    }

    public void setLast_bg(String last_bg) {
        this.last_bg = last_bg;
    }

    public void setLast_headicon(String last_headicon) {
        this.last_headicon = last_headicon;
    }

    public void setLast_intro(String last_intro) {
        this.last_intro = last_intro;
    }

    public void setLast_nickname(String last_nickname) {
        this.last_nickname = last_nickname;
    }

    public void setNew_bg(String new_bg) {
        this.new_bg = new_bg;
    }

    public void setNew_headicon(String new_headicon) {
        this.new_headicon = new_headicon;
    }

    public void setNew_intro(String new_intro) {
        this.new_intro = new_intro;
    }

    public void setNew_nickname(String new_nickname) {
        this.new_nickname = new_nickname;
    }

    public void setNickname_price(int nickname_price) {
        this.nickname_price = nickname_price;
    }

    public void setNickname_status(int nickname_status) {
        this.nickname_status = nickname_status;
    }

    public void setNickname_time(long nickname_time) {
        this.nickname_time = nickname_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
