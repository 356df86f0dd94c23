package app.player.audio;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.BaseAudioProcessor;
import com.google.android.exoplayer2.C;

import java.nio.ByteBuffer;

public final class VolumeAudioProcessor extends BaseAudioProcessor {

	private float volume = 0.0f;
	private boolean enabled;

	@Override
	protected AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat inputAudioFormat) throws AudioProcessor.UnhandledAudioFormatException {
		int encoding = inputAudioFormat.encoding;
		if (encoding == C.ENCODING_PCM_16BIT
				|| encoding == C.ENCODING_PCM_24BIT
				|| encoding == C.ENCODING_PCM_32BIT
				|| encoding == C.ENCODING_PCM_8BIT) {
			// When enabled, the output keeps the input's sampleRate and channelCount but always
			// uses 16-bit PCM; when disabled it returns AudioFormat.NOT_SET instead.
			return enabled ? new AudioProcessor.AudioFormat(inputAudioFormat.sampleRate, inputAudioFormat.channelCount, C.ENCODING_PCM_16BIT) : AudioProcessor.AudioFormat.NOT_SET;
		}
		// Any encoding not listed above is rejected by throwing UnhandledAudioFormatException.
		throw new AudioProcessor.UnhandledAudioFormatException(inputAudioFormat);
	}

	@Override
	public void queueInput(ByteBuffer inputBuffer) {
		if (inputBuffer == null) {
			return;
		}
		int inputBufferStartPos = inputBuffer.position();
		int inputBufferEndPos = inputBuffer.limit();
		int size = inputBufferEndPos - inputBufferStartPos;
		// 8-bit samples are widened to 16 bits, so their output takes twice the input's bytes.
		ByteBuffer buffer = replaceOutputBuffer(inputAudioFormat.encoding == C.ENCODING_PCM_8BIT ? size * 2 : size);
		double multiplier = 1.0;
		// Volume 0 leaves samples unchanged. Volume 1 gives 10^(2/20) ≈ 1.26. Volume -1 gives
		// -1/(-2) = 0.5, and volume -3 gives 0.25.
		if (volume > 0) {
			multiplier = Math.pow(10.0, (volume + 1) / 20.0);
		} else if (volume < 0) {
			multiplier = -1 / (volume - 1);
		}
		switch (inputAudioFormat.encoding) {
			case C.ENCODING_PCM_24BIT:
				//Slices audio in 24bit chunks
				for (int i = inputBufferStartPos; i < inputBufferEndPos; i += 3) {
					// Only the two most significant bytes of each little-endian sample are kept,
					// reversed into the big-endian order that getShort reads.
					byte[] bytes = new byte[2];
					bytes[0] = inputBuffer.get(i + 2);
					bytes[1] = inputBuffer.get(i + 1);
					writeScaledSample(buffer, multiplier, ByteBuffer.wrap(bytes).getShort());
				}
				break;
			case C.ENCODING_PCM_32BIT:
				//Slices audio in 32bit chunks
				for (int i = inputBufferStartPos; i < inputBufferEndPos; i += 4) {
					byte[] bytes = new byte[2];
					bytes[0] = inputBuffer.get(i + 3);
					bytes[1] = inputBuffer.get(i + 2);
					writeScaledSample(buffer, multiplier, ByteBuffer.wrap(bytes).getShort());
				}
				break;
			case C.ENCODING_PCM_16BIT:
				//Slices audio in 16bit chunks
				for (int i = inputBufferStartPos; i < inputBufferEndPos; i += 2) {
					byte[] bytes = new byte[2];
					bytes[0] = inputBuffer.get(i + 1);
					bytes[1] = inputBuffer.get(i);
					writeScaledSample(buffer, multiplier, ByteBuffer.wrap(bytes).getShort());
				}
				break;
			case C.ENCODING_PCM_8BIT:
				//Widens unsigned 8bit audio to 16bit
				for (int i = inputBufferStartPos; i < inputBufferEndPos; i++) {
					writeScaledSample(buffer, multiplier, (short) (((inputBuffer.get(i) & 0xFF) - 128) << 8));
				}
				break;
		}

		// Moving the position to the limit marks all input as consumed.
		inputBuffer.position(inputBuffer.limit());
		// Flipping makes the bytes just written readable from position 0.
		buffer.flip();
	}

	private void writeScaledSample(ByteBuffer buffer, double multiplier, short audioSample) {
		// Products past the 16-bit range are clipped to it instead of wrapping around.
		short volumeAdjusted = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, audioSample * multiplier));
		//Restore audio to 16bit format
		byte[] convertToInts = ByteBuffer.allocate(2).putShort(volumeAdjusted).array();
		// The low byte is written first, so the output is little-endian again.
		buffer.put(convertToInts[1]);
		buffer.put(convertToInts[0]);
	}
}
