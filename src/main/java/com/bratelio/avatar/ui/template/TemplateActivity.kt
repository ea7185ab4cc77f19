/*
 * Hosts TemplateFragment inside a frame layout and closes itself when the image view is tapped.
 */
package com.bratelio.avatar.ui.template

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.binding.ImageFrameBinding
import com.bratelio.avatar.R
import app.template.ui.TemplateFragment

class TemplateActivity : AppCompatActivity() {
    private lateinit var binding: ImageFrameBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageFrameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // first creation keeps that one from being replaced by a fresh one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.frameLayout.id, TemplateFragment())
                .commit()
        }
        binding.imageView.setOnClickListener {
            finish()
        }
    }

    companion object
}
