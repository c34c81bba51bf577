package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.table.VideoPtpModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * P5-25: a video slice goes from the sender over the P2P data channel into the receiver, which
 * writes it whole and reports it done. The channel is WebRTC's (a device connection); here the
 * bytes the sender hands to the channel arrive at the receiver as the other side's channel does.
 */
@RunWith(RobolectricTestRunner.class)
public class PtpSliceTransferTest {

    // P5-25
    @Test
    public void aSliceSentOverTheChannelIsWrittenWholeOnTheOtherSide() throws Exception {
        GreenDaoManager.setDbName(7525);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] video = new byte[300 * 1024 + 17];
        new Random(25).nextBytes(video);
        File source = new File(dir, "slice-out.mp4");
        Files.write(source.toPath(), video);
        File target = new File(dir, "slice-in.mp4");
        target.delete();

        VideoPtpModel sent = new VideoPtpModel();
        sent.setSlice_path(source.getPath());
        sent.setSlice_size((long) video.length);
        VideoPtpModel received = new VideoPtpModel();
        received.setSlice_path(target.getPath());
        received.setSlice_size((long) video.length);
        // the receiving side lists the offered video before its bytes come
        com.fenvirel.im.chat.ImDbOpera.getInstance().addOneVideoPtpModel(received);

        SliceReceiver receiver = SliceReceiver.getInstance();
        int[] receiverState = {-1};
        receiver.addListener(new SliceReceiver.ProgressListener() {
            @Override public void onProgressChanged(VideoPtpModel model, int oldProgress, long dataLen) { }
            @Override public void onStateChanged(VideoPtpModel model, int transStatus) { receiverState[0] = transStatus; }
        });
        org.junit.Assert.assertTrue(receiver.startReceiving(received));

        PtpSender sender = PtpSender.getInstance();
        int[] senderState = {-1};
        sender.addListener(new PtpSender.Listener() {
            @Override public void onProgress(VideoPtpModel model, int progress, long length) { }
            @Override public void onFinish(VideoPtpModel model, int status) { senderState[0] = status; }
        });
        sender.setSink(new PtpVideoSync.PtpDataChannel() {
            @Override public boolean sendText(String text) { return true; }
            @Override public boolean sendBinary(byte[] data, RoomIdHolder callback) { return receiver.receiveVideoData(data.clone()); }
            @Override public long getBufferedAmount() { return 0; }
        });
        org.junit.Assert.assertTrue(sender.startUpload(sent, 0));

        long end = System.currentTimeMillis() + 10000;
        while ((senderState[0] < 0 || receiverState[0] < 0) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, senderState[0]);
        assertEquals(1, receiverState[0]);
        assertArrayEquals(video, Files.readAllBytes(target.toPath()));
        assertEquals(8, (int) received.getTrans_status());
    }
}
