/*
 * Translates a search result's title and snippets for SearchResultsDialogFragment. The request
 * runs on the IO dispatcher, loading is switched off back on the caller's context, and then either
 * the translation is applied or a toast is shown. TranslateTask wraps the work in coroutineScope,
 * so run suspends until it has finished. On success, a blank translated title or an empty snippet
 * list falls back to the originals. When both are empty, only a toast appears.
 */
package app.ui.home

import ai.dorravex.app.net.NetworkClient
import app.helpers.UiHelpers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ai.dorravex.app.utils.AppLogger

private suspend fun CoroutineScope.translateTask(
    owner: SearchResultsDialogFragment,
    translator: NetworkClient,
    term: String,
    refs: List<String>
) {
    val title = term
    val snippets = refs
    val result = withContext(Dispatchers.IO) {
            runCatching { TranslateRequestLambda(translator, title, snippets)().getOrThrow() }
        }
        // This call sits before the fold, so loading is cleared for both success and failure.
        owner.setLoading(false)
        result.fold(
            onSuccess = { resp ->
                val batch = resp.data
                val t = batch.titleCn
                val s = batch.snippetsCn
                var all = ""
                var singleReference = emptyList<String>()

                if (t.isBlank() && s.isEmpty()) {
                    // The context is null when the fragment is detached; the toast is then
                    // skipped.
                    owner.context?.let { ctx ->
                        UiHelpers.showToast(ctx, owner.getString(ai.dorravex.app.R.string.translate_failed_fallback))
                    }
                } else {
                    // For example, a blank titleCn with snippetsCn ["x"] keeps the original title
                    // and uses ["x"].
                    all = t.ifBlank { title }
                    singleReference = s.ifEmpty { snippets }
                
                    // The stored values are set before applyTranslation, so the fragment keeps the
                    // translated text rather than the input.
                    owner.lastTitle = all
                    owner.lastSnippets = singleReference
                    owner.applyTranslation(all, singleReference)
                }
            },
            onFailure = { e ->
                AppLogger.warn(this, "ReferenceBottomSheetDialog", "translate failed: ${e.message}")
                owner.context?.let { ctx ->
                    val message = e.message
                        ?.takeIf { it.isNotBlank() }
                        ?: owner.getString(ai.dorravex.app.R.string.translate_failed_fallback)
                    // The exception's message is shown when it is non-blank; otherwise the
                    // fallback string resource is shown.
                    UiHelpers.showToast(ctx, message)
                }
            }
        )
    }

/** The translation that ChatActionListener starts for the sheet: [translateTask] in its own scope. */
internal class TranslateTask(
    private val owner: SearchResultsDialogFragment,
    private val translator: NetworkClient,
    private val term: String,
    private val refs: List<String>
) {
    /**
     * coroutineScope gives translateTask a receiver scope and makes run return only after it
     * completes.
     */
    suspend fun run() = kotlinx.coroutines.coroutineScope { translateTask(owner, translator, term, refs) }
}
