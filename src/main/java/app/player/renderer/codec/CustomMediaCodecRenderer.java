package app.player.renderer.codec;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import f.b.a.b.d3.a0;
import f.b.a.b.d3.s0;
import f.b.a.b.e2;
import f.b.a.b.e3.d0;
import f.b.a.b.e3.u;
import f.b.a.b.g1;
import f.b.a.b.t2.k0;
import f.b.a.b.t2.w;
import f.b.a.b.v2.s;
import f.b.a.b.v2.t;
import f.b.a.b.v2.v;

import java.util.Collections;
import java.util.List;

public class CustomMediaCodecRenderer extends u {

	public CustomMediaCodecRenderer(Context context, long allowedJoiningTimeMs, Handler eventHandler, d0 eventListener) {
		super(context, f.b.a.b.v2.u.a, allowedJoiningTimeMs, false, eventHandler, eventListener, 50);
	}

	/**
	 * A null MIME type yields an empty list. For Dolby Vision, profiles 16 and 256 add HEVC
	 * decoders and profile 512 adds AVC decoders after the primary ones, so v.p must return a
	 * mutable list.
	 */
	private static List<s> getDecoderInfos(f.b.a.b.v2.u codecSelector, g1 format, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws v.c_2 {
		String mimeType = format.y;
		if (mimeType == null) {
			return Collections.emptyList();
		}
		List<s> decoderInfos = v.p(codecSelector.a(mimeType, requiresSecureDecoder, requiresTunnelingDecoder), format);
		if ("video/dolby-vision".equals(mimeType)) {
			Pair<Integer, Integer> codecProfileAndLevel = v.l(format);
			if (codecProfileAndLevel != null) {
				int profile = codecProfileAndLevel.first;
				if (profile == 16 || profile == 256) {
					decoderInfos.addAll(codecSelector.a("video/hevc", requiresSecureDecoder, requiresTunnelingDecoder));
				} else if (profile == 512) {
					decoderInfos.addAll(codecSelector.a("video/avc", requiresSecureDecoder, requiresTunnelingDecoder));
				}
			}
		}
		return Collections.unmodifiableList(decoderInfos);
	}

	/**
	 * Missing format or codec MIME data counts as usable. A MIME mismatch is rejected. A failed
	 * profile and level check is only logged for AVC and still returns true.
	 */
	private static boolean isCodecUsable(s decoderInfo, g1 format) {
		String codecMimeType = decoderInfo.b;
		if (format == null || codecMimeType == null) {
			return true;
		}
		String requiredMediaCodecMimeType = a0.g(format.v);
		if (requiredMediaCodecMimeType == null) {
			return true;
		}
		if (!codecMimeType.equals(requiredMediaCodecMimeType)) {
			logCodecNoSupport(decoderInfo, "codec.mime " + format.v + ", " + requiredMediaCodecMimeType);
			return false;
		}
		Pair<Integer, Integer> requiredCodecProfileAndLevel = v.l(format);
		if (requiredCodecProfileAndLevel == null) {
			return true;
		}
		boolean supported = hasSupportedProfileLevel(decoderInfo, format.v, requiredMediaCodecMimeType, requiredCodecProfileAndLevel);
		if (!"video/avc".equals(requiredMediaCodecMimeType)) {
			return supported;
		}
		return true;
	}

	private static void logCodecNoSupport(s decoderInfo, String subTag) {
		Log.d("MediaCodecInfo", "NoSupport [" + subTag + "] [" + decoderInfo.a + ", " + decoderInfo.b + "] [" + s0.e + "]");
	}

	/**
	 * A decoder matches when it offers the exact profile at a level at least as high as required.
	 * An empty list logs and returns false.
	 */
	private static boolean hasSupportedProfileLevel(s decoderInfo, String sampleMimeType, String requiredMediaCodecMimeType, Pair<Integer, Integer> requiredCodecProfileAndLevel) {
		MediaCodecInfo.CodecProfileLevel[] supportedCodecProfileAndLevels = decoderInfo.g();
		for (MediaCodecInfo.CodecProfileLevel supportedCodecProfileAndLevel : supportedCodecProfileAndLevels) {
			if (supportedCodecProfileAndLevel.profile == requiredCodecProfileAndLevel.first && supportedCodecProfileAndLevel.level >= requiredCodecProfileAndLevel.second) {
				return true;
			}
		}

		logCodecNoSupport(decoderInfo, "codec.profileLevel, " + sampleMimeType + ", " + requiredMediaCodecMimeType);
		return false;
	}

	@Override
	protected int m1(f.b.a.b.v2.u codecSelector, g1 format) throws v.c_2 {
		String mimeType = format.y;
		if (!a0.s(mimeType)) {
			return e2.a(0);
		}
		w drmInitData = format.B;
		boolean supportsFormatDrm;
		boolean requiresTunnelingDecoder = false;
		if (drmInitData != null) {
			supportsFormatDrm = true;
		} else {
			supportsFormatDrm = false;
		}

		if (drmInitData != null) {
			for (int i = 0; i < drmInitData.q; i++) {
				supportsFormatDrm |= drmInitData.f(i).c();
			}
		}

		List<s> decoderInfos = codecSelector.a(mimeType, supportsFormatDrm, requiresTunnelingDecoder);
		// If no decoder is found while DRM is required, the lookup is retried without that
		// requirement.
		if (supportsFormatDrm && decoderInfos.isEmpty()) {
			decoderInfos = codecSelector.a(mimeType, false, requiresTunnelingDecoder);
		}
		if (decoderInfos.isEmpty()) {
			return e2.a(1);
		}

		boolean supportsFormatDrmInfo = drmInitData == null || k0.class.equals(format.R) || (format.R == null && t.n1(format));
		if (!supportsFormatDrmInfo) {
			return e2.a(2);
		}

		// Only the first decoder in the list is checked for capability and adaptive support.
		s decoderInfo = decoderInfos.get(0);
		boolean decoderCapable = decoderInfo.m(format);

		if (!t.n1(format)) {
			return e2.a(2);
		}

		boolean tunnelingSupported = false;
		// This reassigns decoderInfos to the tunneling list; decoderInfo still refers to the first
		// decoder from the earlier lookup.
		if (decoderCapable && !(decoderInfos = getDecoderInfos(codecSelector, format, supportsFormatDrm, true)).isEmpty()) {
			s tunnelingDecoderInfo = decoderInfos.get(0);
			if (tunnelingDecoderInfo.m(format) && tunnelingDecoderInfo.o(format)) {
				tunnelingSupported = true;
			}
		}

		// These checks only log; their results don't change the reported support
		if (isCodecUsable(decoderInfo, format)) {
			if (format.D > 0 && format.E > 0) {
				if (s0.a >= 21) {
					decoderInfo.t(format.D, format.E, format.F);
				} else {
					boolean frameSizeSupported = format.D * format.E <= v.I();
					if (!frameSizeSupported) {
						Log.d("MediaCodecInfo", "FalseCheck [legacyFrameSize, " + format.D + "x" + format.E + "] [" + s0.e + "]");
					}
				}
			}
		}

		// The three parts are passed to e2.b together: 4 or 3 for the format, 16 or 8 for adaptive
		// support, and 32 or 0 for tunneling.
		int formatSupport = decoderCapable ? 4 : 3;
		int adaptiveSupport = decoderInfo.o(format) ? 16 : 8;
		int tunnelingSupport = tunnelingSupported ? 32 : 0;
		return e2.b(formatSupport, adaptiveSupport, tunnelingSupport);
	}
}
