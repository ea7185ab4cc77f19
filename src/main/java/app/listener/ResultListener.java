package app.listener;

/** Told the outcome of a user action by a short result tag (e.g. "LOGIN_RETURN_MINE_TAG"). */
public interface ResultListener {

    void onResult(String result);
}
