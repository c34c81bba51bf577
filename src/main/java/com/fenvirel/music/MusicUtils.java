/*
 * Converts between the app's music models (column music models, MusicModel, materials, audio
 * content and group files) and the MediaSession types used for playback. toQueueItems packs each
 * track into a MediaDescriptionCompat with an extras bundle. buildMetadata reads that same bundle
 * back by the keys "album", "image", "duration" and "genre", so the two must keep those keys in
 * step. Every converter passes artist names through artistOrDefault, which falls back to the
 * shared unknownArtist text. detectEncoding and isSameTrack are standalone helpers for files and
 * audio content.
 */
package com.fenvirel.music;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.group.model.GroupFileModel;
import com.fenvirel.material.MaterialChooseMusicActivity;
import com.fenvirel.material.model.MaterialModel;
import com.fenvirel.music.model.MusicColumnMusicsModel;
import com.fenvirel.social.model.BaseContentModels;
import com.fenvirel.social.model.MusicModel;
import com.fenvirel.synchfun.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.Logger;

/**
 * Holds only static members and no instance state.
 */
public abstract class MusicUtils {

    /**
     * Resolved once, when the class is first loaded, from the application's resources.
     * VideoHomeApplication.getInstance() must already return the running application by then, and
     * the cached text does not follow a later locale change.
     */
    public static String unknownArtist = VideoHomeApplication.getInstance().getResources().getString(R.string.unknown_artist);

