/*
 * Exposes a paged image feed and a gallery-permission check to the UI. The Pager builds a new
 * scanner from the current query, caches the stream in the view model scope, numbers each item,
 * then wraps the flow so ad separators are inserted after row ends before each emission reaches
 * the collector.
 */
package app.feed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.insertSeparators
import androidx.paging.map
import app.ads2.AdConfig2
import core.AppContext
import app.dialogs2.FeedAdHelper
import app.sticker.item.AdItem
import app.permission.PermissionRequester
import app.permission.PermissionResult
import app.permission.PermissionType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class GalleryPagingViewModel : ViewModel()
{
	/**
	 * Also used as the row grid's page size, so each page holds seven rows of three.
	 */
	private val pageSize = 21
	private val pages = MutableStateFlow<List<FeedItem>>(mutableListOf())
	private val query = MutableStateFlow<String?>(null)
	val loading = MutableStateFlow(false)
	val events = MutableSharedFlow<PermissionResult>()

	val pagedItems = Pager(
		config = PagingConfig(
			pageSize = pageSize,
			prefetchDistance = 3,
		)
	) {
		// Pager calls this factory for every new paging source, so it reads whatever query holds
		// at that moment.
		ImageScanner(pageSize, query.value)
	}.flow
		// Errors from the paging source are dropped.
		.catch {}
		.cachedIn(viewModelScope)
		.map { pagingData ->
			var idx = 0
			// The counter restarts at zero for each new PagingData generation.
			pagingData.map {
				FeedItem(it, 0, idx++)
			}
		}
		.let { flow ->
			object : Flow<PagingData<FeedItem>>
			{
				override suspend fun collect(collector: FlowCollector<PagingData<FeedItem>>)
				{
					flow.collect(object : FlowCollector<PagingData<FeedItem>>
					{
						override suspend fun emit(value: PagingData<FeedItem>)
						{
							val ad = mutableListOf("ml1", "ml2", "ml3")
							// Ads go after rows of three items: first after the configured start row,
							// then after every configured interval of rows.
							val newValue = value.insertSeparators { before, _ ->
								val idx = before?.position
								if (idx != null && idx >= 0)
								{
									val cfg = FeedAdHelper.getConfig("make_page")
									val start = cfg?.start ?: 1
									val interval = cfg?.interval ?: 3
									val row = 3
									// Only the last item of each three-item row can get an ad
									// after it.
									if ((idx + 1) % row == 0)
									{
										if (idx == start * row - 1)
										{
											FeedItem(AdItem(AdConfig2.getAdInfo("${ad[0]}#$idx" + "B")), 1)
										}
										else if (idx > start * row - 1)
										{
											// Counts full rows past the start row; with start 1,
											// idx 11 gives (11-2+1)/3 = 3.
											val nextIdx = (idx - (start * row - 1) + 1) / row
											// With interval 3, row 3 is the first interval hit and
											// takes the "ml2" key, while row 6 (idx 20) takes
											// "ml3".
											if (nextIdx % interval == 0 && (nextIdx / interval == 1))
											{
												FeedItem(AdItem(AdConfig2.getAdInfo("${ad[1]}#$nextIdx" + "B")), 1)
											}
											else if (nextIdx % interval == 0)
											{
												FeedItem(AdItem(AdConfig2.getAdInfo("${ad[2]}#$nextIdx" + "A")), 1)
											}
											else
											{
												null
											}
										}
										else
										{
											null
										}
									}
									else
									{
										null
									}
								}
								else
								{
									null
								}
							}
							collector.emit(newValue)
						}
					})
				}
			}
		}

	fun createGalleryRoute() : PermissionResult
	{
		val context = AppContext.get()
		return PermissionRequester.checkPermission(context, PermissionType.GALLERY)
	}

	fun emitRoute()
	{
		// With no subscriber collecting events, the emitted result is dropped, since the shared
		// flow has no replay.
		viewModelScope.launch {
			val route = createGalleryRoute()
			events.emit(route)
		}
	}
}
