/*
 * Keeps one shared cache of video tags, video types and category collections, filled from values
 * saved in PrefsStore and refreshed from the "api/video/get_tags", "api/video/get_video_type" and
 * "api/video/get_category" requests. Callers ask through fetchTags or fetchCategories and get the
 * cached list right away when it is non-empty, or later through a callback once the request ends.
 * Tag and type requests are shared: while one is in flight, further callers only join a pending
 * list, and the list is drained, and so emptied, when the answer or failure comes in. The parse
 * methods build new lists locally and then swap them into the fields, and showTagsStyled turns a
 * comma-separated id string into "#name" labels using those parsed tags.
 */
package app.util2;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.model.BigCollection;
import com.fenvirel.model.VideoTag;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class VideoTagManager {
    /**
     * Receives the outcome of a tag or type fetch; on failure the collection may be null.
     */
    public interface TagCallback {
        void onResult(boolean success, Collection tagList);
    }

    /**
     * Receives the outcome of a category fetch; fetchCategories passes null as the list on
     * failure.
     */
    public interface CategoryCallback {
        void onResult(boolean succsee, Collection tagList);
    }

    private static VideoTagManager instance;
    /**
     * Tags whose classify value is 1, replaced as a whole on each parse.
     */
    private List primaryTags;
    /**
     * Tags whose classify value is 2.
     */
    private List secondaryTags;
    /**
     * Type entries built from the type request, answered to fetchTags type 3.
     */
    private List typeList;
    /**
     * Collections whose typeFor is 2 go to featuredCategories, all others to otherCategories.
     */
    private List featuredCategories, otherCategories;
    /**
     * Tags of any classify other than 1 or 2, keyed by id; the source of names for showTagsStyled.
     */
    private HashMap tagMap;
    /**
     * Pending callbacks of tag requests. A non-empty list means a request is in flight, so later
     * callers only queue.
     */
    private List pendingCallbacks = new ArrayList(4);
    /**
     * Pending callbacks of type requests, kept in the same way.
     */
    private List pendingTypeCallbacks = new ArrayList(4);
    /**
     * Primary tags by id. Unlike the list fields it is never replaced, so entries from earlier
     * parses stay in it.
     */
    private HashMap primaryTagById = new HashMap();

    /**
     * Walks from the end and removes each entry, so the list is empty afterwards and the next
     * fetchTags call starts a fresh request; null entries, queued for null callbacks, are skipped.
     */
    private void notifyPendingCallbacks(boolean result, Collection tags) {
        TagCallback tagCallback;
        for (int i = pendingCallbacks.size() - 1; i >= 0; i--) {
            tagCallback = ((TagCallback) pendingCallbacks.remove(i));
            if (tagCallback != null) {
                tagCallback.onResult(result, tags);
            }
        }
    }

    /**
     * Drains the type queue in the same way, which lets a later type fetch send a new request.
     */
    private void notifyTypeCallbacks(boolean result, Collection tags) {
        for (int i = pendingTypeCallbacks.size() - 1; i >= 0; i--) {
            TagCallback tagCallback = (TagCallback) pendingTypeCallbacks.remove(i);
            if (tagCallback != null) {
                tagCallback.onResult(result, tags);
            }
        }
    }

    /**
     * Wraps a caller's callback so that, whatever list the shared request reports, a success
     * answers with the current list for this caller's own type: 1 primary, 2 secondary, anything
     * else the tagMap values. A null callback gives null, which the notify loop skips.
     */
    private TagCallback forTagType(final int type, final TagCallback callback) {
        if (callback == null) {
            return null;
        }
        return new TagCallback() {
            @Override
            public void onResult(boolean success, Collection tagList) {
                if (!success) {
                    callback.onResult(false, tagList);
                } else if (type == 1) {
                    callback.onResult(true, primaryTags);
                } else if (type == 2) {
                    callback.onResult(true, secondaryTags);
                } else {
                    callback.onResult(true, tagMap.values());
                }
            }
        };
    }

    /**
     * Refreshes the tag cache only, saving the raw data so the next start can parse it without a
     * request; no callbacks are involved.
     */
    private void requestTags() {
        Logger.debug("api/video/get_tags  2");
        new ApiRequest("api/video/get_tags")
                .setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest req, int err, String reason) {

                    }

                    @Override
                    public void requestFinished(ApiRequest req) {
                        JSONArray array = req.getDataArray();
                        if (array != null) {
                            PrefsStore.putString("live_tag_saved", req.getData());
                            parseTags(array);
                        }
                    }
                })
                .execute();
    }

    /**
     * Warms the caches at first use: saved JSON is parsed when present, otherwise a request is
     * sent. Any exception here is printed and the instance is still built, with some fields
     * possibly null.
     */
    private VideoTagManager() {
        try {
            String savedJsonStr = PrefsStore.getString("live_tag_saved");
            if (CommonUtils.isNotEmptyText(savedJsonStr)) {
                JSONArray array = JSON.parseArray(savedJsonStr);
                if (array != null) {
                    parseTags(array);
                }
            } else {
                requestTags();
            }

            savedJsonStr = PrefsStore.getString("live_type_saved");
            if (CommonUtils.isNotEmptyText(savedJsonStr)) {
                JSONArray array = JSON.parseArray(savedJsonStr);
                if (array != null) {
                    parseCollections(array);
                } else {
                    // A null callback makes this a cache fill only.
                    fetchCategories(true, null);
                }
            } else {
                    fetchCategories(true, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lazily creates the single instance; synchronized so two threads can't both build it and send
     * the startup requests twice.
     */
    public static synchronized VideoTagManager getInstance() {
        if (instance == null) {
            instance = new VideoTagManager();
        }
        return instance;
    }

    private void requestTypes() {
        new ApiRequest("api/video/get_video_type")
                .setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest req, int err, String reason) {
                        notifyTypeCallbacks(false, null);
                    }

                    @Override
                    public void requestFinished(ApiRequest req) {
                        JSONArray array = req.getDataArray();
                        if (array != null) {
                            PrefsStore.putString("video_type_saved", req.getData());
                            parseTypes(array);
                            notifyTypeCallbacks(true, typeList);
                        } else {
                            notifyTypeCallbacks(false, null);
                        }

                    }
                })
                .execute();
    }

    /**
     * 显示标签内容
     */
    public static void showTags(Context context, LinearLayout tagsLayout, String tags) {
        // Style 0 gives the normal colours.
        showTagsStyled(context, tagsLayout, tags, 0);
    }

    /**
     * 显示标签内容
     *
     * @param style 0为普通
     */
    public static void showTagsStyled(Context context, LinearLayout tagsLayout, String tags, int style) {
        if (tagsLayout == null) {
            return;
        }

        // Empty or null text clears all labels.
        if (CommonUtils.isEmptyText(tags)) {
            tagsLayout.removeAllViews();
            return;
        }

        int count = tagsLayout.getChildCount();
        String[] arr = tags.split(",");
        // A string made only of commas splits to an empty array, and the existing labels are then
        // left as they are.
        if (arr == null || arr.length <= 0) {
            return;
        }

        // Drops surplus views from the end. For example, with 5 children and tags "3,7", three
        // views are removed starting at index 2, and the first two are reused.
        if (count > arr.length) {
            tagsLayout.removeViews(arr.length, count - arr.length);
            count = tagsLayout.getChildCount();
        }

        int height = BitmapUtil.dpToPx(16);
        int margin = BitmapUtil.dpToPx(3);
        int padding = BitmapUtil.dpToPx(6);
        // These hold colour resource ids, resolved to colours only when a new view is made.
        int textColor;
        int backColor;
        if (style == 0) {
            textColor = R.color.tag_text_normal;
            backColor = R.color.tag_background_normal;
        } else {
            textColor = R.color.tag_background_normal;
            backColor = R.color.tag_background_highlight;
        }
        for (int i = 0; i < arr.length; i++) {
            TextView tv = null;
            // Reused views keep the colours and layout they were made with; only their text
            // changes, so a style change shows only on newly added labels.
            if (i < count) {
                tv = (TextView) tagsLayout.getChildAt(i);
            } else {
                tv = new TextView(context);
                tv.setTextSize(10f);
                tv.setPadding(padding, 0, padding, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextColor(context.getResources().getColor(textColor));
                BitmapUtil.setRoundBackground(tv, context.getResources().getColor(backColor), BitmapUtil.dpToPx(2));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
                // Only labels after the first get a left gap.
                if (i != 0) {
                    lp.leftMargin = margin;
                }
                tagsLayout.addView(tv, lp);
            }
            // An id that fails to parse becomes -1, and an id not in tagMap gives an empty name,
            // so the label reads just "#".
            tv.setText(String.format("#%s", VideoTagManager.getInstance().getTagNameFromMap(CommonUtils.parseInt(arr[i].trim()))));
        }
    }

    /**
     * Sorts each entry by classify and fills local collections first, so the fields swap to
     * complete lists only at the end; entries that parse to null are skipped.
     */
    private void parseTags(JSONArray data) {
        List primary = new ArrayList();
        List subTags = new ArrayList();
        HashMap tagMap = new HashMap(data.size());
        for (int i = 0; i < data.size(); ++i) {
            VideoTag tag = JSON.parseObject(data.getJSONObject(i).toJSONString(), VideoTag.class);
            if (tag == null) continue;
            if (tag.getClassify() == 1) {
                primary.add(tag);
                primaryTagById.put(tag.getId(), tag);
            } else if (tag.getClassify() == 2) {
                subTags.add(tag);
            } else {
                tagMap.put(tag.getId(), tag);
            }
        }
        primaryTags = primary;
        secondaryTags = subTags;
        this.tagMap = tagMap;
    }

    /**
     * A null array leaves both category lists unchanged.
     */
    private void parseCollections(JSONArray data) {
        if (data != null) {
            List featuredCategories = new ArrayList();
            List otherCategories = new ArrayList();
            for (int i = 0; i < data.size(); ++i) {
                BigCollection category = JSON.parseObject(data.getJSONObject(i).toJSONString(), BigCollection.class);
                if (category == null) continue;
                if (category.getTypeFor() == 2) {
                    featuredCategories.add(category);
                } else {
                    otherCategories.add(category);
                }
            }
            this.featuredCategories = featuredCategories;
            this.otherCategories = otherCategories;
        }
    }

    /**
     * Keeps only entries with an id of zero or more, copying the id and "type_name" into a new
     * VideoTag.
     */
    private void parseTypes(JSONArray data) {
        List typeList = new ArrayList();
        for (int i = 0; i < data.size(); i++) {
            JSONObject obj = data.getJSONObject(i);
            if (obj != null) {
                long id = obj.getLong("id");
                if (id >= 0) {
                    VideoTag tag = new VideoTag();
                    tag.setId(obj.getLong("id"));
                    tag.setName(obj.getString("type_name"));
                    typeList.add(tag);
                }
            }
        }
        this.typeList = typeList;
    }

    /**
     * Looks only at primary tags; any other id gives an empty string.
     */
    public String getTagName(long tagId) {
        if (primaryTagById.containsKey(tagId)) {
            return ((VideoTag) primaryTagById.get(tagId)).getName();
        }
        return "";
    }

    /**
     * Returns an empty string when tags are not parsed yet or the id has no entry.
     */
    public String getTagNameFromMap(long tagId) {
        if (tagMap != null && tagMap.containsKey(tagId)) {
            return ((VideoTag) tagMap.get(tagId)).getName();
        }
        return "";
    }

    /**
     * Types 1, 2 and 0 answer at once from a non-empty cache; type 3 uses its own queue and
     * request; every other value falls through to the tag request, and forTagType answers it with
     * the tagMap values.
     */
    public synchronized void fetchTags(int type, TagCallback callback) {
        if (type == 1) {
            if (primaryTags != null && !this.primaryTags.isEmpty()) {
                callback.onResult(true, primaryTags);
                return;
            }
        } else if (type == 2) {
            if (!CommonUtils.isEmptyCollection(secondaryTags)) {
                callback.onResult(true, secondaryTags);
                return;
            }
        } else if (type == 0) {
            if (tagMap != null && !this.tagMap.isEmpty()) {
                callback.onResult(true, tagMap.values());
                return;
            }
        } else if (type == 3) {
            if (typeList != null && !typeList.isEmpty()) {
                callback.onResult(true, typeList);
                return;
            }
            // Both branches queue the callback; only the first caller, when the queue was empty,
            // also sends the request.
            if (CommonUtils.isNotEmptyCollection(pendingTypeCallbacks)) {
                pendingTypeCallbacks.add(callback);
            } else {
                pendingTypeCallbacks.add(callback);
                requestTypes();
            }
            return;
        }
        // A non-empty queue means a tag request is already running, so this caller only waits for
        // it.
        if (CommonUtils.isNotEmptyCollection(pendingCallbacks)) {
            pendingCallbacks.add(forTagType(type, callback));
        } else {
            pendingCallbacks.add(forTagType(type, callback));
            Logger.debug("api/video/get_tags  1");
            new ApiRequest("api/video/get_tags")
                    .setCallback(new ApiRequest.RequestCallback2() {
                        @Override
                        public void requestFailed(ApiRequest req, int err, String reason) {
                            notifyPendingCallbacks(false, null);
                        }

                        @Override
                        public void requestFinished(ApiRequest req) {
                            JSONArray array = req.getDataArray();
                            if (array != null) {
                                PrefsStore.putString("live_tag_saved", req.getData());
                                parseTags(array);
                                // Each queued callback then answers with the list for its own
                                // type.
                                if (type == 1) {
                                    notifyPendingCallbacks(true, primaryTags);
                                } else if (type == 2) {
                                    notifyPendingCallbacks(true, secondaryTags);
                                } else {
                                    notifyPendingCallbacks(true, tagMap.values());
                                }

                            } else {
                                notifyPendingCallbacks(false, null);
                            }

                        }
                    })
                    .execute();
        }
    }

    /**
     * Answers from the chosen list when it is non-empty. Otherwise each call sends its own
     * request, with no queue, and answers with the chosen list after parsing; the callback may be
     * null.
     */
    public void fetchCategories(boolean feature, CategoryCallback callback) {
        if (feature) {
            if (featuredCategories != null && !featuredCategories.isEmpty()) {
                if (callback != null) {
                    callback.onResult(true, featuredCategories);
                }
                return;
            }
        } else {
            if (otherCategories != null && !otherCategories.isEmpty()) {
                if (callback != null) {
                    callback.onResult(true, otherCategories);
                }
                return;
            }
        }
        new ApiRequest("api/video/get_category")
                .setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest req, int err, String reason) {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                    }

                    @Override
                    public void requestFinished(ApiRequest req) {
                        JSONArray array = req.getDataArray();
                        if (array != null) {
                            PrefsStore.putString("live_type_saved", req.getData());
                            parseCollections(array);
                            if (callback != null) {
                                if (feature) {
                                    callback.onResult(true, featuredCategories);
                                } else {
                                    callback.onResult(true, otherCategories);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false, null);
                            }
                        }
                    }
                })
                .execute();
    }
}
