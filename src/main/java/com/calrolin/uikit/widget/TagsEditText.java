/*
 * Keeps tags as whitespace-separated words in the field's text. setTags writes them, and getTags
 * reads back every word that has whitespace after it.
 */
package com.calrolin.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field holding tags: a word becomes a tag once a space or a new line follows it; the word
 * still being typed is not one yet.
 */
public class TagsEditText extends AppCompatEditText {

    public TagsEditText(Context context) {
        super(context);
    }

    public TagsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTags(String... tags) {
        StringBuilder text = new StringBuilder();
        for (String tag : tags) {
            if (tag != null && !tag.trim().isEmpty()) {
                // Each tag is trimmed and followed by a space, so every tag written here is
                // complete when read back. Null or blank tags are skipped, and the cursor goes to
                // the end.
                text.append(tag.trim()).append(' ');
            }
        }
        setText(text);
        setSelection(text.length());
    }

    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        CharSequence text = getText();
        if (text == null) {
            return tags;
        }
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // For example, the text "cat dog do" gives [cat, dog]: "do" is dropped because the
            // loop ends before any whitespace closes it, and repeated spaces add no empty tag.
            if (Character.isWhitespace(c)) {
                if (word.length() > 0) {
                    tags.add(word.toString());
                    word.setLength(0);
                }
            } else {
                word.append(c);
            }
        }
        return tags;
    }
}
