// Stands in for the phone's part: its media decoders. Robolectric's MediaCodec shadow lists no codec, so ExoPlayer
// would find no decoder for a track. install() lists one fake decoder for each type below. Nothing is decoded: an
// audio decoder gives one frame of silence (16-bit PCM, the frame's length) per input buffer, which Robolectric's
// AudioTrack "plays" at once; a video decoder copies its input to its output, and the frames are shown nowhere.
package it.mediaset.testing

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.nio.ByteBuffer

/**
 * Every call to install() adds one codec-list entry and one decoder per MIME type, and decoder()
 * links the two by a shared name.
 */
object HostCodecs {
    /** Call before a player is built (e.g. in @Before): Robolectric forgets the codecs after each test. */
    @JvmStatic
    fun install() {
        // With 1152 samples per frame, a stereo stream gets 1152 × 2 bytes × 2 channels = 4608
        // bytes of silence per input buffer.
        decoder(MediaFormat.MIMETYPE_AUDIO_MPEG, AudioFrames(1152)) // MPEG-1 layer III (44.1 and 48 kHz streams)
        // The AAC entry advertises the LC and HE profiles and gives 1024 samples of silence per
        // input buffer.
        decoder(MediaFormat.MIMETYPE_AUDIO_AAC, AudioFrames(1024), level(CodecProfileLevel.AACObjectLC, 0), level(CodecProfileLevel.AACObjectHE, 0))
        // The video decoder lists Baseline, Main and High, each up to level 5.2, and copies its
        // input to its output unchanged, which also consumes the input.
        decoder(MediaFormat.MIMETYPE_VIDEO_AVC, { input, output -> output.put(input) },
            *intArrayOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh)
                .map { level(it, CodecProfileLevel.AVCLevel52) }.toTypedArray())
        MediaCodecUtil.clearDecoderInfoCache() // ExoPlayer keeps the codec list of an earlier test otherwise
    }

    /**
     * The output size follows the configured channel count. Before onConfigured runs, it assumes
     * two channels (samples × 4 bytes).
     */
    private class AudioFrames(private val samples: Int) : ShadowMediaCodec.CodecConfig.Codec {
        private var frameBytes = samples * 4
        override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
            // For example, 1024 samples on a mono stream give 2048 bytes per output frame.
            frameBytes = samples * 2 * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        }
        override fun process(input: ByteBuffer, output: ByteBuffer) {
            if (input.hasRemaining()) output.put(ByteArray(frameBytes)) // an empty input is the end of stream
            // Marks the whole input as consumed, whether or not anything was written.
            input.position(input.limit())
        }
    }

    private fun level(profile: Int, level: Int) = CodecProfileLevel().also { it.profile = profile; it.level = level }

    private fun decoder(mime: String, codec: ShadowMediaCodec.CodecConfig.Codec, vararg profiles: CodecProfileLevel) {
        // For example, audio/mpeg becomes host.decoder.audio.mpeg. The codec-list entry and the
        // ShadowMediaCodec decoder are found under this same name.
        val name = "host.decoder." + mime.replace('/', '.')
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsSoftwareOnly(true).setCapabilities(
            CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setProfileLevels(arrayOf(*profiles)).apply {
                // Only video entries list a color format, and that is the flexible YUV 4:2:0 one.
                if (mime.startsWith("video/")) setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)) }.build()).build())
        // Input and output buffers are 512 KiB each, so one frame of silence or one copied video
        // sample has to fit in that space.
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(512 * 1024, 512 * 1024, codec))
    }
}
