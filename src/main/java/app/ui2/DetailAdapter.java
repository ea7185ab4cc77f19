package app.ui2;

/**
 * Hands out a fresh id (MainApplication sets UuidUtils::generate; WebpFileCopier names files with it).
 */
public interface DetailAdapter {
    String generateId();
}
