/*
 * Exposes a paged stream of media files in pages of 20. Each new paging source is built with the
 * counter value current at that moment, and the stream is cached in the ViewModel's scope.
 */
package app.mediafile;

import androidx.paging.CachedPagingDataKt;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingSource;
import gallery.MediaFilePageSource;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.flow.Flow;

public final class CounterViewModel extends ViewModel {

    /**
     * The factory reads counter each time Paging creates a source, so setCounter affects only
     * sources created after it, such as after a refresh. cachedIn shares the loaded pages between
     * collectors until the ViewModel is cleared.
     */
    private final Flow counterFlow = CachedPagingDataKt.cachedIn(new Pager<>(new PagingConfig(20), null, () -> createPagingSource(this)).getFlow(), ViewModelKt.getViewModelScope(this));

    private int counter;

    private static final PagingSource createPagingSource(CounterViewModel counterViewModel) {
        return new MediaFilePageSource(20, counterViewModel.counter);
    }

    public final Flow getCounterFlow() {
        return this.counterFlow;
    }

    public final void setCounter(int counter) {
        this.counter = counter;
    }
}
