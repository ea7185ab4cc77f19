package push;

/** A service MainApplication registers in ServiceLocator. */
public interface PushService {
}
