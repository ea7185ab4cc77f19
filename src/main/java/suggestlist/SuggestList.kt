/*
 * Reads suggestions and loading from InputSuggestViewModel as Compose state, so each new value
 * recomposes the list. Each suggestion is split into the typed keyword and the suggested word. The
 * first case-insensitive match of the keyword inside the word is drawn in bold. While loading is
 * true, a progress indicator sits centred over the list, and the list stays visible underneath.
 */
package suggestlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import talrelia.InputSuggestViewModel

/**
 * The words suggested for the text being typed, one row each, with the typed part in bold. A tap
 * hands the suggested word to onSuggestionClick.
 */
@Composable
fun SuggestList(
    viewModel: InputSuggestViewModel,
    onSuggestionClick: (String) -> Unit,
) {
    val suggestions by viewModel.suggestions.collectAsState()
    val loading by viewModel.loading.collectAsState()
    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Each element is destructured into (keyword, word), so its type must supply
            // component1 and component2, as a Pair or data class does.
            items(suggestions) { (keyword, word) ->
                Text(
                    text = buildAnnotatedString {
                        // For example, keyword "ca" and word "Cat" give start 0, so "Ca" is bold
                        // and "t" plain; the bold part keeps the word's own letter case.
                        val start = word.indexOf(keyword, ignoreCase = true)
                        // An empty keyword would match at index 0 with no length, so it leaves the
                        // word plain, just like a keyword that does not occur in it.
                        if (keyword.isEmpty() || start < 0) {
                            append(word)
                        } else {
                            append(word.substring(0, start))
                            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                append(word.substring(start, start + keyword.length))
                            }
                            // Whatever follows the match is appended plain, possibly nothing.
                            append(word.substring(start + keyword.length))
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSuggestionClick(word) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                )
            }
        }
        // Inside the Box it is drawn after the LazyColumn, so it appears above the rows.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        }
    }
}
