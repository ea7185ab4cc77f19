package obtenia

import F2.V_2
import F2.W_2

class ObteniaPagingSource(
    private val repository: ObteniaRepository,
) : V_2<String, ObteniaListEntity>() {

    override fun b(): Boolean {
        return true
    }

    /**
     * Always the same constant, whatever the state.
     */
    override fun c(state: W_2<String, ObteniaListEntity>): String {
        return "force_refresh_key"
    }

    /**
     * Each call builds a freshly shuffled list and passes it with two null arguments.
     */
    override suspend fun e(params: V_2.a_2<String>): V_2.b_2<String, ObteniaListEntity> {
        return V_2.b_2.b_3(
            repository.buildShuffledList(),
            null,
            null,
        )
    }
}
