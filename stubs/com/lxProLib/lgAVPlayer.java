// Stand-in for the maker's media player library (native in the original): plays a video file with JCodec's
// FrameGrab on its own thread and hands I420 frames to AVPlayerInterface on that thread, and state changes on the
// thread that makes them (the caller's, or the player's own at open, start and end).
package com.lxProLib;

import android.content.Context;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;

import java.io.File;

import unnamed.FileUtil;

public class lgAVPlayer {

    public enum Ste { Open, Start, Pause, Stop }

    public interface AVPlayerInterface {
        void lgAVPlayerTailDataCbk(lgAVPlayer player, byte[] data);
        void lgAVPlayerSateCallback(lgAVPlayer player, Ste state);
        void lgAVPlayerStreamCallback(lgAVPlayer player, long timestamp, byte[] data, int dataLength, int width, int height);
    }

    public volatile AVPlayerInterface Interface;
    public volatile Ste state = Ste.Stop;
    public volatile long curMs, durMs;
    public volatile long seekMs = -1;
    public volatile Thread worker;

    public lgAVPlayer(Context context) {
    }

    /** Plays the file at url; the type argument is ignored. */
    public void StartPlay(int type, String url) {
        state = Ste.Open;
        worker = new Thread(() -> play(url), "lgAVPlayer");
        worker.start();
    }

    public void PausePlay() {
        if (change(Ste.Start, Ste.Pause)) post(Ste.Pause);
    }

    public void ContinuePlay() {
        if (change(Ste.Pause, Ste.Start)) post(Ste.Start);
    }

    public void SeekTimeMs(long ms) {
        seekMs = ms;
    }

    public void StopPlay() {
        worker = null;
        if (stopOnce()) post(Ste.Stop);
    }

    public void lgAvRelease() {
        Interface = null;
        StopPlay();
    }

    public Ste PlayState() {
        return state;
    }

    public long GetCurTimeMs() {
        return curMs;
    }

    public long GetDurTimeMs() {
        return durMs;
    }

    synchronized boolean change(Ste from, Ste to) {
        if (state != from) return false;
        state = to;
        return true;
    }

    synchronized boolean stopOnce() {
        if (state == Ste.Stop) return false;
        state = Ste.Stop;
        return true;
    }

    /** State callbacks run only while Interface is set. */
    void post(Ste s) {
        AVPlayerInterface cb = Interface;
        if (cb != null) cb.lgAVPlayerSateCallback(this, s);
    }

    void play(String url) {
        Thread me = Thread.currentThread();
        try (SeekableByteChannel ch = NIOUtils.readableChannel(new File(url))) {
            FrameGrab grab = FrameGrab.createFrameGrab(ch);
            DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
            durMs = (long) (meta.getTotalDuration() * 1000);
            long frameMs = durMs / Math.max(1, meta.getTotalFrames());
            curMs = 0;
            post(Ste.Open);
            if (change(Ste.Open, Ste.Start)) post(Ste.Start);
            while (worker == me) {
                long t0 = System.currentTimeMillis();
                if (seekMs >= 0) {
                    grab.seekToSecondPrecise(seekMs / 1000.0);
                    curMs = seekMs;
                    seekMs = -1;
                }
                if (state == Ste.Pause) {
                    Thread.sleep(20);
                    continue;
                }
                PictureWithMetadata f = grab.getNativeFrameWithMetadata();
                if (f == null) break;
                long ts = (long) (f.getTimestamp() * 1000);
                curMs = ts;
                Picture p = f.getPicture();
                int w = p.getCroppedWidth() & ~1, h = p.getCroppedHeight() & ~1;
                byte[] data = FileUtil.toI420(p);
                AVPlayerInterface cb = Interface;
                if (cb != null) cb.lgAVPlayerStreamCallback(this, ts, data, data.length, w, h);
                Thread.sleep(Math.max(1, frameMs - (System.currentTimeMillis() - t0)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The end of the file (or a file that can't be read) stops the player.
        if (worker == me && stopOnce()) post(Ste.Stop);
    }
}