    /**
     * Builds playback metadata from a description made by toQueueItems. The subtitle becomes the
     * artist, and the extras supply the album, genre, art URI and duration. The duration extra is
     * scaled by 1000; for example, 215 becomes 215000. A missing title or subtitle becomes an
     * empty string.
     */
    public static MediaMetadataCompat buildMetadata(MediaDescriptionCompat description) {
        try {
            Bundle extras = description.getExtras();
            return new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, description.getMediaId())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, extras.getString("album", ""))
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, description.getSubtitle() == null ? "" : description.getSubtitle().toString())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, CommonUtils.parseLongObjectOr(extras.getInt("duration", 0), 0L) * 1000)
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, extras.getString("genre", ""))
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, extras.getString("image", ""))
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, description.getTitle() == null ? "" : description.getTitle().toString())
                    .build();
        } catch (Exception e) {
            // Any exception, including the NullPointerException raised when the description has no
            // extras bundle, is logged and makes the method return null, so callers must handle
            // null.
            Logger.error("MusicUtils buildMetadata error %s", e.toString());
            return null;
        }
    }


    /**
     * Turns each track into a QueueItem whose queue id is the track's own id and whose media id is
     * that id as a string. The list keeps the input order and is empty for an empty input.
     */
    public static List toQueueItems(List<MusicColumnMusicsModel> musicLists) {
        List<MediaSessionCompat.QueueItem> queueItems = new ArrayList<>();
        // One builder serves every item. Each pass sets the media id, title, subtitle,
        // description, extras and URI again, so no value from the previous track carries over.
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        for (MusicColumnMusicsModel item : musicLists) {
            Bundle extras = new Bundle();
            extras.putString("album", item.getAlbum());
            extras.putString("image", item.getImage());
            extras.putLong("channelId", item.getChannelId());
            extras.putString("channelName", item.getChannelName());
            // buildMetadata multiplies this value by 1000 when it builds the duration.
            extras.putInt("duration", item.getLength());
            extras.putString("genre", item.getMusicFormat());
            String mediaId = CommonUtils.toStringOrEmpty(item.getId());
            builder.setMediaId(mediaId)
                    .setTitle(item.getMusicName())
                    .setSubtitle(artistOrDefault(item.getSinger())).setDescription(item.getIntro()).setExtras(extras);
            // A null path gets the URI ".", so the description always has a media URI, which
            // PlaybackPlayer.play hands to the MediaPlayer as its data source.
            if (item.getMusicPath() != null) {
                builder.setMediaUri(Uri.parse(item.getMusicPath()));
            } else {
                builder.setMediaUri(Uri.parse("."));
            }
            MediaSessionCompat.QueueItem queueItem = new MediaSessionCompat.QueueItem(builder.build(), item.getId());
            queueItems.add(queueItem);
        }
        return queueItems;
    }


    /**
     * The id -2 makes PlaybackPlayer.play compare this track by URI, because play only uses an id
     * that parses to a number above zero.
     */
    public static MusicColumnMusicsModel toColumnMusicModel(MusicModel item) {
        final MusicColumnMusicsModel model = new MusicColumnMusicsModel();
        model.setId(-2L);
        model.setImage(item.getIconUrl());
        // Integer division drops the remainder; for example, 215400 becomes 215.
        model.setLength(item.getDuration() / 1000);
        model.setMusicName(item.getName());
        model.setSinger(artistOrDefault(item.getSingerName()));
        model.setMusicPath(item.getUrl());
        return model;
    }

    /**
     * Copies the fields back into a MusicModel. The length is copied without scaling, and the
     * numeric id becomes its string form.
     */
    public static MusicModel toMusicModel(MusicColumnMusicsModel item) {
        final MusicModel model = new MusicModel();
        model.setName(item.getMusicName());
        model.setSingerName(artistOrDefault(item.getSinger()));
        model.setDuration(item.getLength());
        model.setIconUrl(item.getImage());
        model.setUrl(item.getMusicPath());
        model.setId(CommonUtils.toStringOrEmpty(item.getId()));
        return model;
    }

    /**
     * Builds one MusicModel per material and records whether its audio file is already on disk.
     */
    public static List materialsToMusicModels(List<MaterialModel> materialList) {
        List<MusicModel> musics = new ArrayList<>();
        for (MaterialModel item : materialList) {
            MusicModel musicModel = new MusicModel();
            musicModel.setId(String.valueOf(item.getId()));
            musicModel.setUrl(item.getVideoUrl());
            musicModel.setName(item.getName());
            musicModel.setSingerName(artistOrDefault(item.getAuthor()));
            musicModel.setDuration(item.getDuration());
            // For example, id 42 gives MUSIC_DIR + "m_42.mp3". Plain concatenation means MUSIC_DIR
            // has to end with a path separator.
            final String filePath = MaterialChooseMusicActivity.MUSIC_DIR + "m_" + musicModel.getId() + ".mp3";
            File file = new File(filePath);
            // When that path is an existing regular file, the model gets state 3 and the local
            // path; otherwise it gets state 1 and no local path.
            if (file.exists() && file.isFile()) {
                musicModel.setState(3);
                musicModel.setLocalPath(filePath);
            } else {
                musicModel.setState(1);
            }
            musics.add(musicModel);
        }
        return musics;
    }

    /**
     * Returns a list with the one converted track, or an empty list when the audio content is
     * null.
     */
    public static List audioContentToList(BaseContentModels.AudioContentModels audioContent) {
        List<MusicColumnMusicsModel> menuList = new ArrayList<>();
        MusicColumnMusicsModel mc = audioContentToColumnModel(audioContent);
        if (mc != null) {
            menuList.add(mc);
        }
        return menuList;
    }

    /**
     * Each result comes from toColumnMusicModel, so every entry has id -2 and a length divided by
     * 1000.
     */
    public static List musicModelsToColumnModels(List<MusicModel> models) {
        List<MusicColumnMusicsModel> result = new ArrayList<MusicColumnMusicsModel>();
        for (MusicModel model : models) {
            result.add(toColumnMusicModel(model));
        }
        return result;
    }

    /**
     * The format arguments are passed in the order sourceType, ownerId, itemId.
     */
    public static String getFormattedString(Context context, int sourceType, Object ownerId, String itemId) {
        return context.getString(R.string.music_format, sourceType, ownerId, itemId);
    }


    /**
     * Picks a charset name from a byte order mark in the file's first two bytes. For example, a
     * file starting EF BB reads as 0xefbb and gives "UTF-8", FF FE gives "Unicode", and FE FF
     * gives "UTF-16BE".
     */
    public static String detectEncoding(String filePath) throws IOException {
        // A missing file makes this throw FileNotFoundException, which reaches the caller through
        // the declared IOException.
        FileInputStream ins = new FileInputStream(filePath);
        BufferedInputStream in = new BufferedInputStream(ins);

        // Read the first two bytes to look for a byte order mark
        int code = (in.read() << 8) + in.read();

        // With no recognised mark the result stays "GBK". An empty or one-byte file makes read
        // return -1, so code matches no case.
        String encoding = "GBK";
        switch (code) {
            case 0xefbb:
                encoding = "UTF-8";
                break;
            case 0xfffe:
                encoding = "Unicode";
                break;
            case 0xfeff:
                encoding = "UTF-16BE";
                break;
        }
        in.close();
        ins.close();

        return encoding;
    }


    /**
     * Copies the name, author, URL, payload and cover image, and returns null for null input.
     * isSameTrack later matches tracks on the URL and payload copied here, and id -2 makes play
     * compare by URI.
     */
    public static MusicColumnMusicsModel audioContentToColumnModel(BaseContentModels.AudioContentModels audioContentModel) {
        if (audioContentModel == null) return null;
        MusicColumnMusicsModel musicColumnMusicsModel = new MusicColumnMusicsModel();
        musicColumnMusicsModel.setMusicName(audioContentModel.getName());
        musicColumnMusicsModel.setSinger(artistOrDefault(audioContentModel.getAuthor()));
        musicColumnMusicsModel.setMusicPath(audioContentModel.getUrl());
        musicColumnMusicsModel.setMusicPayload(audioContentModel.getMusicPayload());
        musicColumnMusicsModel.setImage(audioContentModel.getCoverImageUrl());
        musicColumnMusicsModel.setId(-2L);
        return musicColumnMusicsModel;
    }

    /**
     * The singer is always unknownArtist.
     */
    public static MusicColumnMusicsModel groupFileToColumnModel(GroupFileModel groupFileModel) {
        MusicColumnMusicsModel musicColumnMusicsModel = new MusicColumnMusicsModel();
        musicColumnMusicsModel.setMusicName(groupFileModel.getName());
        musicColumnMusicsModel.setSinger(unknownArtist);
        // The local path wins unless it is the empty string, in which case the download URL is
        // used.
        String musicPath = groupFileModel.getLocalPath().equals("") ? groupFileModel.getDownloadUrl() : groupFileModel.getLocalPath();
        musicColumnMusicsModel.setMusicPath(musicPath);
        musicColumnMusicsModel.setId(-2L);
        musicColumnMusicsModel.setLength(groupFileModel.getAudioLength());
        return musicColumnMusicsModel;
    }

    /**
     * Returns the shared unknownArtist text whenever CommonUtils.isEmptyText reports the name
     * empty. Every converter in this class routes artist names through here.
     */
    public static String artistOrDefault(String artist) {
        if (CommonUtils.isEmptyText(artist)) {
            return unknownArtist;
        }
        return artist;
    }


    /**
     * Two tracks match only when both are non-null, both paths are non-null and equal, and
     * payloadEquals accepts the payloads. For example, equal URLs with payloads "a" and null give
     * false.
     */
    public static boolean isSameTrack(BaseContentModels.AudioContentModels audio, MusicColumnMusicsModel track) {
        if (audio != null && track != null) {
            String path1 = track.getMusicPath();
            String path2 = audio.getUrl();
            Object pay1 = track.getMusicPayload();
            Object pay2 = audio.getMusicPayload();
            Logger.warn("path1 = %s path2 = %s pay1 = %s pay2 = %s", path1, path2, pay1, pay2);
            return path1 != null && path2 != null && path1.equals(path2) && payloadEquals(pay1, pay2);
        }
        return false;
    }

    /**
     * Null-aware equality: two nulls are equal, a non-null first value decides through its equals,
     * and a null first value with a non-null second is false.
     */
    private static boolean payloadEquals(Object pa, Object pb) {
        if (pa == null && pb == null) return true;

        if (pa != null) {
            return pa.equals(pb);
        }

        return false;
    }

}
