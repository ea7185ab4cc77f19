package segmentation;

import java.util.List;

/** The subjects a crop found, largest first as the segmenter gives them. */
public class CropResult {
    private final List<CropSubject> subjects;

    public CropResult(List<CropSubject> subjects) {
        this.subjects = subjects;
    }

    public List<CropSubject> getSubjects() {
        return subjects;
    }
}
