package app.player.audio;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.BaseAudioProcessor;

import java.nio.ByteBuffer;

public final class VolumeAudioProcessor extends BaseAudioProcessor {

	private float volume = 0.0f;
	private boolean enabled;

	@Override
	protected AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat inputAudioFormat) throws AudioProcessor.UnhandledAudioFormatException {
		int encoding = inputAudioFormat.encoding;
		// 2: 16-bit, 536870912: 24-bit, 805306368: 32-bit, 3: 8-bit PCM
		if (encoding == 2
				|| encoding == 536870912
				|| encoding == 805306368
				|| encoding == 3) {
			// When enabled, the output keeps the input's a and b but always uses encoding 2; when
			// disabled it returns t.a.e instead.
			return enabled ? new AudioProcessor.AudioFormat(inputAudioFormat.sampleRate, inputAudioFormat.channelCount, 2) : AudioProcessor.AudioFormat.NOT_SET;
		}
		// Any encoding not listed above is rejected by throwing t.b.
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
		ByteBuffer buffer = replaceOutputBuffer(inputAudioFormat.encoding == 3 ? size * 2 : size);
		double multiplier = 1.0;
		// Volume 0 leaves samples unchanged. Volume 1 gives 10^(2/20) ≈ 1.26. Volume -1 gives
		// -1/(-2) = 0.5, and volume -3 gives 0.25.
		if (volume > 0) {
			multiplier = Math.pow(10.0, (volume + 1) / 20.0);
		} else if (volume < 0) {
			multiplier = -1 / (volume - 1);
		}
		switch (inputAudioFormat.encoding) {
			case 536870912:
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
			case 805306368:
				//Slices audio in 32bit chunks
				for (int i = inputBufferStartPos; i < inputBufferEndPos; i += 4) {
					byte[] bytes = new byte[2];
					bytes[0] = inputBuffer.get(i + 3);
					bytes[1] = inputBuffer.get(i + 2);
					writeScaledSample(buffer, multiplier, ByteBuffer.wrap(bytes).getShort());
				}
				break;
			case 2:
				//Slices audio in 16bit chunks
				for (int i = inputBufferStartPos; i < inputBufferEndPos; i += 2) {
					byte[] bytes = new byte[2];
					bytes[0] = inputBuffer.get(i + 1);
					bytes[1] = inputBuffer.get(i);
					writeScaledSample(buffer, multiplier, ByteBuffer.wrap(bytes).getShort());
				}
				break;
			case 3:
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
