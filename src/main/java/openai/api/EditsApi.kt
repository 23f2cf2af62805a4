package openai.api

import http.Requester

/**
 * Edits API implementation.
 */
internal class EditsApi(
    private val requester: Requester
) {

}
