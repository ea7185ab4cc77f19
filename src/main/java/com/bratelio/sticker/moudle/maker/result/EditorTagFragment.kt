/*
 * Shows a tag editor above the result screen. It embeds a `TagEditorFragment` in its own layout
 * and passes it the photo url and tags taken from this fragment's arguments. Tapping the bottom
 * frame submits the tags, and tapping the content layout acts as back. Each time the fragment
 * stops, it copies the editor's current tags into the activity-scoped `StickerListViewModel`.
 */
package com.bratelio.sticker.moudle.maker.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.analytics2.Analytics
import app.binding.FrameListBinding2
import app.maker.textedit.TagEditorFragment
import app.preview.StickerListViewModel

class EditorTagFragment : Fragment() {

    /**
     * Set in `onCreateView` and cleared in `onDestroyView`, so `requireBinding` is only valid
     * between those two calls.
     */
    private var binding: FrameListBinding2? = null
    /**
     * Scoped to the host activity, so any fragment of that activity asking for this type gets the
     * same instance.
     */
    private val viewModel by activityViewModels<StickerListViewModel>()

    private var tagFragment: TagEditorFragment? = null

    private var photoUrl: String? = null
    private var photoTags: ArrayList<String>? = null

    private fun requireBinding(): FrameListBinding2 = binding!!

    companion object {
        /**
         * The keys "url" and "tags" must match the reads in `onCreate`.
         */
        fun newInstance(url: String, tags: ArrayList<String>) =
            EditorTagFragment().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                    putStringArrayList("tags", tags)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            photoUrl = it.getString("url")
            photoTags = it.getStringArrayList("tags")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FrameListBinding2.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * `onStop` runs when back pops this fragment and also when the app goes to the background, so
     * the view model receives the editor's latest tags each time.
     */
    override fun onStop() {
        super.onStop()
        tagFragment?.let {
            viewModel.setItems(it.getTags())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTagFragment()
        Analytics.trackEvent("EditorSave_Tag_Open")
    }

    /**
     * Uses the child fragment manager so the editor lives inside this fragment's container. The
     * editor expects the different keys "photo_url" and "photo_tags".
     */
    private fun setupTagFragment() {
        tagFragment = TagEditorFragment().apply {
            arguments = Bundle().apply {
                putString("photo_url", photoUrl)
                putStringArrayList("photo_tags", photoTags)
            }
        }

        childFragmentManager.beginTransaction().also {
            it.replace(R.id.frame_container, tagFragment!!)
            it.commit()
        }

        // Submitting does not close this fragment; only back or a tap on the content layout does.
        requireBinding().bottomFrame.setOnClickListener {
            tagFragment?.let {
                it.submitTags()
            }
            Analytics.trackEvent("EditorSave_Tag_Done")
        }

        // Delegates to the activity's back handling, which pops the back-stack entry added by
        // `showTagFragment`.
        requireBinding().contentLayout.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }
}
