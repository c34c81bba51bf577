/*
 * Parses the same image post with fastjson twice, once with "type" before "content" and once
 * after. Both results must hold image content built from the content string, which is itself a
 * JSON array of URLs.
 */
package com.fenvirel.social.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.util.Arrays;

/**
 * The shared post model: its content object follows its type whichever arrives first.
 */
public class SocialModelTest {

    @Test
    public void anImagePostBuildsItsImagesInEitherKeyOrder() {
        // The content value is a string holding a JSON array, not an array.
        SocialModel typeFirst = JSON.parseObject("{\"type\":\"img\",\"content\":\"[\\\"a.jpg\\\",\\\"b.jpg\\\"]\"}", SocialModel.class);
        SocialModel contentFirst = JSON.parseObject("{\"content\":\"[\\\"a.jpg\\\",\\\"b.jpg\\\"]\",\"type\":\"img\"}", SocialModel.class);
        // Both key orders must yield the same content class and the same URL list, in order.
        for (SocialModel post : new SocialModel[]{typeFirst, contentFirst}) {
            assertTrue(post.getContentObj() instanceof BaseContentModels.ImageContentModels);
            assertEquals(Arrays.asList("a.jpg", "b.jpg"), ((BaseContentModels.ImageContentModels) post.getContentObj()).getImageUrls());
        }
    }
}
