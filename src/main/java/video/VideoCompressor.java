package video;

import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.jalnevo.swiper1.mp4compose.VideoFormatMimeType;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Re-encodes a video file to the given size and bit rate on a worker thread. The audio track is
 * copied unchanged unless muted. The listener is called on the worker thread.
 */
public class VideoCompressor {

	/**
	 * All callbacks run on the worker thread. onProgress comes only when the source reports a
	 * duration.
	 */
	public interface VideoCompressListener {
		void onProgress(double progress);

		void onCurrentWrittenVideoTime(long timeUs);

		void onCompleted();

		void onCanceled();

		void onFailed(Exception exception);
	}

	/**
	 * Wait for each codec buffer call, in microseconds (10 ms).
	 */
	public static final long TIMEOUT_US = 10000;

	public String srcPath;
	public String destPath;
	public int width;
	public int height;
	public int bitrate;
	public boolean mute;
	public VideoFormatMimeType mimeType = VideoFormatMimeType.AVC;
	public VideoCompressListener listener;

	public MediaCodec encoder;
	public MediaMuxer muxer;
	public int muxVideoTrack = -1;
	public long durationUs;

	public VideoCompressor(String srcPath, String destPath) {
		this.srcPath = srcPath;
		this.destPath = destPath;
	}

	public VideoCompressor size(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public VideoCompressor mute(boolean mute) {
		this.mute = mute;
		return this;
	}

	public VideoCompressor videoBitrate(int bitrate) {
		this.bitrate = bitrate;
		return this;
	}

	public VideoCompressor videoFormatMimeType(VideoFormatMimeType mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	public VideoCompressor listener(VideoCompressListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Returns at once. An InterruptedException ends in onCanceled and any other exception in
	 * onFailed. The listener must be set before start.
	 */
	public VideoCompressor start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					compress();
					listener.onCompleted();
				} catch (InterruptedException e) {
					listener.onCanceled();
				} catch (Exception e) {
					listener.onFailed(e);
				}
			}
		}).start();
		return this;
	}

	public void compress() throws IOException, InterruptedException {
		File dest = new File(destPath);
		// Missing parent folders are created so the muxer can open the file.
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		MediaExtractor extractor = new MediaExtractor();
		MediaCodec decoder = null;
		try {
			extractor.setDataSource(srcPath);
			int videoTrack = -1, audioTrack = -1;
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
				// Only the first video track and the first audio track are used.
				if (mime.startsWith("video/") && videoTrack < 0) {
					videoTrack = i;
				} else if (mime.startsWith("audio/") && audioTrack < 0) {
					audioTrack = i;
				}
			}
			if (videoTrack < 0) {
				throw new IOException("No video track in " + srcPath);
			}
			MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
			int rotation = inputFormat.containsKey("rotation-degrees") ? inputFormat.getInteger("rotation-degrees") : 0;
			// A missing duration is 0, which turns onProgress off.
			durationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0;
			// The size is given as shown on screen; a rotated source is encoded unrotated and
			// keeps its rotation as the orientation hint.
			int outWidth = (rotation % 180 == 0 ? width : height) & ~1;
			int outHeight = (rotation % 180 == 0 ? height : width) & ~1;

			MediaFormat outputFormat = MediaFormat.createVideoFormat(mimeType.mimeType, outWidth, outHeight);
			outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
			outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
			outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			encoder = MediaCodec.createEncoderByType(mimeType.mimeType);
			encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			encoder.start();

			// Flexible YUV lets getOutputImage give planes that scaleFrame can read.
			inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
			decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
			decoder.configure(inputFormat, null, null, 0);
			decoder.start();

			muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			muxer.setOrientationHint(rotation);
			// The audio track is added before the loop, as no track can be added after
			// drainEncoder starts the muxer.
			int muxAudioTrack = -1;
			if (!mute && audioTrack >= 0) {
				muxAudioTrack = muxer.addTrack(extractor.getTrackFormat(audioTrack));
			}

			extractor.selectTrack(videoTrack);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean inputDone = false, decodeDone = false, encodeDone = false;
			while (!encodeDone) {
				// Checked once per pass, so an interrupt cancels within one pass.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				if (!inputDone) {
					int index = decoder.dequeueInputBuffer(TIMEOUT_US);
					if (index >= 0) {
						int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
						if (size < 0) {
							// The end of input is sent as an empty buffer flagged END_OF_STREAM.
							decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
							extractor.advance();
						}
					}
				}
				if (!decodeDone) {
					int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
					if (index >= 0) {
						decodeDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
						int encoderIndex;
						// Output is drained while waiting; otherwise a full encoder could never
						// free an input buffer.
						while ((encoderIndex = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
							drainEncoder();
						}
						int capacity = 0;
						// An empty decoder buffer, such as the final end-of-stream one, is queued
						// with size 0 so that only its flag is passed on.
						if (info.size > 0) {
							// A scaled frame fills the whole input buffer, so its capacity is the
							// size queued.
							capacity = encoder.getInputBuffer(encoderIndex).capacity();
							scaleFrame(decoder.getOutputImage(index), encoder.getInputImage(encoderIndex));
						}
						encoder.queueInputBuffer(encoderIndex, 0, capacity, info.presentationTimeUs,
								decodeDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
						decoder.releaseOutputBuffer(index, false);
					}
				}
				encodeDone = drainEncoder();
			}

			// Audio is copied after all video, from the start of the file, sample by sample. One
			// sample must fit in 1 MB.
			if (muxAudioTrack >= 0) {
				extractor.unselectTrack(videoTrack);
				extractor.selectTrack(audioTrack);
				extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
				ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
				int size;
				while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
					info.set(0, size, extractor.getSampleTime(),
							(extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
					muxer.writeSampleData(muxAudioTrack, buffer, info);
					extractor.advance();
				}
			}
			// The finally releases each object that was created, also on failure or cancel.
			muxer.stop();
		} finally {
			extractor.release();
			if (decoder != null) {
				decoder.release();
			}
			if (encoder != null) {
				encoder.release();
			}
			if (muxer != null) {
				muxer.release();
			}
		}
	}

	/**
	 * Moves encoded output into the file; returns true at the end of the stream. The muxer starts
	 * once the encoder reports its format.
	 */
	public boolean drainEncoder() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
		// Comes once, before the first encoded buffer. The audio track was already added by then.
		if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			muxVideoTrack = muxer.addTrack(encoder.getOutputFormat());
			muxer.start();
		} else if (index >= 0) {
			// Codec config data is left out, as the track format given to the muxer carries it.
			if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
				muxer.writeSampleData(muxVideoTrack, encoder.getOutputBuffer(index), info);
				listener.onCurrentWrittenVideoTime(info.presentationTimeUs);
				if (durationUs > 0) {
					listener.onProgress(Math.min(1.0, (double) info.presentationTimeUs / durationUs));
				}
			}
			encoder.releaseOutputBuffer(index, false);
			// END_OF_STREAM ends the loop in compress; format changes and timeouts return false.
			return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
		}
		return false;
	}

	/**
	 * Copies a decoded YUV 4:2:0 frame into the encoder's frame, resizing by nearest pixel.
	 */
	public static void scaleFrame(Image source, Image target) {
		Rect crop = source.getCropRect();
		Image.Plane[] in = source.getPlanes();
		Image.Plane[] out = target.getPlanes();
		for (int plane = 0; plane < 3; plane++) {
			int shift = plane == 0 ? 0 : 1;
			int targetWidth = target.getWidth() >> shift, targetHeight = target.getHeight() >> shift;
			int sourceWidth = crop.width() >> shift, sourceHeight = crop.height() >> shift;
			int left = crop.left >> shift, top = crop.top >> shift;
			ByteBuffer src = in[plane].getBuffer(), dst = out[plane].getBuffer();
			int srcRow = in[plane].getRowStride(), srcPixel = in[plane].getPixelStride();
			int dstRow = out[plane].getRowStride(), dstPixel = out[plane].getPixelStride();
			for (int y = 0; y < targetHeight; y++) {
				int sourceRow = (top + y * sourceHeight / targetHeight) * srcRow;
				for (int x = 0; x < targetWidth; x++) {
					// Absolute get and put leave the buffer positions unchanged.
					dst.put(y * dstRow + x * dstPixel, src.get(sourceRow + (left + x * sourceWidth / targetWidth) * srcPixel));
				}
			}
		}
	}
}
