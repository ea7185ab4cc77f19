/*
 * Hosts a single KitMainCenterPageFragment inside an ImageFrameTextBinding layout and passes an
 * optional "portal" string from the launching intent into the fragment's arguments. The image view
 * works as a back button. A lifecycle-bound subscription closes the screen when a MsgEvent with
 * code 400005 arrives.
 */
package com.bratelio.sticker.moudle.maker.kit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.base.BaseActivity
import app.binding.ImageFrameTextBinding
import com.bratelio.sticker.R
import app.event.MsgEvent
import app.extensions.subscribeOnLifecycle

class KitCenterActivity : BaseActivity() {

    private var binding: ImageFrameTextBinding? = null
    private var portal: String? = null

    companion object {
        fun start(context: Activity, portal: String?) {
            val intent = Intent(context, KitCenterActivity::class.java)
            // The extra is added only when portal is non-null, so onCreate reads null when the
            // caller passed none.
            portal?.let { intent.putExtra("portal", portal) }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageFrameTextBinding.inflate(layoutInflater)
        portal = intent?.getStringExtra("portal")

        setContentView(binding?.root)
        // commitNow runs the replacement synchronously, so the fragment is attached before the
        // click listener and subscription are set up.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.rootView, KitMainCenterPageFragment().apply {
                arguments = Bundle().apply {
                    portal?.let { putString("portal", it) }
                }
            })
        }.commitNow()
        binding?.image?.setOnClickListener(::onBackClick)

        subscribeOnLifecycle(::onErrorFinish)
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onErrorFinish(msgEvent: MsgEvent) {
        if (msgEvent.code == 400005) {
            finish()
        }
    }

}
