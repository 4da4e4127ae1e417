/*
 * Drives one AudioCommandSender's playback on its own thread, using the sender's track, pending
 * list, silence buffer and bufferSize directly. It starts the track, then, until running turns
 * false, writes the oldest queued waveform, or silence when none is queued. At the end it stops
 * the track and sets finished.
 */
package com.symevan.parser;

public class PlaybackRunnable implements Runnable {

    public final AudioCommandSender owner;

    public PlaybackRunnable(AudioCommandSender owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.track.play();

        // a buffer whose playback failed is kept and tried again
        short[] signal = null;
        while(owner.isRunning()){
            try {
                synchronized(owner.pending){
                    if(!owner.pending.isEmpty()){
                        signal = owner.pending.remove(0);
                    }
                }
                if(signal == null){
                    signal = owner.silence;
                }
                int offset = 0;
                int totalLength = signal.length;
                // Full chunks go out while more than bufferSize samples remain; the rest, or the
                // whole signal if it is no longer than bufferSize, goes out in one last write.
                while((offset+owner.bufferSize) < totalLength){
                    owner.track.write(signal, offset, owner.bufferSize);
                    offset += owner.bufferSize;
                }
                if((offset+owner.bufferSize) == totalLength){
                    owner.track.write(signal, offset, owner.bufferSize);
                }
                else{
                    owner.track.write(signal, offset, totalLength-offset);
                }
                signal = null;
            }
            catch(Exception ie){
            }
        }
        try{
			if(owner.track != null){
				owner.track.stop();
			}
        }catch(Exception e){}
        owner.finished = true;
    }
}
