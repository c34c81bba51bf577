/*
 * Parses one wall offer with fastjson into SSWallModel, passes it through an Intent as a
 * Serializable extra, and reads it back through its getters, including the nested rule and
 * content. Several getters differ from their wire keys, and the assertions pin that mapping:
 * synch_type to getType, synch_duration to getTpDuration, renewal_price to getRenewPrice,
 * synch_room_id to getMultiRoomId and auction_duration to getCompeteTimeLimit.
 */
package com.fenvirel.screenwall.model;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wall offer the Flutter page and the server send, read under their wire names. */
@RunWith(RobolectricTestRunner.class)
public class WallModelsTest {

    @Test
    public void aWallOfferKeepsItsRuleAndContentThroughAnIntent() {
        String offer = "{\"id\":\"w-29\",\"type\":1,\"user_id\":9429,\"username\":\"Gus\",\"history_id\":\"h-29\",\"room_id\":77,"
                + "\"is_follow\":1,\"rule\":{\"synch_type\":2,\"synch_duration\":1800,\"start_price\":30,\"renewal_price\":5,"
                + "\"max_member\":4,\"synch_room_id\":88,\"auction_duration\":600},"
                + "\"content\":{\"id\":\"c-29\",\"type\":2,\"title\":\"Lake\",\"pictures\":[\"http://127.0.0.1/l.png\"],\"picture_num\":1,\"user_id\":9429}}";
        SSWallModel parsed = JSON.parseObject(offer, SSWallModel.class);
        // as BaseFlutterActivity hands it to the wall pages
        Intent intent = new Intent().putExtra("model", parsed);
        SSWallModel wall = (SSWallModel) intent.getSerializableExtra("model");

        assertEquals(9429, wall.getUserId());
        assertEquals("h-29", wall.getHistoryId());
        // room_id 77 and synch_room_id 88 are different values, so reading one key into the other
        // getter would fail here.
        assertEquals(77, wall.getRoomId());
        assertEquals(1, wall.getIsFollow());
        SSWallRuleModel rule = wall.getRule();
        assertEquals(2, rule.getType());
        assertEquals(1800, rule.getTpDuration());
        assertEquals(30, rule.getStartPrice());
        assertEquals(5, rule.getRenewPrice());
        assertEquals(4, rule.getMaxMember());
        assertEquals(88, rule.getMultiRoomId());
        assertEquals(600, rule.getCompeteTimeLimit());
        assertEquals("Lake", wall.getContent().getTitle());
        assertEquals("http://127.0.0.1/l.png", wall.getContent().getPictures().get(0));
        assertEquals(1, wall.getContent().getPictureNum());
    }
}
