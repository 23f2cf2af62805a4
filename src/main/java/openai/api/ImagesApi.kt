package openai.api

import http.Requester

/**
 * Images API implementation.
 */
internal class ImagesApi(
    private val requester: Requester
) {

}
