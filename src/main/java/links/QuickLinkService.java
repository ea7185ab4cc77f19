package links;

/** Opens a "/q/<id>" link (DeepLinkRouter, by flavor). */
public interface QuickLinkService {
    void open(String id);
}
