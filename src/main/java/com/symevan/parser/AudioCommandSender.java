/*
 * Turns a command of space-separated hex bytes into 16-bit PCM samples and plays them on a
 * streaming stereo AudioTrack. enqueueCommand encodes each byte, and a trailing checksum byte, as
 * a block of level symbols with a parity bit. It then shapes the whole symbol array into a
 * waveform using one of three routines and appends the result to the synchronized pending list.
 * start2 launches a PlaybackRunnable that drains pending into the track; stop clears running,
 * waits for that thread to set finished, and drops whatever is still queued.
 */
package com.symevan.parser;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.symevan.SwipeHandler;
import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;
import com.symevan.utils.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AudioCommandSender {

    private static final String TAG = "CommandAudioTrack";
    AudioTrack track;

    private boolean running = false;
    volatile boolean finished = false;
    private boolean extendedFrame;
    private int baudRate = 0;
    private int sampleRate = 0;
    private int volume = 0;

	short[] silence = null;
    private int samplesPerBit = 0;
    /**
     * Size reported by getMinBufferSize; every generated waveform is rounded up to a whole
     * multiple of it, and the playback thread writes in chunks of this length.
     */
    int bufferSize = 0;
    private short lowLevel = 0;
    private short highLevel = 0;
    /**
     * Static, so it selects the framing for every sender at once: 9-symbol blocks with marker
     * padding when true, and 12-symbol blocks with sine or phase shaping when false.
     */
    public static boolean simpleMode = true;
    private SwipeHandler handler;

    /**
     * enqueueCommand and the playback thread both lock this list while they use it, so a check for
     * emptiness and the removal that follows happen together.
     */
    List<short[]> pending = Collections.synchronizedList(new LinkedList<short[]>());

    public AudioCommandSender(SwipeHandler handler, int baudRate, int sampleRate, int volume, short lowLevel, short highLevel, boolean extendedFrame){

        this.handler = handler;
        this.baudRate = baudRate;
        this.sampleRate = sampleRate;
        this.volume = volume;
        this.lowLevel = lowLevel;
        this.highLevel = highLevel;
        // Must come after the baudRate and sampleRate assignments, which it reads to derive
        // samplesPerBit, and before the silence allocation, which is sized from samplesPerBit.
        this.setExtendedFrame(extendedFrame);

        silence = new short[samplesPerBit * 4];
        Arrays.fill(silence, this.lowLevel);

        bufferSize = AudioTrack.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);

        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                this.sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                AudioTrack.MODE_STREAM);

        AudioUtils.setChannel(track, volume);
    }

    private short[] applyMarkerPadding(short[] message){

        // At 44100 Hz, integer division gives HIGH_SAMPLES 18 and LOW_SAMPLES 12; because 420
        // exceeds 280, HIGH_SAMPLES is never the smaller of the two.
        int HIGH_SAMPLES = sampleRate*420/1000000;
        int LOW_SAMPLES = sampleRate*280/1000000;
        int msgLength = message.length;

        // No symbol takes more than 2*HIGH_SAMPLES samples, so this bounds the output, with 400
        // extra samples left at lowLevel. A 54-symbol message at 44100 Hz needs 400 + 36*54 = 2344
        // samples, which rounds up to 4000 if bufferSize is 2000.
        int padded = 400 + ((2*HIGH_SAMPLES)*msgLength);
        if(padded < bufferSize){
            padded = bufferSize;
        }
        else if(padded%bufferSize != 0){
            padded = ((padded/bufferSize+1)*bufferSize);
        }

        short[] buffer = new short[padded];
        Arrays.fill(buffer, lowLevel);

        int idx = 0;
        for(int i = 0; i < message.length; i++){
            // A low symbol becomes a long pulse of HIGH_SAMPLES high followed by HIGH_SAMPLES low;
            // every other value becomes the shorter LOW_SAMPLES pulse.
            if(message[i] == lowLevel){
                for(int j = 0; j < HIGH_SAMPLES; j++){
                    buffer[idx++] = highLevel;
                }
                for(int j = 0; j < HIGH_SAMPLES; j++){
                    buffer[idx++] = lowLevel;
                }
            }
            else{
                for(int j = 0; j < LOW_SAMPLES; j++){
                    buffer[idx++] = highLevel;
                }
                for(int j = 0; j < LOW_SAMPLES; j++){
                    buffer[idx++] = lowLevel;
                }
            }
        }
        return buffer;
    }

    public static void setSimpleMode(boolean mode) {
        simpleMode = mode;
    }

    // bits are taken from the end of the binary string, followed by their XOR as parity bit
    private short[] encodeBits(String inputString){

        int idx = 0;
        int parity = 0;

        short buffer[];

        // The input must have at most 8 characters. Simple mode has 9 slots (8 data bits and
        // parity), and the other mode has 12 (two high start symbols, 8 data bits, parity and a
        // low stop symbol); a longer string runs past the array.
        if(simpleMode){
            buffer = new short[9];
            idx = 0;
        }else{
            buffer = new short[12];
            buffer[0] = highLevel;
            buffer[1] = highLevel;
            idx = 2;
        }

        byte[] b = inputString.getBytes();

        for(int i = (b.length-1); i >= 0; i--) {

            // Any character other than '0' is treated as a 1.
            if (b[i] == '0') {
                b[i] = 0;
            } else {
                b[i] = 1;
            }

            if (b[i] == 1) {
                buffer[idx++] = highLevel;
            } else {
                buffer[idx++] = lowLevel;
            }

            // The first bit read seeds parity and each later one is XORed in, so parity is 1
            // exactly when the data has an odd number of ones; bits 1,1,0,0,0,0,0,0 give 0 and a
            // low parity symbol.
            if(i == b.length-1){
                parity = b[i];
            }else{
                parity = parity ^ b[i];
            }
        }

        if(parity == 1){
            buffer[idx++] = highLevel;
        }else{
            buffer[idx++] = lowLevel;
        }

        if(!simpleMode){
            buffer[idx] = lowLevel;
        }
        return buffer;
    }

    private short[] modulateSine(short[] stringbits){

        int leadDots;
        if(extendedFrame){
            // Low lead-in written before symbol 0 and before every 12th symbol: ten bit periods in
            // extended frames, four otherwise.
            leadDots = samplesPerBit*10;
        }else{
            leadDots = samplesPerBit*4;
        }

        int strLength = stringbits.length;
        // Allows for two lead-ins plus one more per full 12-symbol frame, and the extra high at
        // each frame start, then rounds up to a multiple of bufferSize.
        int buflen = leadDots*2 + samplesPerBit*strLength + (strLength/12)*(leadDots) + (strLength/12 + 1)*(samplesPerBit/6);

        if(buflen < bufferSize){
            buflen = bufferSize;
        }
        else if(buflen%bufferSize != 0){
            buflen = ((buflen/bufferSize+1)*bufferSize);
        }
        short[] buffer = new short[buflen];
        Arrays.fill(buffer, lowLevel);

        // Works out to pi divided by the unrounded non-extended samplesPerBit
        // (2*baudRate*sampleRate/1000000); with baudRate 1000 and sampleRate 44100 that is
        // pi/88.2, about 0.0356 radians per sample.
        double angularfreq = 1000.0/((baudRate*2)/1000.0)*Math.PI/sampleRate;
        double angle = (3.0*Math.PI)/2.0;
        double angleinc = angularfreq;

        short midlevel = (short)((highLevel+lowLevel)/2);

        int idx = 0;
        for(int i = 0; i < strLength; i++){

            if((i == 0) || (i%12 == 0)){
                for (int j = 0; j < leadDots; j++) {
                    buffer[idx++] = lowLevel;
                }
            }

            if(stringbits[i] == highLevel){

                int phaseIdx = 0;
                angle = (3.0*Math.PI)/2.0;
                // A rising edge is drawn only where the level changes or a 12-symbol group starts.
                // From the trough at 3*pi/2, the angle grows by 10*angleinc per sample for
                // samplesPerBit/10 samples, about pi in total with the non-extended samplesPerBit
                // (8 steps of 0.356 at 88 samples per bit), so the edge climbs from low to high.
                if((i == 0) || (i%12 == 0) || (stringbits[i-1] != highLevel)){

                    for (phaseIdx = 0; phaseIdx < (samplesPerBit / 10); phaseIdx++) {

                        angle += (((double) angleinc * 2.0) * 10.0) / 2.0;
                        buffer[idx++] = (short) ((double) midlevel + (highLevel - midlevel) * (double) Math.sin(angle));
                    }

                    for (; phaseIdx < (samplesPerBit / 3); phaseIdx++){
                        buffer[idx++] = highLevel;
                    }
                }
                else{
                    for (; phaseIdx < (samplesPerBit / 3); phaseIdx++) {
                        buffer[idx++] = highLevel;
                    }
                }


                // The group's first symbol gets samplesPerBit/6 extra high samples; these do not
                // advance phaseIdx, so that symbol runs longer than samplesPerBit.
                if((i == 0) || (i%12 == 0)){
                    for (int j = 0; j < (samplesPerBit / 6); j++){
                        buffer[idx++] = highLevel;
                    }
                }

                for (; phaseIdx < ((2*(samplesPerBit)/3)); phaseIdx++){
                    buffer[idx++] = highLevel;
                }

                angle = (Math.PI)/2.0;
                // The level is held high to 9/10 of the bit, and then a sine falling from the peak
                // at pi/2 fills the last tenth. This happens at the end of the string or group, or
                // before a non-high symbol; two adjacent highs stay flat and merge. The end checks
                // come first, so stringbits[i+1] is never read past the array.
                if((i == (stringbits.length-1)) || ((i%12) == 11)){
                    for (; phaseIdx < ((samplesPerBit)*9/10); phaseIdx++){
                        buffer[idx++] = highLevel;
                    }
                    for (; phaseIdx < (samplesPerBit); phaseIdx++) {
                        angle += (((double) angleinc * 2.0) * 10.0) / 2.0;
                        buffer[idx++] = (short) ((double) midlevel + (highLevel - midlevel) * (double) Math.sin(angle));
                    }
                }
                else if((stringbits[i+1] != highLevel)){

                    for (; phaseIdx < ((samplesPerBit)*9/10); phaseIdx++){
                        buffer[idx++] = highLevel;
                    }
                    for (; phaseIdx < (samplesPerBit); phaseIdx++) {
                        angle += (((double) angleinc * 2.0) * 10.0) / 2.0;
                        buffer[idx++] = (short) ((double) midlevel + (highLevel - midlevel) * (double) Math.sin(angle));
                    }
                }
                else{
                    for (; phaseIdx < (samplesPerBit); phaseIdx++){
                        buffer[idx++] = highLevel;
                    }
                }
            }
            else{

                for (int j = 0; j < (samplesPerBit); j++){
                    buffer[idx++] = lowLevel;
                }
            }
        }

        return buffer;
    }

    private short[] modulatePhase(short[] stringbits){

        // Shorter framing than modulateSine: two bit periods of low lead-in per 12-symbol group
        // and a start stretch of samplesPerBit/4.
        int leadDots = samplesPerBit*2;

        int strLength = stringbits.length;
        int buflen = leadDots*2 + samplesPerBit*strLength + (strLength/12)*(leadDots) + (strLength/12 + 1)*(samplesPerBit/4);

        if(buflen < bufferSize){
            buflen = bufferSize;
        }
        else if(buflen%bufferSize != 0){
            buflen = ((buflen/bufferSize+1)*bufferSize);
        }
        short[] buffer = new short[buflen];
        Arrays.fill(buffer, lowLevel);

        double angularfreq = 1000.0/((baudRate*2)/1000.0)*Math.PI/sampleRate;
        // phase carried over from the previous bit
        double angle = 0;
        double angleinc = angularfreq;

        short midlevel = (short)((highLevel+lowLevel)/2);

        int idx = 0;
        for(int i = 0; i < strLength; i++){

            if((i == 0) || (i%12 == 0)){
                for (int j = 0; j < leadDots; j++) {
                    buffer[idx++] = lowLevel;
                }
            }

            // Each symbol is split into thirds: an opening sine transition, a flat plateau at its
            // own level up to 2/3, and a closing transition. Steps of 3*angleinc sweep about pi
            // over a third and steps of 1.5*angleinc sweep about pi/2; the closing angle is stored
            // in angle, so the next symbol starts where this one ended.
            double peakAngle = (Math.PI)/2.0;
            double troughAngle = (3.0*Math.PI)/2.0;
            if(stringbits[i] == highLevel){

                int phaseIdx;
                // After a low in the same group, the previous symbol ended at 2*pi (midlevel), so
                // this continues at half speed to the peak at 5*pi/2; otherwise it climbs a full
                // half wave from the trough.
                if((i != 0) && (i%12 != 0) && (stringbits[i-1] != highLevel)){
                    for (phaseIdx = 0; phaseIdx < (samplesPerBit / 3); phaseIdx++) {
                        angle += ((double) angleinc * 3.0) / 2.0;
                        buffer[idx++] = (short) ((double) midlevel + (highLevel - midlevel) * (double) Math.sin(angle));
                    }
                }
                else{
                    for (phaseIdx = 0; phaseIdx < (samplesPerBit / 3); phaseIdx++) {
                        troughAngle += (((double) angleinc * 2.0) * 3.0) / 2.0;
                        buffer[idx++] = (short) ((double) midlevel + (highLevel - midlevel) * (double) Math.sin(troughAngle));
                    }
                }

                if((i == 0) || (i%12 == 0)){
                    for (int j = 0; j < (samplesPerBit / 4); j++){
                        buffer[idx++] = highLevel;
                    }
                }
                for(; phaseIdx < ((2*(samplesPerBit)/3)); phaseIdx++){
                    buffer[idx++] = highLevel;
                }

                if((i != stringbits.length-1) && ((i%12) != 11)){
                    // Before a high, this falls from peak to trough, where the next high's opening
                    // starts; before a low, it only reaches pi (midlevel), which the low continues
                    // from. At a group or string end, no closing third is written.
                    if(stringbits[i+1] == highLevel){
                        for (; phaseIdx < (samplesPerBit); phaseIdx++) {
                            peakAngle += (((double) angleinc * 2.0) * 3.0) / 2.0;
                            buffer[idx++] = (short) ((double) midlevel + (highLevel - midlevel) * (double) Math.sin(peakAngle));
                        }
                    }
                    else{
                        for (; phaseIdx < (samplesPerBit); phaseIdx++) {
                            peakAngle += ((double) angleinc * 3.0) / 2.0;
                            buffer[idx++] = (short) ((double) midlevel + (highLevel - midlevel) * (double) Math.sin(peakAngle));
                        }
                    }
                }
                angle = peakAngle;
            }
            else{
                int phaseIdx = 0;
                if((i != 0) && (i%12 != 0)){
                    // After a high, the carried angle is pi and half speed takes it to the trough;
                    // after a low, whose closing third ended at the peak, this sweeps from pi/2
                    // down to 3*pi/2. A group's first low skips this third and stays flat low up
                    // to 2/3.
                    if(stringbits[i-1] == highLevel){
                        for (phaseIdx = 0; phaseIdx < (samplesPerBit / 3); phaseIdx++) {
                            angle += ((double) angleinc * 3.0) / 2.0;
                            buffer[idx++] = (short) ((double) midlevel + (highLevel - midlevel) * (double) Math.sin(angle));
                        }
                    }
                    else{
                        for (phaseIdx = 0; phaseIdx < (samplesPerBit / 3); phaseIdx++) {
                            peakAngle += (((double) angleinc * 2.0) * 3.0) / 2.0;
                            buffer[idx++] = (short) ((double) midlevel + (highLevel - midlevel) * (double) Math.sin(peakAngle));
                        }
                    }
                }

                for (; phaseIdx < ((2*(samplesPerBit)/3)); phaseIdx++){
                    buffer[idx++] = lowLevel;
                }

                if((i != stringbits.length-1) && ((i%12) != 11)){
                    // Before a high, this rises from the trough to 2*pi (midlevel) for the high's
                    // half-speed opening; before a low, it rises a full half wave to the peak.
                    if(stringbits[i+1] == highLevel){
                        for (; phaseIdx < (samplesPerBit);  phaseIdx++) {
                            troughAngle += ((double) angleinc * 3.0) / 2.0;
                            buffer[idx++] = (short) ((double) midlevel + (highLevel - midlevel) * (double) Math.sin(troughAngle));
                        }
                    }
                    else{
                        for (; phaseIdx < (samplesPerBit);  phaseIdx++) {
                            troughAngle += (((double) angleinc * 2.0) * 3.0) / 2.0;
                            buffer[idx++] = (short) ((double) midlevel + (highLevel - midlevel) * (double) Math.sin(troughAngle));
                        }
                    }
                }
                else{
                    for (; phaseIdx < (samplesPerBit); phaseIdx++){
                        buffer[idx++] = lowLevel;
                    }
                }
                angle = troughAngle;
            }
        }

        return buffer;
    }

    public static boolean isSimpleMode() {
        return simpleMode;
    }

    public void enqueueCommand(String command){

        String EXTEND = "00 00 00 02 ";

		String tmp = extendedFrame? EXTEND + command : command;

        String bytes[] = tmp.split(" ");
		int blocksize = simpleMode? 9 : 12;
        // One block per token plus one for the checksum, and in simple mode two more for the start
        // and end frames; '02 bb 00' in simple mode needs 3*9 + 9 + 18 = 54 symbols.
        int fullSize = (bytes.length * blocksize) + blocksize;
        if(simpleMode){
            fullSize = fullSize+(2*(blocksize));
        }
        int previx = 0;

        short buf[] = new short[fullSize];

        if(simpleMode){
        	String startFrameBits = StringUtils.convertHexToBinary("00");
    		short[] startFrame = encodeBits(startFrameBits);
            System.arraycopy(startFrame, 0, buf, previx, startFrame.length);
            previx += startFrame.length;
		}

        long checksum = 0;
        for(int l = 0; l < bytes.length; l++){
            // Tokens 0 to 3 never count toward the checksum. With extendedFrame, token 4 is
            // skipped too, and token 5 is skipped only when bytes.length - 6 is 255 or more.
            // Without extendedFrame, '09 07 03 00 05 00 84 00 00 08' sums to 5+0+132+0+0+8 = 145
            // from token 4 on, giving checksum 91.
            if(l > 3){
                if((!extendedFrame) || ((l != 4) && ((l != 5) || (bytes.length-6 < 255)))){
                    // An empty token, as a doubled space would produce, or a non-hex token makes
                    // Integer.parseInt throw here, and nothing is queued.
                    checksum += Integer.parseInt(bytes[l], 16);
                }
            }
            String bits = StringUtils.convertHexToBinary(bytes[l]);
            short[] encoded = encodeBits(bits);
            System.arraycopy(encoded, 0, buf, previx, encoded.length);
            previx += encoded.length;
        }

        // Only the low byte is kept, padded to two digits: 5 becomes 05 and 300 becomes 2c.
        String checkString = Long.toHexString(checksum%256);
        if(checkString.length() == 1){
            checkString = "0"+checkString;
        }
        String checkBits = StringUtils.convertHexToBinary(checkString);
        short[] checkEncoded = encodeBits(checkBits);
        System.arraycopy(checkEncoded, 0, buf, previx, checkEncoded.length);
        previx += checkEncoded.length;

        if(simpleMode){
        	String endFrameBits = StringUtils.convertHexToBinary("00");
    		short[] endFrame = encodeBits(endFrameBits);
            System.arraycopy(endFrame, 0, buf, previx, endFrame.length);
		}

		short[] sounds;
		if(simpleMode){
			sounds = applyMarkerPadding(buf);
		}else{
			String manufacturer = DeviceUtils.getManufacturer();
			// Non-simple waveforms use modulatePhase for one specific model string, and for
			// non-extended frames unless the manufacturer matches one of the three names listed;
			// all remaining cases use modulateSine.
			if((DeviceUtils.getModel().equals("SM-T111")) || ((!extendedFrame) && !"htc".equalsIgnoreCase(manufacturer) &&
					(!"coolpad".equalsIgnoreCase(manufacturer)) && (!"xiaomi".equalsIgnoreCase(manufacturer)))){
				sounds = modulatePhase(buf);
			}else{
				sounds = modulateSine(buf);
			}
		}

		synchronized (pending){
			pending.add(sounds);
			pending.notifyAll();
		}
    }

    public void setExtendedFrame(boolean extendedFrame) {
        this.extendedFrame = extendedFrame;
        if(extendedFrame){
			// With baudRate 1000 and sampleRate 44100, the base value is (int)88.2 = 88; extended
			// frames divide it by 8 with integer division, giving 11. The silence buffer keeps the
			// size computed in the constructor if this method is called again later.
			samplesPerBit = ((int) ((baudRate/1000.0) * 2.0 / (1000.0/sampleRate)))/8;
		}else{
			samplesPerBit = (int) ((baudRate/1000.0) * 2.0 / (1000.0/sampleRate));
		}
    }

    public boolean isExtendedFrame() {
        return extendedFrame;
    }

    public boolean isRunning() {
        return running;
    }

    public void start2(){
        if(running){
            return;
        }

        running = true;
        finished = false;

        new Thread(new PlaybackRunnable(this)).start();
    }

    public void stop(){

        if(!running){
            return;
        }

        // Clearing running ends the playback loop after its current write; the yield loop below
        // spins until that thread has stopped the track and set finished.
        running = false;

        // This loop waits until the playback thread reports that it has finished.
        while(!finished){
            Thread.yield();
        }

        pending.clear();
    }

    public void release(){

        stop();
        try{
			if(track != null){
				track.release();
			}
        }catch(Exception ie){}
        track = null;
    }
}
