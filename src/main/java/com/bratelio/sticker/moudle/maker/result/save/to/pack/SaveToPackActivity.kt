/*
 * Sticker paths arrive in the "stickers" extra, and the view model's getLocalPacks result decides
 * between two sheets: a pack chooser when it returns true, or a create-pack sheet when it returns
 * false. Callers go through start, which stores a fragment provider and a finish callback in the
 * companion before launching; finish later hands the view model's selected pack to that callback
 * and clears both. In the create path the pack is built on the IO dispatcher, selected and
 * applied, a create event goes to listeners and the activity closes. Dismissing the chooser or
 * cancelling the create sheet also finishes the activity.
 */
package com.bratelio.sticker.moudle.maker.result.save.to.pack

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.binding.ConstraintRootBinding
import com.bratelio.sticker.R
import app.createpack.CreatePackSheetDialogFragment
import app.mine.loader.MineListLoader
import app.storage.PreferenceStore
import app.sticker2.PackHelper
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sticker.pack.chooser.PackChooserDialog
import sticker.pack.chooser.SaveToPackViewModel

class SaveToPackActivity : AppCompatActivity() {
    private lateinit var binding: ConstraintRootBinding

    companion object {
        /**
         * Held in the companion until this activity finishes, and replaced by each start call.
         */
        var fragmentProvider: (() -> FragmentActivity?)? = null
        /**
         * Read and cleared only in finish, so the callback fires once per stored value.
         */
        private var finishedCallback: ((StickerPack?) -> Unit)? = null

        fun setFinishedCallback(callback: ((StickerPack?) -> Unit)?) {
            finishedCallback = callback
        }

        fun start(
            context: Context,
            stickers: ArrayList<String>,
            fragmentProvider: (() -> FragmentActivity?)?,
            finishedCallback: (StickerPack?) -> Unit,
        ) {
            // Both companion fields are overwritten here, so a second start before the first
            // activity finishes leaves only the newer callback and provider.
            SaveToPackActivity.fragmentProvider = fragmentProvider
            setFinishedCallback(finishedCallback)
            val intent = Intent(context, SaveToPackActivity::class.java)
            intent.putStringArrayListExtra("stickers", stickers)
            context.startActivity(intent)
        }
    }

    private val viewModel by viewModels<SaveToPackViewModel>()
    /**
     * Created only when a new chooser is added, with the dismiss listener set at construction.
     */
    private val bottomSheet by lazy {
        PackChooserDialog().apply { setOnDismissListener { dismissAndFinish() } }
    }

    override fun finish() {
        super.finish()
        // Runs on the first finish, so the caller gets the selected pack, or null when none was
        // chosen; the stored references are then cleared.
        finishedCallback?.invoke(viewModel.selectedPackState.value)
        finishedCallback = null
        fragmentProvider = null
    }

    /**
     * Finds each sheet by the same tag used when it was shown; allowing state loss lets the
     * dismissal go through even after instance state has been saved.
     */
    fun dismissAndFinish() {
        (supportFragmentManager.findFragmentByTag("SaveToPackBottomSheetDialogFragment") as? PackChooserDialog)
            ?.dismissAllowingStateLoss()
        (supportFragmentManager.findFragmentByTag("CreatePackSheetDialogFragment") as? CreatePackSheetDialogFragment)
            ?.dismissAllowingStateLoss()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ConstraintRootBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing extra passes null through to the view model.
        viewModel.setLocalPackPaths(intent?.getStringArrayListExtra("stickers"))
        lifecycleScope.launch {
            val holdStickers = viewModel.getLocalPacks()
            if (holdStickers) {
                // After recreation the fragment manager restores the chooser as a new instance
                // rather than the lazy one, so the listener is attached again and no second sheet
                // is added.
                val restored = supportFragmentManager.findFragmentByTag("SaveToPackBottomSheetDialogFragment") as? PackChooserDialog
                if (restored != null) {
                    restored.setOnDismissListener { dismissAndFinish() }
                } else {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.add(bottomSheet, "SaveToPackBottomSheetDialogFragment").commit()
                }
            } else {
                CreatePackSheetDialogFragment.show(supportFragmentManager,
                    "EditorSave", true,
                    { autoSelected, inputValue ->
                        lifecycleScope.launch {
                            // Pack creation and the preference update run off the main thread; the
                            // block's value is the created pack.
                            val pack = withContext(Dispatchers.IO) {
                                val stickerPack =
                                    PackHelper.createLocalPack(inputValue,
                                        "TAP VIEW MORE \u2b07\ufe0f",
                                        viewModel.isFirstPackValid())
                                if (autoSelected) {
                                    // Remember the identifiers of packs created from this screen
                                    val createdPack =
                                        if (PreferenceStore.getInstance().getStringArray("key_created_new_pack_set").isEmpty()) {
                                            LinkedHashSet<String>()
                                        } else {
                                            LinkedHashSet(
                                                PreferenceStore.getInstance()
                                                    .getStringArray("key_created_new_pack_set")
                                                    .toList()
                                            )
                                        }
                                    createdPack.add(stickerPack.identifier)
                                    PreferenceStore.getInstance()
                                        .putArray("key_created_new_pack_set",
                                            createdPack.toTypedArray())
                                }
                                stickerPack
                            }
                            // Back on the main thread, the pack is selected before being applied,
                            // using the provider's activity or this activity when the provider is
                            // absent or returns null.
                            viewModel.selectPack(pack)
                            viewModel.applySelectedPack(fragmentProvider?.invoke()
                                ?: this@SaveToPackActivity)
                            ToastUtils.showShortToast(this@SaveToPackActivity,
                                getString(R.string.add_sticker_success))
                            // Reloads the local packs; the returned flag is not used here.
                            viewModel.getLocalPacks()
                            MineListLoader.CreateEvent.CreatePack.dispatchToListeners()
                            // Finishing passes the newly selected pack to the stored callback.
                            dismissAndFinish()
                        }
                    },
                    onCancel = {
                        dismissAndFinish()
                    })
            }
        }
    }
}
