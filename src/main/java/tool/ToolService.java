package tool;

/** A service MainApplication registers in ServiceLocator. */
public interface ToolService {
}
