package mvp;

import androidx.fragment.app.Fragment;

/**
 * A fragment that is the view of a presenter; the presenter is made by createPresenter on first use.
 */
public abstract class BaseMvpFragment<P> extends Fragment {
    private P presenter;

    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    public abstract P createPresenter();
}
