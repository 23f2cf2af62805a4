package openai.api

import http.Requester

/**
 * Embeddings API implementation.
 */
internal class EmbeddingsApi(
    private val requester: Requester,
) {

}
