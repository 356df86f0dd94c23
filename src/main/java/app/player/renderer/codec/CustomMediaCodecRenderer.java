/*
 * Provides a MediaCodec video renderer with its own format-support check. supportsFormat queries
 * the codec selector for decoders of the sample MIME type, asking for a secure one when DRM data
 * is present and retrying without it. It then rates the first decoder for format, adaptive and
 * tunneling support. Tunneling is checked against a second, support-sorted decoder list from
 * getDecoderInfos, which also adds HEVC or AVC decoders for some Dolby Vision profiles.
 * isCodecUsable and hasSupportedProfileLevel compare the MIME type and profile/level from the
 * codecs string with the decoder's, and log mismatches through logCodecNoSupport.
 */
package app.player.renderer.codec;

import android.content.Context;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.C;

import java.util.Collections;
import java.util.List;

public class CustomMediaCodecRenderer extends MediaCodecVideoRenderer {

	public CustomMediaCodecRenderer(Context context, long allowedJoiningTimeMs, Handler eventHandler, VideoRendererEventListener eventListener) {
		// Uses the default codec selector, no decoder fallback, and 50 as the
		// maxDroppedFramesToNotify count for the parent renderer.
		super(context, MediaCodecSelector.DEFAULT, allowedJoiningTimeMs, false, eventHandler, eventListener, 50);
	}

