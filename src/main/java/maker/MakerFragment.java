/*
 * One-screen photo picker: a full-size preview and an OK button built in code, with the picked uri
 * kept in a MakerImage. A tap on the preview, or the first view creation without a photo, launches
 * the system content picker. Its result updates the preview and enables OK, and OK hands the uri
 * to ToolsMakerProcess. handleBackPressed lets the host clear the photo before leaving.
 */
package maker;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;

import maker.state.MakerImage;

/**
 * Subject maker page: the user picks a photo, sees it, and goes on to the subject (AI) crop of the
 * simple maker, which makes the sticker from the photo's subject.
 */
public class MakerFragment extends Fragment {

    private final MakerImage image = new MakerImage();
    private ImageView preview;
    private Button nextButton;

    /**
     * Registered as a field initializer, since AndroidX requires registration before the fragment
     * reaches CREATED; GetContent yields null when the user cancels.
     */
    private final ActivityResultLauncher<String> pickPhoto =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPhotoPicked);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        preview = new ImageView(inflater.getContext());
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setOnClickListener(v -> pickPhoto.launch("image/*"));
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        nextButton = new Button(inflater.getContext());
        nextButton.setText(android.R.string.ok);
        nextButton.setOnClickListener(v -> onNext());
        root.addView(nextButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showImage();
        // Only on a fresh start with no photo, so recreation after rotation does not reopen the
        // picker.
        if (savedInstanceState == null && image.getUri() == null) {
            pickPhoto.launch("image/*");
        }
    }

    private void onPhotoPicked(Uri uri) {
        // A cancelled pick is ignored and any earlier photo stays.
        if (uri != null) {
            image.setUri(uri);
            showImage();
        }
    }

    private void showImage() {
        // The views exist only after onCreateView; until then there is nothing to update.
        if (preview == null) {
            return;
        }
        preview.setImageURI(image.getUri());
        // OK is enabled only while a photo is held, matching the guard in onNext.
        nextButton.setEnabled(image.getUri() != null);
    }

    private void onNext() {
        if (image.getUri() == null) {
            return;
        }
        ToolsMakerProcess.create().openSimpleGallery(requireContext(), image.getUri(), "subject", "SubjectMaker");
    }

    /** Back first drops the picked photo; with none it is left to the activity. */
    public boolean handleBackPressed() {
        // false tells the caller to do the default back action.
        if (image.getUri() == null) {
            return false;
        }
        image.setUri(null);
        showImage();
        return true;
    }
}
