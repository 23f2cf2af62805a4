package openai.api

import http.Requester

/**
 * FineTunes API implementation.
 */
internal class FineTunesApi(
    private val requester: Requester
) {

}
