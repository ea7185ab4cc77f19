/*
 * Holds typed references to the views of the editor_layout layout, found once by id. inflate
 * creates the layout, optionally attaches it, and hands it to bind. bind looks up seven required
 * children in a fixed order and either returns a complete binding or throws, naming the first id
 * it could not find. The root view must be a ConstraintLayout, because bind casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.photo.StyleEditText;
import com.bratelio.sticker.widgets.CustomTitleBar;

/** View Binding wrapper for editor_layout. */
public final class EditorLayoutBinding implements ViewBinding {

	/**
	 * The inflated or supplied root view, returned by getRoot.
	 */
	@NonNull
	private final ConstraintLayout rootView;
	@NonNull
	public final LinearLayout container;
	@NonNull
	public final StyleEditText editText;
	@NonNull
	public final SimpleDraweeView image;
	@NonNull
	public final EditText nameInput;

	@NonNull
	public final RecyclerView list;
	@NonNull
	public final CustomTitleBar titleBar;

	@NonNull
	public final EditText stickerTextEditInput;

	private EditorLayoutBinding(@NonNull ConstraintLayout rootView,
			@NonNull LinearLayout container,
			@NonNull StyleEditText editText,
			@NonNull SimpleDraweeView image,
			@NonNull EditText nameInput,
			@NonNull RecyclerView list,
			@NonNull CustomTitleBar titleBar, @NonNull EditText stickerTextEditInput) {
		this.rootView = rootView;
		this.container = container;
		this.editText = editText;
		this.image = image;
		this.nameInput = nameInput;
		this.list = list;
		this.titleBar = titleBar;
		this.stickerTextEditInput = stickerTextEditInput;
	}

	@NonNull
	@Override
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static EditorLayoutBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Inflates without attaching, because passing true to inflate would return the parent
		// instead of the new root; the root is then added by hand. attachToParent true requires a
		// non-null parent.
		View root = inflater.inflate(R.layout.editor_layout, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static EditorLayoutBinding bind(@NonNull View view) {
		int id;
		// Each lookup stores its id before searching, so breaking out of this labeled block leaves
		// id holding the first missing view's id. The code after the block turns that id into a
		// resource name for the message.
		missingId: {
			id = R.id.container;
			LinearLayout container = ViewBindings.findChildViewById(view, id);
			if (container == null) {
				break missingId;
			}
			id = R.id.edit_text;
			StyleEditText editText = ViewBindings.findChildViewById(view, id);
			if (editText == null) {
				break missingId;
			}
			id = R.id.image;
			SimpleDraweeView image = ViewBindings.findChildViewById(view, id);
			if (image == null) {
				break missingId;
			}
			id = R.id.name_input;
			EditText nameInput = ViewBindings.findChildViewById(view, id);
			if (nameInput == null) {
				break missingId;
			}
			id = R.id.list;
			RecyclerView list = ViewBindings.findChildViewById(view, id);
			if (list == null) {
				break missingId;
			}
			id = R.id.title_bar;
			CustomTitleBar title_bar = ViewBindings.findChildViewById(view, id);
			if (title_bar == null) {
				break missingId;
			}
			id = R.id.sticker_text_edit_input;
			EditText stickerTextEditInput = ViewBindings.findChildViewById(view, id);
			if (stickerTextEditInput == null) {
				break missingId;
			}

			// Reached only when all seven lookups succeed; the cast assumes the layout's root is a
			// ConstraintLayout.
			return new EditorLayoutBinding((ConstraintLayout) view, container, editText, image, nameInput, list, title_bar, stickerTextEditInput);
		}
		String missingId =
				view.getResources().getResourceName(id);
		// The message carries the full resource name, of the form package:id/name, so the missing
		// view can be found in the layout.
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
