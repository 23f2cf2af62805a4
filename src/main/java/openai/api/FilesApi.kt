package openai.api

import http.Requester

/**
 * Files API implementation.
 */
internal class FilesApi(
    private val requester: Requester,
) {

}
