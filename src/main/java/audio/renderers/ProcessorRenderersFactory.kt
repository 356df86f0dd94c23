/*
 * Builds ExoPlayer renderers whose audio output runs through a caller-supplied list of audio
 * processors, and whose text output uses a single subtitle renderer. DefaultRenderersFactory calls
 * both overrides while it assembles the renderers.
 */
package audio.renderers

import android.content.Context
import android.os.Looper
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.text.TextRenderer
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.AudioCapabilities
import com.google.android.exoplayer2.audio.AudioProcessor
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.text.SubtitleDecoderFactory

/**
 * Renderers factory whose audio sink runs the given audio processors.
 */
open class ProcessorRenderersFactory(context: Context, private val audioProcessors: List<AudioProcessor>) : DefaultRenderersFactory(context) {

    override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean, enableOffload: Boolean): AudioSink {
        val capabilities = AudioCapabilities.getCapabilities(context)
        // The list is spread into the chain's varargs in list order.
        val processorChain = DefaultAudioSink.DefaultAudioProcessorChain(*audioProcessors.toTypedArray<AudioProcessor>())
        // The boolean offload flag becomes the sink's integer mode: 1 when enabled, 0 otherwise.
        return DefaultAudioSink(
            capabilities, processorChain, enableFloatOutput, enableAudioTrackPlaybackParams,
            if (enableOffload) 1 else 0
        )
    }

    /**
     * Adds exactly one TextRenderer with the default subtitle decoder factory in place of the
     * default text renderers; extensionRendererMode is not used.
     */
    override fun buildTextRenderers(context: Context, output: TextOutput, outputLooper: Looper, extensionRendererMode: Int, out: ArrayList<Renderer>) {
        out.add(TextRenderer(output, outputLooper, SubtitleDecoderFactory.DEFAULT))
    }
}