	/**
	 * A null MIME type yields an empty list. For Dolby Vision, profiles DvheDtr and DvheSt add HEVC
	 * decoders and profile DvavSe adds AVC decoders after the primary ones, so
	 * MediaCodecUtil.getDecoderInfosSortedByFormatSupport must return a mutable list.
	 */
	private static List<MediaCodecInfo> getDecoderInfos(MediaCodecSelector codecSelector, Format format, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
		String mimeType = format.sampleMimeType;
		if (mimeType == null) {
			return Collections.emptyList();
		}
		List<MediaCodecInfo> decoderInfos = MediaCodecUtil.getDecoderInfosSortedByFormatSupport(codecSelector.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder), format);
		if (MimeTypes.VIDEO_DOLBY_VISION.equals(mimeType)) {
			Pair<Integer, Integer> codecProfileAndLevel = MediaCodecUtil.getCodecProfileAndLevel(format);
			if (codecProfileAndLevel != null) {
				int profile = codecProfileAndLevel.first;
				if (profile == android.media.MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheDtr || profile == android.media.MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheSt) {
					decoderInfos.addAll(codecSelector.getDecoderInfos(MimeTypes.VIDEO_H265, requiresSecureDecoder, requiresTunnelingDecoder));
				} else if (profile == android.media.MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvavSe) {
					decoderInfos.addAll(codecSelector.getDecoderInfos(MimeTypes.VIDEO_H264, requiresSecureDecoder, requiresTunnelingDecoder));
				}
			}
		}
		// The caller gets a read-only view; adding to it throws UnsupportedOperationException.
		return Collections.unmodifiableList(decoderInfos);
	}

	/**
	 * Answers true whenever something needed for the comparison is missing: a null format or codec
	 * MIME type, a codecs string with no known MIME type, or no parsable profile and level. A MIME
	 * mismatch returns false. For H.264 the profile check still runs and logs, but the result is
	 * true regardless.
	 */
	private static boolean isCodecUsable(MediaCodecInfo decoderInfo, Format format) {
		String codecMimeType = decoderInfo.mimeType;
		if (format == null || codecMimeType == null) {
			return true;
		}
		String requiredMediaCodecMimeType = MimeTypes.getMediaMimeType(format.codecs);
		if (requiredMediaCodecMimeType == null) {
			return true;
		}
		if (!codecMimeType.equals(requiredMediaCodecMimeType)) {
			logCodecNoSupport(decoderInfo, "codec.mime " + format.codecs + ", " + requiredMediaCodecMimeType);
			return false;
		}
		Pair<Integer, Integer> requiredCodecProfileAndLevel = MediaCodecUtil.getCodecProfileAndLevel(format);
		if (requiredCodecProfileAndLevel == null) {
			return true;
		}
		boolean supported = hasSupportedProfileLevel(decoderInfo, format.codecs, requiredMediaCodecMimeType, requiredCodecProfileAndLevel);
		if (!MimeTypes.VIDEO_H264.equals(requiredMediaCodecMimeType)) {
			return supported;
		}
		return true;
	}

	private static void logCodecNoSupport(MediaCodecInfo decoderInfo, String subTag) {
		Log.d("MediaCodecInfo", "NoSupport [" + subTag + "] [" + decoderInfo.name + ", " + decoderInfo.mimeType + "] [" + Util.DEVICE_DEBUG_INFO + "]");
	}

	/**
	 * Needs a supported entry with the same profile and a level at least the required one: for a
	 * required pair (P, 8), an entry (P, 16) matches while (P, 4) does not. Only a failed search
	 * is logged.
	 */
	private static boolean hasSupportedProfileLevel(MediaCodecInfo decoderInfo, String sampleMimeType, String requiredMediaCodecMimeType, Pair<Integer, Integer> requiredCodecProfileAndLevel) {
		android.media.MediaCodecInfo.CodecProfileLevel[] supportedCodecProfileAndLevels = decoderInfo.getProfileLevels();
		for (android.media.MediaCodecInfo.CodecProfileLevel supportedCodecProfileAndLevel : supportedCodecProfileAndLevels) {
			if (supportedCodecProfileAndLevel.profile == requiredCodecProfileAndLevel.first && supportedCodecProfileAndLevel.level >= requiredCodecProfileAndLevel.second) {
				return true;
			}
		}

		logCodecNoSupport(decoderInfo, "codec.profileLevel, " + sampleMimeType + ", " + requiredMediaCodecMimeType);
		return false;
	}

	@Override
	protected int supportsFormat(MediaCodecSelector codecSelector, Format format) throws MediaCodecUtil.DecoderQueryException {
		String mimeType = format.sampleMimeType;
		if (!MimeTypes.isVideo(mimeType)) {
			return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
		}
		DrmInitData drmInitData = format.drmInitData;
		boolean supportsFormatDrm;
		boolean requiresTunnelingDecoder = false;
		// Any DRM init data makes supportsFormatDrm true, and it is then passed as the
		// requiresSecureDecoder argument of the first query.
		if (drmInitData != null) {
			supportsFormatDrm = true;
		} else {
			supportsFormatDrm = false;
		}

		if (drmInitData != null) {
			for (int i = 0; i < drmInitData.schemeDataCount; i++) {
				supportsFormatDrm |= drmInitData.get(i).hasData();
			}
		}

		List<MediaCodecInfo> decoderInfos = codecSelector.getDecoderInfos(mimeType, supportsFormatDrm, requiresTunnelingDecoder);
		// When no secure decoder exists, the query is repeated for non-secure decoders, so a DRM
		// format can still find one.
		if (supportsFormatDrm && decoderInfos.isEmpty()) {
			decoderInfos = codecSelector.getDecoderInfos(mimeType, false, requiresTunnelingDecoder);
		}
		if (decoderInfos.isEmpty()) {
			return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_SUBTYPE);
		}

		// DRM is accepted when there is none, when the crypto type is FrameworkMediaCrypto, or
		// when no crypto type is set and the parent's supportsFormatDrm agrees.
		boolean supportsFormatDrmInfo = drmInitData == null || FrameworkMediaCrypto.class.equals(format.exoMediaCryptoType) || (format.exoMediaCryptoType == null && MediaCodecRenderer.supportsFormatDrm(format));
		if (!supportsFormatDrmInfo) {
			return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_DRM);
		}

		// The first decoder of the selector's list is the one rated for format and adaptive
		// support below.
		MediaCodecInfo decoderInfo = decoderInfos.get(0);
		boolean decoderCapable = decoderInfo.isFormatSupported(format);

		if (!MediaCodecRenderer.supportsFormatDrm(format)) {
			return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_DRM);
		}

		boolean tunnelingSupported = false;
		// The tunneling lookup runs only for a capable decoder and reuses decoderInfos; the
		// assignment leaves decoderInfo, taken earlier, unchanged.
		if (decoderCapable && !(decoderInfos = getDecoderInfos(codecSelector, format, supportsFormatDrm, true)).isEmpty()) {
			MediaCodecInfo tunnelingDecoderInfo = decoderInfos.get(0);
			// Tunneling counts as supported only if the first tunneling decoder both handles the
			// format and adapts seamlessly.
			if (tunnelingDecoderInfo.isFormatSupported(format) && tunnelingDecoderInfo.isSeamlessAdaptationSupported(format)) {
				tunnelingSupported = true;
			}
		}

		// These checks only log; their results don't change the reported support
		if (isCodecUsable(decoderInfo, format)) {
			if (format.width > 0 && format.height > 0) {
				if (Util.SDK_INT >= 21) {
					decoderInfo.isVideoSizeAndRateSupportedV21(format.width, format.height, format.frameRate);
				} else {
					// Before API 21 only the frame area is compared with the largest decodable
					// H.264 frame, and only a failure is logged.
					boolean frameSizeSupported = format.width * format.height <= MediaCodecUtil.maxH264DecodableFrameSize();
					if (!frameSizeSupported) {
						Log.d("MediaCodecInfo", "FalseCheck [legacyFrameSize, " + format.width + "x" + format.height + "] [" + Util.DEVICE_DEBUG_INFO + "]");
					}
				}
			}
		}

		// The three parts are passed to RendererCapabilities.create together: the format, adaptive
		// and tunneling support.
		int formatSupport = decoderCapable ? C.FORMAT_HANDLED : C.FORMAT_EXCEEDS_CAPABILITIES;
		// Adaptive support comes from the first decoder of the initial query, not from the
		// tunneling list.
		int adaptiveSupport = decoderInfo.isSeamlessAdaptationSupported(format) ? RendererCapabilities.ADAPTIVE_SEAMLESS : RendererCapabilities.ADAPTIVE_NOT_SEAMLESS;
		int tunnelingSupport = tunnelingSupported ? RendererCapabilities.TUNNELING_SUPPORTED : RendererCapabilities.TUNNELING_NOT_SUPPORTED;
		return RendererCapabilities.create(formatSupport, adaptiveSupport, tunnelingSupport);
	}
}
