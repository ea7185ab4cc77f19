/*
 * Wraps a lambda as a DataSource; produce just forwards the TagState to it.
 */
package app.data

import app.data.core.DataSource
import app.data.core.TagState

internal class LambdaDataSource(private val produceNewData: (TagState) -> Any?) : DataSource {

    override suspend fun produce(state: TagState): Any? = produceNewData(state)
}
