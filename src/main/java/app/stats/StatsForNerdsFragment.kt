/*
 * Shows a small floating dialog of live playback statistics for a student, fed by the
 * LiveSessionViewModel shared with the host activity. onCreate gets the shared view model, then
 * onCreateView places the window, inflates the binding and starts observing. Each HMSStudentStats
 * update goes to one of two renderers, chosen by the view model's mode checks. Both renderers show
 * or hide label and value views in pairs. Closing the dialog in any way posts true to the view
 * model's close event so the host can react.
 */
package app.stats

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import bc.hasValue
import bc.hide
import bc.show
import co.classplus.app.R
import co.classplus.app.data.model.hms.HMSStudentStats
import co.classplus.app.utils.Logger
import f8.StatsForNerdsBinding
import y8.LiveSessionViewModel

/**
 * Has no arguments or saved state of its own; everything it shows comes from the activity-scoped
 * view model.
 */
class StatsForNerdsFragment : DialogFragment() {

    /**
     * Scoped to the host activity, so this is the same instance the session screen holds and the
     * close event reaches it.
     */
    private lateinit var liveSessionViewModel: LiveSessionViewModel
    /**
     * Null until onCreateView inflates it.
     */
    private var binding : StatsForNerdsBinding? = null
    /**
     * Throws if read before onCreateView; every renderer reads views through it.
     */
    private val getBinding get() = binding!!

    private fun observeViewModel() {
        getBinding.btnClose.setOnClickListener { onCloseClick(it) }
        // Bound to viewLifecycleOwner, so updates stop arriving once the dialog's view is
        // destroyed.
        liveSessionViewModel.hmsStudentStats().observe(viewLifecycleOwner) {
            // Checks run in order: isWebRtc wins, then either HLS flag, and showHlsStats renders
            // only when none is true; each branch forces the value with !!, so a null emission
            // throws.
            when {
                liveSessionViewModel.isWebRtc() -> {
                    showWebRtcStats(it!!)
                }
                liveSessionViewModel.isHls() || liveSessionViewModel.isHlsPlaying() -> {
                    showWebRtcStats(it!!)
                }
                else -> {
                    showHlsStats(it!!)
                }
            }
        }
    }

    /**
     * The clicked view is not used; dismiss also triggers onDismiss, which posts true a second
     * time.
     */
    private fun onCloseClick(view: View) {
        liveSessionViewModel.closeEvent().postValue(true)
        dismiss()
    }

    /**
     * Each row is a label and value pair toggled together, gated by hasValue; for example
     * video_width "1280" is shown as "1280 px". Packet-loss, jitter and video bitrate rows are
     * always hidden in this renderer.
     */
    private fun showHlsStats(it: HMSStudentStats) {
        Logger.d("StatsForNerdsFragment","showHlsStats: ")
        if( hasValue( it.video_width )) {
            getBinding.tvWidth.show()
            getBinding.tvWidthValue.text = it.video_width + " px"
            getBinding.tvWidthValue.show()
        } else {
            getBinding.tvWidth.hide()
            getBinding.tvWidthValue.hide()
        }

        if( hasValue(it.video_height) ) {
            getBinding.tvHeight.show()
            getBinding.tvHeightValue.text = it.video_height + " px"
            getBinding.tvHeightValue.show()
        } else {
            getBinding.tvHeight.hide()
            getBinding.tvHeightValue.hide()
        }

        if( hasValue( it.frame_rate ) ) {
            getBinding.tvFps.show()
            getBinding.tvFPSValue.text = "${it.frame_rate} fps"
            getBinding.tvFPSValue.show()
        } else {
            getBinding.tvFps.hide()
            getBinding.tvFPSValue.hide()
        }

        // The tvDownLink label is shared with showWebRtcStats, so its text is set here on every
        // update rather than fixed in the layout.
        if( hasValue( it.dropped_frames )) {
            getBinding.tvDownLink.text = getString( R.string.frame_drops )
            getBinding.tvDownLink.show()
            getBinding.tvDownLinkValue.text = it.dropped_frames
            getBinding.tvDownLinkValue.show()
        } else {
            getBinding.tvDownLink.hide()
            getBinding.tvDownLinkValue.hide()
        }

        getBinding.tvPacketsLostV.hide()
        getBinding.tvPacketsLostA.hide()
        getBinding.tvPacketsLostAValue.hide()
        getBinding.tvPacketsLostVValue.hide()

        getBinding.tvJitterV.hide()
        getBinding.tvJitterA.hide()
        getBinding.tvJitterVValue.hide()
        getBinding.tvJitterAValue.hide()
        getBinding.tvBitrateV.hide()
        getBinding.tvBitrateVValue.hide()


        // The audio bitrate row is reused for the single bitrate value in Kbps, with its label
        // replaced by the generic bitrate string.
        if( hasValue(it.bitrate) ) {
            getBinding.tvBitrateA.text = getString(R.string.bitrate)
            getBinding.tvBitrateA.show()
            getBinding.tvBitrateAValue.text = "${it.bitrate} Kbps"
            getBinding.tvBitrateAValue.show()
        } else {
            getBinding.tvBitrateA.hide()
            getBinding.tvBitrateAValue.hide()
        }
    }

