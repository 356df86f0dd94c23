package audio.renderers

import android.content.Context
import android.os.Looper
import f.b.a.b.a3.l_2
import f.b.a.b.a3.m_2
import f.b.a.b.d2
import f.b.a.b.p2.c0
import f.b.a.b.p2.q
import f.b.a.b.p2.t
import f.b.a.b.p2.w
import f.b.a.b.y0

/**
 * Renderers factory whose audio sink runs the given audio processors.
 */
open class ProcessorRenderersFactory(context: Context, private val audioProcessors: List<t>) : y0(context) {

    override fun c(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean, enableOffload: Boolean): w {
        val capabilities = q.c(context)
        val processorChain = c0.d_2(*audioProcessors.toTypedArray<t>())
        // Offload is passed as an int mode: 1 when enabled, 0 otherwise.
        return c0(
            capabilities, processorChain, enableFloatOutput, enableAudioTrackPlaybackParams,
            if (enableOffload) 1 else 0
        )
    }

    override fun g(context: Context, output: l_2, outputLooper: Looper, extensionRendererMode: Int, out: ArrayList<d2>) {
        // Adds exactly one renderer and does not call super, so this is the only renderer
        // contributed here.
        out.add(m_2(output, outputLooper, AudioSinkOptions()))
    }
}
