package com.fenvirel.chatroom.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A cinema room's movie as the room socket delivers it (room content JSON): parsed on
 * first use; a movie cast over DLNA expires 30 minutes after it was cast.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaModelTest {

    private static CinemaModel roomWith(String rId, long time) {
        MovieModel movie = new MovieModel();
        movie.setName("Film");
        movie.setUrl("http://video.example/film.m3u8");
        movie.setR_id(rId);
        movie.setTime(time);
        CinemaModel room = JSON.parseObject("{\"room_id\":5,\"b_type\":1}", CinemaModel.class);
        room.setContent(JSON.toJSONString(movie));
        return room;
    }

    @Test
    public void roomContentBecomesTheMovie() {
        CinemaModel room = roomWith(null, 0);
        assertEquals(5, room.getId());
        assertEquals("Film", room.getMovie().getName());
        assertEquals("http://video.example/film.m3u8", room.getMovie().getUrl());
    }

    @Test
    public void dlnaMovieExpiresAfterThirtyMinutes() {
        long now = System.currentTimeMillis();
        assertEquals("Film", roomWith(CinemaModel.DLAN_TAG, now - 29 * 60 * 1000L).getMovie().getName());
        assertNull(roomWith(CinemaModel.DLAN_TAG, now - 31 * 60 * 1000L).getMovie());
    }
}
