/*
 * Shows a PhotoAlbumFragment in the frame_layout of an ImageTextBinding screen, tagged with the
 * HoverFromGallery portal, and closes the screen when the image view is tapped.
 */
package com.bratelio.sticker.moudle.main.mine.v3.child.pack.photo

import album.pack.detail.PhotoAlbumFragment
import app.analytics2.Analytics
import android.os.Bundle
import app.base.BaseActivity
import app.binding.ImageTextBinding
import com.bratelio.sticker.R

class MineAlbumActivity: BaseActivity() {
    private var binding: ImageTextBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageTextBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        Analytics.logEvent("FromGallery_Open")
        val ft = supportFragmentManager.beginTransaction()
        val fg = PhotoAlbumFragment()
        val bd = Bundle()
        bd.putString("portal", "HoverFromGallery")
        fg.arguments = bd
        ft.replace(R.id.frame_layout, fg)
        // Commits even after state is saved, so the fragment swap can be lost on restore instead
        // of throwing.
        ft.commitAllowingStateLoss()

        binding?.image?.setOnClickListener {
            finish()
        }
    }
}
