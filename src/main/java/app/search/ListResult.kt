/*
 * Carries either a loaded list of items or the error that stopped loading.
 */
package app.search

sealed class ListResult {

    class Data(val data: List<Any>) : ListResult()
    class Failure(val throwable: Throwable) : ListResult()
}