    /**
     * Width, height and fps rows render the same way as in showHlsStats, but bitrate is split into
     * separate video and audio rows in Kb/s. This renderer also serves the HLS branch, so the
     * remaining rows check isWebRtc again.
     */
    private fun showWebRtcStats(it: HMSStudentStats) {
        Logger.d("StatsForNerdsFragment","showWebRtcStats: ")
        if (hasValue(it.video_width)) {
            getBinding.tvWidth.show()
            getBinding.tvWidthValue.text = it.video_width + " px"
            getBinding.tvWidthValue.show()
        } else {
            getBinding.tvWidth.hide()
            getBinding.tvWidthValue.hide()
        }

        if (hasValue(it.video_height)) {
            getBinding.tvHeight.show()
            getBinding.tvHeightValue.text = it.video_height + " px"
            getBinding.tvHeightValue.show()
        } else {
            getBinding.tvHeight.hide()
            getBinding.tvHeightValue.hide()
        }

        if (hasValue(it.frame_rate)) {
            getBinding.tvFps.show()
            getBinding.tvFPSValue.text = "${it.frame_rate} fps"
            getBinding.tvFPSValue.show()
        } else {
            getBinding.tvFps.hide()
            getBinding.tvFPSValue.hide()
        }

        if(hasValue(it.bitrateV)){
            getBinding.tvBitrateV.show()
            getBinding.tvBitrateVValue.text = "${it.bitrateV} Kb/s"
            getBinding.tvBitrateVValue.show()
        } else {
            getBinding.tvBitrateV.hide()
            getBinding.tvBitrateVValue.hide()
        }

        if(hasValue(it.bitrateA)){
            getBinding.tvBitrateA.show()
            getBinding.tvBitrateAValue.text = "${it.bitrateA} Kb/s"
            getBinding.tvBitrateAValue.show()
        } else {
            getBinding.tvBitrateA.hide()
            getBinding.tvBitrateAValue.hide()
        }

        // Only in WebRTC mode does the downlink row become packets lost; otherwise it is left as
        // it was.
        if(liveSessionViewModel.isWebRtc()) {
            if( hasValue( it.packetsLost )) {
                getBinding.tvDownLink.text = getString( R.string.packets_lost )
                getBinding.tvDownLink.show()
                getBinding.tvDownLinkValue.text = it.packetsLost
                getBinding.tvDownLinkValue.show()
            } else {
                getBinding.tvDownLink.hide()
                getBinding.tvDownLinkValue.hide()
            }
        }

        if(!liveSessionViewModel.isWebRtc()) {
            // Beyond whatever hasValue rejects, the exact string "0" is also treated as empty, so
            // jitterV "0" hides the row.
            if( hasValue( it.jitterV ) && it.jitterV != "0"  ) {
                getBinding.tvJitterV.show()
                getBinding.tvJitterVValue.text = it.jitterV
                getBinding.tvJitterVValue.show()
            }
            else {
                getBinding.tvJitterV.hide()
                getBinding.tvJitterVValue.hide()
            }

            if( hasValue( it.jitterA ) && it.jitterA != "0"  ){
                getBinding.tvJitterA.show()
                getBinding.tvJitterAValue.text = it.jitterA
                getBinding.tvJitterAValue.show()
            }
            else {
                getBinding.tvJitterA.hide()
                getBinding.tvJitterAValue.hide()
            }

            if( hasValue( it.packetsLostV )  && it.packetsLostV != "0"  ){
                getBinding.tvPacketsLostV.show()
                getBinding.tvPacketsLostVValue.text = it.packetsLostV
                getBinding.tvPacketsLostVValue.show()
            }
            else {
                getBinding.tvPacketsLostV.hide()
                getBinding.tvPacketsLostVValue.hide()
            }

            if( hasValue( it.packetsLostA )  && it.packetsLostA != "0"  ){
                getBinding.tvPacketsLostA.show()
                getBinding.tvPacketsLostAValue.text = it.packetsLostA
                getBinding.tvPacketsLostAValue.show()
            }
            else {
                getBinding.tvPacketsLostA.hide()
                getBinding.tvPacketsLostAValue.hide()
            }
        } else {
            getBinding.tvJitterV.hide()
            getBinding.tvJitterA.hide()
            getBinding.tvJitterVValue.hide()
            getBinding.tvJitterAValue.hide()
            getBinding.tvPacketsLostV.hide()
            getBinding.tvPacketsLostA.hide()
            getBinding.tvPacketsLostAValue.hide()
            getBinding.tvPacketsLostVValue.hide()
        }
    }


    /**
     * Must run before onCreateView, because observeViewModel reads the view model there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        liveSessionViewModel = ViewModelProvider(requireActivity())[LiveSessionViewModel::class.java]
    }

    /**
     * Runs on every dismissal, including the close button, so the host is always told that the
     * dialog closed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        liveSessionViewModel.closeEvent().postValue(true)
        super.onDismiss(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The safe calls skip all window setup when there is no dialog. Gravity pins the window to
        // the top-start corner, and the transparent background removes the default frame.
        dialog?.window?.setGravity(Gravity.TOP or Gravity.START)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The attributes are edited on a reference and then assigned back, so the window applies
        // the new width and soft input mode.
        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        params?.width = WindowManager.LayoutParams.WRAP_CONTENT
        params?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        dialog?.window?.attributes = params

        // Not attached to container; the dialog adds the root view itself.
        binding = StatsForNerdsBinding.inflate(inflater, container, false)
        // Must follow inflation, because the click listener and the renderers read getBinding.
        observeViewModel()
        return getBinding.root
    }

    companion object {
        /**
         * Takes no arguments, so there is nothing to restore when the fragment is recreated.
         */
        fun newInstance() = StatsForNerdsFragment()
    }
}
