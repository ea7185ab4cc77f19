package com.bratelio.sticker.moudle.tag.ui.pack

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import tagpack.TagPackFragment

class TagPackActivity: AppCompatActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both "tag" and "text" extras are required; a missing one throws NullPointerException
        // here.
        val tag = intent.getStringExtra("tag")!!
        val text = intent.getStringExtra("text")!!

        val view = FrameLayout(this).also {
            it.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // This code-built layout gets a generated id; the fragment below uses the stable
            // content container so it can be restored after the activity is recreated.
            it.id = View.generateViewId()
        }
        setContentView(view)

        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(android.R.id.content,
            TagPackFragment().also {
                it.arguments = Bundle().also {
                    it.putString("tag", tag)
                    it.putString("text", text)
                }
            }).commit()
    }
}
