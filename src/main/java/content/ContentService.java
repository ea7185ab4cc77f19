package content;

/** A service MainApplication registers in ServiceLocator. */
public interface ContentService {
}
