/*
 * A row showing one storage item of the kind fixed at construction. Type 0 fills name, size,
 * duration, state, time and a channel string from a video item; type 1 fills name, size, duration
 * and upload time from a music item; type 2 fills only size and upload time from an album image
 * item. The areas that types 1 and 2 don't use are hidden once, right after inflation. Each setter
 * stores its model and refreshes the texts, but only the model matching the type is read.
 */
package actionsheet;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.social.model.MusicModel;
import com.fenvirel.social.model.SpaceAlbumModel;
import com.fenvirel.social.model.SpaceVideoItem;
import com.fenvirel.synchfun.R;

public class SpaceItemView extends LinearLayout {
    private LinearLayout layout_once;

    private TextView tvName;
    private TextView tvSize;
    private TextView tvDuration;
    private TextView tvState;
    private TextView tvTime;
    private TextView tvChannel;
    private SpaceVideoItem videoItem;
    private MusicModel musicItem;
    private SpaceAlbumModel albumIMGItem;
    private int type;

    public SpaceItemView(Context context, int type) {
        super(context);
        // Assigned before inflation because hiding the unused areas reads it.
        this.type = type;
        initLayout(context);
    }

    private void inVisibleTxtArea() {
        // Type 1 hides two areas, and type 2 hides two more on top of those. Type 0 and any other
        // value keep all areas visible.
        if (type == 1 || type == 2) {
            layout_once.setVisibility(View.GONE);
            LinearLayout layout_before = findViewById(R.id.zs);
            layout_before.setVisibility(View.GONE);
            if (type == 2) {
                LinearLayout layout_top = findViewById(R.id.ys);
                layout_top.setVisibility(View.GONE);
                findViewById(R.id.ws).setVisibility(View.GONE);
            }
        }
    }

    private void initLayout(Context context) {
        View.inflate(context, R.layout.C5, this);

        layout_once = findViewById(R.id.xs);
        tvName = findViewById(R.id.As);
        tvSize = findViewById(R.id.Bs);
        tvDuration = findViewById(R.id.us);
        tvState = findViewById(R.id.Cs);
        tvTime = findViewById(R.id.Ds);
        tvChannel = findViewById(R.id.vs);
        inVisibleTxtArea();
    }

    private void refreshViewContent() {

        // A null model or a model of the wrong kind leaves the texts unchanged, so setting a music
        // item on a type 0 row shows nothing new.
        if (type == 0 && videoItem != null) {
            tvName.setText(videoItem.getName());
            tvSize.setText(videoItem.getVideoSize());
            tvDuration.setText(videoItem.getTimeDuration());
            tvState.setText(videoItem.getVideoState());
            tvTime.setText(videoItem.getVideoTime());
            // setText with an int treats it as a string resource id, so the channel flag picks one
            // of two strings.
            tvChannel.setText(videoItem.isInChannel() ? R.string.lb : R.string.Sd);
        } else if (type == 1 && musicItem != null) {
            tvName.setText(musicItem.getName());
            tvSize.setText(musicItem.getMusicSize());
            tvDuration.setText(musicItem.getMusicDuration());
            tvTime.setText(musicItem.getUploadTime());
        } else if (type == 2 && albumIMGItem != null) {
            // Album items fill only size and time; the other text views keep the text they had
            // before.
            tvSize.setText(albumIMGItem.getPicSize());
            tvTime.setText(albumIMGItem.getUploadTime());
        }
    }

    public void setAlbumIMGSpaceItem(SpaceAlbumModel item) {
        this.albumIMGItem = item;
        refreshViewContent();
    }

    public void setMusicSpaceItem(MusicModel item) {
        this.musicItem = item;
        refreshViewContent();
    }

    public void setVideoSpaceItem(SpaceVideoItem item) {
        this.videoItem = item;
        refreshViewContent();
    }
}
