package app.mediafile;

import F2.O_2;
import F2.P_2;
import F2.V_2;
import F2.d_2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.flow.Flow;

public final class CounterViewModel extends ViewModel {

    /**
     * The flow is built once and cached in viewModelScope. The 20 here matches the 20 passed to
     * MediaFilePageSource.
     */
    private final Flow counterFlow = d_2.a(new O_2(new P_2(20, 0, false, 0, 0, 0, 62, null), null, () -> createPagingSource(this), 2, null).a(), ViewModelKt.getViewModelScope(this));

    private int counter;

    private static final V_2 createPagingSource(CounterViewModel counterViewModel) {
        // counter is read each time a source is created.
        return new MediaFilePageSource(20, counterViewModel.counter);
    }

    public final Flow getCounterFlow() {
        return this.counterFlow;
    }

    /**
     * This does not refresh the flow. Only sources created later see the new value.
     */
    public final void setCounter(int i) {
        this.counter = i;
    }
}
