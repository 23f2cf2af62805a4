package openai.api

import http.Requester

/**
 * Audio API implementation.
 */
internal class AudioApi(
    private val requester: Requester
) {

}
