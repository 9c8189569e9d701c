/*
 * Keeps the current media, playback position and duration in one lazily created, process-wide
 * instance so separate components can share them. clearInstance drops it, and the next getInstance
 * builds a fresh one with null media and zero position and duration.
 */
package com.solsalio.lychee.videoplayer.state;

import com.solsalio.lychee.gallery.model.Media;

public class PlayerState {

    private Media currentMedia;
    private int position;
    private int duration;
    private static PlayerState instance;

    public static PlayerState getInstance(){
        if(instance ==  null){
            instance = new PlayerState();
            return instance;
        }

        return instance;
    }

    public static void clearInstance(){
        instance = null;
    }

    public Media getCurrentMedia() {
        return currentMedia;
    }

    public void setCurrentMedia(Media currentMedia) {
        this.currentMedia = currentMedia;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

}
