package mvp;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseActivity;

/**
 * An activity that is the view of a presenter. The presenter is made by createPresenter on first
 * use (with its model and listeners); it follows the activity's resume and destroy.
 */
public abstract class BaseMvpActivity<P extends Presenter> extends BaseActivity {
    private P presenter;

    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
            presenter.createModel();
            presenter.attachListeners();
        }
        return presenter;
    }

    public abstract P createPresenter();

    /** This activity, for code shared with fragment views. */
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachListeners();
        }
        super.onDestroy();
    }
}
