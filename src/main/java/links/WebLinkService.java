package links;

/** Opens a "/w/<id>" link (DeepLinkRouter, by flavor). */
public interface WebLinkService {
    void open(String id);
}
